/*
 * Font attributes of a cell style: name, color, boldness, height in whole points, italic,
 * strikeout, baseline offset and underline, each with a getter and setter. Every one of these
 * eight attributes also has a matching override flag, so a differential style can carry a value
 * and say separately whether it applies. copyFrom takes all attributes from another font at once.
 */
package io.obrifen.model;

/** Font of a cell style. */
public interface SFont {
    enum Boldweight {
        NORMAL, BOLD
    }

    /**
     * SUPER raises the text above the baseline, SUB lowers it, and NONE keeps it on the baseline.
     */
    enum TypeOffset {
        NONE, SUPER, SUB
    }

    enum Underline {
        NONE, SINGLE, DOUBLE, SINGLE_ACCOUNTING, DOUBLE_ACCOUNTING
    }

    String getName();
    void setName(String fontName);
    SColor getColor();
    void setColor(SColor fontColor);
    Boldweight getBoldweight();
    void setBoldweight(Boldweight fontBoldweight);
    /**
     * The height is a whole number of points, held as an int.
     */
    int getHeightPoints();
    void setHeightPoints(int fontHeightPoint);
    boolean isItalic();
    void setItalic(boolean fontItalic);
    boolean isStrikeout();
    void setStrikeout(boolean fontStrikeout);
    TypeOffset getTypeOffset();
    void setTypeOffset(TypeOffset fontTypeOffset);
    Underline getUnderline();
    void setUnderline(Underline fontUnderline);
    void copyFrom(SFont src);

    /** Override flags mark the attributes a differential (extra) style sets. */
    boolean isOverrideName();
    void setOverrideName(boolean overrideName);
    boolean isOverrideColor();
    void setOverrideColor(boolean overrideColor);
    boolean isOverrideBold();
    void setOverrideBold(boolean overrideBold);
    boolean isOverrideItalic();
    void setOverrideItalic(boolean overrideItalic);
    boolean isOverrideStrikeout();
    void setOverrideStrikeout(boolean overrideStrikeout);
    boolean isOverrideUnderline();
    void setOverrideUnderline(boolean overrideUnderline);
    boolean isOverrideHeightPoints();
    void setOverrideHeightPoints(boolean overrideHeightPoints);
    boolean isOverrideTypeOffset();
    void setOverrideTypeOffset(boolean overrideTypeOffset);
}
