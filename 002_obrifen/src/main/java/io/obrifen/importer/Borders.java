/*
 * Collects border definitions in the order they are added, and lets later lookups fetch them by
 * that position. Equal definitions share a single Border instance. Border and BorderPr compare by
 * value over all their fields, which is what makes the HashMap lookup in addBorder work. BorderPr
 * also turns a style name into an SBorder.BorderType.
 */
package io.obrifen.importer;

import io.obrifen.model.SBorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Borders {

    /**
     * Maps each distinct Border to the first instance added with that value; it serves as an
     * intern table.
     */
    Map<Border, Border> _bordersMap = new HashMap<>();
    /**
     * Holds one entry per addBorder call, duplicates included, so an entry's position matches the
     * order of additions.
     */
    List<Border> _borders = new ArrayList<>();

    /**
     * Adding A, then B, then A2 (equal to A) leaves _borders as [A, B, A] and _bordersMap with two
     * keys. Position 2 returns the same instance as position 0.
     */
    public void addBorder(Border border) {
        Border exist = _bordersMap.get(border);
        if (exist != null) {
            _borders.add(exist);
        } else {
            _bordersMap.put(border, border);
            _borders.add(border);
        }
    }

    public Border getBordreAt(int index) {
        // An index at or past the end returns null. A negative index is still passed to
        // ArrayList.get, which throws.
        return _borders.size() > index ? _borders.get(index) : null;
    }

    /**
     * A value object for all sides of one border. Every field takes part in equals and hashCode,
     * so two borders that differ in any side or flag are kept apart.
     */
    public static class Border {
        private boolean diagonalUp;
        private boolean diagonalDown;
        private boolean outline;
        private BorderPr left;
        private BorderPr top;
        private BorderPr right;
        private BorderPr bottom;
        private BorderPr diagonal;
        private BorderPr vertical;
        private BorderPr horizontal;

        public Border(boolean diagonalUp, boolean diagonalDown, boolean outline, BorderPr left, BorderPr top,
                      BorderPr right, BorderPr bottom, BorderPr diagonal, BorderPr vertical, BorderPr horizontal) {
            this.diagonalUp = diagonalUp;
            this.diagonalDown = diagonalDown;
            this.outline = outline;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.diagonal = diagonal;
            this.vertical = vertical;
            this.horizontal = horizontal;
        }

        public boolean isDiagonalUp() {
            return diagonalUp;
        }

        public boolean isDiagonalDown() {
            return diagonalDown;
        }

        public boolean isOutline() {
            return outline;
        }

        public BorderPr getLeft() {
            return left;
        }

        public BorderPr getTop() {
            return top;
        }

        public BorderPr getRight() {
            return right;
        }

        public BorderPr getBottom() {
            return bottom;
        }

        public BorderPr getDiagonal() {
            return diagonal;
        }

        public BorderPr getVertical() {
            return vertical;
        }

        public BorderPr getHorizontal() {
            return horizontal;
        }

        /**
         * Compares the three flags and all seven side properties. Objects.equals lets a side be
         * null on both borders and still match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Border border = (Border) o;
            return diagonalUp == border.diagonalUp &&
                    diagonalDown == border.diagonalDown &&
                    outline == border.outline &&
                    Objects.equals(left, border.left) &&
                    Objects.equals(top, border.top) &&
                    Objects.equals(right, border.right) &&
                    Objects.equals(bottom, border.bottom) &&
                    Objects.equals(diagonal, border.diagonal) &&
                    Objects.equals(vertical, border.vertical) &&
                    Objects.equals(horizontal, border.horizontal);
        }

        @Override
        public int hashCode() {
            // Hashes the same ten fields that equals compares, which keeps HashMap lookups in
            // Borders consistent.
            return Objects.hash(diagonalUp, diagonalDown, outline, left, top, right, bottom, diagonal, vertical, horizontal);
        }
    }

    /**
     * The style and color of one border side. Both fields are compared by value.
     */
    public static class BorderPr {
        private SBorder.BorderType style;
        private String color;

        public BorderPr(String style, String color) {
            // A null style is treated as "none", so an element without a style attribute maps to
            // BorderType.NONE rather than staying null.
            style = (style == null) ? "none" : style;
            // Matching is exact and case-sensitive. A name not listed here, such as "Thin", leaves
            // style null, and equality then groups it with other unmatched names that share the
            // same color.
            switch (style) {
                case "none":
                    this.style = SBorder.BorderType.NONE;
                    break;
                case "thin":
                    this.style = SBorder.BorderType.THIN;
                    break;
                case "medium":
                    this.style = SBorder.BorderType.MEDIUM;
                    break;
                case "dashed":
                    this.style = SBorder.BorderType.DASHED;
                    break;
                case "dotted":
                    this.style = SBorder.BorderType.DOTTED;
                    break;
                case "thick":
                    this.style = SBorder.BorderType.THICK;
                    break;
                case "double":
                    this.style = SBorder.BorderType.DOUBLE;
                    break;
                case "hair":
                    this.style = SBorder.BorderType.HAIR;
                    break;
                case "mediumDashed":
                    this.style = SBorder.BorderType.MEDIUM_DASHED;
                    break;
                case "dashDot":
                    this.style = SBorder.BorderType.DASH_DOT;
                    break;
                case "mediumDashDot":
                    this.style = SBorder.BorderType.MEDIUM_DASH_DOT;
                    break;
                case "dashDotDot":
                    this.style = SBorder.BorderType.DASH_DOT_DOT;
                    break;
                case "mediumDashDotDot":
                    this.style = SBorder.BorderType.MEDIUM_DASH_DOT_DOT;
                    break;
                case "slantDashDot":
                    this.style = SBorder.BorderType.SLANTED_DASH_DOT;
                    break;
            }
            this.color = color;

        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            BorderPr borderPr = (BorderPr) o;
            return style == borderPr.style &&
                    Objects.equals(color, borderPr.color);
        }

        @Override
        public int hashCode() {
            return Objects.hash(style, color);
        }

        public SBorder.BorderType getStyle() {
            return style;
        }

        public String getColor() {
            return color;
        }
    }
}
