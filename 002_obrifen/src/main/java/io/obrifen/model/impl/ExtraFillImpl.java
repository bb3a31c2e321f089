/*
 * Immutable fill for a differential style, where a null pattern or colour means that part is not
 * set. Values come only from the constructor, and each setter throws
 * UnsupportedOperationException. Equality and hash both go through a dotted key, so two fills with
 * the same pattern ordinal and colour HTML forms compare equal. cloneFill returns a copy whose
 * colours are cloned for a given book.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;

/** Immutable fill of a differential (extra) style: an unset pattern or color stays null. */
public class ExtraFillImpl extends AbstractFillAdv {
    private static final long serialVersionUID = 1L;

    private final SFill.FillPattern fillPattern;
    private final SColor fillColor;
    private final SColor backColor;

    public ExtraFillImpl(SFill.FillPattern fillPattern, SColor fillColor, SColor backColor) {
        this.fillPattern = fillPattern;
        this.fillColor = fillColor;
        this.backColor = backColor;
    }

    @Override
    public SFill.FillPattern getFillPattern() {
        return fillPattern;
    }

    @Override
    public void setFillPattern(SFill.FillPattern fillPattern) {
        throw new UnsupportedOperationException("doesn't support set fill pattern");
    }

    @Override
    public SColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(SColor fillColor) {
        throw new UnsupportedOperationException("doesn't support set fill color");
    }

    @Override
    public SColor getBackColor() {
        return backColor;
    }

    @Override
    public void setBackColor(SColor backColor) {
        throw new UnsupportedOperationException("doesn't support set back color");
    }

    /**
     * No defaults are applied in this class, so the raw getters and the plain getters return the
     * same values, null included.
     */
    @Override
    public SFill.FillPattern getRawFillPattern() {
        return fillPattern;
    }

    @Override
    public SColor getRawFillColor() {
        return fillColor;
    }

    @Override
    public SColor getRawBackColor() {
        return backColor;
    }

    @Override
    String getStyleKey() {
        // A '-' marks an unset part, so a missing colour never matches a set one. For example, a
        // pattern of ordinal 1, a fill colour whose HTML form is #FF0000 and no back colour give
        // the key 1.#FF0000.-.
        return (fillPattern == null ? "-" : String.valueOf(fillPattern.ordinal())) + "."
            + (fillColor == null ? "-" : fillColor.getHtmlColor()) + "."
            + (backColor == null ? "-" : backColor.getHtmlColor());
    }

    @Override
    ExtraFillImpl cloneFill(SBook book) {
        // With no book, the fill itself is returned, since none of its state can change. Otherwise
        // the pattern is kept and each non-null colour is cloned for the book, which requires the
        // colour to be an AbstractColorAdv.
        if (book == null) return this;
        return new ExtraFillImpl(fillPattern,
            fillColor == null ? null : ((AbstractColorAdv) fillColor).cloneColor(book),
            backColor == null ? null : ((AbstractColorAdv) backColor).cloneColor(book));
    }

    @Override
    public boolean equals(Object o) {
        // Equal keys mean equal fills, and hashCode hashes the same key, so the two stay
        // consistent.
        return o == this || (o instanceof ExtraFillImpl && getStyleKey().equals(((ExtraFillImpl) o).getStyleKey()));
    }

    @Override
    public int hashCode() {
        return getStyleKey().hashCode();
    }
}
