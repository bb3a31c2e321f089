/*
 * A read-only view of a cell border. Each of seven lines (left, top, right, bottom, vertical,
 * horizontal, diagonal) has a BorderType and a colour. Two flags choose whether the diagonal line
 * is drawn up, down, or both.
 */
package io.obrifen.model;

/** Borders of a cell style: type and color of each edge. */
public interface SBorder {
    /**
     * NONE means the line is not drawn; the other constants name line styles.
     */
    enum BorderType {
        NONE, THIN, MEDIUM, DASHED, DOTTED, THICK, DOUBLE, HAIR, MEDIUM_DASHED, DASH_DOT,
        MEDIUM_DASH_DOT, DASH_DOT_DOT, MEDIUM_DASH_DOT_DOT, SLANTED_DASH_DOT
    }

    BorderType getBorderLeft();
    SColor getBorderLeftColor();
    BorderType getBorderTop();
    SColor getBorderTopColor();
    BorderType getBorderRight();
    SColor getBorderRightColor();
    BorderType getBorderBottom();
    SColor getBorderBottomColor();
    BorderType getBorderVertical();
    SColor getBorderVerticalColor();
    BorderType getBorderHorizontal();
    SColor getBorderHorizontalColor();
    BorderType getBorderDiagonal();
    SColor getBorderDiagonalColor();
    boolean isShowDiagonalUpBorder();
    boolean isShowDiagonalDownBorder();
}
