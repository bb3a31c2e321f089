package io.obrifen.model;

/** The style a table uses and which of its parts are shown. */
public interface STableStyleInfo {
}
