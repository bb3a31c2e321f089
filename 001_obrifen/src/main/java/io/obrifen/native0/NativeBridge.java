/*
 * Forwards a subset of ObrifenNative's JNI calls as plain static methods: book creation and
 * destruction, sheets, cell reads and writes, evaluation, batch number transfer, and import and
 * export. Only the calls that produce a new book handle (bookCreate, importXlsx, importXls,
 * importCsv and importJson) run ensureLoaded first. Every other call passes the handle and its
 * other arguments through unchanged and returns the native result as is. The one piece of state is
 * the _loaded flag, which ensureLoaded sets once per class loader.
 */
package io.obrifen.native0;

/**
 * Native bridge for local engine access.
 *
 * <p>Uses JNI to call Obrifen native engine functions.
 */
public class NativeBridge {

  /**
   * It is set to true only after NativeLoader.load returns. If load throws, the flag stays false,
   * so the next ensureLoaded call tries again.
   */
  private static volatile boolean _loaded = false;

  /**
   * Ensure the native library is loaded.
   * Called lazily on first use.
   */
  public static void ensureLoaded() {
    // This check runs without the lock. Once loading has succeeded, each later call costs one
    // volatile read.
    if (!_loaded) {
      synchronized (NativeBridge.class) {
        // Two threads can both pass the first check before either takes the lock. The one that
        // enters second sees true here and does not load again.
        if (!_loaded) {
          NativeLoader.load();
          // The flag is written after load completes. Because the field is volatile, a thread that
          // reads true also sees everything load did.
          _loaded = true;
        }
      }
    }
  }

  /**
   * The only mechanism is JNI, so this always reports false. */
  public static boolean isFFM() {
    return false;
  }

  // ═══════════════════════════════════════════════
  // Book Lifecycle
  // ═══════════════════════════════════════════════

  public static long bookCreate(String name) { ensureLoaded(); return ObrifenNative.bookCreate(name); }

  /**
   * Calls that take a handle skip ensureLoaded. A handle comes from bookCreate or an import, which
   * load first, and referencing ObrifenNative also runs its own static loader.
   */
  public static void bookDestroy(long handle) { ObrifenNative.bookDestroy(handle); }

  // ═══════════════════════════════════════════════
  // Sheet Management
  // ═══════════════════════════════════════════════

  public static int bookSheetCount(long handle) { return ObrifenNative.bookSheetCount(handle); }

  public static int bookCreateSheet(long handle, String name) { return ObrifenNative.bookCreateSheet(handle, name); }

  public static String bookGetSheetName(long handle, int index) { return ObrifenNative.bookGetSheetName(handle, index); }

  // ═══════════════════════════════════════════════
  // Cell Read/Write
  // ═══════════════════════════════════════════════

  public static void cellSetNumber(long handle, int sheet, int row, int col, double value) {
    ObrifenNative.cellSetNumber(handle, sheet, row, col, value);
  }

  public static void cellSetString(long handle, int sheet, int row, int col, String value) {
    ObrifenNative.cellSetString(handle, sheet, row, col, value);
  }

  public static void cellSetFormula(long handle, int sheet, int row, int col, String formula) {
    ObrifenNative.cellSetFormula(handle, sheet, row, col, formula);
  }

  public static void cellSetBool(long handle, int sheet, int row, int col, boolean value) {
    ObrifenNative.cellSetBool(handle, sheet, row, col, value);
  }

  public static int cellGetType(long handle, int sheet, int row, int col) {
    return ObrifenNative.cellGetType(handle, sheet, row, col);
  }

  public static double cellGetNumber(long handle, int sheet, int row, int col) {
    return ObrifenNative.cellGetNumber(handle, sheet, row, col);
  }

  public static String cellGetString(long handle, int sheet, int row, int col) {
    return ObrifenNative.cellGetString(handle, sheet, row, col);
  }

  public static boolean cellGetBool(long handle, int sheet, int row, int col) {
    return ObrifenNative.cellGetBool(handle, sheet, row, col);
  }

  // ═══════════════════════════════════════════════
  // Evaluation & Calculation
  // ═══════════════════════════════════════════════

  public static int evaluateCellLazy(long handle, int sheet, int row, int col) {
    return ObrifenNative.evaluateCellLazy(handle, sheet, row, col);
  }

  public static void recalculateAll(long handle) {
    ObrifenNative.recalculateAll(handle);
  }

  /**
   * Invalidate the evaluation cache.
   */
  public static void invalidateEvalCache(long handle) {
    ObrifenNative.invalidateEvalCache(handle);
  }

  // ═══════════════════════════════════════════════
  // Batch operations
  // ═══════════════════════════════════════════════

  public static void batchBegin(long handle) {
    ObrifenNative.batchBegin(handle);
  }

  public static void batchEnd(long handle) {
    ObrifenNative.batchEnd(handle);
  }

  /**
   * Only cols is passed. The array length carries the rest of the shape, as in
   * ObrifenNative.batchSetNumbers.
   */
  public static void batchSetNumbers(long handle, int sheet, int startRow,
      int startCol, int cols, double[] data) {
    ObrifenNative.batchSetNumbers(handle, sheet, startRow, startCol, cols, data);
  }

  /**
   * The read side passes both rows and cols because there is no input array whose length could
   * give the shape.
   */
  public static double[] batchGetNumbers(long handle, int sheet, int startRow,
      int startCol, int rows, int cols) {
    return ObrifenNative.batchGetNumbers(handle, sheet, startRow, startCol, rows, cols);
  }


  // ═══════════════════════════════════════════════
  // Import/Export (delegates to ObrifenNative)
  // ═══════════════════════════════════════════════

  public static long importXlsx(byte[] data, int length) { ensureLoaded(); return ObrifenNative.importXlsx(data, length); }

  public static long importXls(byte[] data, int length) { ensureLoaded(); return ObrifenNative.importXls(data, length); }

  /**
   * Like the other handle-taking calls, this skips ensureLoaded.
   */
  public static byte[] exportXlsx(long handle) {
    return ObrifenNative.exportXlsx(handle);
  }

  /**
   * The string named delimiter here becomes the third argument, which ObrifenNative.importCsv
   * declares as config.
   */
  public static long importCsv(byte[] data, int length, String delimiter) { ensureLoaded(); return ObrifenNative.importCsv(data, length, delimiter); }

  public static byte[] exportCsv(long handle, int sheetIndex, String delimiter) {
    // The delimiter argument also reaches the parameter that ObrifenNative.exportCsv names config.
    return ObrifenNative.exportCsv(handle, sheetIndex, delimiter);
  }

  public static long importJson(byte[] data, int length) { ensureLoaded(); return ObrifenNative.importJson(data, length); }

  /**
   * The boolean named pretty here is the one ObrifenNative.exportJson declares as styled.
   */
  public static byte[] exportJson(long handle, int sheetIndex, boolean pretty) {
    return ObrifenNative.exportJson(handle, sheetIndex, pretty);
  }

}
