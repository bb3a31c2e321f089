/*
 * Describes pivot source data: a region on a named sheet, its indexed fields, a record count, and
 * refresh.
 */
package io.obrifen.model;

import java.util.List;

/**
 * Cache for pivot table source data.
 */
public interface SPivotCache {

    String getId();

    CellRegion getSourceRange();
    String getSourceSheetName();

    List<SPivotCacheField> getFields();
    SPivotCacheField getField(int index);
    int getFieldCount();

    int getRecordCount();

    void refresh();
}
