// Stand-in for the native cell engine: cell styles to and from the style JSON the Java book writes.
package stubs.engine;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder.BorderSide;
import org.json.simple.JSONValue;

final class Styles {
    private Styles() {}

    private static final List<String> FILLS = Arrays.asList("none", "solid", "mediumGray", "darkGray", "lightGray",
            "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
            "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625");
    private static final List<String> BORDERS = Arrays.asList("none", "thin", "medium", "dashed", "dotted", "thick",
            "double", "hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot");
    private static final List<String> HALIGN = Arrays.asList("general", "left", "center", "right", "fill", "justify",
            "centerContinuous");
    private static final List<String> VALIGN = Arrays.asList("top", "center", "bottom", "justify");
    private static final String[] SIDES = {"left", "right", "top", "bottom"};

    /** The style for the JSON, created once per distinct JSON; returns its index. */
    static int add(Book b, String json) {
        Integer id = b.styleIds.get(json);
        if (id == null) {
            id = (int) create(b.wb, Json.obj(Json.parse(json)), b.styleIds).getIndex();
            b.styleIds.put(json, id);
        }
        return id;
    }

    static CellStyle create(Workbook wb, Map<String, Object> m, Map<String, Integer> cache) {
        CellStyle st = wb.createCellStyle();
        Map<String, Object> f = Json.obj(m.get("font"));
        if (!f.isEmpty()) {
            String key = "font:" + JSONValue.toJSONString(f);
            Integer fi = cache.get(key);
            if (fi == null) {
                Font font = wb.createFont();
                font.setFontName(Json.str(f, "name", "Calibri"));
                Object size = f.get("size");
                font.setFontHeight((short) Math.round((size instanceof Number ? ((Number) size).doubleValue() : 1100) / 5));
                font.setBold(Json.bool(f, "bold"));
                font.setItalic(Json.bool(f, "italic"));
                font.setStrikeout(Json.bool(f, "strikethrough"));
                String u = Json.str(f, "underline", "none");
                font.setUnderline(u.equals("single") ? Font.U_SINGLE : u.equals("double") ? Font.U_DOUBLE
                        : u.equals("singleAccounting") ? Font.U_SINGLE_ACCOUNTING
                        : u.equals("doubleAccounting") ? Font.U_DOUBLE_ACCOUNTING : Font.U_NONE);
                String va = Json.str(f, "vertAlign", "baseline");
                font.setTypeOffset(va.equals("superscript") ? Font.SS_SUPER : va.equals("subscript") ? Font.SS_SUB : Font.SS_NONE);
                String color = Json.str(f, "color", null);
                if (color != null && font instanceof XSSFFont) ((XSSFFont) font).setColor(xssf(color));
                else if (color != null) font.setColor(hssf(wb, color));
                fi = font.getIndex();
                cache.put(key, fi);
            }
            st.setFont(wb.getFontAt(fi));
        }
        Map<String, Object> fill = Json.obj(m.get("fill"));
        int pattern = Math.max(0, FILLS.indexOf(Json.str(fill, "pattern", "none")));
        st.setFillPattern(FillPatternType.forInt(pattern));
        if (pattern > 0) {
            color(wb, st, "fg", Json.str(fill, "fgColor", null));
            color(wb, st, "bg", Json.str(fill, "bgColor", null));
        }
        Map<String, Object> border = Json.obj(m.get("border"));
        for (String side : SIDES) {
            Map<String, Object> line = Json.obj(border.get(side));
            BorderStyle bs = BorderStyle.valueOf((short) Math.max(0, BORDERS.indexOf(Json.str(line, "style", "none"))));
            switch (side) {
                case "left": st.setBorderLeft(bs); break;
                case "right": st.setBorderRight(bs); break;
                case "top": st.setBorderTop(bs); break;
                default: st.setBorderBottom(bs);
            }
            if (bs != BorderStyle.NONE) color(wb, st, side, Json.str(line, "color", null));
        }
        String code = Json.str(Json.obj(m.get("numFmt")), "code", "General");
        st.setDataFormat(wb.createDataFormat().getFormat(code));
        Map<String, Object> al = Json.obj(m.get("alignment"));
        st.setAlignment(HorizontalAlignment.values()[Math.max(0, HALIGN.indexOf(Json.str(al, "horizontal", "general")))]);
        int v = VALIGN.indexOf(Json.str(al, "vertical", "bottom"));
        st.setVerticalAlignment(VerticalAlignment.values()[v < 0 ? 2 : v]);
        st.setWrapText(Json.bool(al, "wrapText"));
        try {
            st.setRotation((short) Json.integer(al, "rotation", 0));
        } catch (RuntimeException ignore) { }
        st.setIndention((short) Json.integer(al, "indent", 0));
        Map<String, Object> pr = Json.obj(m.get("protection"));
        st.setLocked(!pr.containsKey("locked") || Json.bool(pr, "locked"));
        st.setHidden(Json.bool(pr, "hidden"));
        return st;
    }

    private static void color(Workbook wb, CellStyle st, String which, String hex) {
        if (hex == null || !hex.matches("#?[0-9A-Fa-f]{6}")) return;
        if (st instanceof XSSFCellStyle) {
            XSSFCellStyle x = (XSSFCellStyle) st;
            XSSFColor c = xssf(hex);
            switch (which) {
                case "fg": x.setFillForegroundColor(c); break;
                case "bg": x.setFillBackgroundColor(c); break;
                default: x.setBorderColor(BorderSide.valueOf(which.toUpperCase()), c);
            }
            return;
        }
        short idx = hssf(wb, hex);
        switch (which) {
            case "fg": st.setFillForegroundColor(idx); break;
            case "bg": st.setFillBackgroundColor(idx); break;
            case "left": st.setLeftBorderColor(idx); break;
            case "right": st.setRightBorderColor(idx); break;
            case "top": st.setTopBorderColor(idx); break;
            default: st.setBottomBorderColor(idx);
        }
    }

    private static byte[] rgb(String hex) {
        int v = Integer.parseInt(hex.replace("#", ""), 16);
        return new byte[]{(byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static XSSFColor xssf(String hex) {
        return new XSSFColor(rgb(hex), null);
    }

    private static short hssf(Workbook wb, String hex) {
        byte[] c = rgb(hex);
        HSSFColor found = ((HSSFWorkbook) wb).getCustomPalette().findSimilarColor(c[0], c[1], c[2]);
        return found == null ? 8 : found.getIndex();
    }

    /** The style as the same JSON shape (used to carry styles between xls and xlsx books). */
    static Map<String, Object> toJson(Workbook wb, CellStyle st) {
        Map<String, Object> m = new LinkedHashMap<>();
        Font font = wb.getFontAt(st.getFontIndex());
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("name", font.getFontName());
        f.put("size", font.getFontHeight() * 5);
        f.put("bold", font.getBold());
        f.put("italic", font.getItalic());
        f.put("strikethrough", font.getStrikeout());
        byte u = font.getUnderline();
        f.put("underline", u == Font.U_SINGLE ? "single" : u == Font.U_DOUBLE ? "double"
                : u == Font.U_SINGLE_ACCOUNTING ? "singleAccounting" : u == Font.U_DOUBLE_ACCOUNTING ? "doubleAccounting" : "none");
        f.put("color", font instanceof XSSFFont ? hex(((XSSFFont) font).getXSSFColor())
                : hex(((HSSFWorkbook) wb).getCustomPalette().getColor(font.getColor())));
        f.put("vertAlign", font.getTypeOffset() == Font.SS_SUPER ? "superscript"
                : font.getTypeOffset() == Font.SS_SUB ? "subscript" : "baseline");
        m.put("font", f);
        Map<String, Object> fill = new LinkedHashMap<>();
        fill.put("pattern", FILLS.get(st.getFillPattern().getCode()));
        fill.put("fgColor", hex(st.getFillForegroundColorColor()));
        fill.put("bgColor", hex(st.getFillBackgroundColorColor()));
        m.put("fill", fill);
        Map<String, Object> border = new LinkedHashMap<>();
        BorderStyle[] bs = {st.getBorderLeft(), st.getBorderRight(), st.getBorderTop(), st.getBorderBottom()};
        short[] bc = {st.getLeftBorderColor(), st.getRightBorderColor(), st.getTopBorderColor(), st.getBottomBorderColor()};
        for (int i = 0; i < 4; i++) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("style", BORDERS.get(bs[i].getCode()));
            line.put("color", st instanceof XSSFCellStyle
                    ? hex(((XSSFCellStyle) st).getBorderColor(BorderSide.valueOf(SIDES[i].toUpperCase())))
                    : hex(((HSSFWorkbook) wb).getCustomPalette().getColor(bc[i])));
            border.put(SIDES[i], line);
        }
        m.put("border", border);
        Map<String, Object> nf = new LinkedHashMap<>();
        nf.put("id", 0);
        nf.put("code", st.getDataFormatString() == null ? "General" : st.getDataFormatString());
        m.put("numFmt", nf);
        Map<String, Object> al = new LinkedHashMap<>();
        al.put("horizontal", HALIGN.get(Math.min(6, st.getAlignment().ordinal())));
        al.put("vertical", VALIGN.get(Math.min(3, st.getVerticalAlignment().ordinal())));
        al.put("wrapText", st.getWrapText());
        al.put("rotation", (int) st.getRotation());
        al.put("indent", (int) st.getIndention());
        m.put("alignment", al);
        Map<String, Object> pr = new LinkedHashMap<>();
        pr.put("locked", st.getLocked());
        pr.put("hidden", st.getHidden());
        m.put("protection", pr);
        return m;
    }

    private static String hex(Color c) {
        byte[] rgb = null;
        if (c instanceof XSSFColor) rgb = ((XSSFColor) c).getRGBWithTint();
        else if (c instanceof HSSFColor) {
            short[] t = ((HSSFColor) c).getTriplet();
            rgb = new byte[]{(byte) t[0], (byte) t[1], (byte) t[2]};
        }
        return rgb == null ? null : String.format("#%02X%02X%02X", rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);
    }
}
