package io.obrifen.model.sys.dependency;

/**
 * A reference to a cell, an area or a name of a book, used as a node of the dependency table.
 * Implementations need value equals/hashCode: the table looks refs up by equality.
 */
public interface Ref {

    enum RefType {
        CELL, AREA, NAME, CONDITIONAL
    }

    RefType getType();

    String getBookName();

    String getSheetName();

    int getRow();

    int getColumn();

    int getLastRow();

    int getLastColumn();
}
