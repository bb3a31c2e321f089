/*
 * Value reference to a defined name, given by book name, scope sheet (null for book scope) and
 * name. It reports type NAME and covers no cells. Equality and hash compare the book and sheet
 * names exactly but the name in upper case under Locale.ROOT, so book and sheet stay
 * case-sensitive.
 */
package io.obrifen.model.impl;

import io.obrifen.model.sys.dependency.Ref;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/** Reference to a defined name, scoped to a sheet or (null sheet) to the book. Names match without case. */
public class NameRefImpl implements Ref, Serializable {
    private static final long serialVersionUID = 1L;

    private final String bookName;
    private final String sheetName;
    private final String name;

    public NameRefImpl(String bookName, String scopeSheetName, String name) {
        this.bookName = bookName;
        this.sheetName = scopeSheetName;
        this.name = name;
    }

    @Override public Ref.RefType getType() { return Ref.RefType.NAME; }
    @Override public String getBookName() { return bookName; }
    @Override public String getSheetName() { return sheetName; }
    /**
     * -1 on all four bounds marks that no cell range is attached.
     */
    @Override public int getRow() { return -1; }
    @Override public int getColumn() { return -1; }
    @Override public int getLastRow() { return -1; }
    @Override public int getLastColumn() { return -1; }

    public String getName() {
        return name;
    }

    private String key() {
        // Locale.ROOT makes the upper-casing the same whatever the default locale is; a null name
        // gives a null key, which matches only another null.
        return name == null ? null : name.toUpperCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NameRefImpl)) return false;
        NameRefImpl r = (NameRefImpl) o;
        return Objects.equals(bookName, r.bookName) && Objects.equals(sheetName, r.sheetName)
            && Objects.equals(key(), r.key());
    }

    @Override
    public int hashCode() {
        return Objects.hash(bookName, sheetName, key());
    }

    @Override
    public String toString() {
        // For example, book B, sheet S and name Total give [B]S!Total, and without a sheet the
        // result is [B]Total.
        return "[" + bookName + "]" + (sheetName == null ? "" : sheetName + "!") + name;
    }
}
