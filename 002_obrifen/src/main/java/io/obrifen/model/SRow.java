/*
 * Sheet row: its index, height, hidden state and outline level, a row-wide style setter and an
 * iterator over its cells.
 */
package io.obrifen.model;

import java.util.Iterator;

/** A row of a sheet. */
public interface SRow {
    int getIndex();
    int getHeight();
    void setHeight(int height);
    boolean isHidden();
    void setHidden(boolean hidden);
    int getOutlineLevel();
    void setOutlineLevel(int outlineLevel);
    void setCellStyle(SCellStyle cellStyle);
    Iterator<SCell> getCellIterator();
}
