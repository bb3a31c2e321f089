package io.obrifen.model;

/** The position of a drawing object in a sheet. */
public interface ViewAnchor {
}
