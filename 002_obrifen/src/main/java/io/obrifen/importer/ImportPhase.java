/*
 * Tracks where an import currently is, so an error message can name the phase, sheet, table, row
 * or column, and book. Callers set the phase and any position fields as they go, toString renders
 * them, and clear resets everything except the book name between uses.
 */
package io.obrifen.importer;

import org.apache.poi.ss.util.CellReference;

/**
 * Provide more explicit error information
 */
class ImportPhase {
  // definition of phases ========================
  static final String XLSX = "xlsx";
  static final String STYLE_SHEET = "stylesheet";
  static final String EXTERNAL_BOOK_REFERENCE = "external book reference";
  static final String WORKBOOK_PROTECTION = "workbook protection";
  static final String NAMED_RANGE = "named range";
  static final String SHEETS = "sheets";
  static final String SHEET = "sheet";
  static final String SHEET_FORMAT = "sheet format";
  static final String SHEET_VIEW = "sheet view";
  /**
   * Phase names containing %s are format patterns filled with the table name, and the table column
   * one with the table name then the column name.
   */
  static final String TABLE = "table named %s";
  static final String TABLE_STYLE = "style of table named %s";
  static final String TABLE_AUTO_FILTER = "auto filter of table named %s";
  static final String TABLE_COLUMN = "table column %s[%s]"; //table[column]
  static final String HYPERLINK = "hyperlink";
  static final String VML_DRAWING = "VML drawing";
  static final String COMMENT = "comment";
  static final String ROW = "row";
  static final String COL = "column";
  static final String CELL = "cell";
  static final String MERGED_CELL = "merged cell";
  static final String DRAWING = "drawing";
  static final String CHART = "chart";
  static final String PICTURE = "picture";
  static final String DATA_VALIDATION = "data validation";
  static final String AUTO_FILTER = "auto filter";
  static final String SHEET_PROTECTION = "sheet protection";
  static final String CONDITIONAL_FORMATTING = "conditional formatting";
  static final String PRINT_AREA = "print area";
  static final String EXT_LST = "extLst";
  //========================

  private final String _bookName;
  private String _phase;
  private String _sheetName;
  private String _tableName;
  private String _tableColumnName;
  /**
   * Zero-based indexes where -1 means unset and is left out of the message.
   */
  private int _colIndex = -1;
  private int _rowIndex = -1;

  public ImportPhase(String bookName) {
    this._bookName = bookName;
  }

  void setPhase(String phase) {
    this._phase = phase;
  }

  void setSheetName(String sheetName) {
    this._sheetName = sheetName;
  }

  void setRowIndex(int rowIndex) {
    this._rowIndex = rowIndex;
  }

  void setColIndex(int colIndex) {
    this._colIndex = colIndex;
  }

  void setTableName(String tableName) {
    this._tableName = tableName;
  }

  void setTableColumnName(String tableColumnName) {
    this._tableColumnName = tableColumnName;
  }

  @Override
  public String toString() {
    return appendSheetAndBookName(toPhaseMessage()).toString();
  }

  /**
   * Resets position state; the book name is final and is kept.
   */
  void clear() {
    this._phase = null;
    this._sheetName = null;
    this._tableName = null;
    this._tableColumnName = null;
    this._rowIndex = -1;
    this._colIndex = -1;
  }

  /**
   * Beware of corresponding phases
   */
  private StringBuilder toPhaseMessage() {
    final StringBuilder sb = new StringBuilder();
    // With no phase set, the message falls back to the xlsx phase text.
    if (_phase == null) {
      return sb.append(XLSX);
    }

    // The string switch compares by equals, so a phase must hold one of these constants' text to
    // get index or table formatting; other values are printed as they are.
    switch (_phase) {
      case COL:
        sb.append(_phase);
        if (_colIndex != -1) {
          sb.append(" ").append(CellReference.convertNumToColString(_colIndex));
        }
        break;
      case ROW:
        sb.append(_phase);
        if (_rowIndex != -1) {
          sb.append(" ").append(_rowIndex + 1);
        }
        break;
      // Column letter then one-based row, so col 2 and row 4 give cell C5; with no column the row
      // is appended without a space, as cell5.
      case CELL:
        sb.append(_phase);
        if (_colIndex != -1) {
          sb.append(" ").append(CellReference.convertNumToColString(_colIndex));
        }
        if (_rowIndex != -1) {
          sb.append(_rowIndex + 1);
        }
        break;
      case TABLE_COLUMN:
        // A null table or column name is formatted as the text null.
        sb.append(String.format(_phase, _tableName, _tableColumnName));
        break;
      case TABLE:
      case TABLE_AUTO_FILTER:
      case TABLE_STYLE:
        sb.append(String.format(_phase, _tableName));
        break;
      default:
        sb.append(_phase);
    }

    return sb;
  }

  /**
   * Appends the sheet, then the book, when present, e.g. row 1 in sheet Data from book Sales.
   */
  private StringBuilder appendSheetAndBookName(StringBuilder sb) {
    if (_sheetName != null) {
      sb.append(" in sheet ");
      sb.append(_sheetName);
    }
    if (_bookName != null) {
      sb.append(" from book ");
      sb.append(_bookName);
    }
    return sb;
  }

}
