package io.obrifen.model;

/** A workbook. */
public interface SBook {
    String getBookName();
    SBookSeries getBookSeries();

    int getNumOfSheet();
    SSheet getSheet(int index);
    SSheet getSheetByName(String name);
    SSheet createSheet(String name);
    /** The index of the sheet in this book, or -1 if it is not in it. */
    int getSheetIndex(SSheet sheet);

    int getNumOfName();
    /** The name with book scope. */
    SName getNameByName(String name);
    /** The name with the scope of the given sheet. */
    SName getNameByName(String name, String sheetName);
    /** Creates a defined name, book-scoped when applyToSheetName is null. */
    SName createName(String name, String applyToSheetName);

    SFont getDefaultFont();
    /** A builder of a style of this book, starting from src (or the default when null). */
    SCellStyleBuilder createCellStyleBuilder(SCellStyle src);
    SFontBuilder createFontBuilder(SFont src);
    /** The book's own style equal to the given one, added first if it has none. */
    SExtraStyle getOrAddExtraStyle(SExtraStyle style);

    int getMaxRowIndex();
    int getMaxColumnIndex();

    /** A value the book carries, such as the file type an importer read; null when unset. */
    Object getAttribute(String key);

    void addEventListener(ModelEventListener listener);
    void removeEventListener(ModelEventListener listener);
}
