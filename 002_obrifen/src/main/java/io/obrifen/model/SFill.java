package io.obrifen.model;

/** Fill of a cell style. */
public interface SFill {
    /** Order follows the spreadsheet pattern codes 0..18; FillImpl.PATTERN_BYTES is indexed by ordinal. */
    enum FillPattern {
        NONE, SOLID, MEDIUM_GRAY, DARK_GRAY, LIGHT_GRAY, DARK_HORIZONTAL, DARK_VERTICAL, DARK_DOWN,
        DARK_UP, DARK_GRID, DARK_TRELLIS, LIGHT_HORIZONTAL, LIGHT_VERTICAL, LIGHT_DOWN, LIGHT_UP,
        LIGHT_GRID, LIGHT_TRELLIS, GRAY125, GRAY0625
    }

    FillPattern getFillPattern();
    void setFillPattern(FillPattern fillPattern);
    SColor getFillColor();
    void setFillColor(SColor fillColor);
    SColor getBackColor();
    void setBackColor(SColor backColor);

    /** The raw getters return null for an attribute that was not set. */
    FillPattern getRawFillPattern();
    SColor getRawFillColor();
    SColor getRawBackColor();
}
