package io.obrifen.model;

/** A run of adjacent columns that share the same settings. */
public interface SColumnArray {
    int getIndex();
    int getLastIndex();
    int getWidth();
    boolean isHidden();
    int getOutlineLevel();
    boolean isCollapsed();
    SCellStyle getCellStyle();
}
