/*
 * Keeps a pivot table's style as a value object: the constructor copies each argument into a final
 * field, one getter per field reads it back, and nothing can change it afterwards.
 */
package io.obrifen.model;

import java.io.Serializable;

/**
 * Immutable view of the style applied to a pivot table: the style name plus the
 * row/column-header and stripe display flags.
 */
public class SPivotTableStyleInfo implements Serializable {
    /**
     * Needed because the class is Serializable; changing this value makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final String _name;
    private final boolean _showRowHeaders;
    private final boolean _showColumnHeaders;
    private final boolean _showRowStripes;
    private final boolean _showColumnStripes;
    private final boolean _showLastColumn;

    /**
     * Stores the arguments unchecked, so a null name stays null in getName. The five flags are all
     * booleans, so arguments passed in the wrong order still compile.
     */
    public SPivotTableStyleInfo(String name, boolean showRowHeaders, boolean showColumnHeaders,
                                boolean showRowStripes, boolean showColumnStripes, boolean showLastColumn) {
        _name = name;
        _showRowHeaders = showRowHeaders;
        _showColumnHeaders = showColumnHeaders;
        _showRowStripes = showRowStripes;
        _showColumnStripes = showColumnStripes;
        _showLastColumn = showLastColumn;
    }

    public String getName() { return _name; }
    public boolean isShowRowHeaders() { return _showRowHeaders; }
    public boolean isShowColumnHeaders() { return _showColumnHeaders; }
    public boolean isShowRowStripes() { return _showRowStripes; }
    public boolean isShowColumnStripes() { return _showColumnStripes; }
    public boolean isShowLastColumn() { return _showLastColumn; }
}
