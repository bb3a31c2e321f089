/*
 * Immutable pair of a cell type and a value, the form AbstractCellAdv.getEvalCellValue returns.
 * The two fields are not checked against each other.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCell;

import java.io.Serializable;

/** A cell value paired with its type. */
public class CellValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SCell.CellType type;
    private final Object value;

    public CellValue(SCell.CellType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SCell.CellType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
