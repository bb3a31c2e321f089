/*
 * Holds a cell style whose font, fill and border are style objects and whose remaining settings
 * are plain values fixed at construction. The fill and border getters fall back to DefaultStyle
 * when that part is null. Equality compares the three parts with their own equals plus a string of
 * the scalar settings, and it requires exactly the same class. cloneCellStyle asks the book for
 * its shared equal style, while createCellStyle always builds a new one whose font and fill are
 * cloned for the book.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable cell style. Equal content gives equal styles, so a book can share one instance. A
 * missing fill or border reads as the default pattern, colors and border types.
 */
public class ImmutableCellStyleImpl implements SCellStyle, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Any part may be null. The fill and border getters substitute defaults for a missing part,
     * but getFont returns null as is.
     */
    protected final AbstractFontAdv font;
    protected final AbstractFillAdv fill;
    protected final AbstractBorderAdv border;
    /**
     * dataFormat feeds scalarKey and therefore equals and hashCode.
     */
    protected String dataFormat;
    private final SCellStyle.Alignment alignment;
    private final SCellStyle.VerticalAlignment verticalAlignment;
    private final boolean wrapText;
    private final boolean directFormat;
    private final boolean locked;
    private final boolean hidden;
    private final int rotation;
    private final int indention;

    public ImmutableCellStyleImpl(SFont font, SFill fill, SBorder border, SCellStyle.Alignment alignment,
            SCellStyle.VerticalAlignment verticalAlignment, boolean wrapText, String dataFormat, boolean directFormat,
            boolean locked, boolean hidden, int rotation, int indention) {
        // The interface types are cast to the Abstract*Adv classes, so an argument of any other
        // implementation fails here with ClassCastException, while null passes the cast.
        this.font = (AbstractFontAdv) font;
        this.fill = (AbstractFillAdv) fill;
        this.border = (AbstractBorderAdv) border;
        this.alignment = alignment;
        this.verticalAlignment = verticalAlignment;
        this.wrapText = wrapText;
        this.dataFormat = dataFormat;
        this.directFormat = directFormat;
        this.locked = locked;
        this.hidden = hidden;
        this.rotation = rotation;
        this.indention = indention;
    }

    /** A differential style: only the given parts are set, the data format is unset. */
    ImmutableCellStyleImpl(AbstractFontAdv font, AbstractFillAdv fill, AbstractBorderAdv border) {
        // Besides the given parts, the style has no alignment or vertical alignment, no wrapping,
        // is not direct, is locked, is not hidden, and has rotation and indention 0.
        this(font, fill, border, null, null, false, null, false, true, false, 0, 0);
    }

    /** A copy whose font and fill are cloned into the given book. */
    ImmutableCellStyleImpl(ImmutableCellStyleImpl src, AbstractBookAdv book) {
        // The border is shared as is, and only the font and fill are cloned for the book; a null
        // part stays null.
        this(src.font == null ? null : src.font.cloneFont(book), src.fill == null ? null : src.fill.cloneFill(book),
            src.border, src.alignment, src.verticalAlignment, src.wrapText, src.dataFormat, src.directFormat,
            src.locked, src.hidden, src.rotation, src.indention);
    }

    @Override public SFont getFont() { return font; }
    @Override public SFill getFill() { return fill; }
    @Override public SBorder getBorder() { return border; }

    @Override
    public SFill.FillPattern getFillPattern() {
        // A style without a fill reads as the default pattern, but with a fill that fill's own
        // value is returned, even when it is null, as it is for an ExtraFillImpl with no pattern.
        return fill == null ? DefaultStyle.FILL_PATTERN : fill.getFillPattern();
    }

    @Override
    public SColor getFillColor() {
        return fill == null ? DefaultStyle.FILL_COLOR : fill.getFillColor();
    }

    @Override
    public SColor getBackColor() {
        return fill == null ? DefaultStyle.BACK_COLOR : fill.getBackColor();
    }

    /**
     * The same fallback applies to borders: with no border, each of the four sides reads as the
     * default type and colour.
     */
    @Override public SBorder.BorderType getBorderLeft() { return border == null ? DefaultStyle.BORDER_TYPE : border.getBorderLeft(); }
    @Override public SColor getBorderLeftColor() { return border == null ? DefaultStyle.BORDER_COLOR : border.getBorderLeftColor(); }
    @Override public SBorder.BorderType getBorderTop() { return border == null ? DefaultStyle.BORDER_TYPE : border.getBorderTop(); }
    @Override public SColor getBorderTopColor() { return border == null ? DefaultStyle.BORDER_COLOR : border.getBorderTopColor(); }
    @Override public SBorder.BorderType getBorderRight() { return border == null ? DefaultStyle.BORDER_TYPE : border.getBorderRight(); }
    @Override public SColor getBorderRightColor() { return border == null ? DefaultStyle.BORDER_COLOR : border.getBorderRightColor(); }
    @Override public SBorder.BorderType getBorderBottom() { return border == null ? DefaultStyle.BORDER_TYPE : border.getBorderBottom(); }
    @Override public SColor getBorderBottomColor() { return border == null ? DefaultStyle.BORDER_COLOR : border.getBorderBottomColor(); }

    @Override public SCellStyle.Alignment getAlignment() { return alignment; }
    @Override public SCellStyle.VerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    @Override public boolean isWrapText() { return wrapText; }
    @Override public String getDataFormat() { return dataFormat; }
    @Override public boolean isDirectDataFormat() { return directFormat; }
    @Override public boolean isLocked() { return locked; }
    @Override public boolean isHidden() { return hidden; }
    @Override public int getRotation() { return rotation; }
    @Override public int getIndention() { return indention; }

    /** A new style of the same content, bound to the given book. */
    SCellStyle createCellStyle(SBook book) {
        // The book must be an AbstractBookAdv or the cast fails.
        return new ImmutableCellStyleImpl(this, (AbstractBookAdv) book);
    }

    /** With no book this instance; otherwise the book's shared style of the same content. */
    SCellStyle cloneCellStyle(SBook book) {
        return book == null ? this : ((AbstractBookAdv) book).getOrAddCellStyle(this);
    }

    private String scalarKey() {
        // For the differential constructor's values the key is
        // null/null/false/null/false/true/false/0/0, since string concatenation writes null as
        // "null".
        return alignment + "/" + verticalAlignment + "/" + wrapText + "/" + dataFormat + "/" + directFormat + "/"
            + locked + "/" + hidden + "/" + rotation + "/" + indention;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Matching on the exact class rather than instanceof keeps equals symmetric, because a
        // subclass instance never equals a base instance with the same content.
        if (o == null || o.getClass() != getClass()) return false;
        ImmutableCellStyleImpl s = (ImmutableCellStyleImpl) o;
        // Objects.equals treats two null parts as equal, and otherwise each part's own equals
        // decides; an ExtraFillImpl, for example, compares by its key.
        return Objects.equals(font, s.font) && Objects.equals(fill, s.fill) && Objects.equals(border, s.border)
            && scalarKey().equals(s.scalarKey());
    }

    @Override
    public int hashCode() {
        // Hashes the same four things that equals compares, so equal styles always hash alike.
        return Objects.hash(font, fill, border, scalarKey());
    }
}
