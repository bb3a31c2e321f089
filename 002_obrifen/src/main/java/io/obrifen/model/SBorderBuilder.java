/*
 * A fluent builder that mirrors SBorder. Every setter returns the builder, so calls chain, and
 * build produces the SBorder. Colours go in as html strings, while SBorder returns them as SColor
 * objects.
 */
package io.obrifen.model;

/** Builds an {@link SBorder}; colors are html strings. */
public interface SBorderBuilder {
    SBorder build();
    SBorderBuilder borderLeft(SBorder.BorderType type);
    SBorderBuilder borderLeftColor(String color);
    SBorderBuilder borderTop(SBorder.BorderType type);
    SBorderBuilder borderTopColor(String color);
    SBorderBuilder borderRight(SBorder.BorderType type);
    SBorderBuilder borderRightColor(String color);
    SBorderBuilder borderBottom(SBorder.BorderType type);
    SBorderBuilder borderBottomColor(String color);
    SBorderBuilder borderVertical(SBorder.BorderType type);
    SBorderBuilder borderVerticalColor(String color);
    SBorderBuilder borderHorizontal(SBorder.BorderType type);
    SBorderBuilder borderHorizontalColor(String color);
    SBorderBuilder borderDiagonal(SBorder.BorderType type);
    SBorderBuilder borderDiagonalColor(String color);
    /**
     * The two diagonal directions share the one type and colour set by borderDiagonal and
     * borderDiagonalColor; these flags only choose which directions are shown.
     */
    SBorderBuilder showDiagonalUpBorder(boolean show);
    SBorderBuilder showDiagonalDownBorder(boolean show);
}
