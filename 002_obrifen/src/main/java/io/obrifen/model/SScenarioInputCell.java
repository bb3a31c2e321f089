package io.obrifen.model;

/** A cell that belongs to a {@link SScenario}. */
public interface SScenarioInputCell {

    /**
     * The cell's row and column position. Its value is held as text.
     */
    int getRow();

    int getCol();

    /** The value stored for this input cell, as a string. */
    String getValue();

    void setValue(String value);
}
