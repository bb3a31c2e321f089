package io.obrifen.model;

/** One element (font, fill, border) of a table style. */
public interface STableStyleElem {
}
