/*
 * Groups the font, fill and border of one table style element, each set once by the constructor
 * and possibly null.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;
import io.obrifen.model.STableStyleElem;

import java.io.Serializable;

/** One element of a table style; any part may be null. */
public class TableStyleElemImpl implements STableStyleElem, Serializable {
    private static final long serialVersionUID = 1L;

    private final SFont font;
    private final SFill fill;
    private final SBorder border;

    public TableStyleElemImpl(SFont font, SFill fill, SBorder border) {
        this.font = font;
        this.fill = fill;
        this.border = border;
    }

}
