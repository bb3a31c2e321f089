/*
 * Checks getRgbWithTint against fixed colour results for positive, negative and zero tints; a zero
 * tint returns the input bytes unchanged.
 */
package io.obrifen.range.impl.imexp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class BookHelperTest {

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    @Test
    void tintMatchesThemePalette() {
        // theme accent shades as the palette shows them
        assertArrayEquals(hex("dae3f3"), BookHelper.getRgbWithTint(hex("4472c4"), 0.8));
        assertArrayEquals(hex("2f5597"), BookHelper.getRgbWithTint(hex("4472c4"), -0.25));
        // A four-byte input still gives a three-byte result.
        assertArrayEquals(hex("f4b183"), BookHelper.getRgbWithTint(hex("ffed7d31"), 0.4));
        assertArrayEquals(hex("4472c4"), BookHelper.getRgbWithTint(hex("4472c4"), 0));
    }
}
