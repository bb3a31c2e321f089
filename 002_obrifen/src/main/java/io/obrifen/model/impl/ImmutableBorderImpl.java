/*
 * Immutable border that passes its seven lines to AbstractBorderAdv in the order left, top, right,
 * bottom, diagonal, vertical, horizontal, and adds no state of its own.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorderLine;

/** Immutable border of a cell style. */
public class ImmutableBorderImpl extends AbstractBorderAdv {
    private static final long serialVersionUID = 1L;

    public ImmutableBorderImpl(SBorderLine left, SBorderLine top, SBorderLine right, SBorderLine bottom,
            SBorderLine diagonal, SBorderLine vertical, SBorderLine horizontal) {
        super(left, top, right, bottom, diagonal, vertical, horizontal);
    }
}
