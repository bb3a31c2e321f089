package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SFont;

import java.io.Serializable;

/** Base of the font implementations. */
public abstract class AbstractFontAdv implements SFont, Serializable {
    private static final long serialVersionUID = 1L;

    /** A key that is equal for fonts of equal look. */
    abstract String getStyleKey();

    /** The font to use in the given book; with no book, an unchanging font of the same values. */
    abstract SFont cloneFont(SBook book);
}
