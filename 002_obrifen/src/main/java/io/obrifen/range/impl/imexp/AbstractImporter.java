package io.obrifen.range.impl.imexp;

import io.obrifen.range.SImporter;

/** Base of the importers. */
public abstract class AbstractImporter implements SImporter {

    /** Book attribute holding the file type read: "xls", "xlsx" or "xlsm". */
    public static final String BOOK_TYPE_KEY = "$BOOK_TYPE$";
}
