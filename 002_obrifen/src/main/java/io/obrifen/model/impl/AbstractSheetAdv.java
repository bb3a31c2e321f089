package io.obrifen.model.impl;

import io.obrifen.model.SSheet;
import io.obrifen.model.STable;

import java.io.Serializable;

/** Base of the sheets. */
public abstract class AbstractSheetAdv implements SSheet, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void addConditionalFormatting(ConditionalFormattingImpl cf);

    /** The table whose region holds the cell, or null. */
    public abstract STable getTableByRowCol(int rowIdx, int columnIdx);
}
