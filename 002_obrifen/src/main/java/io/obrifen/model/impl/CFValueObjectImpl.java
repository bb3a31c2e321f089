/*
 * Threshold filled through plain setters. type and value start as null, and greaterOrEqual starts
 * as true until a caller sets it.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCFValueObject;

import java.io.Serializable;

/** A threshold of a color scale, data bar or icon set. */
public class CFValueObjectImpl implements SCFValueObject, Serializable {
    private static final long serialVersionUID = 1L;

    private SCFValueObject.CFValueObjectType type;
    private String value;
    private boolean greaterOrEqual = true;

    public void setType(SCFValueObject.CFValueObjectType type) { this.type = type; }
    public void setValue(String value) { this.value = value; }
    public void setGreaterOrEqual(boolean greaterOrEqual) { this.greaterOrEqual = greaterOrEqual; }
}
