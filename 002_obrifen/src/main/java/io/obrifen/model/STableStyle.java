package io.obrifen.model;

/** A named table style. */
public interface STableStyle {
}
