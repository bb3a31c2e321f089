package io.obrifen.model.sys.formula;

/** Where a formula lives. */
public enum FormulaType {
    CELL
}
