package io.obrifen.model;

/** Style of a cell, row or column. */
public interface SCellStyle {
    enum Alignment {
        GENERAL, LEFT, CENTER, RIGHT, FILL, JUSTIFY, CENTER_SELECTION
    }

    enum VerticalAlignment {
        TOP, CENTER, BOTTOM, JUSTIFY
    }

    SFont getFont();
    SFill getFill();
    SBorder getBorder();

    SFill.FillPattern getFillPattern();
    SColor getFillColor();
    SColor getBackColor();

    SBorder.BorderType getBorderLeft();
    SColor getBorderLeftColor();
    SBorder.BorderType getBorderTop();
    SColor getBorderTopColor();
    SBorder.BorderType getBorderRight();
    SColor getBorderRightColor();
    SBorder.BorderType getBorderBottom();
    SColor getBorderBottomColor();

    Alignment getAlignment();
    VerticalAlignment getVerticalAlignment();
    boolean isWrapText();
    String getDataFormat();
    /** Whether the data format was set directly rather than taken from a named format. */
    boolean isDirectDataFormat();
    boolean isLocked();
    boolean isHidden();
    int getRotation();
    int getIndention();
}
