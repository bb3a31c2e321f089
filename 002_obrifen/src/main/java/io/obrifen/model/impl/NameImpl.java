package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SName;
import io.obrifen.model.sys.formula.FormulaExpression;

import java.io.Serializable;

/** A defined name of a book, with book scope or, when applyToSheetName is set, sheet scope. */
public class NameImpl implements SName, Serializable {
    private static final long serialVersionUID = 1L;

    private final SBook book;
    private final String id;
    private String name;
    private String applyToSheetName;
    private String refersToFormula;

    public NameImpl(SBook book, String id, String name, String applyToSheetName) {
        this.book = book;
        this.id = id;
        this.name = name;
        this.applyToSheetName = applyToSheetName;
    }

    public String getName() {
        return name;
    }

    /** The sheet the name is scoped to, or null for book scope. */
    public String getApplyToSheetName() {
        return applyToSheetName;
    }

    void setName(String name, String applyToSheetName) {
        this.name = name;
        this.applyToSheetName = applyToSheetName;
    }

    @Override
    public String getRefersToFormula() {
        return refersToFormula;
    }

    @Override
    public void setRefersToFormula(String refersToExpr) {
        this.refersToFormula = refersToExpr;
    }

    @Override
    public void setRefersToFormula(FormulaExpression refersToExpr) {
        this.refersToFormula = refersToExpr == null ? null : refersToExpr.getFormulaString();
    }
}
