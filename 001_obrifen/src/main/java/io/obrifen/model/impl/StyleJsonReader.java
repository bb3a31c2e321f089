/*
 * Turns a style described as nested JSON maps (font, fill, border, numFmt, alignment, protection)
 * into a new cell style of the given book. Each section is fetched through map, which turns a
 * missing or non-map value into an empty map, so every setter still runs and falls back to a
 * default. Colors go through color, which yields null for anything that is not a hex string, and
 * the matching setter is then skipped. Enum words are resolved by enumOf, which compares them with
 * constant names that have their underscores removed.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** Reads an engine style in the JSON shape {@link StyleJsonBuilder} writes back into a style of the book. */
final class StyleJsonReader {
    private StyleJsonReader() {}

    /**
     * The font is built first and handed to book.getOrAddFont, and the style keeps whatever object
     * that call returns rather than the new FontImpl. Every other property is set directly on the
     * new style.
     */
    static SCellStyle read(BookImplRustAdv book, Map<?, ?> m) {
        CellStyleImpl st = new CellStyleImpl(null);
        Map<?, ?> f = map(m.get("font"));
        FontImpl font = new FontImpl();
        if (f.get("name") != null) font.setName(f.get("name").toString());
        // The size is divided by 100 and rounded to whole points, so 1100 gives 11 and 1150 gives
        // 12, since Math.round rounds 11.5 up. A size that is not a number leaves the font height
        // untouched.
        if (f.get("size") instanceof Number) font.setHeightPoints((int) Math.round(((Number) f.get("size")).doubleValue() / 100));
        font.setBoldweight(Boolean.TRUE.equals(f.get("bold")) ? SFont.Boldweight.BOLD : SFont.Boldweight.NORMAL);
        font.setItalic(Boolean.TRUE.equals(f.get("italic")));
        font.setStrikeout(Boolean.TRUE.equals(f.get("strikethrough")));
        font.setUnderline(enumOf(SFont.Underline.class, f.get("underline"), SFont.Underline.NONE));
        font.setTypeOffset(enumOf(SFont.TypeOffset.class, f.get("vertAlign"), SFont.TypeOffset.NONE));
        if (color(f.get("color")) != null) font.setColor(color(f.get("color")));
        // Fonts are settled before the fill, border and alignment sections, and none of those
        // later sections reads the font again.
        st.setFont(book.getOrAddFont(font));

        Map<?, ?> fill = map(m.get("fill"));
        SFill.FillPattern pattern = enumOf(SFill.FillPattern.class, fill.get("pattern"), SFill.FillPattern.NONE);
        st.setFillPattern(pattern);
        // the inverse of the builder: for solid, fgColor is the back color and bgColor the fill color
        ColorImpl fg = color(fill.get("fgColor")), bg = color(fill.get("bgColor"));
        // For every other pattern, including NONE, fgColor and bgColor map straight to the fill
        // and back colors.
        if (pattern == SFill.FillPattern.SOLID) { ColorImpl t = fg; fg = bg; bg = t; }
        if (fg != null) st.setFillColor(fg);
        if (bg != null) st.setBackColor(bg);

        Map<?, ?> border = map(m.get("border"));
        Map<?, ?> l = map(border.get("left")), t = map(border.get("top")), r = map(border.get("right")), b = map(border.get("bottom"));
        st.setBorderLeft(enumOf(SBorder.BorderType.class, l.get("style"), SBorder.BorderType.NONE));
        st.setBorderTop(enumOf(SBorder.BorderType.class, t.get("style"), SBorder.BorderType.NONE));
        st.setBorderRight(enumOf(SBorder.BorderType.class, r.get("style"), SBorder.BorderType.NONE));
        st.setBorderBottom(enumOf(SBorder.BorderType.class, b.get("style"), SBorder.BorderType.NONE));
        if (color(l.get("color")) != null) st.setBorderLeftColor(color(l.get("color")));
        if (color(t.get("color")) != null) st.setBorderTopColor(color(t.get("color")));
        if (color(r.get("color")) != null) st.setBorderRightColor(color(r.get("color")));
        if (color(b.get("color")) != null) st.setBorderBottomColor(color(b.get("color")));

        // If there is no numFmt section or no code in it, the style's data format is left as the
        // constructor set it.
        Object code = map(m.get("numFmt")).get("code");
        if (code != null) st.setDataFormat(code.toString());
        Map<?, ?> al = map(m.get("alignment"));
        st.setAlignment(enumOf(SCellStyle.Alignment.class, al.get("horizontal"), SCellStyle.Alignment.GENERAL));
        // An absent or unknown word gives GENERAL for horizontal alignment and BOTTOM for vertical
        // alignment.
        st.setVerticalAlignment(enumOf(SCellStyle.VerticalAlignment.class, al.get("vertical"), SCellStyle.VerticalAlignment.BOTTOM));
        st.setWrapText(Boolean.TRUE.equals(al.get("wrapText")));
        // Rotation and indent are set only when the JSON holds a number, and any fraction is cut
        // off by intValue.
        if (al.get("rotation") instanceof Number) st.setRotation(((Number) al.get("rotation")).intValue());
        if (al.get("indent") instanceof Number) st.setIndention(((Number) al.get("indent")).intValue());
        Map<?, ?> pr = map(m.get("protection"));
        // Locked is true unless the JSON holds the boolean false. A missing protection section
        // therefore leaves the cell locked and not hidden.
        st.setLocked(!Boolean.FALSE.equals(pr.get("locked")));
        st.setHidden(Boolean.TRUE.equals(pr.get("hidden")));
        return st;
    }

    private static Map<?, ?> map(Object o) {
        return o instanceof Map ? (Map<?, ?>) o : Collections.emptyMap();
    }

    /**
     * Accepts six or eight hex digits, with or without a leading '#'. So "#FF0000" and "80FF0000"
     * give a color, while "#FFF", "red" or a non-string give null.
     */
    private static ColorImpl color(Object hex) {
        return hex instanceof String && ((String) hex).matches("#?([0-9A-Fa-f]{2})?[0-9A-Fa-f]{6}") ? new ColorImpl((String) hex) : null;
    }

    /** The constant whose name without underscores is the JSON word, as the builder spells them. */
    private static <E extends Enum<E>> E enumOf(Class<E> type, Object word, E dflt) {
        // A missing word gives the default without any matching.
        if (word == null) return dflt;
        // The word is upper-cased with the root locale and then rewritten. For example,
        // "superscript" becomes "SUPER" because "SCRIPT" is removed, and any "CONTINUOUS" becomes
        // "SELECTION".
        String w = word.toString().toUpperCase(Locale.ROOT)
                .replace("SLANT", "SLANTED").replace("CONTINUOUS", "SELECTION").replace("SCRIPT", "");
        for (E e : type.getEnumConstants()) {
            // Underscores are dropped only from the constant name, so a constant named A_B matches
            // the word "ab". If no constant matches, the default is returned.
            if (e.name().replace("_", "").equals(w)) return e;
        }
        return dflt;
    }
}
