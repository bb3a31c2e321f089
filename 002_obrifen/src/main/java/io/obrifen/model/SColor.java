package io.obrifen.model;

/** A color. */
public interface SColor {
    /** The color as "#RRGGBB". */
    String getHtmlColor();
    /** Red, green and blue bytes. */
    byte[] getRGB();
}
