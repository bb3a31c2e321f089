package io.obrifen.model.impl;

import io.obrifen.model.STableStyleInfo;

import java.io.Serializable;

/** The style a table uses and which of its stripes and edge columns are shown. */
public class TableStyleInfoImpl implements STableStyleInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean showColumnStripes, showRowStripes, showFirstColumn, showLastColumn;

    public TableStyleInfoImpl(String name, boolean showColumnStripes, boolean showRowStripes,
            boolean showFirstColumn, boolean showLastColumn) {
        this.name = name;
        this.showColumnStripes = showColumnStripes;
        this.showRowStripes = showRowStripes;
        this.showFirstColumn = showFirstColumn;
        this.showLastColumn = showLastColumn;
    }

}
