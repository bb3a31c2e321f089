package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SColor;

/** Border line of a differential (extra) style. */
public class BorderLineImpl extends ImmutableBorderLineImpl {
    private static final long serialVersionUID = 1L;

    public BorderLineImpl(SBorder.BorderType borderType, SColor color) {
        super(borderType, color);
    }
}
