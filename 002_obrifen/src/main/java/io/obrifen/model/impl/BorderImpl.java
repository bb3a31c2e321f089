package io.obrifen.model.impl;

import io.obrifen.model.SBorderLine;

/** Border of a differential (extra) style; a null line is one the style does not set. */
public class BorderImpl extends AbstractBorderAdv {
    private static final long serialVersionUID = 1L;

    public BorderImpl(SBorderLine left, SBorderLine top, SBorderLine right, SBorderLine bottom,
            SBorderLine diagonal, SBorderLine vertical, SBorderLine horizontal) {
        super(left, top, right, bottom, diagonal, vertical, horizontal);
    }
}
