package io.obrifen.model.sys.formula;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.model.sys.dependency.Ref;

/** Context of a formula evaluation: the cell evaluated and its ref. */
public class FormulaEvaluationContext {
    private final SCell _cell;
    private final Ref _dependent;

    public FormulaEvaluationContext(SCell cell, Ref dependent) {
        _cell = cell;
        _dependent = dependent;
    }

    public SBook getBook() {
        return getSheet().getBook();
    }

    public SSheet getSheet() {
        return _cell.getSheet();
    }

    public SCell getCell() {
        return _cell;
    }

    public Ref getDependent() {
        return _dependent;
    }

    /** The row and column offset to apply to the formula; null for a formula evaluated in place. */
    public int[] getOffset() {
        return null;
    }

    /** Whether the formula comes from outside the cells of the book; a cell formula is not. */
    public boolean isExternalFormula() {
        return false;
    }
}
