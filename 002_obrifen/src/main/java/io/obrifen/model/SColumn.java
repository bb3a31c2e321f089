/*
 * Read and write access to one column's width, hidden flag and cell style, plus read-only index,
 * null and custom-width checks.
 */
package io.obrifen.model;

/** A column of a sheet. */
public interface SColumn {
    int getIndex();
    boolean isNull();
    int getWidth();
    void setWidth(int width);
    boolean isCustomWidth();
    boolean isHidden();
    void setHidden(boolean hidden);
    SCellStyle getCellStyle();
    SCellStyle getCellStyle(boolean local);
    void setCellStyle(SCellStyle cellStyle);
}
