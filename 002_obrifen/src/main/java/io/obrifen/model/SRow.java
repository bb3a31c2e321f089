package io.obrifen.model;

import java.util.Iterator;

/** A row of a sheet. */
public interface SRow {
    int getIndex();
    int getHeight();
    boolean isHidden();
    Iterator<SCell> getCellIterator();
}
