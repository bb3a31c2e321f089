// Stand-in for the native cell engine: formula text services (validate, refs, shift, move, shrink/extend, transpose).
package stubs.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.EvaluationName;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.EvaluationWorkbook.ExternalSheet;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.SheetIdentifier;
import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.Area3DPxg;
import org.apache.poi.ss.formula.ptg.AreaErrPtg;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Deleted3DPxg;
import org.apache.poi.ss.formula.ptg.NamePtg;
import org.apache.poi.ss.formula.ptg.NameXPtg;
import org.apache.poi.ss.formula.ptg.NameXPxg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Pxg;
import org.apache.poi.ss.formula.ptg.Pxg3D;
import org.apache.poi.ss.formula.ptg.Ref3DPxg;
import org.apache.poi.ss.formula.ptg.RefErrorPtg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Table;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

final class Formulas {
    private Formulas() {}

    private static final int MAX_ROW = SpreadsheetVersion.EXCEL2007.getLastRowIndex();
    private static final int MAX_COL = SpreadsheetVersion.EXCEL2007.getLastColumnIndex();

    /** A parse-only book per thread: unknown names and functions read as names, [Book] refs keep their book. */
    private static final class ParseBook implements FormulaParsingWorkbook, FormulaRenderingWorkbook {
        final XSSFEvaluationWorkbook wb;
        final List<String> books = new ArrayList<>(), names = new ArrayList<>();

        ParseBook() {
            XSSFWorkbook w = new XSSFWorkbook();
            w.createSheet("Sheet1");
            wb = XSSFEvaluationWorkbook.create(w);
        }

        private int book(SheetIdentifier s) {
            if (!books.contains(s.getBookName())) books.add(s.getBookName());
            return books.indexOf(s.getBookName()) + 1;
        }

        public EvaluationName getName(String name, int sheet) {
            if (!names.contains(name)) names.add(name);
            int i = names.indexOf(name);
            return new EvaluationName() {
                public String getNameText() { return name; }
                public boolean isFunctionName() { return true; }
                public boolean hasFormula() { return false; }
                public Ptg[] getNameDefinition() { return new Ptg[0]; }
                public boolean isRange() { return true; }
                public NamePtg createPtg() { return new NamePtg(i); }
            };
        }
        public String getNameText(NamePtg p) { return names.get(p.getIndex()); }
        public ExternalSheet getExternalSheet(int i) { return wb.getExternalSheet(i); }
        public String getSheetFirstNameByExternSheet(int i) { return wb.getSheetFirstNameByExternSheet(i); }
        public String getSheetLastNameByExternSheet(int i) { return wb.getSheetLastNameByExternSheet(i); }
        public String resolveNameXText(NameXPtg p) { return wb.resolveNameXText(p); }
        public Name createName() { return wb.createName(); }
        public Table getTable(String name) { return wb.getTable(name); }
        public Ptg getNameXPtg(String name, SheetIdentifier s) {
            return new NameXPxg(s == null ? null : s.getSheetIdentifier().getName(), name);
        }
        public Ptg get3DReferencePtg(CellReference c, SheetIdentifier s) {
            return s.getBookName() == null ? wb.get3DReferencePtg(c, s) : new Ref3DPxg(book(s), s, c);
        }
        public Ptg get3DReferencePtg(AreaReference a, SheetIdentifier s) {
            return s.getBookName() == null ? wb.get3DReferencePtg(a, s) : new Area3DPxg(book(s), s, a);
        }
        public int getExternalSheetIndex(String sheet) { return wb.getExternalSheetIndex(sheet); }
        public int getExternalSheetIndex(String book, String sheet) { return wb.getExternalSheetIndex(book, sheet); }
        public SpreadsheetVersion getSpreadsheetVersion() { return SpreadsheetVersion.EXCEL2007; }
    }

    private static final ThreadLocal<ParseBook> SCRATCH = ThreadLocal.withInitial(ParseBook::new);

    static String strip(String f) {
        if (f == null) return "";
        f = f.trim();
        return f.startsWith("=") ? f.substring(1).trim() : f;
    }

    static Ptg[] parse(String formula) {
        SCRATCH.get().books.clear();
        SCRATCH.get().names.clear();
        return FormulaParser.parse(strip(formula), SCRATCH.get(), FormulaType.CELL, 0, -1);
    }

    /** Renders tokens back to text, external book numbers back to their names. */
    private static String render(Ptg[] ptgs) {
        String f = FormulaRenderer.toFormulaString(SCRATCH.get(), ptgs);
        List<String> books = SCRATCH.get().books;
        for (int i = 0; i < books.size(); i++) f = f.replace("[" + (i + 1) + "]", "[" + books.get(i) + "]");
        // Whole-row areas render as $A1:$XFD1; give them back their 1:1 form.
        return f.replaceAll("(?<![A-Za-z0-9_.$])\\$A(\\$?\\d+):\\$XFD(\\$?\\d+)(?!\\d)", "$1:$2");
    }

    static boolean validate(String formula) {
        try {
            parse(formula);
            return !strip(formula).isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static final Pattern XLFN = Pattern.compile("(?i)_(xlfn|xlws|xludf|xlpm)\\.");

    /** Removes the storage prefixes of newer functions outside string literals. */
    static String stripXlfn(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder();
        String[] parts = raw.split("(?=\")|(?<=\")", -1);
        boolean inString = false;
        for (String p : parts) {
            if (p.equals("\"")) { inString = !inString; sb.append(p); continue; }
            sb.append(inString ? p : XLFN.matcher(p).replaceAll(""));
        }
        return sb.toString();
    }

    /** JSON of the cell, area and name references, keys in the order readers expect. */
    static String extractRefs(String formula) {
        Ptg[] ptgs = parse(formula);
        String body = strip(formula);
        StringBuilder sb = new StringBuilder("[");
        for (Ptg p : ptgs) {
            String item = null;
            String sheet = sheetOf(p);
            if (p instanceof AreaPtgBase) {
                AreaPtgBase a = (AreaPtgBase) p;
                item = "{\"kind\":\"area\",\"row1\":" + a.getFirstRow() + ",\"col1\":" + a.getFirstColumn()
                        + ",\"row2\":" + a.getLastRow() + ",\"col2\":" + a.getLastColumn();
            } else if (p instanceof RefPtgBase) {
                RefPtgBase r = (RefPtgBase) p;
                item = "{\"kind\":\"cell\",\"row\":" + r.getRow() + ",\"col\":" + r.getColumn();
            } else if (p instanceof NamePtg) {
                String name = SCRATCH.get().names.get(((NamePtg) p).getIndex());
                if (!Pattern.compile("(?i)(^|[^A-Za-z0-9_.])" + Pattern.quote(name) + "\\s*\\(").matcher(body).find())
                    item = "{\"kind\":\"name\",\"name\":" + Json.q(name);
            }
            if (item == null) continue;
            sb.append(sb.length() > 1 ? "," : "").append(item);
            sb.append(sheet == null ? "}" : ",\"sheet\":" + Json.q(sheet) + "}");
        }
        return sb.append(']').toString();
    }

    private static String sheetOf(Ptg p) {
        if (!(p instanceof Pxg)) return null;
        Pxg x = (Pxg) p;
        String s = x.getSheetName();
        if (s == null) return null;
        if (x instanceof Pxg3D && ((Pxg3D) x).getLastSheetName() != null) s += ":" + ((Pxg3D) x).getLastSheetName();
        return x.getExternalWorkbookNumber() > 0 ? "[" + SCRATCH.get().books.get(x.getExternalWorkbookNumber() - 1) + "]" + s : s;
    }

    /** Maps an area's corners (a cell ref has equal corners); null turns it into #REF!. */
    interface Mapper {
        int[] map(String sheet, int r1, int c1, int r2, int c2, boolean rowRel1, boolean colRel1, boolean rowRel2, boolean colRel2);
    }

    /** Rewrites each reference through the mapper; returns the formula unchanged when nothing moved. */
    static String rewrite(String formula, Mapper m) {
        Ptg[] ptgs = parse(formula);
        boolean changed = false;
        for (int i = 0; i < ptgs.length; i++) {
            Ptg p = ptgs[i];
            // 3D and external refs carry "S1:S3" / "[Book]S", which match no region sheet.
            String sheet = sheetOf(p);
            int[] n;
            if (p instanceof AreaPtgBase) {
                AreaPtgBase a = (AreaPtgBase) p;
                int[] old = {a.getFirstRow(), a.getFirstColumn(), a.getLastRow(), a.getLastColumn()};
                n = m.map(sheet, old[0], old[1], old[2], old[3], a.isFirstRowRelative(), a.isFirstColRelative(),
                        a.isLastRowRelative(), a.isLastColRelative());
                if (n != null && java.util.Arrays.equals(n, old)) continue;
                if (n != null && inRange(n)) {
                    a.setFirstRow(Math.min(n[0], n[2])); a.setLastRow(Math.max(n[0], n[2]));
                    a.setFirstColumn(Math.min(n[1], n[3])); a.setLastColumn(Math.max(n[1], n[3]));
                } else {
                    ptgs[i] = error(p, true);
                }
            } else if (p instanceof RefPtgBase) {
                RefPtgBase r = (RefPtgBase) p;
                n = m.map(sheet, r.getRow(), r.getColumn(), r.getRow(), r.getColumn(), r.isRowRelative(),
                        r.isColRelative(), r.isRowRelative(), r.isColRelative());
                if (n != null && n[0] == r.getRow() && n[1] == r.getColumn()) continue;
                if (n != null && inRange(n)) {
                    r.setRow(n[0]); r.setColumn(n[1]);
                } else {
                    ptgs[i] = error(p, false);
                }
            } else {
                continue;
            }
            changed = true;
        }
        return changed ? render(ptgs) : formula;
    }

    private static boolean inRange(int[] n) {
        for (int i = 0; i < 4; i++) if (n[i] < 0 || n[i] > (i % 2 == 0 ? MAX_ROW : MAX_COL)) return false;
        return true;
    }

    private static Ptg error(Ptg p, boolean area) {
        Ptg e = p instanceof Pxg ? new Deleted3DPxg(((Pxg) p).getExternalWorkbookNumber(), ((Pxg) p).getSheetName())
                : area ? new AreaErrPtg() : new RefErrorPtg();
        e.setClass(p.getPtgClass());
        return e;
    }

    static String shift(String f, int dr, int dc) {
        if (dr == 0 && dc == 0) return f;
        return rewrite(f, (s, r1, c1, r2, c2, rr1, cr1, rr2, cr2) -> {
            boolean wholeCol = r1 == 0 && r2 == MAX_ROW, wholeRow = c1 == 0 && c2 == MAX_COL;
            return new int[]{rr1 && !wholeCol ? r1 + dr : r1, cr1 && !wholeRow ? c1 + dc : c1,
                    rr2 && !wholeCol ? r2 + dr : r2, cr2 && !wholeRow ? c2 + dc : c2};
        });
    }

    /** Transposes relative references around the origin cell (ro, co). */
    static String transpose(String f, int ro, int co) {
        return rewrite(f, (s, r1, c1, r2, c2, rr1, cr1, rr2, cr2) -> new int[]{
                rr1 ? ro + (c1 - co) : r1, cr1 ? co + (r1 - ro) : c1,
                rr2 ? ro + (c2 - co) : r2, cr2 ? co + (r2 - ro) : c2});
    }

    private static boolean sameSheet(String refSheet, String regionSheet, String self) {
        String a = refSheet != null ? refSheet : self, b = regionSheet != null ? regionSheet : self;
        return a == null || b == null ? a == b || b == null : a.equalsIgnoreCase(b);
    }

    /** Rewrites references after cells of a region are deleted (shrink) or inserted (extend). */
    static String shrinkExtend(String f, String regionBook, String regionSheet, int r1, int c1, int r2, int c2,
                               int type, String self) {
        if (regionBook != null) return f;
        boolean horizontal = type == 1 || type == 3, shrink = type < 2;
        return rewrite(f, (s, a1, b1, a2, b2, x1, y1, x2, y2) -> {
            if (!sameSheet(s, regionSheet, self)) return new int[]{a1, b1, a2, b2};
            // Work on (along, across) = (row, col) for vertical moves, (col, row) for horizontal ones.
            int lo = horizontal ? b1 : a1, hi = horizontal ? b2 : a2;
            int acrossLo = horizontal ? a1 : b1, acrossHi = horizontal ? a2 : b2;
            int start = horizontal ? c1 : r1, end = horizontal ? c2 : r2;
            int bandLo = horizontal ? r1 : c1, bandHi = horizontal ? r2 : c2;
            int max = horizontal ? MAX_COL : MAX_ROW, n = end - start + 1;
            if (acrossLo < bandLo || acrossHi > bandHi || (lo == 0 && hi == max)) return new int[]{a1, b1, a2, b2};
            if (shrink) {
                if (lo >= start && hi <= end) return null;
                int nlo = lo > end ? lo - n : lo >= start ? start : lo;
                int nhi = hi > end ? hi - n : hi >= start ? start - 1 : hi;
                lo = nlo; hi = nhi;
            } else {
                if (lo >= start) lo += n;
                if (hi >= start) hi += n;
            }
            return horizontal ? new int[]{a1, lo, a2, hi} : new int[]{lo, b1, hi, b2};
        });
    }

    /** Moves references lying wholly inside the region by (dr, dc), as a cut and paste does. */
    static String moveInRegion(String f, String regionBook, String regionSheet, int r1, int c1, int r2, int c2,
                               int dr, int dc, String self) {
        if (regionBook != null || (dr == 0 && dc == 0)) return f;
        return rewrite(f, (s, a1, b1, a2, b2, x1, y1, x2, y2) ->
                sameSheet(s, regionSheet, self) && a1 >= r1 && a2 <= r2 && b1 >= c1 && b2 <= c2
                        ? new int[]{a1 + dr, b1 + dc, a2 + dr, b2 + dc} : new int[]{a1, b1, a2, b2});
    }

    private static final Pattern LITERAL = Pattern.compile(
            "\\s*(-?[0-9.]+(?:[Ee][+-]?\\d+)?|\"(?:[^\"]|\"\")*\"|(?i:TRUE|FALSE)|#[A-Za-z0-9/!?]+)\\s*");

    /** Turns parenthesized literal lists such as (1,2,"a") into array constants {1,2,"a"}. */
    static String listsToArrays(String f) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < f.length()) {
            char ch = f.charAt(i);
            if (ch == '"') {
                int j = i + 1;
                while (j < f.length() && (f.charAt(j) != '"' || (j + 1 < f.length() && f.charAt(j + 1) == '"')))
                    j += f.charAt(j) == '"' ? 2 : 1;
                out.append(f, i, Math.min(j + 1, f.length()));
                i = j + 1;
                continue;
            }
            if (ch == '(' && !(out.length() > 0 && Character.isLetterOrDigit(out.charAt(out.length() - 1)))) {
                int close = f.indexOf(')', i);
                String inner = close < 0 ? "" : f.substring(i + 1, close);
                List<String> items = splitTopLevel(inner);
                if (items.size() > 1 && items.stream().allMatch(x -> LITERAL.matcher(x).matches())) {
                    out.append('{').append(inner).append('}');
                    i = close + 1;
                    continue;
                }
            }
            out.append(ch);
            i++;
        }
        return out.toString();
    }

    private static List<String> splitTopLevel(String s) {
        List<String> items = new ArrayList<>();
        boolean q = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"') q = !q;
            else if (ch == '(' && !q) return java.util.Collections.emptyList();
            else if (ch == ',' && !q) { items.add(s.substring(start, i)); start = i + 1; }
        }
        items.add(s.substring(start));
        return items;
    }
}
