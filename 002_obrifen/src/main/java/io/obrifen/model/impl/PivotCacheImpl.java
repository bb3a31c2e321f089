/*
 * Holds the cached description of a pivot source: an id fixed at construction, a replaceable
 * source region and sheet name, an ordered list of cache fields and a stored record count. Fields
 * are appended with addField and read back by position through getField, or as a read-only view
 * through getFields. The record count is only what setRecordCount last stored; it is not counted
 * from the fields or the range.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.SPivotCache;
import io.obrifen.model.SPivotCacheField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation of {@link SPivotCache}.
 */
public class PivotCacheImpl implements SPivotCache, Serializable {

    private static final long serialVersionUID = 1L;

    private final String _id;
    private CellRegion _sourceRange;
    private String _sourceSheetName;
    /**
     * Insertion order is the field index used by getField, and nothing here removes entries, so an
     * index stays valid once assigned.
     */
    private final List<SPivotCacheField> _fields;
    private int _recordCount;

    public PivotCacheImpl(String id, CellRegion sourceRange, String sourceSheetName) {
        _id = id;
        _sourceRange = sourceRange;
        _sourceSheetName = sourceSheetName;
        _fields = new ArrayList<SPivotCacheField>();
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public CellRegion getSourceRange() {
        return _sourceRange;
    }

    public void setSourceRange(CellRegion sourceRange) {
        _sourceRange = sourceRange;
    }

    @Override
    public String getSourceSheetName() {
        return _sourceSheetName;
    }

    public void setSourceSheetName(String sourceSheetName) {
        _sourceSheetName = sourceSheetName;
    }

    @Override
    public List<SPivotCacheField> getFields() {
        // Read-only view over the live list: later addField calls show through it, but callers
        // cannot add or remove entries.
        return Collections.unmodifiableList(_fields);
    }

    @Override
    public SPivotCacheField getField(int index) {
        // There is no bounds check here; an out-of-range index throws IndexOutOfBoundsException
        // from the list.
        return _fields.get(index);
    }

    public void addField(SPivotCacheField field) {
        _fields.add(field);
    }

    @Override
    public int getFieldCount() {
        return _fields.size();
    }

    @Override
    public int getRecordCount() {
        return _recordCount;
    }

    /**
     * Sets the cached record count.
     */
    public void setRecordCount(int recordCount) {
        _recordCount = recordCount;
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException(
            "PivotCache.refresh is not yet implemented — pivot engine pending");
    }
}
