package io.obrifen.model;

/**
 * An item within a pivot table field.
 */
public interface SPivotItem {

    int getIndex();

    Object getValue();

    boolean isHidden();
    void setHidden(boolean hidden);

    /**
     * The caption is a display string kept separate from the raw getValue() object.
     */
    String getCaption();
}
