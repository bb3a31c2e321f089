/*
 * Immutable value for one border line: its type, its colour and two diagonal flags. Equality and
 * hash come from a colon-separated key, so lines with the same type ordinal, colour HTML form and
 * flags compare equal. A shared blank constant uses the default type and colour.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderLine;
import io.obrifen.model.SColor;

import java.io.Serializable;
import java.util.Objects;

/** Immutable border line: type, color and, for a diagonal, its directions. */
public class ImmutableBorderLineImpl implements SBorderLine, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Built at class load through the two-argument constructor, so both diagonal flags are false.
     */
    public static final SBorderLine BLANK_BORDER_LINE = new ImmutableBorderLineImpl(DefaultStyle.BORDER_TYPE, DefaultStyle.BORDER_COLOR);

    private final SBorder.BorderType borderType;
    private final SColor color;
    private final boolean showDiagonalUp;
    private final boolean showDiagonalDown;

    public ImmutableBorderLineImpl(SBorder.BorderType borderType, SColor color) {
        // The short form turns off both diagonal directions.
        this(borderType, color, false, false);
    }

    public ImmutableBorderLineImpl(SBorder.BorderType borderType, SColor color, boolean showDiagonalUp, boolean showDiagonalDown) {
        this.borderType = borderType;
        this.color = color;
        this.showDiagonalUp = showDiagonalUp;
        this.showDiagonalDown = showDiagonalDown;
    }

    @Override
    public SBorder.BorderType getBorderType() {
        return borderType;
    }

    public SColor getColor() {
        return color;
    }

    public boolean isShowDiagonalUpBorder() {
        return showDiagonalUp;
    }

    public boolean isShowDiagonalDownBorder() {
        return showDiagonalDown;
    }

    String getStyleKey() {
        // For example, type ordinal 0, a colour whose HTML form is #000000 and only the up
        // diagonal set give the key 0:#000000:TF; a '-' stands for a null type or colour.
        return (borderType == null ? "-" : String.valueOf(borderType.ordinal())) + ":"
            + (color == null ? "-" : color.getHtmlColor()) + ":" + (showDiagonalUp ? "T" : "F") + (showDiagonalDown ? "T" : "F");
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ImmutableBorderLineImpl && getStyleKey().equals(((ImmutableBorderLineImpl) o).getStyleKey()));
    }

    @Override
    public int hashCode() {
        return getStyleKey().hashCode();
    }
}
