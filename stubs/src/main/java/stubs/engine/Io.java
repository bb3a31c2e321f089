// Stand-in for the native cell engine: xlsx/xls/CSV/JSON import and export, HTML and PDF export.
package stubs.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

final class Io {
    private Io() {}

    static long importXlsx(byte[] data) {
        try {
            long h = Book.register(new XSSFWorkbook(new ByteArrayInputStream(data)));
            Book.get(h).dirtyAll();
            return h;
        } catch (Exception | LinkageError e) {
            return 0;
        }
    }

    static long importXls(byte[] data) {
        try (HSSFWorkbook src = new HSSFWorkbook(new ByteArrayInputStream(data))) {
            XSSFWorkbook dst = new XSSFWorkbook();
            copy(src, dst);
            return Book.register(dst);
        } catch (Exception | LinkageError e) {
            return 0;
        }
    }

    /** Evaluates every formula so the file carries current cached values. */
    static void recalc(Book b) {
        b.spillAll();
        for (int s = 0; s < b.wb.getNumberOfSheets(); s++)
            for (Row row : b.wb.getSheetAt(s))
                for (Cell c : row) if (c.getCellType() == CellType.FORMULA) b.evaluate(s, c.getRowIndex(), c.getColumnIndex());
    }

    static byte[] bytes(Workbook wb) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        return os.toByteArray();
    }

    static byte[] exportXlsx(Book b, String options) throws IOException {
        // A file needs a sheet: for a book without one the engine writes nothing.
        if (b.wb.getNumberOfSheets() == 0) return null;
        recalc(b);
        byte[] plain = bytes(b.wb);
        Map<String, Object> o = Json.obj(Json.parse(options));
        if (options == null || o.isEmpty()) return plain;
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(plain))) {
            String policy = Json.str(o, "formulaPolicy", "KEEP");
            for (int s = 0; s < wb.getNumberOfSheets(); s++) {
                XSSFSheet sh = wb.getSheetAt(s);
                if (!"KEEP".equals(policy))
                    for (Row row : sh) for (Cell c : row) if (c.getCellType() == CellType.FORMULA) dropFormula(sh, c, policy);
                if (Json.bool(o, "skipComments"))
                    for (CellAddress a : new ArrayList<>(sh.getCellComments().keySet()))
                        CellUtil.getCell(CellUtil.getRow(a.getRow(), sh), a.getColumn()).removeCellComment();
                if (Json.bool(o, "skipHyperlinks"))
                    for (Hyperlink l : new ArrayList<>(sh.getHyperlinkList())) sh.removeHyperlink(l.getFirstRow(), l.getFirstColumn());
            }
            Object overrides = o.get("cellOverrides");
            if (overrides instanceof List) for (Object x : (List<?>) overrides) {
                Map<String, Object> ov = Json.obj(x);
                int s = Json.integer(ov, "s", -1), r = Json.integer(ov, "r", -1), c = Json.integer(ov, "c", -1);
                if (s < 0 || s >= wb.getNumberOfSheets() || wb.getSheetAt(s).getRow(r) == null) continue;
                Cell cell = wb.getSheetAt(s).getRow(r).getCell(c);
                if (cell != null) dropFormula(wb.getSheetAt(s), cell, Json.str(ov, "op", "KEEP"));
            }
            return bytes(wb);
        }
    }

    /** BLANK empties the cell, VALUES_ONLY keeps the last value without the formula. */
    private static void dropFormula(Sheet sh, Cell c, String op) {
        if (!"BLANK".equals(op) && !"VALUES_ONLY".equals(op)) return;
        ValueEval v = Book.value(c);
        if (c.isPartOfArrayFormulaGroup()) sh.removeArrayFormula(c);
        c.setBlank();
        if ("VALUES_ONLY".equals(op)) setValue(c, v);
    }

    static void setValue(Cell c, ValueEval v) {
        if (v instanceof NumberEval) c.setCellValue(((NumberEval) v).getNumberValue());
        else if (v instanceof StringEval) c.setCellValue(((StringEval) v).getStringValue());
        else if (v instanceof BoolEval) c.setCellValue(((BoolEval) v).getBooleanValue());
        else if (v instanceof ErrorEval) c.setCellErrorValue((byte) ((ErrorEval) v).getErrorCode());
    }

    static byte[] exportXls(Book b) throws IOException {
        if (b.wb.getNumberOfSheets() == 0) return null;
        recalc(b);
        try (HSSFWorkbook dst = new HSSFWorkbook()) {
            copy(b.wb, dst);
            return bytes(dst);
        }
    }

    /** Copies sheets, cells, styles, sizes, merges, comments, links and names between the two formats. */
    static void copy(Workbook src, Workbook dst) {
        Map<Short, CellStyle> styles = new HashMap<>();
        Map<String, Integer> cache = new HashMap<>();
        DataFormatter fmt = new DataFormatter();
        for (int s = 0; s < src.getNumberOfSheets(); s++) dst.createSheet(src.getSheetName(s));
        // Names before cells: a formula that uses a name is refused while the name is missing.
        for (Name n : src.getAllNames()) {
            try {
                Name z = dst.createName();
                z.setNameName(n.getNameName());
                if (n.getSheetIndex() >= 0) z.setSheetIndex(n.getSheetIndex());
                if (n.getRefersToFormula() != null) z.setRefersToFormula(n.getRefersToFormula());
            } catch (RuntimeException ignore) { }
        }
        for (int s = 0; s < src.getNumberOfSheets(); s++) {
            Sheet a = src.getSheetAt(s), z = dst.getSheetAt(s);
            for (Row r : a) {
                Row zr = z.createRow(r.getRowNum());
                if (r.getZeroHeight()) zr.setZeroHeight(true);
                if (r.getHeight() != a.getDefaultRowHeight()) zr.setHeight(r.getHeight());
                for (Cell c : r) {
                    Cell zc = zr.createCell(c.getColumnIndex());
                    CellStyle st = c.getCellStyle();
                    if (st != null && st.getIndex() != 0)
                        zc.setCellStyle(styles.computeIfAbsent(st.getIndex(), k -> Styles.create(dst, Styles.toJson(src, st), cache)));
                    ValueEval v = Book.value(c);
                    if (c.getCellType() == CellType.FORMULA && !c.isPartOfArrayFormulaGroup()) {
                        try {
                            zc.setCellFormula(c.getCellFormula());
                        } catch (RuntimeException e) {
                            zc.setBlank();
                        }
                    }
                    setValue(zc, v);
                    Hyperlink l = c.getHyperlink();
                    if (l != null) {
                        Hyperlink zl = dst.getCreationHelper().createHyperlink(l.getType());
                        zl.setAddress(l.getAddress());
                        zl.setLabel(l.getLabel() != null ? l.getLabel() : fmt.formatCellValue(c));
                        zc.setHyperlink(zl);
                    }
                }
            }
            // every column an .xls can have: one hidden or sized past the last cell keeps it
            for (int c = 0; c <= SpreadsheetVersion.EXCEL97.getLastColumnIndex(); c++) {
                if (a.getColumnWidth(c) != a.getDefaultColumnWidth() * 256) z.setColumnWidth(c, a.getColumnWidth(c));
                if (a.isColumnHidden(c)) z.setColumnHidden(c, true);
            }
            for (CellRangeAddress m : a.getMergedRegions()) z.addMergedRegion(m);
            Map<CellAddress, ? extends Comment> comments = a.getCellComments();
            if (!comments.isEmpty()) {
                Drawing<?> drawing = z.createDrawingPatriarch();
                for (Map.Entry<CellAddress, ? extends Comment> e : comments.entrySet())
                    comment(dst, drawing, e.getKey().getRow(), e.getKey().getColumn(), e.getValue().getAuthor(),
                            e.getValue().getString().getString());
            }
            for (Row r : a) for (Cell c : r) if (c.isPartOfArrayFormulaGroup() && isTopLeft(c)) {
                try {
                    z.setArrayFormula(c.getCellFormula(), c.getArrayFormulaRange());
                } catch (RuntimeException ignore) { }
            }
        }
    }

    private static boolean isTopLeft(Cell c) {
        CellRangeAddress r = c.getArrayFormulaRange();
        return r.getFirstRow() == c.getRowIndex() && r.getFirstColumn() == c.getColumnIndex();
    }

    static void comment(Workbook wb, Drawing<?> d, int r, int c, String author, String text) {
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setRow1(r); anchor.setCol1(c + 1); anchor.setRow2(r + 3); anchor.setCol2(c + 4);
        Comment cm = d.createCellComment(anchor);
        cm.setString(wb.getCreationHelper().createRichTextString(text));
        cm.setAuthor(author);
        cm.setAddress(r, c);
    }

    /** The config is the delimiter itself. */
    static String delimiter(String config) {
        return config == null || config.isEmpty() ? "," : config;
    }

    static long importCsv(byte[] data, String config) {
        String text = new String(data, StandardCharsets.UTF_8), d = delimiter(config);
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sh = wb.createSheet("Sheet1");
        int r = 0, c = 0, i = 0;
        StringBuilder field = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        while (i <= text.length()) {
            char ch = i < text.length() ? text.charAt(i) : '\n';
            // A quote left open runs to the end of the text, which then closes the field.
            if (quoted && i < text.length()) {
                if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') { field.append('"'); i++; }
                else if (ch == '"') quoted = false;
                else field.append(ch);
            } else if (ch == '"' && field.length() == 0) {
                quoted = wasQuoted = true;
            } else if (text.startsWith(d, i) || ch == '\n' || ch == '\r') {
                csvCell(sh, r, c, field.toString(), wasQuoted);
                field.setLength(0);
                wasQuoted = false;
                if (text.startsWith(d, i)) { c++; i += d.length(); continue; }
                if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                r++; c = 0;
            } else {
                field.append(ch);
            }
            i++;
        }
        return Book.register(wb);
    }

    private static void csvCell(XSSFSheet sh, int r, int c, String v, boolean quoted) {
        if (v.isEmpty()) return;
        Cell cell = CellUtil.getCell(CellUtil.getRow(r, sh), c);
        if (!quoted && v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([Ee][-+]?\\d+)?")) cell.setCellValue(Double.parseDouble(v));
        else if (!quoted && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("FALSE"))) cell.setCellValue(Boolean.parseBoolean(v));
        else cell.setCellValue(v);
    }

    /** A cell's raw value as text: numbers plain, formulas by their result, errors by their text. */
    static String raw(Book b, int s, Cell c) {
        if (c.getCellType() == CellType.FORMULA) b.evaluate(s, c.getRowIndex(), c.getColumnIndex());
        String extra = b.extraError(s, c.getRowIndex(), c.getColumnIndex());
        return extra != null ? extra : Book.text(Book.value(c));
    }

    static byte[] exportCsv(Book b, int s, String config) {
        String d = delimiter(config);
        XSSFSheet sh = b.sheet(s);
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r <= sh.getLastRowNum(); r++) {
            Row row = sh.getRow(r);
            for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                String v = row.getCell(c) == null ? "" : raw(b, s, row.getCell(c));
                if (c > 0) sb.append(d);
                sb.append(v.contains(d) || v.contains("\"") || v.contains("\n") || v.contains("\r")
                        ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
            }
            sb.append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** {"sheets":[{"name":N,"cells":[{"r":R,"c":C,"v":V[,"f":F][,"e":ERR]}]}]} of the one sheet. */
    static byte[] exportJson(Book b, int s, boolean pretty) {
        String nl = pretty ? "\n" : "", ind = pretty ? "  " : "";
        StringBuilder sb = new StringBuilder("{").append(nl).append(ind).append("\"sheets\":[").append(nl).append(ind).append(ind)
                .append("{\"name\":").append(Json.q(b.sheet(s).getSheetName())).append(",\"cells\":[");
        boolean first = true;
        for (Row row : b.wb.getSheetAt(s)) for (Cell c : row) {
            if (c.getCellType() == CellType.BLANK) continue;
            if (c.getCellType() == CellType.FORMULA) b.evaluate(s, c.getRowIndex(), c.getColumnIndex());
            ValueEval v = Book.value(c);
            sb.append(first ? "" : ",").append(nl).append(ind).append(ind).append(ind)
                    .append("{\"r\":").append(c.getRowIndex()).append(",\"c\":").append(c.getColumnIndex());
            first = false;
            if (v instanceof NumberEval) sb.append(",\"v\":").append(Json.num(((NumberEval) v).getNumberValue()));
            else if (v instanceof StringEval) sb.append(",\"v\":").append(Json.q(((StringEval) v).getStringValue()));
            else if (v instanceof BoolEval) sb.append(",\"v\":").append(((BoolEval) v).getBooleanValue());
            else if (v instanceof ErrorEval) sb.append(",\"e\":").append(Json.q(raw(b, s, c)));
            if (c.getCellType() == CellType.FORMULA) sb.append(",\"f\":").append(Json.q(c.getCellFormula()));
            sb.append('}');
        }
        return sb.append("]}").append(nl).append(ind).append("]").append(nl).append("}").toString().getBytes(StandardCharsets.UTF_8);
    }

    static long importJson(byte[] data) {
        Object root = Json.parse(new String(data, StandardCharsets.UTF_8));
        Object sheets = Json.obj(root).get("sheets");
        if (!(sheets instanceof List)) return 0;
        XSSFWorkbook wb = new XSSFWorkbook();
        long h = Book.register(wb);
        Book b = Book.get(h);
        for (Object so : (List<?>) sheets) {
            Map<String, Object> sm = Json.obj(so);
            XSSFSheet sh = wb.createSheet(Json.str(sm, "name", "Sheet" + (wb.getNumberOfSheets() + 1)));
            int s = wb.getSheetIndex(sh);
            Object cells = sm.get("cells");
            if (cells instanceof List) for (Object co : (List<?>) cells) {
                Map<String, Object> cm = Json.obj(co);
                int r = Json.integer(cm, "r", -1), c = Json.integer(cm, "c", -1);
                if (r < 0 || c < 0) continue;
                Object v = cm.get("v");
                if (cm.get("f") != null) b.setFormula(s, r, c, cm.get("f").toString());
                else if (cm.get("e") != null) b.setError(s, r, c, cm.get("e").toString());
                else if (v instanceof Number) b.cellOrCreate(s, r, c).setCellValue(((Number) v).doubleValue());
                else if (v instanceof Boolean) b.cellOrCreate(s, r, c).setCellValue((Boolean) v);
                else if (v != null) b.cellOrCreate(s, r, c).setCellValue(v.toString());
            }
        }
        return h;
    }

    /** The shown texts of a sheet as rows of strings (trailing empty cells dropped). */
    static List<List<String>> grid(Book b, int s) {
        DataFormatter fmt = new DataFormatter();
        XSSFSheet sh = b.sheet(s);
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r <= sh.getLastRowNum(); r++) {
            List<String> cells = new ArrayList<>();
            Row row = sh.getRow(r);
            for (int c = 0; row != null && c < row.getLastCellNum(); c++) cells.add(b.shown(fmt, s, row.getCell(c)));
            rows.add(cells);
        }
        return rows;
    }

    static String title(String options) {
        return Json.str(Json.obj(Json.parse(options)), "title", "");
    }

    static byte[] exportHtml(Book b, String options) {
        if (b.wb.getNumberOfSheets() == 0) return null;
        String title = esc(title(options));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head>\n<body>\n");
        if (!title.isEmpty()) sb.append("<h1>").append(title).append("</h1>\n");
        for (int s = 0; s < b.wb.getNumberOfSheets(); s++) {
            sb.append("<h2>").append(esc(b.wb.getSheetName(s))).append("</h2>\n<table border=\"1\">\n");
            for (List<String> row : grid(b, s)) {
                sb.append("<tr>");
                for (String v : row) sb.append("<td>").append(esc(v)).append("</td>");
                sb.append("</tr>\n");
            }
            sb.append("</table>\n");
        }
        return sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page per sheet (more when it runs long or wide): the title, the sheet name and the cells' shown texts. */
    static byte[] exportPdf(Book b, String options) throws IOException {
        if (b.wb.getNumberOfSheets() == 0) return null;
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        String title = title(options);
        try (PDDocument doc = new PDDocument()) {
            doc.getDocumentInformation().setTitle(title);
            for (int s = 0; s < b.wb.getNumberOfSheets(); s++) {
                List<List<String>> rows = grid(b, s);
                // Columns past the page width go on further pages: all rows of one band of columns, then the next band.
                int perPage = (int) ((PDRectangle.A4.getHeight() - 80) / 90) + 1, columns = 0;
                for (List<String> row : rows) columns = Math.max(columns, row.size());
                for (int from = 0; from == 0 || from < columns; from += perPage) {
                    int i = 0;
                    do {
                        PDPage page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
                        doc.addPage(page);
                        float y = page.getMediaBox().getHeight() - 40;
                        try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                            if (!title.isEmpty()) { text(cs, bold, 14, 40, y, title); y -= 20; }
                            text(cs, bold, 11, 40, y, b.wb.getSheetName(s));
                            y -= 18;
                            for (; i < rows.size() && y > 30; i++, y -= 14) {
                                float x = 40;
                                List<String> row = rows.get(i);
                                for (String v : row.subList(Math.min(from, row.size()), Math.min(from + perPage, row.size()))) {
                                    text(cs, font, 9, x, y, fit(font, v, 84));
                                    x += 90;
                                }
                            }
                        }
                    } while (i < rows.size());
                }
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            doc.save(os);
            return os.toByteArray();
        }
    }

    private static void text(PDPageContentStream cs, PDType1Font f, float size, float x, float y, String s) throws IOException {
        if (s.isEmpty()) return;
        cs.beginText();
        cs.setFont(f, size);
        cs.newLineAtOffset(x, y);
        cs.showText(s);
        cs.endText();
    }

    /** Drops what the font cannot encode and cuts the text to the column width. */
    private static String fit(PDType1Font f, String s, float width) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.replaceAll("[\\r\\n\\t]", " ").toCharArray()) {
            String c = String.valueOf(ch);
            try {
                f.encode(c);
            } catch (IllegalArgumentException e) {
                c = "?";
            }
            if (f.getStringWidth(sb + c) / 1000 * 9 > width) break;
            sb.append(c);
        }
        return sb.toString();
    }
}
