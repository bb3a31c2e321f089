package io.obrifen.model.impl.sys.formula;

import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.model.sys.formula.FormulaExpression;

import java.io.Serializable;

/**
 * A minimal {@link FormulaExpression} that carries the raw formula string
 * without parsing it; it reports no error and binds no refs.
 */
public final class StubFormulaExpression implements FormulaExpression, Serializable {
    private static final long serialVersionUID = 1L;

    private final String _formula;

    public StubFormulaExpression(String formula) {
        // Null is stored as an empty string, so getFormulaString never returns null.
        _formula = formula != null ? formula : "";
    }

    @Override
    public boolean hasError() {
        return false;
    }
    @Override
    public String getErrorMessage() {
        return null;
    }
    @Override
    public String getFormulaString() {
        return _formula;
    }
    @Override
    public boolean isAreaRefs() {
        return false;
    }
    @Override
    public Ref[] getAreaRefs() {
        // Returns a fresh empty array on each call, consistent with isAreaRefs returning false.
        return new Ref[0];
    }
    @Override
    public boolean isMultipleAreaFormula() {
        return false;
    }
}
