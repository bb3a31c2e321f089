/*
 * Describes one cache column: its name and position, shared item values, value kind and optional
 * grouping.
 */
package io.obrifen.model;

import java.util.List;

/**
 * Field in a pivot table cache.
 */
public interface SPivotCacheField {

    String getName();
    int getIndex();

    List<Object> getSharedItems();

    boolean isNumericField();
    boolean isDateField();
    boolean isTextField();

    SPivotFieldGrouping getGrouping();
}
