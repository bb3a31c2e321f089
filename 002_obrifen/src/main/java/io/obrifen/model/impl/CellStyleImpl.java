/*
 * Holds every style attribute in its own field. The font comes from the constructor; the other
 * fields start from the DefaultStyle values, with data format "General" and locked true. The left,
 * top, right and bottom borders live in parallel type and color arrays indexed 0 to 3, while the
 * diagonal, vertical and horizontal borders are kept as whole lines. getBorder joins these into a
 * new ImmutableBorderImpl, and getFill builds a new ImmutableFillImpl, on every call. copyFrom
 * overwrites this style from another SCellStyle.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderLine;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

import java.io.Serializable;

/**
 * Mutable cell style used by builders. getFill and getBorder return immutable snapshots of the
 * current values.
 */
public class CellStyleImpl implements SCellStyle, Serializable {
    private static final long serialVersionUID = 1L;

    private SFont font;
    private SFill.FillPattern fillPattern = DefaultStyle.FILL_PATTERN;
    private SColor fillColor = DefaultStyle.FILL_COLOR;
    private SColor backColor = DefaultStyle.BACK_COLOR;
    // left, top, right, bottom
    private final SBorder.BorderType[] borderTypes = {DefaultStyle.BORDER_TYPE, DefaultStyle.BORDER_TYPE,
        DefaultStyle.BORDER_TYPE, DefaultStyle.BORDER_TYPE};
    /**
     * Uses the same index order as borderTypes. A color stays stored even when its side's type is
     * NONE, but getBorder leaves it out.
     */
    private final SColor[] borderColors = {DefaultStyle.BORDER_COLOR, DefaultStyle.BORDER_COLOR,
        DefaultStyle.BORDER_COLOR, DefaultStyle.BORDER_COLOR};
    // diagonal, vertical and horizontal lines are kept as copied
    private SBorderLine diagonalLine = ImmutableBorderLineImpl.BLANK_BORDER_LINE;
    private SBorderLine verticalLine = ImmutableBorderLineImpl.BLANK_BORDER_LINE;
    private SBorderLine horizontalLine = ImmutableBorderLineImpl.BLANK_BORDER_LINE;
    private SCellStyle.Alignment alignment = DefaultStyle.CELL_ALIGNMENT;
    private SCellStyle.VerticalAlignment verticalAlignment = DefaultStyle.CELL_VERTICAL_ALIGNMENT;
    private boolean wrapText;
    private String dataFormat = "General";
    /**
     * Only setDirectDataFormat sets this, or copyFrom copies it; setDataFormat leaves it
     * unchanged.
     */
    private boolean directFormat;
    private boolean locked = true;
    private boolean hidden;
    private int rotation;
    private int indention;

    /**
     * The font is the only attribute taken here; every other attribute keeps its field default.
     */
    public CellStyleImpl(AbstractFontAdv font) {
        this.font = font;
    }

    public void copyFrom(SCellStyle src) {
        // A null source, or this style itself, leaves everything unchanged.
        if (src == null || src == this) return;
        // A source with no font keeps this style's current font instead of clearing it.
        if (src.getFont() != null) font = src.getFont();
        fillPattern = src.getFillPattern();
        fillColor = src.getFillColor();
        backColor = src.getBackColor();
        borderTypes[0] = src.getBorderLeft();
        borderTypes[1] = src.getBorderTop();
        borderTypes[2] = src.getBorderRight();
        borderTypes[3] = src.getBorderBottom();
        borderColors[0] = src.getBorderLeftColor();
        borderColors[1] = src.getBorderTopColor();
        borderColors[2] = src.getBorderRightColor();
        borderColors[3] = src.getBorderBottomColor();
        // The diagonal, vertical and horizontal lines can be read only from an AbstractBorderAdv.
        // From any other border they keep their previous values, while the four sides above are
        // always overwritten.
        if (src.getBorder() instanceof AbstractBorderAdv) {
            AbstractBorderAdv b = (AbstractBorderAdv) src.getBorder();
            diagonalLine = b.getDiagonalLine();
            verticalLine = b.getVerticalLine();
            horizontalLine = b.getHorizontalLine();
        }
        alignment = src.getAlignment();
        verticalAlignment = src.getVerticalAlignment();
        wrapText = src.isWrapText();
        dataFormat = src.getDataFormat();
        directFormat = src.isDirectDataFormat();
        locked = src.isLocked();
        hidden = src.isHidden();
        rotation = src.getRotation();
        indention = src.getIndention();
    }

    @Override public SFont getFont() { return font; }
    public void setFont(SFont font) { this.font = font; }

    @Override
    public SFill getFill() {
        return new ImmutableFillImpl(fillPattern, fillColor, backColor);
    }

    @Override
    public SBorder getBorder() {
        // line(0) to line(3) give left, top, right and bottom, matching the array indexes.
        return new ImmutableBorderImpl(line(0), line(1), line(2), line(3), diagonalLine, verticalLine, horizontalLine);
    }

    private SBorderLine line(int side) {
        SBorder.BorderType type = borderTypes[side];
        // A null or NONE type gives the blank line and drops that side's color. With
        // borderTypes[2] = NONE and a red borderColors[2], the right line of getBorder is blank,
        // yet getBorderRightColor still returns red.
        return type == null || type == SBorder.BorderType.NONE ? ImmutableBorderLineImpl.BLANK_BORDER_LINE
            : new ImmutableBorderLineImpl(type, borderColors[side]);
    }

    @Override public SFill.FillPattern getFillPattern() { return fillPattern; }
    public void setFillPattern(SFill.FillPattern fillPattern) { this.fillPattern = fillPattern; }
    @Override public SColor getFillColor() { return fillColor; }
    /**
     * The color setters accept only ColorImpl, while the getters return SColor; copyFrom can still
     * store other SColor kinds.
     */
    public void setFillColor(ColorImpl fillColor) { this.fillColor = fillColor; }
    @Override public SColor getBackColor() { return backColor; }
    public void setBackColor(ColorImpl backColor) { this.backColor = backColor; }

    @Override public SBorder.BorderType getBorderLeft() { return borderTypes[0]; }
    public void setBorderLeft(SBorder.BorderType type) { borderTypes[0] = type; }
    @Override public SColor getBorderLeftColor() { return borderColors[0]; }
    public void setBorderLeftColor(ColorImpl color) { borderColors[0] = color; }
    @Override public SBorder.BorderType getBorderTop() { return borderTypes[1]; }
    public void setBorderTop(SBorder.BorderType type) { borderTypes[1] = type; }
    @Override public SColor getBorderTopColor() { return borderColors[1]; }
    public void setBorderTopColor(ColorImpl color) { borderColors[1] = color; }
    @Override public SBorder.BorderType getBorderRight() { return borderTypes[2]; }
    public void setBorderRight(SBorder.BorderType type) { borderTypes[2] = type; }
    @Override public SColor getBorderRightColor() { return borderColors[2]; }
    public void setBorderRightColor(ColorImpl color) { borderColors[2] = color; }
    @Override public SBorder.BorderType getBorderBottom() { return borderTypes[3]; }
    public void setBorderBottom(SBorder.BorderType type) { borderTypes[3] = type; }
    @Override public SColor getBorderBottomColor() { return borderColors[3]; }
    public void setBorderBottomColor(ColorImpl color) { borderColors[3] = color; }

    @Override public SCellStyle.Alignment getAlignment() { return alignment; }
    public void setAlignment(SCellStyle.Alignment alignment) { this.alignment = alignment; }
    @Override public SCellStyle.VerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(SCellStyle.VerticalAlignment v) { this.verticalAlignment = v; }
    @Override public boolean isWrapText() { return wrapText; }
    public void setWrapText(boolean wrapText) { this.wrapText = wrapText; }
    @Override public String getDataFormat() { return dataFormat; }
    public void setDataFormat(String dataFormat) { this.dataFormat = dataFormat; }
    @Override public boolean isDirectDataFormat() { return directFormat; }

    /** Sets the format and marks it as set directly. */
    public void setDirectDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
        this.directFormat = true;
    }

    @Override public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    @Override public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    /**
     * Rotation and indention are stored as given, with no range check.
     */
    @Override public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    @Override public int getIndention() { return indention; }
    public void setIndention(int indention) { this.indention = indention; }
}
