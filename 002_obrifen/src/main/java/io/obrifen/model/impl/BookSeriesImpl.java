/*
 * Keeps its books in a CopyOnWriteArrayList, together with one DependencyTableAdv created with the
 * series. getBook searches that list by book name, and getBooks exposes it read-only.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.impl.sys.DependencyTableAdv;
import io.obrifen.model.sys.dependency.DependencyTable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A series of books with one dependency table. */
public class BookSeriesImpl extends AbstractBookSeriesAdv {
    private static final long serialVersionUID = 1L;

    private final List<SBook> _books = new CopyOnWriteArrayList<>();
    private final DependencyTableAdv _dependencyTable = new DependencyTableAdv();

    public BookSeriesImpl(SBook... books) {
        Collections.addAll(_books, books);
    }

    @Override
    public SBook getBook(String name) {
        // Linear scan using equals on the book name: the first exact match wins, and null means no
        // book matched.
        for (SBook book : _books) {
            if (book.getBookName().equals(name)) return book;
        }
        return null;
    }

    List<SBook> getBooks() {
        // A read-only view over the live list, not a copy, so it shows books that are added later.
        return Collections.unmodifiableList(_books);
    }

    @Override
    public DependencyTable getDependencyTable() {
        return _dependencyTable;
    }
}
