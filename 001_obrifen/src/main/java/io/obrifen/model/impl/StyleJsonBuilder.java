/*
 * Turns a cell style into a JSON string by filling insertion-ordered maps and passing them to
 * JSONObject.toJSONString, so keys always come out in a fixed order. Full mode always writes six
 * sections (font, fill, border, numFmt, alignment and protection) and fills gaps with defaults.
 * DXF mode writes only font, fill, border and numFmt, each only when set. The enum helpers map
 * model constants to camelCase names and fall back to "none", "general", "bottom" or "baseline"
 * for null or unlisted values. colorToHex puts a "#" in front of colors and gives "#000000" for a
 * missing one.
 */
package io.obrifen.model.impl;

import io.obrifen.json.JSONObject;
import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A static-only holder; the private constructor prevents instances.
 */
final class StyleJsonBuilder {
    private StyleJsonBuilder() {}

    /**
     * Builds the {@code cellStyle} JSON object for a single style.
     */
    static String build(SCellStyle s) {
        return build(s, /*isDxf=*/false);
    }

    /**
     * DXF (DiffStyle) variant — emits only fields that are explicitly set so that
     * empty defaults do not collide with base-style fills / borders.
     */
    static String build(SCellStyle s, boolean isDxf) {
        // LinkedHashMap keeps insertion order, which fixes the order of keys in the JSON output.
        Map<String, Object> root = new LinkedHashMap<>();

        if (isDxf) {
            // font: emit when present
            if (s.getFont() != null) {
                root.put("font", fontJson(s.getFont()));
            }
            // fill: only emit when the pattern is not NONE
            SFill dxfFill = s.getFill();
            if (dxfFill != null && dxfFill.getFillPattern() != SFill.FillPattern.NONE) {
                root.put("fill", fillJson(s, /*isDxf=*/true));
            }
            // border: only emit when at least one side has a non-NONE BorderType.
            // SCellStyle.getBorder() returns SBorder (model）; per-side SCellStyle.getBorder*() returns BorderType.
            if (hasExplicitBorder(s)) {
                root.put("border", borderJson(s));
            }
            // numFmt: only emit when explicitly set
            String dataFormat = s.getDataFormat();
            if (dataFormat != null && !dataFormat.isEmpty()) {
                root.put("numFmt", numFmtJson(s));
            }
            // alignment/protection intentionally omitted in DXF mode
        } else {
            // A null font still yields a font section, with the default name and size from
            // fontJson.
            root.put("font", fontJson(s.getFont()));
            root.put("fill", fillJson(s, /*isDxf=*/false));
            root.put("border", borderJson(s));
            root.put("numFmt", numFmtJson(s));
            root.put("alignment", alignmentJson(s));
            root.put("protection", protectionJson(s));
        }
        return JSONObject.toJSONString(root);
    }

    /**
     * Needs both a non-null SBorder object and at least one side whose per-side getter is not
     * NONE; null sides count as explicit.
     */
    private static boolean hasExplicitBorder(SCellStyle s) {
        SBorder b = s.getBorder();
        if (b == null) return false;
        return s.getBorderLeft() != SBorder.BorderType.NONE
            || s.getBorderRight() != SBorder.BorderType.NONE
            || s.getBorderTop() != SBorder.BorderType.NONE
            || s.getBorderBottom() != SBorder.BorderType.NONE;
    }

    private static Map<String, Object> fontJson(SFont f) {
        Map<String, Object> m = new LinkedHashMap<>();
        // The default size 1100 follows the same scale as below: 11 points times 100.
        if (f == null) {
            m.put("name", "Calibri"); m.put("size", 1100);
            return m;
        }
        m.put("name", f.getName());
        // Sizes are written in hundredths of a point, e.g. 11 points becomes 1100.
        m.put("size", f.getHeightPoints() * 100);
        // Only BOLD counts as bold; any other weight writes false.
        m.put("bold", f.getBoldweight() == SFont.Boldweight.BOLD);
        m.put("italic", f.isItalic());
        m.put("strikethrough", f.isStrikeout());
        m.put("underline", underlineToString(f.getUnderline()));
        m.put("color", colorToHex(f.getColor()));
        m.put("vertAlign", typeOffsetToString(f.getTypeOffset()));
        return m;
    }

    /**
     * Maps {@link SFont.TypeOffset} to the {@code vertAlign} string
     * ({@code 'superscript' | 'subscript' | 'baseline'}).
     */
    private static String typeOffsetToString(SFont.TypeOffset t) {
        if (t == null) return "baseline";
        switch (t) {
            case SUPER: return "superscript";
            case SUB:   return "subscript";
            default:    return "baseline";
        }
    }

    private static Map<String, Object> fillJson(SCellStyle s, boolean isDxf) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (isDxf) {
            // DXF mode reads the raw fill values via AbstractFillAdv.getRaw*() when available
            // and falls back to the style getters for other SFill implementations.
            SFill fill = s.getFill();
            SFill.FillPattern rawPattern;
            SColor rawFg;
            SColor rawBg;
            if (fill instanceof AbstractFillAdv) {
                AbstractFillAdv adv = (AbstractFillAdv) fill;
                rawPattern = adv.getRawFillPattern();
                rawFg = adv.getRawFillColor();
                rawBg = adv.getRawBackColor();
            } else {
                rawPattern = s.getFillPattern();
                rawFg = s.getFillColor();
                rawBg = s.getBackColor();
            }
            // A null pattern is emitted as an empty string.
            m.put("pattern", rawPattern == null ? "" : fillPatternToString(rawPattern));
            // A null color means the attribute was absent; emit "auto" instead of a concrete color.
            m.put("fgColor", rawFg == null ? "auto" : colorToHex(rawFg));
            m.put("bgColor", rawBg == null ? "auto" : colorToHex(rawBg));
            return m;
        }
        // Unlike DXF mode, a missing color here becomes "#000000" through colorToHex rather than
        // "auto".
        SFill.FillPattern pattern = s.getFillPattern();
        m.put("pattern", fillPatternToString(pattern));
        // solid 时 fgColor 取 getBackColor()、bgColor 取 getFillColor()；非实色直接映射。
        if (pattern == SFill.FillPattern.SOLID) {
            m.put("fgColor", colorToHex(s.getBackColor()));
            m.put("bgColor", colorToHex(s.getFillColor()));
        } else {
            m.put("fgColor", colorToHex(s.getFillColor()));
            m.put("bgColor", colorToHex(s.getBackColor()));
        }
        return m;
    }

    private static Map<String, Object> borderJson(SCellStyle s) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Every side is always written, even NONE sides, which come out as style "none".
        m.put("left", borderLine(s.getBorderLeft(), s.getBorderLeftColor()));
        m.put("right", borderLine(s.getBorderRight(), s.getBorderRightColor()));
        m.put("top", borderLine(s.getBorderTop(), s.getBorderTopColor()));
        m.put("bottom", borderLine(s.getBorderBottom(), s.getBorderBottomColor()));
        return m;
    }

    private static Map<String, Object> borderLine(SBorder.BorderType type, SColor color) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("style", borderTypeToString(type));
        m.put("color", colorToHex(color));
        return m;
    }

    private static Map<String, Object> numFmtJson(SCellStyle s) {
        Map<String, Object> m = new LinkedHashMap<>();
        String code = s.getDataFormat();
        // An empty or missing format code becomes "General".
        if (code == null || code.isEmpty()) code = "General";
        // The id is 0 for every code, so only "code" carries the format.
        m.put("id", 0);
        m.put("code", code);
        return m;
    }

    private static Map<String, Object> alignmentJson(SCellStyle s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("horizontal", hAlignToString(s.getAlignment()));
        m.put("vertical", vAlignToString(s.getVerticalAlignment()));
        m.put("wrapText", s.isWrapText());
        // Rotation and indent are written unchanged.
        m.put("rotation", s.getRotation());
        m.put("indent", s.getIndention());
        return m;
    }

    private static Map<String, Object> protectionJson(SCellStyle s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("locked", s.isLocked());
        m.put("hidden", s.isHidden());
        return m;
    }

    /**
     * The switch has no default, so constants not listed, including any NONE value, fall through
     * to the "none" after it.
     */
    private static String underlineToString(SFont.Underline u) {
        if (u == null) return "none";
        switch (u) {
            case SINGLE: return "single";
            case DOUBLE: return "double";
            case SINGLE_ACCOUNTING: return "singleAccounting";
            case DOUBLE_ACCOUNTING: return "doubleAccounting";
        }
        return "none";
    }

    /**
     * Null and unlisted patterns both give "none", the same string as an explicit NONE.
     */
    private static String fillPatternToString(SFill.FillPattern p) {
        if (p == null) return "none";
        switch (p) {
            case NONE:              return "none";
            case SOLID:             return "solid";
            case DARK_GRAY:         return "darkGray";
            case MEDIUM_GRAY:       return "mediumGray";
            case LIGHT_GRAY:        return "lightGray";
            case GRAY125:           return "gray125";
            case GRAY0625:          return "gray0625";
            case DARK_HORIZONTAL:   return "darkHorizontal";
            case DARK_VERTICAL:     return "darkVertical";
            case DARK_DOWN:         return "darkDown";
            case DARK_UP:           return "darkUp";
            case DARK_GRID:         return "darkGrid";
            case DARK_TRELLIS:      return "darkTrellis";
            case LIGHT_HORIZONTAL:  return "lightHorizontal";
            case LIGHT_VERTICAL:    return "lightVertical";
            case LIGHT_DOWN:        return "lightDown";
            case LIGHT_UP:          return "lightUp";
            case LIGHT_GRID:        return "lightGrid";
            case LIGHT_TRELLIS:     return "lightTrellis";
            default:                return "none";
        }
    }

    private static String borderTypeToString(SBorder.BorderType t) {
        if (t == null) return "none";
        switch (t) {
            case NONE: return "none";
            case THIN: return "thin";
            case MEDIUM: return "medium";
            case THICK: return "thick";
            case DASHED: return "dashed";
            case DOTTED: return "dotted";
            case DOUBLE: return "double";
            case HAIR: return "hair";
            case MEDIUM_DASHED: return "mediumDashed";
            case DASH_DOT: return "dashDot";
            case MEDIUM_DASH_DOT: return "mediumDashDot";
            case DASH_DOT_DOT: return "dashDotDot";
            case MEDIUM_DASH_DOT_DOT: return "mediumDashDotDot";
            // The output name is "slantDashDot", not a direct copy of the constant name.
            case SLANTED_DASH_DOT: return "slantDashDot";
            default: return "none";
        }
    }

    private static String hAlignToString(SCellStyle.Alignment a) {
        if (a == null) return "general";
        switch (a) {
            case LEFT: return "left";
            case CENTER: return "center";
            case RIGHT: return "right";
            case FILL: return "fill";
            case JUSTIFY: return "justify";
            // CENTER_SELECTION is written as "centerContinuous".
            case CENTER_SELECTION: return "centerContinuous";
            default: return "general";
        }
    }

    private static String vAlignToString(SCellStyle.VerticalAlignment v) {
        // Null and any constant not listed below are written as "bottom".
        if (v == null) return "bottom";
        switch (v) {
            case TOP: return "top";
            case CENTER: return "center";
            case JUSTIFY: return "justify";
            default: return "bottom";
        }
    }

    /**
     * "FF0000" becomes "#FF0000" and "#00FF00" stays as it is; a null color or an empty HTML
     * string gives "#000000".
     */
    private static String colorToHex(SColor c) {
        if (c == null) return "#000000";
        String html = c.getHtmlColor();
        if (html == null || html.isEmpty()) return "#000000";
        return html.startsWith("#") ? html : ("#" + html);
    }
}
