// Stand-in for the native cell engine: the static methods the JNI bridge forwards each ObrifenNative call to.
package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.format.CellFormat;
import org.apache.poi.ss.formula.eval.BlankEval;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFName;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;

public final class Engine {
    private Engine() {}

    // ─── Licence: a stand-in accepts no licence ───

    public static String setOemLicense(byte[] licenseJson) {
        return "REFUSED (stand-in engine: no licence is accepted)";
    }

    // ─── Books and sheets ───

    public static long bookCreate(String name) {
        return Book.register(new XSSFWorkbook());
    }

    public static void bookDestroy(long h) {
        Book.destroy(h);
    }

    public static int bookSheetCount(long h) {
        return Book.get(h).wb.getNumberOfSheets();
    }

    public static int bookCreateSheet(long h, String name) {
        Book b = Book.get(h);
        try {
            int s = b.wb.getSheetIndex(b.wb.createSheet(name));
            b.dirtyAll();
            return s;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public static String bookGetSheetName(long h, int index) {
        Book b = Book.get(h);
        return index < 0 || index >= b.wb.getNumberOfSheets() ? null : b.wb.getSheetName(index);
    }

    /** POI's evaluator has no iterative calculation: a circular reference stays an error. */
    public static void bookSetIterativeCalculation(long h, int maxIterations, double maxChange) {
        Book.get(h);
    }

    /** Not used by this stand-in: POI's functions take no currency symbol. */
    public static void bookSetCurrencySymbol(long h, String symbol) {
        Book.get(h);
    }

    /** Cells a spill fills are cells with their values. */
    public static int[] sheetGetCellPositions(long h, int s) {
        List<Integer> l = new ArrayList<>();
        Book.get(h).spillAll();
        for (Row row : Book.get(h).sheet(s)) for (Cell c : row) { l.add(c.getRowIndex()); l.add(c.getColumnIndex()); }
        return l.stream().mapToInt(Integer::intValue).toArray();
    }

    public static int sheetGetDefaultRowHeight(long h, int s) {
        return Math.round(Book.get(h).sheet(s).getDefaultRowHeightInPoints());
    }

    public static int sheetGetDefaultColWidth(long h, int s) {
        return Book.get(h).sheet(s).getDefaultColumnWidth();
    }

    /** The macro project part of a book read from a macro-enabled file, else null. */
    public static byte[] bookGetVbaProject(long h) throws Exception {
        for (org.apache.poi.openxml4j.opc.PackagePart part : Book.get(h).wb.getPackage().getParts()) {
            if (part.getPartName().getName().toLowerCase().endsWith("/vbaproject.bin")) {
                try (java.io.InputStream in = part.getInputStream()) {
                    return in.readAllBytes();
                }
            }
        }
        return null;
    }

    /** References met only while evaluating are not tracked here: nothing to hand over. */
    public static String bookDrainRuntimePrecedentsJson(long h) {
        Book.get(h);
        return null;
    }

    // ─── Cells ───

    public static int cellGetType(long h, int s, int row, int col) {
        Book b = Book.find(h);
        if (b == null || s < 0 || s >= b.wb.getNumberOfSheets()) return -1;
        b.respill(s);
        Cell c = b.cell(s, row, col);
        // a cell a spill fills holds its value, not the formula
        return c == null ? 0 : b.isSpillFill(s, row, col) ? b.evaluate(s, row, col) : Book.code(c.getCellType());
    }

    public static double cellGetNumber(long h, int s, int row, int col) {
        ValueEval v = Book.value(Book.get(h).cell(s, row, col));
        return v instanceof NumberEval ? ((NumberEval) v).getNumberValue()
                : v instanceof BoolEval && ((BoolEval) v).getBooleanValue() ? 1 : 0;
    }

    public static String cellGetString(long h, int s, int row, int col) {
        Book b = Book.get(h);
        String extra = b.extraError(s, row, col);
        ValueEval v = Book.value(b.cell(s, row, col));
        return extra != null ? extra : v == BlankEval.instance ? null : Book.text(v);
    }

    public static boolean cellGetBool(long h, int s, int row, int col) {
        ValueEval v = Book.value(Book.get(h).cell(s, row, col));
        return v instanceof BoolEval ? ((BoolEval) v).getBooleanValue()
                : v instanceof NumberEval && ((NumberEval) v).getNumberValue() != 0;
    }

    public static String cellGetFormulaText(long h, int s, int row, int col) {
        Book b = Book.get(h);
        XSSFCell c = b.cell(s, row, col);
        return c == null || c.getCellType() != CellType.FORMULA || b.isSpillFill(s, row, col) ? null : c.getCellFormula();
    }

    public static void cellSetNumber(long h, int s, int row, int col, double value) {
        cellSet(h, s, row, col, new NumberEval(value));
    }

    public static void cellSetString(long h, int s, int row, int col, String value) {
        cellSet(h, s, row, col, new StringEval(value == null ? "" : value));
    }

    public static void cellSetBool(long h, int s, int row, int col, boolean value) {
        cellSet(h, s, row, col, BoolEval.valueOf(value));
    }

    private static void cellSet(long h, int s, int row, int col, ValueEval v) {
        Book b = Book.get(h);
        XSSFCell c = b.prepare(s, row, col);
        Io.setValue(c, v);
        b.eval.notifyUpdateCell(c);
    }

    public static void cellSetFormula(long h, int s, int row, int col, String formula) {
        Book.get(h).setFormula(s, row, col, formula);
    }

    public static void cellSetError(long h, int s, int row, int col, String errname) {
        Book.get(h).setError(s, row, col, errname);
    }

    /** Clears the content; a cell left without style, comment or link goes away. */
    public static void cellClear(long h, int s, int row, int col) {
        Book b = Book.get(h);
        XSSFCell c = b.cell(s, row, col);
        if (c == null) return;
        c = b.prepare(s, row, col);
        if (c.getCellStyle().getIndex() == 0 && c.getCellComment() == null && c.getHyperlink() == null) {
            b.eval.notifyDeleteCell(c);
            c.getRow().removeCell(c);
        } else {
            b.eval.notifyUpdateCell(c);
        }
    }

    public static int evaluateCellLazy(long h, int s, int row, int col) {
        return Book.get(h).evaluate(s, row, col);
    }

    public static void cellMarkDirty(long h, int s, int row, int col) {
        Book b = Book.get(h);
        XSSFCell c = b.cell(s, row, col);
        if (c == null) return;
        if (c.getCellType() == CellType.FORMULA) b.eval.notifySetFormula(c); else b.eval.notifyUpdateCell(c);
    }

    public static void recalculateAll(long h) {
        Book b = Book.get(h);
        b.dirtyAll();
        Io.recalc(b);
    }

    public static void invalidateEvalCache(long h) {
        Book.get(h).dirtyAll();
    }

    /** Region {firstRow, firstCol, lastRow, lastCol, kind} of a spill (kind 0) or a CSE array formula (kind 1). */
    public static int[] arrayRegionAt(long h, int s, int row, int col) {
        Book b = Book.get(h);
        b.spillAll();
        XSSFCell c = b.cell(s, row, col);
        if (c == null || !c.isPartOfArrayFormulaGroup()) return null;
        CellRangeAddress r = c.getArrayFormulaRange();
        return new int[]{r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn(), b.spillOf(s, c) != null ? 0 : 1};
    }

    public static boolean cellIsSpillFill(long h, int s, int row, int col) {
        Book b = Book.get(h);
        b.spillAll();
        return b.isSpillFill(s, row, col);
    }

    /** {anchorRow, anchorCol} of the spill filling the cell, else null. */
    public static int[] cellGetSpillOrigin(long h, int s, int row, int col) {
        Book b = Book.get(h);
        b.spillAll();
        CellRangeAddress r = b.isSpillFill(s, row, col) ? b.spillOf(s, b.cell(s, row, col)) : null;
        return r == null ? null : new int[]{r.getFirstRow(), r.getFirstColumn()};
    }

    // ─── Batch ───

    public static void batchBegin(long h) {
        Book.get(h);
    }

    public static void batchEnd(long h) {
        Book.get(h);
    }

    public static void batchSetNumbers(long h, int s, int startRow, int startCol, int cols, double[] values) {
        for (int i = 0; cols > 0 && i < values.length; i++) cellSetNumber(h, s, startRow + i / cols, startCol + i % cols, values[i]);
    }

    /** Row-major values; formulas by their result, blanks 0, text and errors NaN. */
    public static double[] batchGetNumbers(long h, int s, int startRow, int startCol, int rows, int cols) {
        Book b = Book.get(h);
        double[] out = new double[Math.max(0, rows * cols)];
        for (int i = 0; i < out.length; i++) {
            ValueEval v = b.evaluated(s, startRow + i / cols, startCol + i % cols);
            out[i] = v instanceof NumberEval ? ((NumberEval) v).getNumberValue()
                    : v instanceof BoolEval ? (((BoolEval) v).getBooleanValue() ? 1 : 0)
                    : v instanceof StringEval || v instanceof ErrorEval ? Double.NaN : 0;
        }
        return out;
    }

    // ─── Styles ───

    public static int bookAddStyleJson(long h, String json) {
        return Styles.add(Book.get(h), json);
    }

    public static void cellSetStyleId(long h, int s, int row, int col, int styleId) {
        Book b = Book.get(h);
        // the default style on a cell the engine does not hold is no change
        if (styleId == 0 && b.cell(s, row, col) == null) return;
        if (styleId >= 0 && styleId < b.wb.getNumCellStyles()) b.cellOrCreate(s, row, col).setCellStyle(b.wb.getCellStyleAt(styleId));
        // a blank cell back on the default style, with no comment or link, goes away as cellClear drops it
        if (styleId == 0 && b.cell(s, row, col).getCellType() == CellType.BLANK) cellClear(h, s, row, col);
    }

    /** Every style as StyleJsonBuilder's JSON, in a JSON array whose positions are the style ids. */
    public static String bookGetStylesJson(long h) {
        XSSFWorkbook wb = Book.get(h).wb;
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < wb.getNumCellStyles(); i++) out.add(Styles.toJson(wb, wb.getCellStyleAt(i)));
        return org.json.simple.JSONValue.toJSONString(out);
    }

    public static int cellGetStyleId(long h, int s, int row, int col) {
        XSSFCell c = Book.get(h).cell(s, row, col);
        return c == null ? 0 : c.getCellStyle().getIndex();
    }

    public static void rowSetStyleId(long h, int s, int row, int styleId) {
        Book b = Book.get(h);
        if (styleId >= 0 && styleId < b.wb.getNumCellStyles()) row(b, s, row).setRowStyle(b.wb.getCellStyleAt(styleId));
    }

    public static int rowGetStyleId(long h, int s, int row) {
        Row r = Book.get(h).sheet(s).getRow(row);
        return r == null || !r.isFormatted() ? -1 : r.getRowStyle().getIndex();
    }

    public static int colGetStyleId(long h, int s, int col) {
        return Book.get(h).sheet(s).getColumnHelper().getColDefaultStyle(col);
    }

    // ─── Rows and columns (heights in 1/100 pt, widths in 1/100 character) ───

    private static XSSFRow row(Book b, int s, int r) {
        return (XSSFRow) CellUtil.getRow(r, b.sheet(s));
    }

    private static CTCol col(Book b, int s, int c, boolean create) {
        XSSFSheet sh = b.sheet(s);
        if (create) sh.getColumnHelper().setColHidden(c, sh.isColumnHidden(c));
        return sh.getColumnHelper().getColumn(c, false);
    }

    public static void sheetSetRowHeight(long h, int s, int row, double points, boolean hidden, boolean customHeight) {
        XSSFRow r = row(Book.get(h), s, row);
        r.setHeightInPoints((float) points);
        r.setZeroHeight(hidden);
        r.getCTRow().setCustomHeight(customHeight);
    }

    /** Width in characters; a style id above 0 becomes the column's style. */
    public static void sheetSetColWidth(long h, int s, int col, double width, boolean hidden, boolean customWidth, int styleId) {
        Book b = Book.get(h);
        XSSFSheet sh = b.sheet(s);
        sh.setColumnWidth(col, (int) Math.min(255 * 256, Math.round(width * 256)));
        sh.setColumnHidden(col, hidden);
        col(b, s, col, true).setCustomWidth(customWidth);
        if (styleId > 0 && styleId < b.wb.getNumCellStyles()) sh.setDefaultColumnStyle(col, b.wb.getCellStyleAt(styleId));
    }

    public static int rowGetHeight(long h, int s, int row) {
        XSSFRow r = Book.get(h).sheet(s).getRow(row);
        return r == null || !r.getCTRow().isSetHt() ? -1 : Math.round(r.getHeightInPoints() * 100);
    }

    public static int colGetWidth(long h, int s, int col) {
        CTCol c = col(Book.get(h), s, col, false);
        return c == null || !c.isSetWidth() ? -1 : (int) Math.round(c.getWidth() * 100);
    }

    public static boolean rowIsHidden(long h, int s, int row) {
        Row r = Book.get(h).sheet(s).getRow(row);
        return r != null && r.getZeroHeight();
    }

    public static boolean rowIsCustomHeight(long h, int s, int row) {
        XSSFRow r = Book.get(h).sheet(s).getRow(row);
        return r != null && r.getCTRow().getCustomHeight();
    }

    public static int rowGetOutlineLevel(long h, int s, int row) {
        Row r = Book.get(h).sheet(s).getRow(row);
        return r == null ? 0 : r.getOutlineLevel();
    }

    public static boolean colIsHidden(long h, int s, int col) {
        return Book.get(h).sheet(s).isColumnHidden(col);
    }

    public static boolean colIsBestFit(long h, int s, int col) {
        CTCol c = col(Book.get(h), s, col, false);
        return c != null && c.getBestFit();
    }

    public static void colSetHidden(long h, int s, int col, boolean hidden) {
        Book.get(h).sheet(s).setColumnHidden(col, hidden);
    }

    public static void colSetCollapsed(long h, int s, int col, boolean collapsed) {
        col(Book.get(h), s, col, true).setCollapsed(collapsed);
    }

    public static void colSetOutlineLevel(long h, int s, int col, int level) {
        col(Book.get(h), s, col, true).setOutlineLevel((short) Math.max(0, Math.min(7, level)));
    }

    public static void rowSetHidden(long h, int s, int row, boolean hidden) {
        row(Book.get(h), s, row).setZeroHeight(hidden);
    }

    public static void rowSetCollapsed(long h, int s, int row, boolean collapsed) {
        row(Book.get(h), s, row).getCTRow().setCollapsed(collapsed);
    }

    public static void rowSetOutlineLevel(long h, int s, int row, int level) {
        row(Book.get(h), s, row).getCTRow().setOutlineLevel((short) Math.max(0, Math.min(7, level)));
    }

    // ─── Comments and hyperlinks (callers pass sheet, row, col) ───

    public static String cellGetCommentJson(long h, int s, int row, int col) {
        Comment c = Book.get(h).sheet(s).getCellComment(new CellAddress(row, col));
        if (c == null) return null;
        return "{\"author\":" + Json.q(c.getAuthor() == null ? "" : c.getAuthor()) + ",\"text\":"
                + Json.q(c.getString() == null ? "" : c.getString().getString()) + "}";
    }

    public static void cellSetComment(long h, int s, int row, int col, String author, String text) {
        Book b = Book.get(h);
        cellClearComment(h, s, row, col);
        Io.comment(b.wb, b.sheet(s).createDrawingPatriarch(), row, col, author, text);
    }

    public static void cellClearComment(long h, int s, int row, int col) {
        Book b = Book.get(h);
        if (b.sheet(s).getCellComment(new CellAddress(row, col)) == null) return;
        boolean existed = b.cell(s, row, col) != null;
        XSSFCell c = b.cellOrCreate(s, row, col);
        c.removeCellComment();
        if (!existed) c.getRow().removeCell(c);
    }

    public static String cellGetHyperlinkJson(long h, int s, int row, int col) {
        Book b = Book.get(h);
        Hyperlink l = b.sheet(s).getHyperlink(row, col);
        if (l == null) return null;
        String type;
        switch (l.getType()) {
            case DOCUMENT: type = "internal"; break;
            case FILE: type = "file"; break;
            case EMAIL: type = "email"; break;
            default: type = "url";
        }
        String display = l.getLabel();
        if (display == null) display = b.shown(new DataFormatter(), s, b.cell(s, row, col));
        return "{\"type\":\"" + type + "\",\"address\":" + Json.q(l.getAddress()) + ",\"display\":" + Json.q(display) + "}";
    }

    /** {"type":"internal|file|email|url","address":A,"display":D}; replaces the cell's link. */
    public static void cellSetHyperlinkJson(long h, int s, int row, int col, String json) {
        Book b = Book.get(h);
        Map<String, Object> m = Json.obj(Json.parse(json));
        String type = Json.str(m, "type", "url");
        Hyperlink l = b.wb.getCreationHelper().createHyperlink(type.equals("internal") ? HyperlinkType.DOCUMENT
                : type.equals("file") ? HyperlinkType.FILE : type.equals("email") ? HyperlinkType.EMAIL : HyperlinkType.URL);
        l.setAddress(Json.str(m, "address", ""));
        if (!Json.str(m, "display", "").isEmpty()) l.setLabel(Json.str(m, "display", ""));
        Hyperlink old = b.sheet(s).getHyperlink(row, col);
        // The same link again is no change (a re-sync before each export must not renumber it).
        if (old != null && old.getType() == l.getType() && java.util.Objects.equals(old.getAddress(), l.getAddress())
                && java.util.Objects.equals(old.getLabel(), l.getLabel())) return;
        dropLink(b.sheet(s), row, col);
        if (l.getType() != HyperlinkType.DOCUMENT) {
            // Tied to its package relationship now: a link without one gets a further one at every write.
            org.apache.poi.openxml4j.opc.PackageRelationship rel = b.sheet(s).getPackagePart().addExternalRelationship(
                    l.getAddress(), org.apache.poi.xssf.usermodel.XSSFRelation.SHEET_HYPERLINKS.getRelation());
            ((XSSFHyperlink) l).getCTHyperlink().setId(rel.getId());
            l = new XSSFHyperlink(((XSSFHyperlink) l).getCTHyperlink(), rel) { };
        }
        b.cellOrCreate(s, row, col).setHyperlink(l);
    }

    public static void cellClearHyperlink(long h, int s, int row, int col) {
        dropLink(Book.get(h).sheet(s), row, col);
    }

    /** Removes a cell's link with the package relationship an earlier write gave it (POI leaves that behind). */
    private static void dropLink(XSSFSheet sh, int row, int col) {
        XSSFHyperlink l = sh.getHyperlink(row, col);
        if (l == null) return;
        String id = l.getCTHyperlink().getId();
        if (id != null && sh.getPackagePart().getRelationship(id) != null) sh.getPackagePart().removeRelationship(id);
        sh.removeHyperlink(row, col);
    }

    // ─── Defined names (scope -1 = book) ───

    private static List<XSSFName> names(Book b, String name, int scope) {
        List<XSSFName> out = new ArrayList<>();
        int sc = scope >= b.wb.getNumberOfSheets() ? -1 : scope;
        for (XSSFName n : b.wb.getNames(name)) if (n.getSheetIndex() == sc && n.getNameName().equalsIgnoreCase(name)) out.add(n);
        return out;
    }

    public static void bookAddNamedRange(long h, String name, String formulaText, int sheetIndex) {
        Book b = Book.get(h);
        // A table defines its own name; a workbook may not hold a defined name of the same name beside it.
        if (b.wb.getTable(name) != null) return;
        List<XSSFName> found = names(b, name, sheetIndex);
        XSSFName n = found.isEmpty() ? null : found.get(0);
        try {
            if (n == null) {
                n = b.wb.createName();
                if (sheetIndex >= 0 && sheetIndex < b.wb.getNumberOfSheets()) n.setSheetIndex(sheetIndex);
            }
            if (!name.equals(n.getNameName())) n.setNameName(name);
        } catch (RuntimeException e) {
            if (n != null && n.getNameName() == null) b.wb.removeName(n);
            return;
        }
        String f = Formulas.strip(formulaText);
        if (!f.isEmpty()) {
            try {
                n.setRefersToFormula(f);
            } catch (RuntimeException ignore) {
                // a refers-to text POI cannot parse leaves the name without one
            }
        }
        b.dirtyAll();
    }

    public static int bookGetNameCount(long h) {
        return Book.get(h).wb.getAllNames().size();
    }

    /** {"name":N,"refersTo":F,"sheet":scope sheet index or -1}. */
    public static String bookGetNameJson(long h, int index) {
        XSSFName n = Book.get(h).wb.getAllNames().get(index);
        return "{\"name\":" + Json.q(n.getNameName()) + ",\"refersTo\":"
                + (n.getRefersToFormula() == null ? "null" : Json.q(n.getRefersToFormula())) + ",\"sheet\":" + n.getSheetIndex() + "}";
    }

    public static void bookRemoveNamedRange(long h, String name, int sheetIndex) {
        Book b = Book.get(h);
        for (XSSFName n : names(b, name, sheetIndex)) b.wb.removeName(n);
        b.dirtyAll();
    }

    // ─── Formula services ───

    public static boolean formulaValidate(String formula) {
        return Formulas.validate(formula);
    }

    /** The int is the caller's sheet index; references without a sheet belong to the formula's own sheet. */
    public static String formulaExtractRefs(String formula, int sheetIndex) {
        return Formulas.extractRefs(formula);
    }

    public static String formulaShift(String formula, int rowOffset, int colOffset) {
        return Formulas.shift(formula, rowOffset, colOffset);
    }

    public static String formulaTranspose(String formula, int rowOrigin, int colOrigin) {
        return Formulas.transpose(formula, rowOrigin, colOrigin);
    }

    /** Callers pass (formula, regionBook, regionSheet, bounds, type, hostSheet). */
    public static String formulaShrinkExtend(String formula, String regionBook, String regionSheet, int r1, int c1,
                                             int r2, int c2, int type, String selfSheetName) {
        return Formulas.shrinkExtend(formula, regionBook, regionSheet, r1, c1, r2, c2, type, selfSheetName);
    }

    /** Callers pass (formula, regionBook, regionSheet, bounds, rowOffset, colOffset, hostSheet). */
    public static String formulaMoveInRegion(String formula, String regionBook, String regionSheet, int r1, int c1,
                                             int r2, int c2, int rowOffset, int colOffset, String selfSheetName) {
        return Formulas.moveInRegion(formula, regionBook, regionSheet, r1, c1, r2, c2, rowOffset, colOffset, selfSheetName);
    }

    public static String formulaStripXlfnForEditText(String formula) {
        return Formulas.stripXlfn(formula);
    }

    /** Evaluates a formula against the context JSON's cells ({"sheets":[..],"cells":{"A1"|"Sheet!A1":VO}}); one VO. */
    public static String formulaEvaluate(String formula, String contextJson) {
        Map<String, Object> ctx = Json.obj(Json.parse(contextJson));
        XSSFWorkbook wb = new XSSFWorkbook();
        if (ctx.get("sheets") instanceof List) for (Object n : (List<?>) ctx.get("sheets")) {
            try {
                if (wb.getSheetIndex(String.valueOf(n)) < 0) wb.createSheet(String.valueOf(n));
            } catch (IllegalArgumentException ignore) { }
        }
        if (wb.getNumberOfSheets() == 0) wb.createSheet("Sheet1");
        Book b = Book.scratch(wb);
        for (Map.Entry<String, Object> e : Json.obj(ctx.get("cells")).entrySet()) {
            // Keys are "A1" (first sheet) or "Sheet Name!A1", the sheet name never quoted.
            int bang = e.getKey().lastIndexOf('!'), s = bang < 0 ? 0 : wb.getSheetIndex(e.getKey().substring(0, bang));
            String cell = e.getKey().substring(bang + 1);
            if (s < 0 || !cell.matches("\\$?[A-Za-z]+\\$?\\d+")) continue;
            CellReference ref = new CellReference(cell);
            Io.setValue(b.cellOrCreate(s, ref.getRow(), ref.getCol()), Json.toEval(e.getValue()));
        }
        return Json.vo(b.evaluate(0, 0, 0, Formulas.listsToArrays(Formulas.strip(formula))).get(0));
    }

    /** Evaluates a formula at a cell of the book without storing it: a flat row-major array of VOs. */
    public static String bookEvaluateFormulaArrayJson(long h, int s, int row, int col, String formula) {
        return Json.array(Book.get(h).evaluate(s, row, col, formula));
    }

    /** Reference or formula text evaluated at the cell of the UDF call in progress. */
    public static String udfCtxEvaluateArrayJson(String text) {
        Udf.Ctx ctx = Udf.current();
        return ctx == null ? null : Json.array(ctx.book.evaluate(ctx.sheet, ctx.row, ctx.col, text));
    }

    /** A cell's value in the book of the UDF call in progress, as one VO. */
    public static String udfCtxCellValueJson(int s, int row, int col) {
        Udf.Ctx ctx = Udf.current();
        if (ctx == null || s < 0 || s >= ctx.book.wb.getNumberOfSheets()) return null;
        return Json.vo(ctx.book.evaluated(s, row, col));
    }

    // ─── Number formats ───

    public static String formatNumber(double value, String pattern) {
        String p = pattern == null ? "General" : pattern;
        String[] parts = sections(p);
        // A negative number in a plain second section shows no sign but the ones that section writes (with one
        // semicolon only: POI's formatter misreads a section that holds a quoted one).
        if (value < 0 && parts.length == 2 && p.indexOf(';') == p.lastIndexOf(';') && condition(parts[0], value) == null && condition(parts[1], value) == null)
            return parts[1].isEmpty() ? "" : new DataFormatter().formatRawCellContents(-value, -1, parts[1]);
        return new DataFormatter().formatRawCellContents(value, -1, p);
    }

    /** The colour names of the spreadsheet palette. */
    private static final Map<String, String> COLORS = Map.of("black", "#000000", "white", "#FFFFFF", "red", "#FF0000",
            "green", "#00FF00", "blue", "#0000FF", "yellow", "#FFFF00", "magenta", "#FF00FF", "cyan", "#00FFFF");
    /** A section's leading [colour] and [condition] among its other leading brackets. */
    private static final java.util.regex.Pattern COLOR = java.util.regex.Pattern.compile(
            "^(?:\\[[^\\]]*\\])*?\\[(" + String.join("|", COLORS.keySet()) + ")\\]", java.util.regex.Pattern.CASE_INSENSITIVE),
            CONDITION = java.util.regex.Pattern.compile("^(?:\\[[^\\]]*\\])*?\\[(<=|>=|<>|<|>|=)\\s*(-?\\d+(?:\\.\\d+)?)\\]");

    /** {"text":T,"color":"#RRGGBB"|null}: the formatted text and the colour its format section names. */
    public static String formatNumberWithColor(double value, String pattern) {
        String[] parts = sections(pattern == null ? "General" : pattern);
        java.util.regex.Matcher m = COLOR.matcher(parts[section(value, parts)]);
        String color = m.find() ? COLORS.get(m.group(1).toLowerCase()) : null;
        return "{\"text\":" + Json.q(formatNumber(value, pattern)) + ",\"color\":" + Json.q(color) + "}";
    }

    /** A format's sections: its parts between the semicolons outside quotes. */
    private static String[] sections(String p) {
        return p.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
    }

    /** Whether the value meets the section's [condition] such as [>100], or null when it has none. */
    private static Boolean condition(String section, double v) {
        java.util.regex.Matcher m = CONDITION.matcher(section);
        if (!m.find()) return null;
        double t = Double.parseDouble(m.group(2));
        switch (m.group(1)) {
            case "<": return v < t;
            case "<=": return v <= t;
            case ">": return v > t;
            case ">=": return v >= t;
            case "=": return v == t;
            default: return v != t;
        }
    }

    /** The number section that shows the value: one whose condition it meets, else the first for positive numbers
     *  (and zero too when there are two), the second for negative ones, the third for zero. */
    private static int section(double v, String[] parts) {
        int n = Math.min(parts.length, 3);
        Boolean first = condition(parts[0], v), second = n > 1 ? condition(parts[1], v) : null;
        if (n == 1 || (first != null ? first : v > 0 || v == 0 && n == 2)) return 0;
        if (n == 2 || (second != null ? second : v < 0)) return 1;
        return 2;
    }

    public static String formatText(String value, String pattern) {
        String p = pattern == null ? "General" : pattern;
        // A lone text section (with @) applies to text as the fourth section would.
        if (p.contains("@") && p.split(";", -1).length < 4) p = "General;General;General;" + p;
        return CellFormat.getInstance(p).apply(value == null ? "" : value).text;
    }

    public static String builtinFormat(int formatId) {
        return BuiltinFormats.getBuiltinFormat(formatId);
    }

    // ─── Import / export ───

    public static long importXlsx(byte[] data, int length) {
        return Io.importXlsx(data);
    }

    public static long importXls(byte[] data, int length) {
        return Io.importXls(data);
    }

    public static byte[] exportXlsx(long h) throws java.io.IOException {
        return Io.exportXlsx(Book.get(h), null);
    }

    /** The string is the options JSON (formulaPolicy, skipComments, skipHyperlinks, cellOverrides). */
    public static byte[] exportXlsxWithOptions(long h, String options) throws java.io.IOException {
        return Io.exportXlsx(Book.get(h), options);
    }

    public static byte[] exportXls(long h) throws java.io.IOException {
        return Io.exportXls(Book.get(h));
    }

    public static byte[] exportHtml(long h, String options) {
        return Io.exportHtml(Book.get(h), options);
    }

    public static byte[] exportPdf(long h, String options) throws java.io.IOException {
        return Io.exportPdf(Book.get(h), options);
    }

    /** config is the delimiter (default ","). */
    public static long importCsv(byte[] data, int length, String config) {
        return Io.importCsv(data, config);
    }

    public static byte[] exportCsv(long h, int sheetIndex, String config) {
        return Io.exportCsv(Book.get(h), sheetIndex, config);
    }

    public static long importJson(byte[] data, int length) {
        return Io.importJson(data);
    }

    public static byte[] exportJson(long h, int sheetIndex, boolean pretty) {
        return Io.exportJson(Book.get(h), sheetIndex, pretty);
    }

    // ─── Pivot tables: per sheet a dense list of slots ───

    public static int pivotAdd(long h, int s, String range, String topLeftCell, String name) {
        Book b = Book.get(h);
        Pivot p = Pivot.create(b, s, range, topLeftCell);
        if (p == null) return -1;
        b.pivots(s).add(p);
        return b.pivots(s).size() - 1;
    }

    public static boolean pivotRemove(long h, int s, int slot) {
        Pivot p = pivot(h, s, slot);
        if (p == null) return false;
        p.clear();
        Book.get(h).pivots(s).remove(slot);
        return true;
    }

    private static Pivot pivot(long h, int s, int slot) {
        List<Pivot> l = Book.get(h).pivots(s);
        return slot < 0 || slot >= l.size() ? null : l.get(slot);
    }

    public static boolean pivotAddField(long h, int s, int slot, String fieldName, String area) {
        Pivot p = pivot(h, s, slot);
        if (p == null || p.header(fieldName) < 0 || !Pivot.AREAS.contains(area)) return false;
        p.axes.get(Pivot.AREAS.indexOf(area)).add(new Pivot.Field(p.header(fieldName)));
        p.render();
        return true;
    }

    /** Callers pass (sourceField, aggregation, caption). */
    public static boolean pivotAddDataField(long h, int s, int slot, String fieldName, String aggregation, String caption) {
        Pivot p = pivot(h, s, slot);
        String agg = aggregation == null ? "sum" : aggregation;
        if (p == null || p.header(fieldName) < 0 || !Pivot.AGGREGATIONS.contains(agg)) return false;
        p.data.add(new Pivot.DataField(p.header(fieldName), agg, caption));
        p.render();
        return true;
    }

    public static boolean pivotSetFieldSubtotals(long h, int s, int slot, String area, int position, boolean on) {
        Pivot.Field f = field(h, s, slot, area, position);
        if (f == null) return false;
        f.subtotals = on;
        pivot(h, s, slot).render();
        return true;
    }

    public static boolean pivotSetFieldShowDetail(long h, int s, int slot, String area, int position, boolean show) {
        Pivot.Field f = field(h, s, slot, area, position);
        if (f == null) return false;
        f.detail = show;
        pivot(h, s, slot).render();
        return true;
    }

    public static boolean pivotSetFieldOutline(long h, int s, int slot, String area, int position, boolean outline) {
        Pivot.Field f = field(h, s, slot, area, position);
        if (f == null) return false;
        f.outline = outline;
        pivot(h, s, slot).render();
        return true;
    }

    public static boolean pivotSetFieldSubtotalFunctions(long h, int s, int slot, String area, int position, String functions) {
        Pivot.Field f = field(h, s, slot, area, position);
        if (f == null || functions == null || !Arrays.stream(functions.split(",")).allMatch(fn -> Pivot.AGGREGATIONS.contains(fn.trim())))
            return false;
        f.functions = new ArrayList<>();
        for (String fn : functions.split(",")) f.functions.add(fn.trim());
        pivot(h, s, slot).render();
        return true;
    }

    public static boolean pivotSetFieldItemOrder(long h, int s, int slot, String area, int position, String itemsJson) {
        Pivot.Field f = field(h, s, slot, area, position);
        Object items = Json.parse(itemsJson);
        if (f == null || !(items instanceof List)) return false;
        List<Object> order = new ArrayList<>();
        for (Object o : (List<?>) items) order.add(o instanceof Number ? (Object) ((Number) o).doubleValue() : o);
        f.order = order;
        pivot(h, s, slot).render();
        return true;
    }

    public static boolean pivotSetFieldNumberFormat(long h, int s, int slot, String area, int position, String formatCode) {
        Pivot.Field f = field(h, s, slot, area, position);
        if (f == null || formatCode == null) return false;
        f.format = formatCode;
        pivot(h, s, slot).render();
        return true;
    }

    private static Pivot.Field field(long h, int s, int slot, String area, int position) {
        Pivot p = pivot(h, s, slot);
        return p == null ? null : p.field(area, position);
    }

    /** Offsets, style and layout items are not drawn by this stand-in: each only needs the pivot to exist. */
    public static boolean pivotSetLocationOffsets(long h, int s, int slot, int firstHeaderRow, int firstDataRow, int firstDataCol) {
        return pivot(h, s, slot) != null;
    }

    public static boolean pivotSetDataOnRows(long h, int s, int slot, boolean dataOnRows) {
        Pivot p = pivot(h, s, slot);
        if (p == null) return false;
        p.dataOnRows = dataOnRows;
        p.render();
        return true;
    }

    public static boolean pivotSetStyle(long h, int s, int slot, String styleName, boolean showRowHeaders,
                                        boolean showColHeaders, boolean showRowStripes, boolean showColStripes,
                                        boolean showLastColumn) {
        return pivot(h, s, slot) != null;
    }

    /** Callers pass (rowItemsJson, columnItemsJson). */
    public static boolean pivotSetLayoutItems(long h, int s, int slot, String rowItems, String columnItems) {
        return pivot(h, s, slot) != null && Json.parse(rowItems) instanceof List && Json.parse(columnItems) instanceof List;
    }

    public static boolean pivotSetLayout(long h, int s, int slot, String kind) {
        Pivot p = pivot(h, s, slot);
        if (p == null || !List.of("tabular", "outline", "compact").contains(kind)) return false;
        p.layout = kind;
        p.render();
        return true;
    }

    /** Callers pass (showGrandTotalRow, showGrandTotalColumn). */
    public static boolean pivotSetGrandTotals(long h, int s, int slot, boolean totalRow, boolean totalColumn) {
        Pivot p = pivot(h, s, slot);
        if (p == null) return false;
        p.grandRow = totalRow;
        p.grandCol = totalColumn;
        p.render();
        return true;
    }
}
