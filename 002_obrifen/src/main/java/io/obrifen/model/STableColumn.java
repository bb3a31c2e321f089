package io.obrifen.model;

/** A column of a table. */
public interface STableColumn {
    String getName();
}
