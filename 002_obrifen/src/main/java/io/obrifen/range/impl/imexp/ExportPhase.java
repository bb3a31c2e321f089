/*
 * Tracks which step of a workbook export is in progress and renders it as a readable message. The
 * export code sets a phase, then sheet, table, row or column details as it goes, and toString
 * joins them. An example is "cell" plus a column's A1 letters and row, then " in sheet X from book
 * Y". Values persist between setters, so a detail set for one phase shows in later ones until it
 * is replaced.
 */
package io.obrifen.range.impl.imexp;

import io.obrifen.api.A1RefUtil;

class ExportPhase {
    static final String XLSX = "xlsx";
    static final String CELL_STYLE = "cell style";
    static final String NAMED_CELL_STYLE = "named cell style";
    static final String DXF_CELL_STYLE = "dxf cell style";
    static final String WORKBOOK_TABLE_STYLE = "workbook table style";
    static final String WORKBOOK_PROTECTION = "workbook protection";
    static final String NAMED_RANGE = "named range";
    static final String WORKBOOK_PICTURE_DATA = "workbook picture data";
    static final String SHEETS = "sheets";
    static final String SHEET = "sheet";
    static final String TAB_COLOR = "tab color";
    static final String OUTLINE = "Outline";
    static final String SHEET_VIEW = "sheet view";
    static final String SHEET_PROTECTION = "sheet protection";
    static final String SHEET_FORMAT = "sheet format";
    static final String SHEET_HEADER = "sheet header";
    static final String SHEET_FOOTER = "sheet footer";
    static final String SHEET_PRINT_SETUP = "sheet print setup";
    static final String SHEET_PRINT_AREA = "sheet print area";
    static final String SHEET_VISIBLE = "sheet visible";
    static final String SHEET_ACTIVE = "sheet active";
    /**
     * The four table phases are format patterns: the first %s gets the table name and, for
     * TABLE_COLUMN, the second gets the column name.
     */
    static final String TABLE = "table named %s";
    static final String TABLE_STYLE = "style of table named %s";
    static final String TABLE_AUTO_FILTER = "auto filter of table named %s";
    static final String TABLE_COLUMN = "table column %s[%s]";
    static final String CONDITIONAL_FORMATTING = "conditional formatting";
    static final String ROW = "row";
    static final String CELL = "cell";
    static final String HYPERLINK = "hyperlink";
    static final String COMMENT = "comment";
    static final String COL = "column";
    static final String MERGED_CELL = "merged cell";
    static final String CHART = "chart";
    static final String PICTURE = "picture";
    static final String DATA_VALIDATION = "data validation";
    static final String AUTO_FILTER = "auto filter";
    static final String EXT_LST = "extLst";
    static final String WRITE_WORKBOOK = "write workbook";

    /**
     * The book name is fixed at construction, while every other field changes as export moves on.
     */
    private final String _bookName;
    private String _phase;
    private String _sheetName;

    private String _tableName;
    private String _tableColumnName;

    /**
     * -1 means unset, and an unset index is left out of the message; set indices are 0-based.
     */
    private int _colIndex=-1;
    private int _rowIndex=-1;


    public ExportPhase(String bookName) {
        _bookName = bookName;
    }

    void setPhase(String phase) {
        _phase = phase;
    }

    void setSheetName(String sheetName) {
        _sheetName = sheetName;
    }

    void setRowIndex(int rowIndex) {
        _rowIndex = rowIndex;
    }

    void setColIndex(int colIndex) {
            _colIndex = colIndex;
    }

    void setTableName(String tableName){
        _tableName = tableName;
    }
    void setTableColumnName(String tableColName){
        _tableColumnName = tableColName;
    }

    @Override
    public String toString() {
        return appendSheetAndBookName(toPhaseMessage()).toString(); 
    }
    
    private StringBuilder toPhaseMessage() {
        StringBuilder sb = new StringBuilder();
        // With no phase set yet, the message starts with "xlsx".
        if (_phase == null)
            return sb.append(XLSX);
        
        // A string switch matches by equals, so a phase passed as an equal string still hits its
        // case.
        switch (_phase) {
            case TABLE:
            case TABLE_AUTO_FILTER:
            case TABLE_STYLE:
                // String.format prints a null table name as "null".
                sb.append(String.format(_phase, _tableName));
                break;
            case TABLE_COLUMN:
                sb.append(String.format(_phase, _tableName, _tableColumnName));
                break;
            case COL:{
                sb.append(_phase);
                if (_colIndex != -1) {
                    sb.append(" ").append(A1RefUtil.columnIndexToString(_colIndex));
                }
                break;
            }
            case ROW: {
                sb.append(_phase);
                if (_rowIndex != -1)
                    sb.append(" ").append(_rowIndex + 1); // ROW is 1 - based in excel
                break;
            }
            case CELL: {
                sb.append(_phase);
                if (_colIndex != -1)
                    sb.append(" ").append(A1RefUtil.columnIndexToString(_colIndex));
                if (_rowIndex != -1)
                    sb.append(_rowIndex + 1); // ROW is 1 - based in excel
                break;
            }
            // Every other phase is printed as it stands, with no indices added.
            default:
                sb.append(_phase);
                break;
        }
        return sb;
    }
    /**
     * The sheet and then the book are appended, each only when it is not null.
     */
    private StringBuilder appendSheetAndBookName(StringBuilder sb) {
        if (_sheetName != null) {
            sb.append(" in sheet ").append(_sheetName);
        }
        if (_bookName != null) {
            sb.append(" from book ").append(_bookName);
        }
        return sb;
    }
}
