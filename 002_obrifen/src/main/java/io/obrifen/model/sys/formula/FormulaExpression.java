package io.obrifen.model.sys.formula;

import io.obrifen.model.sys.dependency.Ref;

/** A parsed formula. */
public interface FormulaExpression {

    boolean hasError();

    String getErrorMessage();

    String getFormulaString();

    /** True when the formula is only a reference to areas. */
    boolean isAreaRefs();

    Ref[] getAreaRefs();

    boolean isMultipleAreaFormula();
}
