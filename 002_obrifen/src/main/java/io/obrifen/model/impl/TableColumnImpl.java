/*
 * Holds a table column's name, which is set by the constructor, can be replaced through setName
 * and is returned by getName.
 */
package io.obrifen.model.impl;

import io.obrifen.model.STableColumn;

import java.io.Serializable;

/** A column of a table. */
public class TableColumnImpl implements STableColumn, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public TableColumnImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
