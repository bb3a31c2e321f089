package io.obrifen.model;

/** A comment (note) of a cell. */
public interface SComment {
    String getText();
    String getAuthor();
}
