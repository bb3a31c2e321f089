/*
 * Mutable holder for an icon set's settings, filled through setters and add methods as they are
 * read. Thresholds and custom icons are kept in the order added, with no checks. The type starts
 * null.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CFIconImpl;
import io.obrifen.model.SIconSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An icon set: its type, thresholds and any icons picked from other sets. */
public class IconSetImpl implements SIconSet, Serializable {
    private static final long serialVersionUID = 1L;

    private SIconSet.IconSetType type;
    /**
     * Percent and showValue start true and reverse starts false, so a reader that never calls
     * those setters gets these values.
     */
    private boolean percent = true;
    private boolean reverse;
    private boolean showValue = true;
    private final List<CFValueObjectImpl> valueObjects = new ArrayList<>();
    private final List<CFIconImpl> cfIcons = new ArrayList<>();

    public void setType(SIconSet.IconSetType type) { this.type = type; }
    public void setPercent(boolean percent) { this.percent = percent; }
    public void setReverse(boolean reverse) { this.reverse = reverse; }
    public void setShowValue(boolean showValue) { this.showValue = showValue; }
    public void addValueObject(CFValueObjectImpl valueObject) { valueObjects.add(valueObject); }
    public void addCfIcon(CFIconImpl icon) { cfIcons.add(icon); }
}
