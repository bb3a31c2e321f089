/*
 * Parses the hex string once into three bytes. The html string, equality and hash are all derived
 * from those bytes.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;

import java.util.Arrays;

/** Immutable RGB color, built from an html hex string such as "#FF0000", "FF0000" or "FFFF0000". */
public class ColorImpl extends AbstractColorAdv {
    private static final long serialVersionUID = 1L;

    public static final SColor BLACK = new ColorImpl("#000000");

    private final byte[] rgb;

    public ColorImpl(String htmlColor) {
        // Only a leading '#' is stripped. A null string throws NullPointerException, and non-hex
        // text makes parseInt throw NumberFormatException.
        String hex = htmlColor.startsWith("#") ? htmlColor.substring(1) : htmlColor;
        // An 8-digit value is ARGB: the alpha byte is dropped.
        if (hex.length() == 8) hex = hex.substring(2);
        int v = Integer.parseInt(hex, 16);
        // The shifts pick out the bytes: "#FF8000" parses to 0xFF8000, giving red FF, green 80 and
        // blue 00.
        rgb = new byte[] {(byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    @Override
    public String getHtmlColor() {
        // The & 0xFF removes the byte's sign; without it (byte) 0xFF is -1 and would print as
        // FFFFFFFF.
        return String.format("#%02X%02X%02X", rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
    }

    @Override
    public byte[] getRGB() {
        // Returns a copy, so a caller cannot change this color through the array.
        return rgb.clone();
    }

    @Override
    SColor cloneColor(SBook book) {
        // With a book, the book creates the color anew; the book has to be an AbstractBookAdv, or
        // the cast throws ClassCastException.
        return book == null ? this : ((AbstractBookAdv) book).createColor(getHtmlColor());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ColorImpl && Arrays.equals(rgb, ((ColorImpl) o).rgb));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(rgb);
    }
}
