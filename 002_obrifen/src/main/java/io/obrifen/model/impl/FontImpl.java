/*
 * Mutable font that starts from fixed defaults and changes through plain setters, keeping a
 * separate set of override flags alongside the values. Setting a value does not set its flag; the
 * two are only copied and compared together. copyFrom takes every value and flag from another
 * font. cloneFont turns the current state into an ImmutableFontImpl through immutableCopy.
 * Equality needs both the value key and the flag key to match, while the hash uses only the value
 * key.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;
import io.obrifen.model.SFont;

/** Mutable font, filled by builders and importers before the book turns it into an immutable one. */
public class FontImpl extends AbstractFontAdv {
    private static final long serialVersionUID = 1L;

    /**
     * Start state: the name is Calibri, the height is 11 points, the font is neither italic nor
     * struck out, and colour, weight, offset and underline come from DefaultStyle.
     */
    private String name = "Calibri";
    private SColor color = DefaultStyle.FONT_COLOR;
    private SFont.Boldweight boldweight = DefaultStyle.FONT_BOLDWEIGHT;
    private int heightPoints = 11;
    private boolean italic;
    private boolean strikeout;
    private SFont.TypeOffset typeOffset = DefaultStyle.FONT_TYPE_OFFSET;
    private SFont.Underline underline = DefaultStyle.FONT_UNDERLINE;

    /**
     * There is one flag per value and all start false; no method in this class reads a flag to
     * choose a value.
     */
    private boolean overrideName, overrideColor, overrideBold, overrideItalic, overrideStrikeout,
        overrideUnderline, overrideHeightPoints, overrideTypeOffset;

    @Override public String getName() { return name; }
    @Override public void setName(String name) { this.name = name; }
    @Override public SColor getColor() { return color; }
    @Override public void setColor(SColor color) { this.color = color; }
    @Override public SFont.Boldweight getBoldweight() { return boldweight; }
    @Override public void setBoldweight(SFont.Boldweight boldweight) { this.boldweight = boldweight; }
    @Override public int getHeightPoints() { return heightPoints; }
    @Override public void setHeightPoints(int heightPoints) { this.heightPoints = heightPoints; }
    @Override public boolean isItalic() { return italic; }
    @Override public void setItalic(boolean italic) { this.italic = italic; }
    @Override public boolean isStrikeout() { return strikeout; }
    @Override public void setStrikeout(boolean strikeout) { this.strikeout = strikeout; }
    @Override public SFont.TypeOffset getTypeOffset() { return typeOffset; }
    @Override public void setTypeOffset(SFont.TypeOffset typeOffset) { this.typeOffset = typeOffset; }
    @Override public SFont.Underline getUnderline() { return underline; }
    @Override public void setUnderline(SFont.Underline underline) { this.underline = underline; }

    @Override public boolean isOverrideName() { return overrideName; }
    @Override public void setOverrideName(boolean b) { overrideName = b; }
    @Override public boolean isOverrideColor() { return overrideColor; }
    @Override public void setOverrideColor(boolean b) { overrideColor = b; }
    @Override public boolean isOverrideBold() { return overrideBold; }
    @Override public void setOverrideBold(boolean b) { overrideBold = b; }
    @Override public boolean isOverrideItalic() { return overrideItalic; }
    @Override public void setOverrideItalic(boolean b) { overrideItalic = b; }
    @Override public boolean isOverrideStrikeout() { return overrideStrikeout; }
    @Override public void setOverrideStrikeout(boolean b) { overrideStrikeout = b; }
    @Override public boolean isOverrideUnderline() { return overrideUnderline; }
    @Override public void setOverrideUnderline(boolean b) { overrideUnderline = b; }
    @Override public boolean isOverrideHeightPoints() { return overrideHeightPoints; }
    @Override public void setOverrideHeightPoints(boolean b) { overrideHeightPoints = b; }
    @Override public boolean isOverrideTypeOffset() { return overrideTypeOffset; }
    @Override public void setOverrideTypeOffset(boolean b) { overrideTypeOffset = b; }

    @Override
    public void copyFrom(SFont src) {
        // A null source, or this font itself, leaves every field unchanged.
        if (src == null || src == this) return;
        name = src.getName();
        // The colour is taken as is, null included; only immutableCopy replaces a null colour with
        // the default.
        color = src.getColor();
        boldweight = src.getBoldweight();
        heightPoints = src.getHeightPoints();
        italic = src.isItalic();
        strikeout = src.isStrikeout();
        typeOffset = src.getTypeOffset();
        underline = src.getUnderline();
        overrideName = src.isOverrideName();
        overrideColor = src.isOverrideColor();
        overrideBold = src.isOverrideBold();
        overrideItalic = src.isOverrideItalic();
        overrideStrikeout = src.isOverrideStrikeout();
        overrideUnderline = src.isOverrideUnderline();
        overrideHeightPoints = src.isOverrideHeightPoints();
        overrideTypeOffset = src.isOverrideTypeOffset();
    }

    /** Same form as ImmutableFontImpl's key, so equal looks give equal keys. */
    @Override
    String getStyleKey() {
        // Weight, offset and underline must be non-null here because their ordinals are read. For
        // example, name Arial, a colour whose HTML form is #000000, weight ordinal 0, height 11,
        // not italic, struck out, offset 0 and underline 0 give Arial.#000000.0.11.F.T.0.0.
        return name + "." + (color == null ? "-" : color.getHtmlColor()) + "." + boldweight.ordinal() + "."
            + heightPoints + "." + (italic ? "T" : "F") + "." + (strikeout ? "T" : "F") + "."
            + typeOffset.ordinal() + "." + underline.ordinal();
    }

    private String overrideKey() {
        // Eight letters, T or F, in the fixed order name, colour, bold, italic, strikeout,
        // underline, height, offset; with only the colour flag set the key is FTFFFFFF.
        boolean[] flags = {overrideName, overrideColor, overrideBold, overrideItalic, overrideStrikeout,
            overrideUnderline, overrideHeightPoints, overrideTypeOffset};
        StringBuilder sb = new StringBuilder();
        for (boolean f : flags) sb.append(f ? 'T' : 'F');
        return sb.toString();
    }

    /** An immutable copy with the same values and override flags, added to the book when one is given. */
    @Override
    SFont cloneFont(SBook book) {
        ImmutableFontImpl font = immutableCopy(this);
        // Even with no book, the result is a new ImmutableFontImpl and not this mutable object.
        return book == null ? font : font.cloneFont(book);
    }

    /** An immutable font with the values and override flags of the given one; no color reads as the default. */
    static ImmutableFontImpl immutableCopy(SFont f) {
        // The constructor takes italic, strikeout and underline before the height, which differs
        // from the field order; the flags follow in the same order as overrideKey.
        return new ImmutableFontImpl(f.getName(), f.getColor() == null ? DefaultStyle.FONT_COLOR : f.getColor(),
            f.getBoldweight(), f.isItalic(), f.isStrikeout(), f.getUnderline(), f.getHeightPoints(), f.getTypeOffset(),
            f.isOverrideName(), f.isOverrideColor(), f.isOverrideBold(), f.isOverrideItalic(), f.isOverrideStrikeout(),
            f.isOverrideUnderline(), f.isOverrideHeightPoints(), f.isOverrideTypeOffset());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FontImpl)) return false;
        FontImpl f = (FontImpl) o;
        // Two fonts that look the same but carry different override flags are not equal.
        return getStyleKey().equals(f.getStyleKey()) && overrideKey().equals(f.overrideKey());
    }

    @Override
    public int hashCode() {
        // Only the value key feeds the hash, so fonts that differ only in their flags share a hash
        // but stay unequal, which the equals and hashCode contract allows.
        return getStyleKey().hashCode();
    }
}
