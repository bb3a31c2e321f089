package io.obrifen.model.impl;

import io.obrifen.model.SColor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A data bar: its minimum and maximum thresholds and its color. */
public class DataBarImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<CFValueObjectImpl> valueObjects = new ArrayList<>();
    private SColor color;

    public void addValueObject(CFValueObjectImpl valueObject) { valueObjects.add(valueObject); }
    public void setColor(ColorImpl color) { this.color = color; }
}
