/*
 * Keeps thresholds and colors in two separate lists. Nothing links an entry in one list to an
 * entry in the other, so they pair up only when callers add them in the same order.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SColor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A color scale: thresholds and their colors, in order. */
public class ColorScaleImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<CFValueObjectImpl> valueObjects = new ArrayList<>();
    private final List<SColor> colors = new ArrayList<>();

    public void addValueObject(CFValueObjectImpl valueObject) { valueObjects.add(valueObject); }
    /**
     * Only ColorImpl colors are accepted here.
     */
    public void addColor(ColorImpl color) { colors.add(color); }
}
