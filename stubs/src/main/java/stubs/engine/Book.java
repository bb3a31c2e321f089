// Stand-in for the native cell engine: one book behind a handle, kept in a POI XSSFWorkbook.
package stubs.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.EvaluationCell;
import org.apache.poi.ss.formula.EvaluationSheet;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.WorkbookEvaluator;
import org.apache.poi.ss.formula.eval.AreaEval;
import org.apache.poi.ss.formula.eval.RefEval;
import org.apache.poi.ss.formula.eval.BlankEval;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.ArrayPtg;
import org.apache.poi.ss.formula.ptg.FuncVarPtg;
import org.apache.poi.ss.formula.ptg.NamePtg;
import org.apache.poi.ss.formula.ptg.NameXPxg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.BaseXSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCellFormula;

final class Book {
    private static final Map<Long, Book> BOOKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    final XSSFWorkbook wb;
    final XSSFFormulaEvaluator eval;
    final Map<String, Integer> styleIds = new HashMap<>();
    /** Error texts POI has no code for (#SPILL!, #CALC!), keyed "s,r,c". */
    final Map<String, String> extraErrors = new HashMap<>();
    final Map<Integer, List<Pivot>> pivots = new HashMap<>();
    final long handle;
    /** Anchors ("s,r,c") of formulas whose result is an array: spilled as an array formula group, or #SPILL!. */
    private final Set<String> spills = new HashSet<>();
    /** Counts the changes of content; each anchor, and the whole book, remember the count their spill was laid at. */
    private long version, spilledAt = -1, arraysAt = -1;
    private final Map<String, Long> laidAt = new HashMap<>();
    private ArrayView view;
    private WorkbookEvaluator arrays;

    private Book(XSSFWorkbook wb) {
        this.wb = wb;
        wb.addToolPack(Udf.FINDER);
        eval = wb.getCreationHelper().createFormulaEvaluator();
        eval.setIgnoreMissingWorkbooks(true);
        view = new ArrayView(wb);
        handle = NEXT.getAndIncrement();
    }

    static long register(XSSFWorkbook wb) {
        Book b = new Book(wb);
        BOOKS.put(b.handle, b);
        return b.handle;
    }

    /** A book for one evaluation, not reachable by handle. */
    static Book scratch(XSSFWorkbook wb) {
        return new Book(wb);
    }

    static Book get(long h) {
        Book b = BOOKS.get(h);
        if (b == null) throw new IllegalStateException("stale/invalid native handle " + h);
        return b;
    }

    static Book find(long h) {
        return BOOKS.get(h);
    }

    static void destroy(long h) {
        Book b = BOOKS.remove(h);
        if (b != null) try { b.wb.close(); } catch (Exception ignore) { }
    }

    XSSFSheet sheet(int s) {
        if (s < 0 || s >= wb.getNumberOfSheets()) throw new IllegalArgumentException("no sheet " + s);
        return wb.getSheetAt(s);
    }

    XSSFCell cell(int s, int r, int c) {
        Row row = sheet(s).getRow(r);
        return row == null ? null : (XSSFCell) row.getCell(c);
    }

    XSSFCell cellOrCreate(int s, int r, int c) {
        return (XSSFCell) CellUtil.getCell(CellUtil.getRow(r, sheet(s)), c);
    }

    /** Resets a cell's content (leaving its style) before a new value; an array formula goes as a whole, a spill
     *  goes back to its anchor's formula. */
    XSSFCell prepare(int s, int r, int c) {
        version++;
        XSSFCell cell = cellOrCreate(s, r, c);
        CellRangeAddress spill = spillOf(s, cell);
        extraErrors.remove(s + "," + r + "," + c);
        spills.remove(s + "," + r + "," + c);
        if (spill != null) {
            unspill(s, spill);
            cell = cellOrCreate(s, r, c);
        } else if (cell.isPartOfArrayFormulaGroup()) {
            CellRangeAddress ra = cell.getArrayFormulaRange();
            sheet(s).removeArrayFormula(cell);
            for (int i = ra.getFirstRow(); i <= ra.getLastRow(); i++)
                for (int j = ra.getFirstColumn(); j <= ra.getLastColumn(); j++) eval.notifyUpdateCell(cellOrCreate(s, i, j));
        }
        if (cell.getCellType() != CellType.BLANK) cell.setBlank();
        return cell;
    }

    void setFormula(int s, int r, int c, String formula) {
        XSSFCell cell = prepare(s, r, c);
        String f = Formulas.strip(formula);
        try {
            cell.setCellFormula(f);
        } catch (RuntimeException e) {
            // Kept as text the evaluator cannot read (it evaluates to #NAME?), as a workbook would.
            CTCellFormula ct = CTCellFormula.Factory.newInstance();
            ct.setStringValue(f);
            cell.getCTCell().setF(ct);
            cell.getCTCell().setV("0");
        }
        eval.notifySetFormula(cell);
        spill(s, r, c);
    }

    /** Evaluates a formula cell into its cached result and returns the result code (0 blank .. 4 error). */
    int evaluate(int s, int r, int c) {
        XSSFCell cell = cell(s, r, c);
        if (cell == null) return 0;
        if (cell.getCellType() != CellType.FORMULA) return code(cell.getCellType());
        // The spill holding the cell is laid again first: the cell may have left it.
        CellRangeAddress in = spillOf(s, cell);
        spill(s, in == null ? r : in.getFirstRow(), in == null ? c : in.getFirstColumn());
        cell = cell(s, r, c);
        if (cell == null || cell.getCellType() != CellType.FORMULA) return cell == null ? 0 : code(cell.getCellType());
        Udf.Ctx prev = Udf.enter(this, s, r, c);
        try {
            int code = code(eval.evaluateFormulaCell(cell));
            if (extraError(s, r, c) == null) return code;
            // #SPILL!: the anchor's result has no room
            cell.setCellErrorValue(FormulaError.NA.getCode());
            return 4;
        } catch (RuntimeException e) {
            eval.notifyUpdateCell(cell);
            cell.setCellErrorValue(FormulaError.NAME.getCode());
            return 4;
        } finally {
            Udf.leave(prev);
        }
    }

    /** Evaluates formula text at a cell without storing it, as an array formula there; the result flattened row-major. */
    List<ValueEval> evaluate(int s, int r, int c, String formula) {
        List<ValueEval> out = new ArrayList<>();
        try {
            ValueEval v = evaluateArray(s, r, c, formula);
            if (v instanceof AreaEval) {
                AreaEval a = (AreaEval) v;
                for (int i = 0; i < a.getHeight(); i++) for (int j = 0; j < a.getWidth(); j++) out.add(a.getRelativeValue(i, j));
            } else {
                out.add(v);
            }
        } catch (FormulaParseException e) {
            out.add(ErrorEval.NAME_INVALID);
        } catch (RuntimeException e) {
            out.add(ErrorEval.VALUE_INVALID);
        }
        return out;
    }

    /** Formula text evaluated at a cell as an array formula there: POI works operators and functions element-wise. */
    private ValueEval evaluateArray(int s, int r, int c, String formula) {
        Udf.Ctx prev = Udf.enter(this, s, r, c);
        try {
            // POI's evaluator keeps results: a fresh one after each change, or after a spill moved.
            if (arrays == null || arraysAt != version) {
                arrays = new WorkbookEvaluator(view = new ArrayView(wb), null, null);
                arrays.setIgnoreMissingWorkbooks(true);
                arraysAt = version;
            }
            view.at(s, r, c);
            CellReference at = new CellReference(wb.getSheetName(s), r, c, false, false);
            ValueEval v = arrays.evaluate(Formulas.strip(formula), at, new CellRangeAddress(r, r, c, c));
            return v instanceof RefEval ? ((RefEval) v).getInnerValueEval(((RefEval) v).getFirstSheetIndex()) : v;
        } finally {
            view.at(-1, -1, -1);
            Udf.leave(prev);
        }
    }

    /** The region of the spill that holds the cell (its anchor top left), else null. */
    CellRangeAddress spillOf(int s, XSSFCell cell) {
        if (cell == null || !cell.isPartOfArrayFormulaGroup()) return null;
        CellRangeAddress ra = cell.getArrayFormulaRange();
        return spills.contains(s + "," + ra.getFirstRow() + "," + ra.getFirstColumn()) ? ra : null;
    }

    /** True for a cell a spill fills (the anchor not counted). */
    boolean isSpillFill(int s, int r, int c) {
        CellRangeAddress ra = spillOf(s, cell(s, r, c));
        return ra != null && (ra.getFirstRow() != r || ra.getFirstColumn() != c);
    }

    /** Lays every formula's spill for the book's content now (once per change). */
    void spillAll() {
        if (spilledAt == version) return;
        spilledAt = version;
        for (int s = 0; s < wb.getNumberOfSheets(); s++) {
            List<Cell> formulas = new ArrayList<>();
            for (Row row : sheet(s)) for (Cell c : row) if (c.getCellType() == CellType.FORMULA) formulas.add(c);
            for (Cell c : formulas) spill(s, c.getRowIndex(), c.getColumnIndex());
        }
    }

    /** Lays the sheet's spills again for its content now (a precedent may have resized one). */
    void respill(int s) {
        for (String key : new ArrayList<>(spills)) {
            String[] p = key.split(",");
            if (Integer.parseInt(p[0]) == s) spill(s, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        }
    }

    /**
     * Lays the array result of the formula at (s, r, c) over the cells right of and below it, as an array formula
     * group; a non-empty cell in the way leaves the anchor #SPILL! and fills nothing. A single value takes a spill back.
     */
    private void spill(int s, int r, int c) {
        String key = s + "," + r + "," + c;
        XSSFCell cell = cell(s, r, c);
        CellRangeAddress old = spillOf(s, cell);
        if (cell == null || cell.getCellType() != CellType.FORMULA || Long.valueOf(version).equals(laidAt.get(key))
                || (cell.isPartOfArrayFormulaGroup() && (old == null || old.getFirstRow() != r || old.getFirstColumn() != c))) return;
        laidAt.put(key, version);
        String f = cell.getCellFormula();
        ValueEval v;
        try {
            v = mayBeArray(s, r, f) ? evaluateArray(s, r, c, f) : null;
        } catch (RuntimeException e) {
            v = null;
        }
        AreaEval a = v instanceof AreaEval && ((AreaEval) v).getHeight() * ((AreaEval) v).getWidth() > 1 ? (AreaEval) v : null;
        CellRangeAddress want = a == null ? null : new CellRangeAddress(r, r + a.getHeight() - 1, c, c + a.getWidth() - 1);
        if (want != null && want.equals(old)) return;
        boolean wasBlocked = extraErrors.remove(key) != null;
        if (old != null) unspill(s, old);
        if (want == null) {
            spills.remove(key);
            if (wasBlocked) eval.notifySetFormula(cell);
            return;
        }
        spills.add(key);
        boolean blocked = want.getLastRow() > MAX_ROW || want.getLastColumn() > MAX_COL;
        for (int i = r; i <= want.getLastRow() && !blocked; i++)
            for (int j = c; j <= want.getLastColumn() && !blocked; j++) {
                XSSFCell x = cell(s, i, j);
                blocked = (i != r || j != c) && x != null && x.getCellType() != CellType.BLANK;
            }
        if (blocked) {
            extraErrors.put(key, "#SPILL!");
            eval.notifySetFormula(cell);
            return;
        }
        sheet(s).setArrayFormula(f, want);
        for (int i = r; i <= want.getLastRow(); i++)
            for (int j = c; j <= want.getLastColumn(); j++) eval.notifyUpdateCell(cell(s, i, j));
        arrays = null;
    }

    private static final int MAX_ROW = SpreadsheetVersion.EXCEL2007.getLastRowIndex();
    private static final int MAX_COL = SpreadsheetVersion.EXCEL2007.getLastColumnIndex();

    /** Only a formula with a range, an array, a name or a function giving a reference can give an array. */
    private boolean mayBeArray(int s, int r, String f) {
        for (Ptg p : FormulaParser.parse(f, view, FormulaType.CELL, s, r)) {
            if (p instanceof AreaPtgBase || p instanceof ArrayPtg || p instanceof NamePtg || p instanceof NameXPxg) return true;
            if (p instanceof FuncVarPtg && ((FuncVarPtg) p).getName().matches("OFFSET|INDIRECT|INDEX|CHOOSE")) return true;
        }
        return false;
    }

    /** Takes a spill back: its fill cells empty (and go, unless styled, commented or linked), the anchor a plain formula. */
    private void unspill(int s, CellRangeAddress ra) {
        XSSFCell anchor = cell(s, ra.getFirstRow(), ra.getFirstColumn());
        String f = anchor.getCellFormula();
        sheet(s).removeArrayFormula(anchor);
        for (int i = ra.getFirstRow(); i <= ra.getLastRow(); i++)
            for (int j = ra.getFirstColumn(); j <= ra.getLastColumn(); j++) {
                XSSFCell x = cell(s, i, j);
                if (x == null) continue;
                eval.notifyUpdateCell(x);
                if (x != anchor && x.getCellStyle().getIndex() == 0 && x.getCellComment() == null && x.getHyperlink() == null) {
                    eval.notifyDeleteCell(x);
                    x.getRow().removeCell(x);
                }
            }
        anchor.setCellFormula(f);
        eval.notifySetFormula(anchor);
        arrays = null;
    }

    /** The book as array evaluation sees it: the cell evaluated at counts as the top left of an array formula. */
    private static final class ArrayView extends BaseXSSFEvaluationWorkbook {
        private final Map<Integer, EvaluationSheet> sheets = new HashMap<>();
        private int atSheet = -1, atRow, atCol;

        ArrayView(XSSFWorkbook wb) {
            super(wb);
        }

        void at(int s, int r, int c) {
            atSheet = s; atRow = r; atCol = c;
        }

        public EvaluationSheet getSheet(int s) {
            return sheets.computeIfAbsent(s, i -> new EvaluationSheet() {
                final XSSFSheet sheet = _uBook.getSheetAt(i);
                public EvaluationCell getCell(int r, int c) {
                    XSSFRow row = sheet.getRow(r);
                    XSSFCell x = row == null ? null : row.getCell(c);
                    boolean at = atSheet == i && atRow == r && atCol == c;
                    return x == null && !at ? null : new ViewCell(this, x, r, c, at);
                }
                public void clearAllCachedResultValues() { }
                public int getLastRowNum() { return sheet.getLastRowNum(); }
                public boolean isRowHidden(int r) { return sheet.getRow(r) != null && sheet.getRow(r).getZeroHeight(); }
            });
        }

        public int getSheetIndex(EvaluationSheet sheet) {
            for (Map.Entry<Integer, EvaluationSheet> e : sheets.entrySet()) if (e.getValue() == sheet) return e.getKey();
            return -1;
        }

        public Ptg[] getFormulaTokens(EvaluationCell cell) {
            XSSFCell x = ((ViewCell) cell).cell;
            return FormulaParser.parse(x.getCellFormula(), this, FormulaType.CELL, _uBook.getSheetIndex(x.getSheet()), x.getRowIndex());
        }
    }

    /** A cell of the array view; the cell evaluated at may not exist. */
    private static final class ViewCell implements EvaluationCell {
        final EvaluationSheet sheet;
        final XSSFCell cell;
        final int row, col;
        final boolean at;

        ViewCell(EvaluationSheet sheet, XSSFCell cell, int row, int col, boolean at) {
            this.sheet = sheet; this.cell = cell; this.row = row; this.col = col; this.at = at;
        }

        public Object getIdentityKey() { return cell != null ? cell : sheet; }
        public EvaluationSheet getSheet() { return sheet; }
        public int getRowIndex() { return row; }
        public int getColumnIndex() { return col; }
        public CellType getCellType() { return cell == null ? CellType.BLANK : cell.getCellType(); }
        public double getNumericCellValue() { return cell.getNumericCellValue(); }
        public String getStringCellValue() { return cell.getRichStringCellValue().getString(); }
        public boolean getBooleanCellValue() { return cell.getBooleanCellValue(); }
        public int getErrorCellValue() { return cell.getErrorCellValue(); }
        public CellType getCachedFormulaResultType() { return cell.getCachedFormulaResultType(); }
        public boolean isPartOfArrayFormulaGroup() { return at || cell.isPartOfArrayFormulaGroup(); }
        public CellRangeAddress getArrayFormulaRange() { return at ? new CellRangeAddress(row, row, col, col) : cell.getArrayFormulaRange(); }
    }

    static int code(CellType t) {
        switch (t) {
            case NUMERIC: return 1;
            case STRING: return 2;
            case BOOLEAN: return 3;
            case ERROR: return 4;
            case FORMULA: return 5;
            default: return 0;
        }
    }

    /** The cell's value (a formula cell's last result) as an eval. */
    static ValueEval value(Cell cell) {
        if (cell == null) return BlankEval.instance;
        CellType t = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (t) {
            case NUMERIC: return new NumberEval(cell.getNumericCellValue());
            case STRING: return new StringEval(cell.getStringCellValue());
            case BOOLEAN: return BoolEval.valueOf(cell.getBooleanCellValue());
            case ERROR: return ErrorEval.valueOf(cell.getErrorCellValue());
            default: return BlankEval.instance;
        }
    }

    /** An evaluated value of any cell, evaluating a formula first. */
    ValueEval evaluated(int s, int r, int c) {
        return evaluate(s, r, c) == 0 ? BlankEval.instance : value(cell(s, r, c));
    }

    /** The text a cell shows (formatted value, evaluated formula). */
    String shown(DataFormatter fmt, int s, Cell cell) {
        if (cell == null) return "";
        if (cell.getCellType() == CellType.FORMULA) evaluate(s, cell.getRowIndex(), cell.getColumnIndex());
        String extra = extraError(s, cell.getRowIndex(), cell.getColumnIndex());
        return extra != null ? extra : fmt.formatCellValue(cell, eval);
    }

    /** A value as plain text: numbers as General shows them, errors by their text, blank as "". */
    static String text(ValueEval v) {
        if (v instanceof StringEval) return ((StringEval) v).getStringValue();
        if (v instanceof NumberEval) return NumberToTextConverter.toText(((NumberEval) v).getNumberValue());
        if (v instanceof BoolEval) return ((BoolEval) v).getBooleanValue() ? "TRUE" : "FALSE";
        return v instanceof ErrorEval ? errorText(((ErrorEval) v).getErrorCode()) : "";
    }

    /** The text of an error POI has no code for (#SPILL!, #CALC!) set at the cell, else null. */
    String extraError(int s, int r, int c) {
        return extraErrors.get(s + "," + r + "," + c);
    }

    static String errorText(int code) {
        if (FormulaError.isValidCode(code)) {
            FormulaError fe = FormulaError.forInt(code);
            if (fe != FormulaError.CIRCULAR_REF && fe != FormulaError.FUNCTION_NOT_IMPLEMENTED) return fe.getString();
        }
        return code == FormulaError.FUNCTION_NOT_IMPLEMENTED.getCode() ? "#NAME?" : "#VALUE!";
    }

    static int errorCode(String text) {
        try {
            return FormulaError.forString(text).getCode();
        } catch (RuntimeException e) {
            return FormulaError.NA.getCode();
        }
    }

    /** Sets an error value; texts POI has no code for are remembered beside the cell. */
    void setError(int s, int r, int c, String text) {
        XSSFCell cell = prepare(s, r, c);
        try {
            cell.setCellErrorValue(FormulaError.forString(text));
        } catch (RuntimeException e) {
            cell.setCellErrorValue(FormulaError.NA);
            extraErrors.put(s + "," + r + "," + c, text);
        }
        eval.notifyUpdateCell(cell);
    }

    List<Pivot> pivots(int s) {
        return pivots.computeIfAbsent(s, k -> new ArrayList<>());
    }

    /** Drops every cached result (after names, sheets or imports change). */
    void dirtyAll() {
        version++;
        eval.clearAllCachedResultValues();
    }
}
