package io.obrifen.model;

/** Books that may refer to each other's cells. */
public interface SBookSeries {
    /** The book with the given name, or null. */
    SBook getBook(String name);
}
