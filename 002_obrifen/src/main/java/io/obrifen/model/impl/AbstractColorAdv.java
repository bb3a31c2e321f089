package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;

import java.io.Serializable;

/** Base of the color implementations. */
public abstract class AbstractColorAdv implements SColor, Serializable {
    private static final long serialVersionUID = 1L;

    /** The color to use in the given book (this one when book is null). */
    abstract SColor cloneColor(SBook book);
}
