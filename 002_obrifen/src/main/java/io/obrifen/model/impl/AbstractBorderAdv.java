/*
 * Keeps the seven lines exactly as given and resolves a side's type and color only on read,
 * through typeOf and colorOf, so the getBorderX methods never return null. The raw lines stay
 * reachable through the getXLine methods, which is how CellStyleImpl.copyFrom takes the diagonal,
 * vertical and horizontal lines. Equality and hashing both go through getStyleKey, so two borders
 * match when their keys are equal and they are of the exact same class.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderLine;
import io.obrifen.model.SColor;

import java.io.Serializable;

/**
 * Base of the border implementations, built from seven lines (left, top, right, bottom, diagonal,
 * vertical, horizontal). A missing line reads as the default type and color.
 */
public abstract class AbstractBorderAdv implements SBorder, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Any of these may be null; the getXLine methods hand back a null line unchanged.
     */
    private final SBorderLine left, top, right, bottom, diagonal, vertical, horizontal;

    AbstractBorderAdv(SBorderLine left, SBorderLine top, SBorderLine right, SBorderLine bottom,
            SBorderLine diagonal, SBorderLine vertical, SBorderLine horizontal) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.diagonal = diagonal;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    public SBorderLine getLeftLine() { return left; }
    public SBorderLine getTopLine() { return top; }
    public SBorderLine getRightLine() { return right; }
    public SBorderLine getBottomLine() { return bottom; }
    public SBorderLine getDiagonalLine() { return diagonal; }
    public SBorderLine getVerticalLine() { return vertical; }
    public SBorderLine getHorizontalLine() { return horizontal; }

    private static SBorder.BorderType typeOf(SBorderLine line) {
        // A null line and a line whose type is null both read as DefaultStyle.BORDER_TYPE.
        return line == null || line.getBorderType() == null ? DefaultStyle.BORDER_TYPE : line.getBorderType();
    }

    private static SColor colorOf(SBorderLine line) {
        // Only an ImmutableBorderLineImpl, BorderLineImpl included, gives its color here; a line
        // of any other SBorderLine class, a null line or a null color all fall back to
        // DefaultStyle.BORDER_COLOR.
        SColor c = line instanceof ImmutableBorderLineImpl ? ((ImmutableBorderLineImpl) line).getColor() : null;
        return c == null ? DefaultStyle.BORDER_COLOR : c;
    }

    @Override public SBorder.BorderType getBorderLeft() { return typeOf(left); }
    @Override public SColor getBorderLeftColor() { return colorOf(left); }
    @Override public SBorder.BorderType getBorderTop() { return typeOf(top); }
    @Override public SColor getBorderTopColor() { return colorOf(top); }
    @Override public SBorder.BorderType getBorderRight() { return typeOf(right); }
    @Override public SColor getBorderRightColor() { return colorOf(right); }
    @Override public SBorder.BorderType getBorderBottom() { return typeOf(bottom); }
    @Override public SColor getBorderBottomColor() { return colorOf(bottom); }
    @Override public SBorder.BorderType getBorderVertical() { return typeOf(vertical); }
    @Override public SColor getBorderVerticalColor() { return colorOf(vertical); }
    @Override public SBorder.BorderType getBorderHorizontal() { return typeOf(horizontal); }
    @Override public SColor getBorderHorizontalColor() { return colorOf(horizontal); }
    @Override public SBorder.BorderType getBorderDiagonal() { return typeOf(diagonal); }
    @Override public SColor getBorderDiagonalColor() { return colorOf(diagonal); }

    @Override
    public boolean isShowDiagonalUpBorder() {
        // False unless the diagonal is an ImmutableBorderLineImpl with the flag set, so a null
        // diagonal reads as false.
        return diagonal instanceof ImmutableBorderLineImpl && ((ImmutableBorderLineImpl) diagonal).isShowDiagonalUpBorder();
    }

    @Override
    public boolean isShowDiagonalDownBorder() {
        return diagonal instanceof ImmutableBorderLineImpl && ((ImmutableBorderLineImpl) diagonal).isShowDiagonalDownBorder();
    }

    /** A key that is equal for borders of equal lines. */
    String getStyleKey() {
        StringBuilder sb = new StringBuilder();
        // The lines go in the fixed order left, top, right, bottom, diagonal, vertical,
        // horizontal, and each part ends with '|'. A null line adds "-", so a border with no lines
        // gives "-|-|-|-|-|-|-|". A line of another SBorderLine class adds only its border type,
        // so its color has no effect on the key.
        for (SBorderLine l : new SBorderLine[] {left, top, right, bottom, diagonal, vertical, horizontal}) {
            sb.append(l instanceof ImmutableBorderLineImpl ? ((ImmutableBorderLineImpl) l).getStyleKey()
                : l == null ? "-" : String.valueOf(l.getBorderType())).append('|');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // The exact class has to match, so a BorderImpl never equals a border of another
        // AbstractBorderAdv subclass, even one that holds the same lines.
        return o == this || (o != null && o.getClass() == getClass() && getStyleKey().equals(((AbstractBorderAdv) o).getStyleKey()));
    }

    @Override
    public int hashCode() {
        // This agrees with equals because equal objects have equal keys; the key string is rebuilt
        // on every call.
        return getStyleKey().hashCode();
    }
}
