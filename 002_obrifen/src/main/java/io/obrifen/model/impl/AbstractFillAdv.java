package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SFill;

import java.io.Serializable;

/** Base of the fill implementations. */
public abstract class AbstractFillAdv implements SFill, Serializable {
    private static final long serialVersionUID = 1L;

    /** A key that is equal for fills of equal content. */
    abstract String getStyleKey();

    /** The fill to use in the given book (this one when book is null). */
    abstract AbstractFillAdv cloneFill(SBook book);
}
