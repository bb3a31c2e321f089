package io.obrifen.range.impl.imexp;

/** Helpers for book import and export. */
public class BookHelper {

    private BookHelper() {
    }

    /**
     * Applies a tint (-1..1) to an RGB or ARGB color and returns the 3 RGB bytes: the HSL luminance
     * L becomes L * (1 + tint) when tint is negative (darker), L * (1 - tint) + tint when positive (lighter).
     */
    public static byte[] getRgbWithTint(byte[] rgb, double tint) {
        int off = rgb.length == 4 ? 1 : 0;
        double r = (rgb[off] & 0xFF) / 255d;
        double g = (rgb[off + 1] & 0xFF) / 255d;
        double b = (rgb[off + 2] & 0xFF) / 255d;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double l = (max + min) / 2;
        double h = 0;
        double s = 0;
        if (max != min) {
            double d = max - min;
            s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
            if (max == r) {
                h = (g - b) / d + (g < b ? 6 : 0);
            } else if (max == g) {
                h = (b - r) / d + 2;
            } else {
                h = (r - g) / d + 4;
            }
            h /= 6;
        }
        l = tint < 0 ? l * (1 + tint) : l * (1 - tint) + tint;
        if (s == 0) {
            return new byte[] {toByte(l), toByte(l), toByte(l)};
        }
        double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
        double p = 2 * l - q;
        return new byte[] {toByte(hue(p, q, h + 1d / 3)), toByte(hue(p, q, h)), toByte(hue(p, q, h - 1d / 3))};
    }

    private static double hue(double p, double q, double t) {
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1d / 6) {
            return p + (q - p) * 6 * t;
        }
        if (t < 0.5) {
            return q;
        }
        if (t < 2d / 3) {
            return p + (q - p) * (2d / 3 - t) * 6;
        }
        return p;
    }

    private static byte toByte(double v) {
        return (byte) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }
}
