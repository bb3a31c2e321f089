package io.obrifen.model.sys.formula;

import java.util.Locale;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.model.sys.dependency.Ref;

/** Context of a formula parse: where the formula is and which ref depends on it. */
public class FormulaParseContext {
    private final SBook _book;
    private final SSheet _sheet;
    private final Ref _dependent;

    public FormulaParseContext(SCell cell, Ref dependent) {
        this(cell.getSheet().getBook(), cell.getSheet(), cell, null, dependent, null, FormulaType.CELL);
    }

    /** A null sheet is looked up by {@code sheetName} in the book. */
    public FormulaParseContext(SBook book, SSheet sheet, SCell cell, String sheetName, Ref dependent,
            Locale locale, FormulaType type) {
        _book = book;
        _sheet = sheet == null && book != null && sheetName != null ? book.getSheetByName(sheetName) : sheet;
        _dependent = dependent;
    }

    public SBook getBook() {
        return _book;
    }

    public SSheet getSheet() {
        return _sheet;
    }

    public Ref getDependent() {
        return _dependent;
    }
}
