/*
 * Declares the native engine's entry points as static native methods, grouped by area, and loads
 * the library in a static initializer before any of them can be linked. Most methods take a long
 * book handle first, which comes from bookCreate, bookCreateTiled or one of the import methods and
 * is later passed to bookDestroy. The formula, format, license and udfCtx methods take no handle.
 * Structured values cross the boundary as JSON strings, flat int or double arrays, or byte arrays.
 * The PASTE_TYPE constants name pasteRange's codes, and callUdfJson, the only method with a Java
 * body, hands UDF calls to UdfBridge.
 */
package io.obrifen.native0;

/**
 * JNI bindings to the Obrifen native engine.
 *
 * Books are passed around as long handles.
 */
public class ObrifenNative {
  static {
    // The JVM runs this block once, before the first static method of the class executes, so the
    // library is present before any native method here is resolved. If load throws, that first use
    // fails and the class stays unusable: later uses get NoClassDefFoundError.
    NativeLoader.load();
  }

  // ═══════════════════════════════════════════════
  // Standalone Functions (no Book handle needed)
  // ═══════════════════════════════════════════════

  public static native String formulaEvaluate(String formula, String locale);

  // Evaluates a formula at the given cell of a book and returns the result as JSON.
  public static native String bookEvaluateFormulaArrayJson(long bookHandle, int sheetIndex, int currentRow, int currentCol, String formula);

  // UDF context: evaluate a call given as JSON and read cell values as JSON.
  public static native String udfCtxEvaluateArrayJson(String callJson);
  /**
   * Unlike bookEvaluateFormulaArrayJson, this takes no book handle, so no argument here selects
   * the book that sheetIndex refers to.
   */
  public static native String udfCtxCellValueJson(int sheetIndex, int row, int col);
  public static native boolean formulaValidate(String formula);
  /**
   * includeColon is an int, not a boolean, and is passed to the native side as given.
   */
  public static native String formulaExtractRefs(String formula, int includeColon);
  /**
   * The row offset comes before the column offset. formulaMoveInRegion below takes them the other
   * way round.
   */
  public static native String formulaShift(String formula, int rowOffset, int colOffset);
  public static native String formulaStripXlfnForEditText(String formula);
  /**
   * The region is four ints in start row, start col, end row, end col order. The offsets come
   * column first, so moving one row down and two columns right means colOffset 2 and rowOffset 1.
   */
  public static native String formulaMoveInRegion(String formula, String oldCellRef, String newCellRef, int regionStartRow, int regionStartCol, int regionEndRow, int regionEndCol, int colOffset, int rowOffset, String selfSheetName);
  /**
   * Takes the same reference and region arguments as formulaMoveInRegion, but a single int type
   * replaces the two offsets.
   */
  public static native String formulaShrinkExtend(String formula, String oldCellRef, String newCellRef, int regionStartRow, int regionStartCol, int regionEndRow, int regionEndCol, int type, String selfSheetName);
  public static native String formulaTranspose(String formula, int rows, int cols);

  // ═══════════════════════════════════════════════
  // Book Lifecycle
  // ═══════════════════════════════════════════════

  public static native long bookCreate(String name);
  /**
   * Returns a book handle like bookCreate. NativeBridge does not forward this variant.
   */
  public static native long bookCreateTiled(String name);
  public static native void bookDestroy(long handle);
  public static native void recalculateDirty(long handle);

  // ═══════════════════════════════════════════════
  // Sheet Management
  // ═══════════════════════════════════════════════

  public static native int bookSheetCount(long handle);
  public static native int bookCreateSheet(long handle, String name);
  public static native String bookGetSheetName(long handle, int index);

  // ─── License ───
  public static native String setOemLicense(byte[] licenseJson);
  /**
   * Takes no arguments at all and reports the status as a JSON string.
   */
  public static native String licenseStatusJson();

  // ═══════════════════════════════════════════════
  // Cell Read/Write
  // ═══════════════════════════════════════════════

  public static native void cellSetNumber(long handle, int sheet, int row, int col, double value);
  public static native void cellSetString(long handle, int sheet, int row, int col, String value);
  public static native void cellSetFormula(long handle, int sheet, int row, int col, String formula);
  public static native void cellSetBool(long handle, int sheet, int row, int col, boolean value);
  public static native int cellGetType(long handle, int sheet, int row, int col);
  public static native double cellGetNumber(long handle, int sheet, int row, int col);
  public static native String cellGetString(long handle, int sheet, int row, int col);
  public static native boolean cellGetBool(long handle, int sheet, int row, int col);
  public static native String cellGetFormulaText(long handle, int sheet, int row, int col);

  // ═══════════════════════════════════════════════
  // Sheet Cell Iteration
  // ═══════════════════════════════════════════════

  public static native int[] sheetGetUsedRange(long handle, int sheet);
  /**
   * Both return flat int arrays whose packing is fixed by the native side. Java callers read them
   * by position.
   */
  public static native int[] sheetGetCellPositions(long handle, int sheet);

  // ═══════════════════════════════════════════════
  // Row/Column Query
  // ═══════════════════════════════════════════════

  public static native int rowGetHeight(long handle, int sheet, int row);
  /**
   * Column width and row height come back as int, while sheetSetColWidth and sheetSetRowHeight
   * further down take double.
   */
  public static native int colGetWidth(long handle, int sheet, int col);
  public static native boolean rowIsHidden(long handle, int sheet, int row);
  public static native boolean rowIsCustomHeight(long handle, int sheet, int row);
  public static native int rowGetOutlineLevel(long handle, int sheet, int row);
  public static native boolean colIsHidden(long handle, int sheet, int col);
  public static native boolean colIsBestFit(long handle, int sheet, int col);

  // ═══════════════════════════════════════════════
  // Row/Col Operations
  // ═══════════════════════════════════════════════

  public static native void colSetHidden(long handle, int sheet, int col, boolean hidden);
  /**
   * Hidden and collapsed are separate flags, each set by its own call per column or row.
   */
  public static native void colSetCollapsed(long handle, int sheet, int col, boolean collapsed);
  public static native void rowSetHidden(long handle, int sheet, int row, boolean hidden);
  public static native void rowSetCollapsed(long handle, int sheet, int row, boolean collapsed);
  // ─── Outline levels ───────────────────────────────────────
  public static native void colSetOutlineLevel(long handle, int sheet, int col, int level);
  public static native void rowSetOutlineLevel(long handle, int sheet, int row, int level);
  /**
   * Reads the level that colSetOutlineLevel writes. The row counterpart, rowGetOutlineLevel, sits
   * in the query group above.
   */
  public static native int  colGetOutlineLevel(long handle, int sheet, int col);
  /**
   * These take only a sheet, with no row or column, and return one int per sheet.
   */
  public static native int sheetGetOutlineLevelRow(long handle, int sheet);
  public static native int sheetGetOutlineLevelCol(long handle, int sheet);

  // ═══════════════════════════════════════════════
  // Number Formatting (Formatter)
  // ═══════════════════════════════════════════════

  public static native String formatNumber(double value, String pattern);
  /**
   * The value is a String here, but the pattern argument is the same as in formatNumber.
   */
  public static native String formatText(String value, String pattern);
  /**
   * Takes the same arguments as formatNumber and returns a single String.
   */
  public static native String formatNumberWithColor(double value, String pattern);
  // Builtin format pattern by ID.
  public static native String builtinFormat(int formatId);
  // Check if a format ID is a date/time format
  public static native boolean isDateFormatId(int formatId);

  // ═══════════════════════════════════════════════
  // Sheet Query
  // ═══════════════════════════════════════════════

  public static native boolean sheetIsHidden(long handle, int sheet);
  /**
   * Visibility is read as two booleans but written as one int through sheetSetVisibility. The
   * native side decides which int values it accepts.
   */
  public static native boolean sheetIsVeryHidden(long handle, int sheet);
  public static native void sheetSetVisibility(long handle, int sheet, int visibility);
  // Bulk column / row data as flat int arrays.
  public static native int[] sheetGetColumnsData(long handle, int sheet);
  /**
   * This is the row counterpart of sheetGetColumnsData and also returns a flat int array.
   */
  public static native int[] sheetGetRowsData(long handle, int sheet);
  /**
   * Width, hidden flag, custom-width flag and style id are all set in one call, with the width as
   * a double.
   */
  public static native void sheetSetColWidth(long handle, int sheet, int col,
                                             double width, boolean hidden,
                                             boolean customWidth, int styleId);
  /**
   * Row height is given in points as a double, together with the hidden and custom-height flags.
   * Unlike the column setter it takes no style id; rowSetStyleId sets that separately.
   */
  public static native void sheetSetRowHeight(long handle, int sheet, int row,
                                              double points, boolean hidden,
                                              boolean customHeight);

  // ─── Pictures ──────
  public static native String  sheetGetPictureJson(long handle, int sheet, int index);
  /**
   * Returns the raw image bytes of the picture at an index. sheetGetPictureJson at the same index
   * returns its JSON, and sheetGetPictureCount further down gives how many there are.
   */
  public static native byte[]  sheetGetPictureData(long handle, int sheet, int index);
  // Drop all pictures on the sheet.
  public static native void    sheetClearPictures(long handle, int sheet);
  // Append a picture.
  public static native void    sheetAddPicture(long handle, int sheet,
                                              byte[] data, int imageType,
                                              int anchorRow, int anchorCol,
                                              long colOffEmu, long rowOffEmu,
                                              int toRow, int toCol,
                                              long absExtentCx, long absExtentCy);

  // ─── Form controls ──
  public static native String bookGetFormControlsJson(long handle);

  // ─── Data validations / conditional formatting ─
  public static native int sheetGetDataValidationCount(long handle, int sheet);
  /**
   * Data validations are read one at a time by index, each as JSON, with
   * sheetGetDataValidationCount giving the count.
   */
  public static native String sheetGetDataValidationJson(long handle, int sheet, int index);
  /**
   * Writes take no index. The sheet's validations are cleared as a whole, and entries are added
   * one JSON string per call.
   */
  public static native void sheetClearDataValidations(long handle, int sheet);
  public static native void sheetAddDataValidationJson(long handle, int sheet, String json);
  /**
   * Conditional formatting is written the same way: clear, then add one JSON string per call.
   */
  public static native void sheetClearConditionalFormattings(long handle, int sheet);
  public static native void sheetAddConditionalFormattingJson(long handle, int sheet, String json);

  // ─── Array formulas / spill ──────
  public static native void cellSetError(long handle, int sheet, int row, int col, String errname);
  public static native boolean cellIsSpillFill(long handle, int sheet, int row, int col);
  /**
   * Returns the spill origin as an int array rather than as two separate ints.
   */
  public static native int[] cellGetSpillOrigin(long handle, int sheet, int row, int col);
  // Writes a CSE array formula over a region in one call.
  public static native void sheetSetCseArrayFormula(long handle, int sheet,
      int startRow, int startCol, int endRow, int endCol, String formula);
  /**
   * Covers the whole book, with no sheet or range argument, and returns a flat int array.
   */
  public static native int[] bookDrainSpillChanges(long handle);
  public static native int[] sheetGetSpillsInRange(long handle,
      int sheet, int startRow, int startCol, int endRow, int endCol);
  public static native int[] arrayRegionAt(long handle, int sheet, int row, int col);
  /**
   * The parameters are named startRow1 to endCol2 here, but the four ints sit in the same
   * positions as in sheetGetSpillsInRange.
   */
  public static native int[] sheetGetCseRegionsInRange(long handle,
      int sheet, int startRow1, int startCol1, int endRow2, int endCol2);
  public static native void cellClear(long handle, int sheet, int row, int col);

  // ─── Cell Comment ──
  public static native String cellGetCommentJson(long handle, int row, int col, int sheetIndex);
  /**
   * The comment, hyperlink and cell style methods take row and col before the sheet index, the
   * reverse of the cell* methods' sheet, row, col order. All of these are int, so swapping them
   * still compiles. For example, cellSetComment(h, 4, 2, 0, ...) addresses row 4, col 2 on sheet
   * 0.
   */
  public static native void cellSetComment(long handle, int row, int col, int sheetIndex,
                                           String author, String text);
  /**
   * Uses the same row, col, sheetIndex order as cellSetComment.
   */
  public static native void cellClearComment(long handle, int row, int col, int sheetIndex);

  // ─── Hyperlink ─
  public static native void cellClearHyperlink(long handle, int row, int col, int sheetIndex);
  /**
   * Hyperlink data goes in as one JSON string and comes back as JSON from cellGetHyperlinkJson.
   */
  public static native void cellSetHyperlinkJson(long handle, int row, int col, int sheetIndex,
                                                 String hostHyperlinkJson);
  public static native String cellGetHyperlinkJson(long handle, int row, int col, int sheetIndex);

  // ─── Sheet state reads ────
  public static native int[] sheetGetAutoFilter(long handle, int sheet);
  /**
   * Default row height, default column width and base column width are read as ints.
   * sheetSetDefaultRowHeight and sheetSetDefaultColWidth further down also take ints, named points
   * and characters.
   */
  public static native int sheetGetDefaultRowHeight(long handle, int sheet);
  public static native int sheetGetDefaultColWidth(long handle, int sheet);
  public static native int sheetGetBaseColWidth(long handle, int sheet);
  /**
   * Freeze state is read as an int array but written as two ints, xSplitPt then ySplitPt.
   */
  public static native int[] sheetGetFreeze(long handle, int sheet);
  public static native void sheetSetFreeze(long handle, int sheet, int xSplitPt, int ySplitPt);
  /**
   * Active cell and selection come back as strings, not as row and column numbers.
   */
  public static native String sheetGetActiveCell(long handle, int sheet);
  public static native String sheetGetSelectionSqref(long handle, int sheet);
  public static native boolean sheetIsTabSelected(long handle, int sheet);
  public static native boolean sheetIsProtected(long handle, int sheet);
  /**
   * Protection and page setup cross the boundary as JSON strings.
   */
  public static native String sheetGetProtectionJson(long handle, int sheet);
  public static native String sheetGetPageSetupJson(long handle, int sheet);
  public static native int[] sheetGetPageBreaks(long handle, int sheet);

  // ─── Charts ────
  public static native int sheetGetChartCount(long handle, int sheet);
  /**
   * Charts follow the same pattern as data validations: a count, get by index as JSON, clear, and
   * add from JSON.
   */
  public static native String sheetGetChartJson(long handle, int sheet, int index);
  public static native void   sheetClearCharts(long handle, int sheet);
  public static native void   sheetAddChartJson(long handle, int sheet, String json);

  // ─── Sparklines ───────────────────────
  public static native int sheetGetSparklineCount(long handle, int sheet);
  /**
   * Sparklines are read through a count and get by index as JSON.
   */
  public static native String sheetGetSparklineJson(long handle, int sheet, int index);

  // ─── Pivot Tables ───
  public static native int pivotAdd(long handle, int sheet,
                                     String range, String topLeftCell,
                                     String name);
  /**
   * pivotAdd is the only pivot method that returns an int. The rest take a sheet plus an int slot
   * and return a boolean.
   */
  public static native boolean pivotRemove(long handle, int sheet, int slot);
  /**
   * Area, layout kind, item order and similar choices are passed as Strings. The native side
   * decides which values it accepts.
   */
  public static native boolean pivotAddField(long handle, int sheet, int slot,
                                             String fieldName, String area);
  public static native boolean pivotAddDataField(long handle, int sheet, int slot,
                                                 String fieldName, String caption,
                                                 String subtotalKind);
  public static native boolean pivotSetLayout(long handle, int sheet, int slot,
                                              String kind);
  public static native boolean pivotSetGrandTotals(long handle, int sheet, int slot,
                                                boolean rows, boolean cols);
  /**
   * subtotalBits is an int bit set. What each bit means is decided by the native side.
   */
  public static native boolean pivotSetFieldSubtotals(long handle, int sheet, int slot,
                                                 String fieldName,
                                                 int subtotalBits, boolean includeBlank);
  public static native boolean pivotSetFieldShowDetail(long handle, int sheet, int slot,
                                                String fieldName,
                                                int showDetail, boolean includeItemsWithNoDetail);
  public static native boolean pivotSetDataOnRows(long handle, int sheet, int slot,
                                               boolean dataOnRows);
  /**
   * The field is given both by name and by index, as in pivotSetFieldOutline.
   */
  public static native boolean pivotSetFieldSubtotalFunctions(long handle, int sheet, int slot,
                                                  String fieldName, int fieldIndex,
                                                  String functions);
  /**
   * All three location offsets are set in one call.
   */
  public static native boolean pivotSetLocationOffsets(long handle, int sheet, int slot,
                                                  int firstHeaderRow, int firstDataRow, int firstDataCol);
  public static native boolean pivotSetFieldOutline(long handle, int sheet, int slot,
                                             String fieldName, int fieldIndex, boolean outline);
  public static native boolean pivotSetFieldItemOrder(long handle, int sheet, int slot,
                                               String fieldName, int itemIndex, String order);
  public static native boolean pivotSetFieldNumberFormat(long handle, int sheet, int slot,
                                                  String fieldName, int numFmtId, String name);
  /**
   * Takes one style name plus five display flags, in the order row headers, column headers, row
   * stripes, column stripes, last column.
   */
  public static native boolean pivotSetStyle(long handle, int sheet, int slot, String styleName,
                                          boolean showRowHeaders, boolean showColHeaders,
                                          boolean showRowStripes, boolean showColStripes,
                                          boolean showLastColumn);
  public static native boolean pivotSetLayoutItems(long handle, int sheet, int slot,
                                               String fieldName, String layoutItems);
  // Active sheet
  public static native boolean bookSetActiveSheet(long handle, int sheetIndex);
  /**
   * Returns the active sheet index as an int, whereas bookSetActiveSheet reports through a
   * boolean.
   */
  public static native int bookGetActiveSheet(long handle);
  // Outline summary position
  public static native boolean sheetIsSummaryBelow(long handle, int sheet);
  public static native boolean sheetIsSummaryRight(long handle, int sheet);
  // Column / row style ids
  public static native int colGetStyleId(long handle, int sheet, int col);
  /**
   * Row style ids have both a getter and a setter. Column style ids are written through
   * sheetSetColWidth.
   */
  public static native int rowGetStyleId(long handle, int sheet, int row);
  public static native void rowSetStyleId(long handle, int sheet, int row, int styleId);

  // Tab color and auto filter
  public static native void sheetSetTabColor(long handle, int sheet, String color);
  /**
   * The tab colour is a String in both directions.
   */
  public static native String sheetGetTabColor(long handle, int sheet);
  public static native String sheetGetAutoFilterJson(long handle, int sheet);

  // Sheet defaults
  public static native void sheetSetDefaultRowHeight(long handle, int sheet, int points);
  public static native void sheetSetDefaultColWidth(long handle, int sheet, int characters);
  // Renders a chart to image bytes.
  public static native byte[] renderChartImage(long handle, int sheet, int chartIndex, int widthIn, int heightIn);

  /**
   * Gives the count for the index-based picture getters above.
   */
  public static native int sheetGetPictureCount(long handle, int sheet);

  // ═══════════════════════════════════════════════
  // Style
  // ═══════════════════════════════════════════════
  public static native String bookGetStylesJson(long handle);
  /**
   * Uses the same row, col, sheetIndex order as the comment methods.
   */
  public static native int cellGetStyleId(long handle, int row, int col, int sheetIndex);
  /**
   * Takes a style as JSON and returns an int. Style ids elsewhere in this class are also ints.
   */
  public static native int bookAddStyleJson(long handle, String jsonStyle);
  public static native void cellSetStyleId(long handle, int row, int col, int sheetIndex,
                                            int styleId);

  // ═══════════════════════════════════════════════
  // Clipboard — clearRange + paste
  // ═══════════════════════════════════════════════

  /** Clear cell content in range. */
  public static native void sheetClearRange(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);

  /** Paste range.
      pasteType: 0=All, 1=Values, 2=Formulas, 3=Formats, 4=Comments,
                 5=FormulaAndNumber, 6=ValueAndNumber. */
  public static native String pasteRange(long handle,
      int srcSheet, int srcStartRow, int srcStartCol, int srcEndRow, int srcEndCol,
      int dstSheet, int dstStartRow, int dstStartCol, int pasteType);

  /**
   * These values match the pasteType codes listed on pasteRange, so callers can pass the names
   * instead of bare ints.
   */
  public static final int PASTE_TYPE_ALL = 0;
  public static final int PASTE_TYPE_VALUES = 1;
  public static final int PASTE_TYPE_FORMULAS = 2;
  public static final int PASTE_TYPE_FORMATS = 3;
  public static final int PASTE_TYPE_COMMENTS = 4;
  /**
   * Code 5 is the one pasteRange's comment lists as FormulaAndNumber.
   */
  public static final int PASTE_TYPE_FORMULAS_AND_NUMBER_FORMATS = 5;
  public static final int PASTE_TYPE_VALUES_AND_NUMBER_FORMATS = 6;

  // ═══════════════════════════════════════════════
  // Insert / Delete — rows, cols, cells + shiftSideData
  // ═══════════════════════════════════════════════

  public static native void sheetInsertRows(long handle, int sheetIndex, int startRow, int count);
  /**
   * Whole rows or columns are given by a start index and a count.
   */
  public static native void sheetDeleteRows(long handle, int sheetIndex, int startRow, int count);
  public static native void sheetInsertCols(long handle, int sheetIndex, int startCol, int count);
  public static native void sheetDeleteCols(long handle, int sheetIndex, int startCol, int count);

  /**
   * Each of these four takes a region plus a count. Which method is called picks the direction and
   * whether it is for an insert or a delete; no argument does.
   */
  public static native void sheetShiftSideDataDeleteHorizontal(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol, int count);
  public static native void sheetShiftSideDataInsertHorizontal(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol, int count);

  public static native void sheetShiftSideDataDeleteVertical(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol, int count);
  public static native void sheetShiftSideDataInsertVertical(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol, int count);

  // Insert/delete cells in range with vertical shift
  public static native void sheetInsertCellsVertical(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);
  /**
   * Unlike the shiftSideData methods, the cell insert and delete methods take a region but no
   * count.
   */
  public static native void sheetDeleteCellsVertical(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);

  // Insert/delete cells in range with horizontal shift
  public static native void sheetInsertCellsHorizontal(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);
  public static native void sheetDeleteCellsHorizontal(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);

  /**
   * Takes startRow, startCol and endRow, with no end column.
   */
  public static native void sheetShiftCellsHorizontal(long handle, int sheetIndex,
      int startRow, int startCol, int endRow);

  /**
   * Works on a single rowIndex with a fillFormulas flag.
   */
  public static native void sheetCopyCells(long handle, int sheetIndex,
      int rowIndex, boolean fillFormulas);

  // ═══════════════════════════════════════════════
  // Merge
  // ═══════════════════════════════════════════════

  public static native String sheetGetFormulasJson(long handle, int sheetIndex);
  /**
   * Merged regions come back as one flat int array.
   */
  public static native int[] sheetGetMergedRegions(long handle, int sheetIndex);
  public static native void sheetAddMergedRegion(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol);
  /**
   * Removal names the region by its four bounds, plus the adjustCopiedRows flag.
   */
  public static native void sheetRemoveMergedRegion(long handle, int sheetIndex,
      int startRow, int startCol, int endRow, int endCol, boolean adjustCopiedRows);
  public static native void sheetClearMergedRegions(long handle, int sheetIndex);

  // ═══════════════════════════════════════════════
  // Name Manager / Defined Names
  // ═══════════════════════════════════════════════

  public static native int bookGetNameCount(long handle);
  /**
   * Defined names are read by index, with bookGetNameCount giving the count.
   */
  public static native String bookGetNameJson(long handle, int index);

  // ═══════════════════════════════════════════════
  // Dependency Graph & Protection
  // ═══════════════════════════════════════════════

  public static native String bookGetDependencyGraphJson(long handle);
  public static native void bookBuildDependencyGraph(long handle);
  /**
   * Add and remove both identify a name by its text together with a sheet index.
   */
  public static native void bookAddNamedRange(long handle, String name, String formulaText, int sheetIndex);
  public static native void bookRemoveNamedRange(long handle, String name, int sheetIndex);
  public static native String bookGetProtectionJson(long handle);

  // ═══════════════════════════════════════════════
  // Evaluation & Calculation
  // ═══════════════════════════════════════════════

  /**
   * Evaluate a single cell.
   * @return cell value type.
   */
  public static native int evaluateCell(long handle, int sheetIndex, int row, int col);

  /**
   * Get cell value type after recalculation.
   * @return cell value type constant.
   */
  public static native int cellGetValueType(long handle, int sheetIndex, int row, int col);

  /**
   * Recalculate all cells.
   */
  public static native void recalculateAll(long handle);

  // ─── Batch operations ──────────────────────────────────────────

  public static native void batchBegin(long handle);
  public static native void batchEnd(long handle);
  /**
   * The shape is given by cols alone here, while batchGetNumbers, batchSetValues and
   * batchGetValues take both rows and cols.
   */
  public static native void batchSetNumbers(long handle, int sheetIndex,
      int startRow, int startCol, int cols, double[] values);
  public static native boolean batchRangeHasFormula(long handle, int sheetIndex,
      int startRow, int startCol, int nRows, int nCols);
  /**
   * Values cross as a byte array whose encoding is fixed by the native side. batchGetValues
   * returns bytes for the same kind of rectangle.
   */
  public static native void batchSetValues(long handle, int sheetIndex,
      int startRow, int startCol, int rows, int cols, byte[] data);
  public static native double[] batchGetNumbers(long handle, int sheetIndex,
      int startRow, int startCol, int rows, int cols);
  public static native byte[] batchGetValues(long handle, int sheetIndex,
      int startRow, int startCol, int rows, int cols);

  // Compute layer
  public static native int evaluateCellLazy(long handle, int sheetIndex,
      int row, int col);
  /**
   * Takes cell coordinates as two int arrays, one of rows and one of columns, and returns an int
   * array.
   */
  public static native int[] batchEvaluateCells(long handle, int sheetIndex,
      int[] rows, int[] cols);
  public static native void invalidateEvalCache(long handle);
  public static native void cellMarkDirty(long handle, int sheetIndex,
      int row, int col);

  // ─── External Link JSON bridge ──────
  public static native String bookListExternalBooksJson(long handle);
  /**
   * Cached values go in as one JSON string. The int result is returned as the native side gives
   * it.
   */
  public static native int bookSetExternalCachedValuesJson(long handle, String jsonCachedValues);
  public static native String bookRefreshExternalBook(long handle, String bookName);

  // ═══════════════════════════════════════════════
  // Import / Export Entry Points
  // ═══════════════════════════════════════════════

  public static native long importXlsx(byte[] data, int length);
  /**
   * Each import takes the bytes plus a separate length and returns a new book handle. NativeBridge
   * forwards importXlsx, importXls, importCsv and importJson, but none of the exports with
   * options, XLS, PDF or HTML.
   */
  public static native long importXls(byte[] data, int length);
  public static native byte[] exportXlsx(long handle);
  /**
   * Takes the same handle as exportXlsx, plus a password String.
   */
  public static native byte[] exportXlsxWithOptions(long handle, String password);
  public static native byte[] exportXls(long handle);

  // ─── VBA project passthrough ──
  public static native byte[] bookGetVbaProject(long handle);
  /**
   * The VBA project crosses as raw bytes in both directions.
   */
  public static native void bookSetVbaProject(long handle, byte[] project);

  /**
   * PDF and HTML export each take their options as one String.
   */
  public static native byte[] exportPdf(long handle, String options);
  public static native byte[] exportHtml(long handle, String options);

  // CSV
  public static native long importCsv(byte[] data, int length, String config);
  /**
   * CSV settings travel as one config string. NativeBridge names the same argument delimiter.
   */
  public static native byte[] exportCsv(long handle, int sheetIndex, String config);

  // JSON
  public static native long importJson(byte[] data, int length);
  /**
   * NativeBridge names this boolean pretty.
   */
  public static native byte[] exportJson(long handle, int sheetIndex, boolean styled);

  // ─── Book settings ──────────────────────────────────────────────

  public static native void bookSetIterativeCalculation(long handle, int maxIterations, double maxChange);
  public static native void bookSetCurrencySymbol(long handle, String symbol);
  public static native void bookRenameSheet(long handle, int sheetIndex, String name);
  /**
   * Returns a boolean, unlike the sheet rename, delete and move methods beside it, which return
   * nothing.
   */
  public static native boolean bookRenameTableColumn(long handle, String tableName,
                                                     String oldName, String newName);
  public static native void bookDeleteSheet(long handle, int sheetIndex);
  /**
   * Moves a sheet from one index to another.
   */
  public static native void bookMoveSheet(long handle, int fromIndex, int toIndex);

  // ─── UDF resolver ─────────────────
  public static native void bookInstallUdfResolver(long handle);
  public static native void bookClearUdfResolver(long handle);
  public static native String bookDrainRuntimePrecedentsJson(long handle);
  // Entry point for UDF calls; forwards to UdfBridge.
  public static String callUdfJson(long handle, String name, String argsJson) {
    // This is the only method in the class with a Java body. It passes handle, name and argsJson
    // to UdfBridge unchanged and returns that call's String as is. Calling it also triggers the
    // class's static loader if it has not run yet.
    return UdfBridge.callUdfJson(handle, name, argsJson);
  }
}
