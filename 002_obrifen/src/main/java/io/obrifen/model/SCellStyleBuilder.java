/*
 * A fluent builder for SCellStyle; SBook.createCellStyleBuilder returns one, seeded from a source
 * style or from the default. Every setter returns the builder for chaining, and build produces the
 * style. Colours are html strings, but the font is passed as an SFont object. Unlike
 * SBorderBuilder, it sets only the four outer border lines.
 */
package io.obrifen.model;

/** Builds an {@link SCellStyle}; colors are html strings. */
public interface SCellStyleBuilder {
    SCellStyle build();
    SCellStyleBuilder font(SFont font);
    SCellStyleBuilder backColor(String backColor);
    SCellStyleBuilder fillColor(String fillColor);
    SCellStyleBuilder fillPattern(SFill.FillPattern fillPattern);
    SCellStyleBuilder borderLeft(SBorder.BorderType borderLeft);
    SCellStyleBuilder borderLeftColor(String color);
    SCellStyleBuilder borderTop(SBorder.BorderType borderTop);
    SCellStyleBuilder borderTopColor(String color);
    SCellStyleBuilder borderRight(SBorder.BorderType borderRight);
    SCellStyleBuilder borderRightColor(String color);
    SCellStyleBuilder borderBottom(SBorder.BorderType borderBottom);
    SCellStyleBuilder borderBottomColor(String color);
    SCellStyleBuilder alignment(SCellStyle.Alignment alignment);
    SCellStyleBuilder verticalAlignment(SCellStyle.VerticalAlignment verticalAlignment);
    SCellStyleBuilder wrapText(boolean wrapText);
    SCellStyleBuilder dataFormat(String dataFormat);
    /**
     * Sets the flag that SCellStyle reports through isDirectDataFormat, separately from the format
     * string given to dataFormat.
     */
    SCellStyleBuilder directFormat(boolean directFormat);
    SCellStyleBuilder locked(boolean locked);
    SCellStyleBuilder hidden(boolean hidden);
    SCellStyleBuilder rotation(int rotation);
    SCellStyleBuilder indention(int indention);
}
