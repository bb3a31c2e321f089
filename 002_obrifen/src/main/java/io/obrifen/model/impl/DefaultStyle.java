/*
 * Shared constants that style classes fall back on when a part is absent. ImmutableCellStyleImpl
 * returns them for a missing fill or border, FontImpl starts its colour, weight, offset and
 * underline from them, and ImmutableBorderLineImpl builds its blank line from the border pair.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

/** Default values of the style parts. */
final class DefaultStyle {
    /**
     * Colours are built from a '#' plus six hex digits and shared by every style that falls back
     * to them.
     */
    static final SColor FONT_COLOR = new ColorImpl("#000000");
    static final SColor BORDER_COLOR = new ColorImpl("#000000");
    static final SColor FILL_COLOR = new ColorImpl("#FFFFFF");
    static final SColor BACK_COLOR = new ColorImpl("#FFFFFF");
    static final SBorder.BorderType BORDER_TYPE = SBorder.BorderType.NONE;
    static final SFill.FillPattern FILL_PATTERN = SFill.FillPattern.NONE;
    static final SCellStyle.Alignment CELL_ALIGNMENT = SCellStyle.Alignment.GENERAL;
    static final SCellStyle.VerticalAlignment CELL_VERTICAL_ALIGNMENT = SCellStyle.VerticalAlignment.BOTTOM;
    static final SFont.Boldweight FONT_BOLDWEIGHT = SFont.Boldweight.NORMAL;
    static final SFont.TypeOffset FONT_TYPE_OFFSET = SFont.TypeOffset.NONE;
    static final SFont.Underline FONT_UNDERLINE = SFont.Underline.NONE;

    /**
     * The private constructor keeps the class a constant holder with no instances.
     */
    private DefaultStyle() {}
}
