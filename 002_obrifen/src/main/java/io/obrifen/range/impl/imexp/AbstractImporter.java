package io.obrifen.range.impl.imexp;

/** Base of the importers. */
public abstract class AbstractImporter {

    /** Book attribute holding the file type read: "xls", "xlsx" or "xlsm". */
    public static final String BOOK_TYPE_KEY = "$BOOK_TYPE$";
}
