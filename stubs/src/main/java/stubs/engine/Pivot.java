// Stand-in for the native cell engine: a pivot table's definition and the table it writes into its sheet.
package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCell;

final class Pivot {
    static final List<String> AGGREGATIONS = Arrays.asList("sum", "count", "average", "max", "min", "product",
            "countNums", "stdDev", "stdDevP", "var", "varP");
    static final List<String> AREAS = Arrays.asList("row", "column", "page");
    private static final List<String> FUNCTION_LABELS = Arrays.asList("Sum", "Count", "Average", "Max", "Min", "Product",
            "Count Numbers", "StdDev", "StdDevp", "Var", "Varp");

    static class Field {
        final int index;
        List<Object> order;
        String format;
        List<String> functions;
        boolean subtotals = true, detail = true, outline = true;

        Field(int index) {
            this.index = index;
        }
    }

    static final class DataField extends Field {
        final String agg, caption;

        DataField(int index, String agg, String caption) {
            super(index);
            this.agg = agg;
            this.caption = caption;
        }
    }

    final Book book;
    final int srcSheet, sheet, row, col;
    final CellRangeAddress src;
    final List<String> headers = new ArrayList<>();
    final List<List<Field>> axes = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    final List<DataField> data = new ArrayList<>();
    boolean grandRow = true, grandCol = true, dataOnRows;
    String layout = "compact";
    private CellRangeAddress rendered;

    private Pivot(Book b, int srcSheet, CellRangeAddress src, int sheet, int row, int col) {
        this.book = b; this.srcSheet = srcSheet; this.src = src; this.sheet = sheet; this.row = row; this.col = col;
        for (int c = src.getFirstColumn(); c <= src.getLastColumn(); c++) headers.add(Book.text(b.evaluated(srcSheet, src.getFirstRow(), c)));
    }

    /** A pivot over range ("A1:D9" or "Sheet!A1:D9") placed at topLeft on sheet s; null when either is invalid. */
    static Pivot create(Book b, int s, String range, String topLeft) {
        try {
            AreaReference area = new AreaReference(range, org.apache.poi.ss.SpreadsheetVersion.EXCEL2007);
            String sn = area.getFirstCell().getSheetName();
            int ss = sn == null ? s : b.wb.getSheetIndex(sn);
            CellReference at = new CellReference(topLeft);
            if (ss < 0) return null;
            b.sheet(s);
            CellRangeAddress src = new CellRangeAddress(area.getFirstCell().getRow(), area.getLastCell().getRow(),
                    area.getFirstCell().getCol(), area.getLastCell().getCol());
            Pivot p = new Pivot(b, ss, src, s, at.getRow(), at.getCol());
            p.render();
            return p;
        } catch (RuntimeException e) {
            return null;
        }
    }

    int header(String field) {
        for (int i = 0; i < headers.size(); i++) if (headers.get(i).equalsIgnoreCase(field == null ? "" : field.trim())) return i;
        return -1;
    }

    /** The field at a position on an axis ("row", "column", "page" or "data"), or null. */
    Field field(String area, int position) {
        List<? extends Field> l = "data".equals(area) ? data : AREAS.contains(area) ? axes.get(AREAS.indexOf(area)) : null;
        return l == null || position < 0 || position >= l.size() ? null : l.get(position);
    }

    private static Object item(ValueEval v) {
        if (v instanceof NumberEval) return ((NumberEval) v).getNumberValue();
        if (v instanceof BoolEval) return ((BoolEval) v).getBooleanValue();
        return v instanceof StringEval || v instanceof ErrorEval ? Book.text(v) : null;
    }

    private static Comparator<Object> order(Field f) {
        Comparator<Object> natural = Comparator.comparingInt((Object o) -> o instanceof Double ? 0 : o instanceof String ? 1 : o instanceof Boolean ? 2 : 3)
                .thenComparing((a, b) -> a instanceof Double && b instanceof Double ? Double.compare((Double) a, (Double) b)
                        : a instanceof String && b instanceof String ? ((String) a).compareToIgnoreCase((String) b)
                        : a instanceof Boolean && b instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : 0);
        if (f.order == null) return natural;
        return Comparator.comparingInt((Object o) -> {
            for (int i = 0; i < f.order.size(); i++) if (same(f.order.get(i), o)) return i;
            return Integer.MAX_VALUE;
        }).thenComparing(natural);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a instanceof String && b instanceof String ? ((String) a).equalsIgnoreCase((String) b) : Objects.equals(a, b);
    }

    /** Distinct value tuples of the fields over the records, sorted field by field. */
    private static List<List<Object>> keys(List<Field> fields, List<List<Object>> records) {
        Comparator<List<Object>> cmp = (a, b) -> 0;
        for (int i = 0; i < fields.size(); i++) {
            final int k = i;
            Comparator<Object> o = order(fields.get(i));
            cmp = cmp.thenComparing((a, b) -> o.compare(a.get(k), b.get(k)));
        }
        TreeSet<List<Object>> set = new TreeSet<>(cmp);
        for (List<Object> r : records) {
            List<Object> key = new ArrayList<>();
            for (Field f : fields) key.add(r.get(f.index));
            set.add(key);
        }
        return new ArrayList<>(set);
    }

    private static boolean matches(List<Object> rec, List<Field> fields, List<Object> key) {
        for (int i = 0; i < key.size(); i++) if (!same(rec.get(fields.get(i).index), key.get(i))) return false;
        return true;
    }

    /** The aggregate (agg) of source column index over the records matching both keys (null key = all); null when none match. */
    private static Object aggregate(String agg, int index, List<List<Object>> records, List<Field> rf, List<Object> rk,
                                    List<Field> cf, List<Object> ck) {
        List<Double> nums = new ArrayList<>();
        int count = 0, matched = 0;
        for (List<Object> r : records) {
            if ((rk != null && !matches(r, rf, rk)) || (ck != null && !matches(r, cf, ck))) continue;
            matched++;
            Object v = r.get(index);
            if (v != null) count++;
            if (v instanceof Double) nums.add((Double) v);
        }
        if (matched == 0) return null;
        int n = nums.size();
        double sum = 0, prod = 1, max = n == 0 ? 0 : Double.NEGATIVE_INFINITY, min = n == 0 ? 0 : Double.POSITIVE_INFINITY;
        for (double x : nums) { sum += x; prod *= x; max = Math.max(max, x); min = Math.min(min, x); }
        double ss = 0;
        for (double x : nums) ss += (x - sum / n) * (x - sum / n);
        switch (agg) {
            case "count": return (double) count;
            case "countNums": return (double) n;
            case "average": return n == 0 ? "#DIV/0!" : sum / n;
            case "max": return max;
            case "min": return min;
            case "product": return n == 0 ? 0.0 : prod;
            case "stdDev": return n < 2 ? "#DIV/0!" : Math.sqrt(ss / (n - 1));
            case "stdDevP": return n < 1 ? "#DIV/0!" : Math.sqrt(ss / n);
            case "var": return n < 2 ? "#DIV/0!" : ss / (n - 1);
            case "varP": return n < 1 ? "#DIV/0!" : ss / n;
            default: return sum;
        }
    }

    String caption(DataField d) {
        if (d.caption != null && !d.caption.isEmpty()) return d.caption;
        String a = d.agg.equals("countNums") ? "Count" : d.agg.substring(0, 1).toUpperCase() + d.agg.substring(1);
        return a + " of " + headers.get(d.index);
    }

    /** A line (or, on the column axis, a column) of the table: the items it covers (null = all), the function its values
     *  take (null = each data field's own), whether it has values, and its labels with their formats. */
    private static final class Line {
        final List<Object> key;
        final String fn;
        final boolean values;
        final Object[] labels;
        final String[] formats;

        Line(List<Object> key, String fn, boolean values, int width) {
            this.key = key; this.fn = fn; this.values = values; labels = new Object[width]; formats = new String[width];
        }
    }

    /** A field's form: tabular when the field or the table asks for it, else the table's layout. */
    private String form(Field f) {
        return !f.outline || layout.equals("tabular") ? "tabular" : layout;
    }

    private static String shown(Object v, String format) {
        return v instanceof Double && format != null ? new DataFormatter().formatRawCellContents((Double) v, -1, format) : Book.text(value(v));
    }

    /** Labels l at column c with the key's items from position from on: one item keeps its value and its field's format. */
    private static Line label(Line l, int c, List<Field> fs, List<Object> key, int from, String suffix) {
        if (key.size() - from == 1 && suffix == null) {
            l.labels[c] = key.get(from) == null ? "(blank)" : key.get(from);
            l.formats[c] = fs.get(from).format;
            return l;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < key.size(); i++)
            sb.append(i > from ? " / " : "").append(key.get(i) == null ? "(blank)" : shown(key.get(i), fs.get(i).format));
        l.labels[c] = suffix == null ? sb.toString() : sb + " " + suffix;
        return l;
    }

    private static String suffix(String fn) {
        return fn == null ? "Total" : FUNCTION_LABELS.get(AGGREGATIONS.indexOf(fn));
    }

    /** Lines of the sorted keys sharing their first d items: leaves, collapsed items, item lines and subtotal lines.
     *  colOf gives each row field's label column; null lays out the column axis, labelled by whole keys. */
    private void lines(List<Field> fs, int[] colOf, int d, List<List<Object>> keys, int width, List<Line> out) {
        boolean rows = colOf != null;
        int j;
        for (int i = 0; i < keys.size(); i = j) {
            List<Object> key = keys.get(i).subList(0, d + 1);
            for (j = i + 1; j < keys.size() && same(keys.get(j).get(d), key.get(d)); ) j++;
            Field f = fs.get(d);
            int c = rows ? colOf[d] : 0, from = rows ? d : 0;
            if (d == fs.size() - 1) {
                out.add(label(new Line(key, null, true, width), c, fs, key, from, null));
                continue;
            }
            List<String> fns = f.subtotals && f.functions != null ? f.functions : Collections.singletonList(null);
            if (!f.detail) {
                for (String fn : fns) out.add(label(new Line(key, fn, true, width), c, fs, key, from, fn == null ? null : suffix(fn)));
                continue;
            }
            boolean tabular = !rows || form(f).equals("tabular");
            int first = out.size();
            if (!tabular) out.add(label(new Line(key, null, false, width), c, fs, key, from, null));
            lines(fs, colOf, d + 1, keys.subList(i, j), width, out);
            if (rows && tabular) label(out.get(first), c, fs, key, from, null);
            if (f.subtotals && !data.isEmpty())
                for (String fn : fns) out.add(label(new Line(key, fn, true, width), c, fs, key, from, suffix(fn)));
        }
    }

    private List<Line> lines(List<Field> fs, int[] colOf, List<List<Object>> records, int width) {
        List<Line> out = new ArrayList<>();
        if (!fs.isEmpty()) lines(fs, colOf, 0, keys(fs, records), width, out);
        else for (List<Object> k : keys(fs, records)) out.add(new Line(k, null, true, width));
        return out;
    }

    /** Writes the table at its location: page fields as filter lines, then row labels, column items by data field,
     *  values, subtotals and grand totals. */
    void render() {
        clear();
        List<List<Object>> records = new ArrayList<>();
        for (int r = src.getFirstRow() + 1; r <= src.getLastRow(); r++) {
            List<Object> rec = new ArrayList<>();
            boolean any = false;
            for (int c = src.getFirstColumn(); c <= src.getLastColumn(); c++) {
                Object v = item(book.evaluated(srcSheet, r, c));
                any |= v != null;
                rec.add(v);
            }
            if (any) records.add(rec);
        }
        List<Field> rf = axes.get(0), cf = axes.get(1), pf = axes.get(2);
        int[] colOf = new int[rf.size()];
        for (int i = 1; i < rf.size(); i++) colOf[i] = colOf[i - 1] + (form(rf.get(i - 1)).equals("compact") ? 0 : 1);
        boolean stacked = dataOnRows && data.size() > 1;
        int labelCols = (rf.isEmpty() ? 1 : colOf[rf.size() - 1] + 1) + (stacked ? 1 : 0);
        List<Line> rows = lines(rf, colOf, records, labelCols);
        List<Line> cols = cf.isEmpty() ? List.of(new Line(List.of(), null, true, 1)) : lines(cf, null, records, 1);
        List<DataField> colData = stacked ? List.of() : data;
        // Page fields, each a filter line, and a blank line before the table.
        int r = row, c;
        for (Field f : pf) { put(r, col, headers.get(f.index), null); put(r++, col + 1, "(All)", null); }
        if (!pf.isEmpty()) r++;
        // Header row.
        String[] heads = new String[labelCols];
        for (int i = 0; i < rf.size(); i++) heads[colOf[i]] = (heads[colOf[i]] == null ? "" : heads[colOf[i]] + " / ") + headers.get(rf.get(i).index);
        for (int i = 0; i < labelCols; i++) if (heads[i] != null) put(r, col + i, heads[i], null);
        if (stacked) put(r, col + labelCols - 1, "Values", null);
        c = col + labelCols;
        for (Line ck : cols) {
            Object label = ck.labels[0];
            String colText = label == null ? "" : shown(label, ck.formats[0]);
            if (stacked || data.isEmpty()) { if (label != null) put(r, c++, label, ck.formats[0]); continue; }
            for (DataField d : colData)
                if (colText.isEmpty()) put(r, c++, caption(d), null);
                else if (data.size() > 1) put(r, c++, colText + " - " + caption(d), null);
                else put(r, c++, label, ck.formats[0]);
        }
        boolean totalCol = grandCol && !cf.isEmpty() && !data.isEmpty();
        if (totalCol) for (DataField d : stacked ? data.subList(0, 1) : colData)
            put(r, c++, stacked || data.size() == 1 ? "Grand Total" : "Total " + caption(d), null);
        int lastCol = Math.max(c - 1, pf.isEmpty() ? col : col + 1);
        if (grandRow && !rf.isEmpty() && !data.isEmpty()) {
            Line total = new Line(null, null, true, labelCols);
            total.labels[0] = "Grand Total";
            rows.add(total);
        }
        for (Line rk : rows) {
            for (DataField dRow : stacked && rk.values ? data : Arrays.asList((DataField) null)) {
                r++;
                for (int i = 0; i < labelCols; i++) if (rk.labels[i] != null) put(r, col + i, rk.labels[i], rk.formats[i]);
                if (dRow != null) put(r, col + labelCols - 1, caption(dRow), null);
                if (!rk.values) continue;
                c = col + labelCols;
                List<DataField> ds = stacked ? List.of(dRow) : colData;
                for (Line ck : cols) for (DataField d : ds)
                    put(r, c++, aggregate(rk.fn != null ? rk.fn : ck.fn != null ? ck.fn : d.agg, d.index, records, rf, rk.key, cf, ck.key), d.format);
                if (totalCol) for (DataField d : ds)
                    put(r, c++, aggregate(rk.fn != null ? rk.fn : d.agg, d.index, records, rf, rk.key, cf, null), d.format);
                lastCol = Math.max(lastCol, c - 1);
            }
        }
        rendered = new CellRangeAddress(row, r, col, lastCol);
    }

    private static ValueEval value(Object o) {
        return o instanceof Double ? new NumberEval((Double) o) : o instanceof Boolean ? BoolEval.valueOf((Boolean) o) : new StringEval(String.valueOf(o));
    }

    private void put(int r, int c, Object v, String format) {
        XSSFCell cell = book.prepare(sheet, r, c);
        if (v instanceof String && ((String) v).startsWith("#") && ((String) v).endsWith("!")) book.setError(sheet, r, c, (String) v);
        else if (v != null) Io.setValue(cell, value(v));
        if (format != null) {
            String key = "pivot:" + format;
            Integer id = book.styleIds.get(key);
            if (id == null) {
                CellStyle st = book.wb.createCellStyle();
                st.setDataFormat(book.wb.createDataFormat().getFormat(format));
                book.styleIds.put(key, id = (int) st.getIndex());
            }
            cell.setCellStyle(book.wb.getCellStyleAt(id));
        }
        book.eval.notifyUpdateCell(cell);
    }

    /** Clears the cells the table last wrote, with the number formats it gave them. */
    void clear() {
        if (rendered == null) return;
        for (int r = rendered.getFirstRow(); r <= rendered.getLastRow(); r++)
            for (int c = rendered.getFirstColumn(); c <= rendered.getLastColumn(); c++) {
                XSSFCell cell = book.cell(sheet, r, c);
                if (cell == null) continue;
                int style = cell.getCellStyle().getIndex();
                if (book.styleIds.entrySet().stream().anyMatch(e -> e.getKey().startsWith("pivot:") && e.getValue() == style))
                    cell.setCellStyle(book.wb.getCellStyleAt(0));
                Engine.cellClear(book.handle, sheet, r, c);
            }
        rendered = null;
    }
}
