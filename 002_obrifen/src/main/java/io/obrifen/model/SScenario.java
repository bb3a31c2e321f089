package io.obrifen.model;

import java.util.List;

/**
 * A what-if scenario: a named set of input-cell values.
 */
public interface SScenario {

    String getName();

    void setName(String name);

    /**
     * A free-text note about the scenario, separate from its name and input values.
     */
    String getComment();

    void setComment(String comment);

    /** The user who created the scenario. */
    String getUser();

    void setUser(String user);

    /**
     * Hidden and locked are independent flags stored with the scenario.
     */
    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isLocked();

    void setLocked(boolean locked);

    /** Cells that are part of this scenario definition. */
    List<SScenarioInputCell> getInputCells();

    /**
     * Adds an input cell to this scenario.
     *
     * @param row row index
     * @param col column index
     * @param value input value
     * @return the created input cell entry
     */
    SScenarioInputCell addInputCell(int row, int col, String value);
}
