package io.obrifen.model.impl;

import io.obrifen.model.sys.formula.FormulaExpression;
import io.obrifen.native0.ObrifenNative;

/**
 * Rust-backed implementation of {@link io.obrifen.model.SName} defined names.
 *
 * <p>A defined name's definition is mirrored into the Rust engine so formulas using the name
 * evaluate correctly.
 */
public class NameImplRustAdv extends NameImpl {
    private static final long serialVersionUID = 1L;

    private final BookImplRustAdv _rustBook;

    public NameImplRustAdv(BookImplRustAdv book, String id, String name, String applyToSheetName) {
        super(book, id, name, applyToSheetName);
        _rustBook = book;
    }

    @Override
    public void setRefersToFormula(String refersToExpr) {
        super.setRefersToFormula(refersToExpr);
        syncToRust(refersToExpr);
    }

    @Override
    public void setRefersToFormula(FormulaExpression refersToExpr) {
        super.setRefersToFormula(refersToExpr);
        syncToRust(refersToExpr == null ? null : refersToExpr.getFormulaString());
    }

    /**
     * Renames the name in the cached model and on the engine. When the name or its scope changes, the
     * definition under the old name and scope is removed from the engine first.
     */
    @Override
    void setName(String newname, String applyToSheetName) {
        String oldName = getName();
        int oldScope = resolveSheetScope();
        super.setName(newname, applyToSheetName);

        if (_rustBook == null) return;
        long handle = _rustBook.getNativeHandle();
        if (handle == 0L) return;

        if (oldName != null && (!oldName.equalsIgnoreCase(newname) || oldScope != resolveSheetScope())) {
            ObrifenNative.bookRemoveNamedRange(handle, oldName, oldScope);
        }
        String formula = getRefersToFormula();
        int scope = resolveSheetScope();
        ObrifenNative.bookAddNamedRange(handle, newname,
                formula != null ? formula : "", scope);
        _rustBook.markRecalcDirty();
    }

    private void syncToRust(String formula) {
        if (_rustBook == null) return;
        long handle = _rustBook.getNativeHandle();
        if (handle == 0L) return;
        int scope = resolveSheetScope();
        if (formula != null && !formula.isEmpty()) {
            ObrifenNative.bookAddNamedRange(handle, getName(),
                    formula, scope);
            _rustBook.markRecalcDirty();
        } else {
            ObrifenNative.bookRemoveNamedRange(handle, getName(), scope);
            _rustBook.markRecalcDirty();
        }
    }

    /**
     * Maps the name's applyToSheetName to an engine sheet index, or {@code -1} for a workbook-scoped
     * name or an unknown sheet.
     */
    private int resolveSheetScope() {
        String sheetName = getApplyToSheetName();
        if (sheetName == null) return -1;
        int n = _rustBook.getNumOfSheet();
        for (int i = 0; i < n; i++) {
            if (sheetName.equalsIgnoreCase(_rustBook.getSheet(i).getSheetName())) return i;
        }
        return -1;
    }
}
