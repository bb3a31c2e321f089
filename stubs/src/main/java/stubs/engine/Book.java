// Stand-in for the native cell engine: one book behind a handle, kept in a POI XSSFWorkbook.
package stubs.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.eval.AreaEval;
import org.apache.poi.ss.formula.eval.RefEval;
import org.apache.poi.ss.formula.eval.BlankEval;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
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

    private Book(XSSFWorkbook wb) {
        this.wb = wb;
        wb.addToolPack(Udf.FINDER);
        eval = wb.getCreationHelper().createFormulaEvaluator();
        eval.setIgnoreMissingWorkbooks(true);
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

    /** Resets a cell's content (leaving its style) before a new value; an array formula goes as a whole. */
    XSSFCell prepare(int s, int r, int c) {
        XSSFCell cell = cellOrCreate(s, r, c);
        extraErrors.remove(s + "," + r + "," + c);
        if (cell.isPartOfArrayFormulaGroup()) {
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
    }

    /** Evaluates a formula cell into its cached result and returns the result code (0 blank .. 4 error). */
    int evaluate(int s, int r, int c) {
        XSSFCell cell = cell(s, r, c);
        if (cell == null) return 0;
        if (cell.getCellType() != CellType.FORMULA) return code(cell.getCellType());
        Udf.Ctx prev = Udf.enter(this, s, r, c);
        try {
            return code(eval.evaluateFormulaCell(cell));
        } catch (RuntimeException e) {
            eval.notifyUpdateCell(cell);
            cell.setCellErrorValue(FormulaError.NAME.getCode());
            return 4;
        } finally {
            Udf.leave(prev);
        }
    }

    /** Evaluates formula text at a cell without storing it; the result flattened row-major. */
    List<ValueEval> evaluate(int s, int r, int c, String formula) {
        List<ValueEval> out = new ArrayList<>();
        Udf.Ctx prev = Udf.enter(this, s, r, c);
        try {
            CellReference at = new CellReference(wb.getSheetName(s), r, c, false, false);
            ValueEval v = eval._getWorkbookEvaluator().evaluate(Formulas.strip(formula), at, new CellRangeAddress(r, r, c, c));
            if (v instanceof RefEval) v = ((RefEval) v).getInnerValueEval(((RefEval) v).getFirstSheetIndex());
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
        } finally {
            Udf.leave(prev);
        }
        return out;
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
        eval.clearAllCachedResultValues();
    }
}
