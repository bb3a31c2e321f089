package io.obrifen.model;

/** A column of a sheet. */
public interface SColumn {
    int getIndex();
    SSheet getSheet();
    boolean isNull();
    int getWidth();
    void setWidth(int width);
    boolean isCustomWidth();
    void setCustomWidth(boolean custom);
    boolean isHidden();
    void setHidden(boolean hidden);
    boolean isBestFit();
    void setBestFit(boolean bestFit);
    int getOutlineLevel();
    void setOutlineLevel(int outlineLevel);
    boolean isCollapsed();
    void setCollapsed(boolean collapsed);
    SCellStyle getCellStyle();
    SCellStyle getCellStyle(boolean local);
    void setCellStyle(SCellStyle cellStyle);
}
