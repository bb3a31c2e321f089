/*
 * Models an immutable font holding a name, color, weight, height, italic and strikeout flags, type
 * offset and underline, plus one override flag for each property. Every property is fixed in a
 * constructor. Every setter, copyFrom included, throws UnsupportedOperationException. Identity
 * rests on a dot-separated style key built from the eight font properties but none of the override
 * flags. Both equals and the hash code, which is cached once at construction, derive from that
 * key. cloneFont hands the font to a book's font registry or returns it unchanged when no book is
 * given.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;
import io.obrifen.model.SFont;

/**
 * Immutable font implementation.
 */
public class ImmutableFontImpl extends AbstractFontAdv {
	/**
	 * Built through the public color constructor: default color, not bold, italic or struck out,
	 * and the default underline. It therefore has the name Calibri, height 11 and every override
	 * flag false.
	 */
	public static final SFont BLANK_FONT = new ImmutableFontImpl(DefaultStyle.FONT_COLOR.getHtmlColor(), false, false, false, DefaultStyle.FONT_UNDERLINE);

	private final String fontName;
	private final SColor fontColor;
	private final SFont.Boldweight fontBoldweight;
	private final boolean fontItalic;
	private final boolean fontStrikeout;
	private final SFont.Underline fontUnderline;
	private final int fontHeightPoint;
	private final SFont.TypeOffset fontTypeOffset;

	// --- Override flags ---
	private final boolean overrideName;
	/**
	 * The override flags are stored and reported but never enter the style key, so two fonts that
	 * differ only in these flags are equal.
	 */
	private final boolean overrideColor;
	private final boolean overrideBold;
	private final boolean overrideItalic;
	private final boolean overrideStrikeout;
	private final boolean overrideUnderline;
	private final boolean overrideHeightPoints;
	private final boolean overrideTypeOffset;
	private final int hashCode;

	/**
	 * Default Constructor for construct blank immutable Font
	 */
	public ImmutableFontImpl() {
		this.fontName      = "Calibri";
		this.fontColor     = DefaultStyle.FONT_COLOR;
		this.fontBoldweight= DefaultStyle.FONT_BOLDWEIGHT;
		this.fontItalic    = false;
		this.fontStrikeout = false;
		this.fontUnderline = DefaultStyle.FONT_UNDERLINE;
		// Height is in points, so the blank font is 11 point.
		this.fontHeightPoint = 11;
		this.fontTypeOffset  = DefaultStyle.FONT_TYPE_OFFSET;

		// override all defaults to false
		this.overrideName 		= false;
		this.overrideColor 		= false;
		this.overrideBold		= false;
		this.overrideItalic 	= false;
		this.overrideStrikeout 	= false;
		this.overrideUnderline 	= false;
		this.overrideHeightPoints = false;
		this.overrideTypeOffset = false;
		// Must run after every field is set, because the key reads all the font properties.
		// Computing it earlier would throw on a null field or hash the wrong values.
		this.hashCode = calcHashCode(this);
	}
	
	/**
	 * Constructs a font with the default name, height and type offset.
	 * @param fontColor the html color of the font, or null for the default color
	 * @param bold whether the font is bold
	 * @param fontItalic whether the font is italic
	 * @param fontStrikeout whether the font is struck out
	 * @param fontUnderline the underline of the font
	 */
	public ImmutableFontImpl(String fontColor,
							 boolean bold,
							 boolean fontItalic,
							 boolean fontStrikeout,
							 final SFont.Underline fontUnderline) {
		this.fontName      = "Calibri";
		// A null color string falls back to DefaultStyle.FONT_COLOR. Otherwise the string is
		// wrapped in a new ColorImpl.
		this.fontColor     = fontColor != null ?
				new ColorImpl(fontColor) : DefaultStyle.FONT_COLOR;
		// The boolean collapses weight to two values: true gives BOLD and false gives NORMAL.
		this.fontBoldweight= bold ? SFont.Boldweight.BOLD : SFont.Boldweight.NORMAL;
		this.fontStrikeout = fontStrikeout;
		this.fontItalic    = fontItalic;
		this.fontUnderline = fontUnderline;
		this.fontHeightPoint = 11;
		this.fontTypeOffset  = DefaultStyle.FONT_TYPE_OFFSET;

		// override all defaults to false
		this.overrideName 		= false;
		this.overrideColor 		= false;
		this.overrideBold		= false;
		this.overrideItalic 	= false;
		this.overrideStrikeout 	= false;
		this.overrideUnderline 	= false;
		this.overrideHeightPoints = false;
		this.overrideTypeOffset = false;
		this.hashCode = calcHashCode(this);
	}

	/**
	 * Package-level constructor that takes every property and override flag as given, with no
	 * defaults applied. A null color, weight, type offset or underline makes the key computation
	 * at the end of the constructor throw.
	 */
	ImmutableFontImpl(final String fontName,
					  final SColor fontColor,
					  final SFont.Boldweight boldweight,
					  final boolean fontItalic,
					  final boolean fontStrikeout,
					  final SFont.Underline fontUnderline,
					  final int fontHeightPoint,
					  final SFont.TypeOffset fontTypeOffset,
					  final boolean overrideName,
					  final boolean overrideColor,
					  final boolean overrideBold,
					  final boolean overrideItalic,
					  final boolean overrideStrikeout,
					  final boolean overrideUnderline,
					  final boolean overrideHeightPoints,
					  final boolean overrideTypeOffset) {

		this.fontName = fontName;
		this.fontColor = fontColor;
		this.fontBoldweight = boldweight;
		this.fontItalic = fontItalic;
		this.fontStrikeout = fontStrikeout;
		this.fontUnderline = fontUnderline;
		this.fontTypeOffset = fontTypeOffset;
		this.fontHeightPoint = fontHeightPoint;

		this.overrideName = overrideName;
		this.overrideColor = overrideColor;
		this.overrideBold = overrideBold;
		this.overrideItalic = overrideItalic;
		this.overrideStrikeout = overrideStrikeout;
		this.overrideUnderline = overrideUnderline;
		this.overrideHeightPoints = overrideHeightPoints;
		this.overrideTypeOffset = overrideTypeOffset;
		this.hashCode = calcHashCode(this);
	}
	
	/**
	 * Hashes the style key string, so the hash always agrees with equals, which compares the same
	 * key.
	 */
	private int calcHashCode(ImmutableFontImpl impl) {
		return impl.getStyleKey().hashCode();
	}
	
	@Override
	public String getName() {
		return fontName;
	}
	@Override
	public void setName(String fontName) {
		throw new UnsupportedOperationException("doesn't support set name");
	}

	@Override
	public SColor getColor() {
		return fontColor;
	}
	@Override
	public void setColor(SColor fontColor) {
		throw new UnsupportedOperationException("doesn't support set color");
	}

	@Override
	public SFont.Boldweight getBoldweight() {
		return fontBoldweight;
	}
	@Override
	public void setBoldweight(SFont.Boldweight fontBoldweight) {
		throw new UnsupportedOperationException("doesn't support set bold weight");
	}

	@Override
	public int getHeightPoints() {
		return fontHeightPoint;
	}
	@Override
	public void setHeightPoints(int fontHeightPoint) {
		throw new UnsupportedOperationException("doesn't support set height points");
	}

	@Override
	public boolean isItalic() {
		return fontItalic;
	}
	@Override
	public void setItalic(final boolean fontItalic) {
		throw new UnsupportedOperationException("doesn't support set italic");
	}

	@Override
	public boolean isStrikeout() {
		return fontStrikeout;
	}
	@Override
	public void setStrikeout(final boolean fontStrikeout) {
		throw new UnsupportedOperationException("doesn't support set strikeout");
	}

	@Override
	public SFont.TypeOffset getTypeOffset() {
		return fontTypeOffset;
	}
	@Override
	public void setTypeOffset(final SFont.TypeOffset fontTypeOffset) {
		throw new UnsupportedOperationException("doesn't support set typeoffset");
	}

	@Override
	public SFont.Underline getUnderline() {
		return fontUnderline;
	}
	@Override
	public void setUnderline(final SFont.Underline fontUnderline) {
		throw new UnsupportedOperationException("doesn't support set underline");
	}

	@Override
	public void copyFrom(final SFont src) {
		throw new UnsupportedOperationException("doesn't support copy from");
	}

	@Override
	String getStyleKey() {
		// Fields appear in a fixed order: name, html color, weight ordinal, height, italic,
		// strikeout, type offset ordinal, underline ordinal. Booleans are written as T or F, so an
		// italic, non-struck font contributes ".T.F" at that point.
		StringBuilder key = new StringBuilder();
		key.append(fontName).append(".")
			.append(fontColor.getHtmlColor()).append(".")
			.append(fontBoldweight.ordinal()).append(".")
			.append(fontHeightPoint).append(".")
			.append(fontItalic ? "T":"F").append(".")
			.append(fontStrikeout ? "T":"F").append(".")
			.append(fontTypeOffset.ordinal()).append(".")
			.append(fontUnderline.ordinal());
		return key.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof ImmutableFontImpl)) return false;
		final ImmutableFontImpl o = (ImmutableFontImpl) other;
		// Compares only the style keys, so the override flags play no part in equality.
		return getStyleKey().equals(o.getStyleKey());
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}

	// --- Override getters ---
	@Override public boolean isOverrideName()        { return overrideName; }
	@Override public void setOverrideName(boolean overrideName) {
		throw new UnsupportedOperationException("doesn't support set override name");
	}
	@Override public boolean isOverrideColor()       { return overrideColor; }
	@Override public void setOverrideColor(boolean overrideColor) {
		throw new UnsupportedOperationException("doesn't support set override color");
	}
	@Override public boolean isOverrideBold()        { return overrideBold; }
	@Override public void setOverrideBold(boolean overrideBold) {
		throw new UnsupportedOperationException("doesn't support set override bold");
	}
	@Override public boolean isOverrideItalic()      { return overrideItalic; }
	@Override public void setOverrideItalic(boolean overrideItalic) {
		throw new UnsupportedOperationException("doesn't support set override italic");
	}
	@Override public boolean isOverrideStrikeout()   { return overrideStrikeout; }
	@Override public void setOverrideStrikeout(boolean overrideStrikeout) {
		throw new UnsupportedOperationException("doesn't support set override strikeout");
	}
	@Override public boolean isOverrideUnderline()   { return overrideUnderline; }
	@Override public void setOverrideUnderline(boolean overrideUnderline) {
		throw new UnsupportedOperationException("doesn't support set override underline");
	}
	@Override public boolean isOverrideHeightPoints() { return overrideHeightPoints; }
	@Override public void setOverrideHeightPoints(boolean overrideHeightPoints) {
		throw new UnsupportedOperationException("doesn't support set override height points");
	}
	@Override public boolean isOverrideTypeOffset() { return overrideTypeOffset; }
	@Override public void setOverrideTypeOffset(boolean overrideTypeOffset) {
		throw new UnsupportedOperationException("doesn't support set override type offset");
	}
	@Override
	SFont cloneFont(SBook book) {
		// A null book returns this instance. Otherwise the book's getOrAddFont chooses the
		// instance returned, which lets equal fonts share one entry.
		return book == null ? this : ((AbstractBookAdv)book).getOrAddFont(this);
	}
}
