/*
 * Builds, once at class load, a table of small fill-pattern bitmaps with one entry per FillPattern
 * constant, stored at the index of its ordinal. Each entry is a new four-byte array produced by
 * rows. Because the static block visits every constant, no slot in the table is left null.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFill;

/** Fill pattern bitmaps: four 8-pixel rows per pattern, bit 7 is the leftmost pixel. */
final class FillImpl {
    /** Indexed by {@link SFill.FillPattern#ordinal()}. */
    static final byte[][] PATTERN_BYTES = new byte[SFill.FillPattern.values().length][];

    static {
        // The loop covers every constant, so a constant added to the enum still gets a slot;
        // without its own case in rows it takes the default.
        for (SFill.FillPattern p : SFill.FillPattern.values()) {
            PATTERN_BYTES[p.ordinal()] = rows(p);
        }
    }

    private FillImpl() {}

    private static byte[] rows(SFill.FillPattern p) {
        switch (p) {
            case SOLID: return b(0xFF, 0xFF, 0xFF, 0xFF);
            case DARK_GRAY: return b(0x77, 0xDD, 0x77, 0xDD);
            case MEDIUM_GRAY: return b(0xAA, 0x55, 0xAA, 0x55);
            case LIGHT_GRAY: return b(0x88, 0x22, 0x88, 0x22);
            case GRAY125: return b(0x88, 0x00, 0x22, 0x00);
            case GRAY0625: return b(0x80, 0x00, 0x08, 0x00);
            case DARK_HORIZONTAL: return b(0xFF, 0xFF, 0x00, 0x00);
            case DARK_VERTICAL: return b(0xCC, 0xCC, 0xCC, 0xCC);
            case DARK_DOWN: return b(0xCC, 0x66, 0x33, 0x99);
            case DARK_UP: return b(0x33, 0x66, 0xCC, 0x99);
            case DARK_GRID: return b(0xFF, 0xFF, 0xCC, 0xCC);
            case DARK_TRELLIS: return b(0x99, 0xFF, 0x66, 0xFF);
            case LIGHT_HORIZONTAL: return b(0xFF, 0x00, 0x00, 0x00);
            case LIGHT_VERTICAL: return b(0x88, 0x88, 0x88, 0x88);
            case LIGHT_DOWN: return b(0x88, 0x44, 0x22, 0x11);
            case LIGHT_UP: return b(0x11, 0x22, 0x44, 0x88);
            case LIGHT_GRID: return b(0xFF, 0x88, 0x88, 0x88);
            case LIGHT_TRELLIS: return b(0x88, 0x55, 0x22, 0x55);
            // Any pattern without its own case gets four all-zero rows rather than null.
            default: return b(0, 0, 0, 0);
        }
    }

    /**
     * Taking ints lets hex literals above 0x7F be written directly; the narrowing cast keeps the
     * low eight bits, so 0xFF becomes the byte -1.
     */
    private static byte[] b(int r0, int r1, int r2, int r3) {
        return new byte[] {(byte) r0, (byte) r1, (byte) r2, (byte) r3};
    }
}
