package io.obrifen.model.impl;

import io.obrifen.model.SCell;

import java.io.Serializable;

/** Base of the cells: the typed getters over {@link #getValue(boolean)}. */
public abstract class AbstractCellAdv implements SCell, Serializable {
    private static final long serialVersionUID = 1L;

    /** The value; for a formula the result when evaluatedVal is true, else the expression. */
    public abstract Object getValue(boolean evaluatedVal);

    /** The value paired with its type; for a formula the result type when isFormulaResult is true. */
    public abstract CellValue getEvalCellValue(boolean isFormulaResult);

    @Override
    public Object getValue() {
        return getValue(true);
    }

    @Override
    public Double getNumberValue() {
        Object val = getValue();
        return val instanceof Number ? ((Number) val).doubleValue() : null;
    }

    @Override
    public String getStringValue() {
        Object val = getValue();
        return val instanceof String ? (String) val : null;
    }

    @Override
    public Boolean getBooleanValue() {
        Object val = getValue();
        return val instanceof Boolean ? (Boolean) val : null;
    }

    /** Throws IllegalStateException unless the cell is of the given type. */
    protected void checkType(CellType type) {
        CellType actual = getType();
        if (actual != type) {
            throw new IllegalStateException("cell " + getReferenceString() + " is " + actual + ", not " + type);
        }
    }
}
