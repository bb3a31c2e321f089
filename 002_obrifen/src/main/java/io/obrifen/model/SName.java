/*
 * Defined name whose target formula can be set as text or as a parsed expression, and is read back
 * as text.
 */
package io.obrifen.model;

import io.obrifen.model.sys.formula.FormulaExpression;

/** A defined name. */
public interface SName {
    String getRefersToFormula();
    void setRefersToFormula(String refersToExpr);
    void setRefersToFormula(FormulaExpression refersToExpr);
}
