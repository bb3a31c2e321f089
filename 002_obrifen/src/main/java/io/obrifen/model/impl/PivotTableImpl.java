/*
 * Models one pivot table: a name, a target location and a source cache, one ordered list of all
 * its fields and a separate list of value fields, plus layout and grand-total flags. Row, column
 * and page fields are not stored apart. Each of those getters filters the full list by each
 * field's current axis, so changing a field's axis moves it between those lists on the next call.
 * Switching one layout on clears the other two, so at most one layout flag is ever true. A new
 * table starts in compact layout with both grand totals shown.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.SPivotCache;
import io.obrifen.model.SPivotDataField;
import io.obrifen.model.SPivotField;
import io.obrifen.model.SPivotTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Default implementation of {@link SPivotTable}.
 */
public class PivotTableImpl implements SPivotTable, Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private CellRegion _location;
    private SPivotCache _cache;
    /**
     * Holds every field whatever its axis, including fields on no axis. getField indexes this
     * list, so positions follow addField order.
     */
    private final List<SPivotField> _allFields;
    /**
     * Value fields are kept apart from _allFields and cannot be reached through getField or
     * getFieldByName.
     */
    private final List<SPivotDataField> _dataFields;
    private boolean _compactLayout = true;
    private boolean _outlineLayout;
    private boolean _tabularLayout;
    private boolean _dataOnRows;
    private boolean _showGrandTotalRow = true;
    private boolean _showGrandTotalColumn = true;

    public PivotTableImpl(String name, CellRegion location, SPivotCache cache) {
        _name = name;
        _location = location;
        _cache = cache;
        _allFields = new ArrayList<SPivotField>();
        _dataFields = new ArrayList<SPivotDataField>();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public CellRegion getLocation() {
        return _location;
    }

    public void setLocation(CellRegion location) {
        _location = location;
    }

    @Override
    public SPivotCache getCache() {
        return _cache;
    }

    public void setCache(SPivotCache cache) {
        _cache = cache;
    }

    @Override
    public List<SPivotField> getRowFields() {
        // Builds a fresh filtered copy on each call, so the result is a snapshot: a later axis
        // change or addField does not show in it, and its order follows _allFields.
        return Collections.unmodifiableList(
            _allFields.stream()
                .filter(f -> f.getAxis() == SPivotField.Axis.ROW)
                .collect(Collectors.toList()));
    }

    @Override
    public List<SPivotField> getColumnFields() {
        return Collections.unmodifiableList(
            _allFields.stream()
                .filter(f -> f.getAxis() == SPivotField.Axis.COLUMN)
                .collect(Collectors.toList()));
    }

    @Override
    public List<SPivotDataField> getDataFields() {
        return Collections.unmodifiableList(_dataFields);
    }

    @Override
    public List<SPivotField> getPageFields() {
        return Collections.unmodifiableList(
            _allFields.stream()
                .filter(f -> f.getAxis() == SPivotField.Axis.PAGE)
                .collect(Collectors.toList()));
    }

    @Override
    public List<SPivotField> getAllFields() {
        return Collections.unmodifiableList(_allFields);
    }

    @Override
    public SPivotField getField(int index) {
        // The index counts all fields, not just the row, column or page subset.
        return _allFields.get(index);
    }

    @Override
    public SPivotField getFieldByName(String name) {
        for (SPivotField field : _allFields) {
            // The match is exact and case-sensitive. When names repeat, the first field in
            // addField order wins, and null is returned when none matches.
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Adds a field.
     */
    public void addField(SPivotField field) {
        _allFields.add(field);
    }

    /**
     * Adds a data field.
     */
    public void addDataField(SPivotDataField dataField) {
        _dataFields.add(dataField);
    }

    @Override
    public boolean isDataOnRows() {
        return _dataOnRows;
    }

    @Override
    public void setDataOnRows(boolean onRows) {
        _dataOnRows = onRows;
    }

    @Override
    public boolean isCompactLayout() {
        return _compactLayout;
    }

    @Override
    public void setCompactLayout(boolean compact) {
        _compactLayout = compact;
        // Only switching a layout on clears the other two. Switching one off leaves the others
        // untouched, so all three can end up false; for example, setCompactLayout(false) on a new
        // table does this.
        if (compact) {
            _outlineLayout = false;
            _tabularLayout = false;
        }
    }

    @Override
    public boolean isOutlineLayout() {
        return _outlineLayout;
    }

    @Override
    public void setOutlineLayout(boolean outline) {
        _outlineLayout = outline;
        if (outline) {
            _compactLayout = false;
            _tabularLayout = false;
        }
    }

    @Override
    public boolean isTabularLayout() {
        return _tabularLayout;
    }

    @Override
    public void setTabularLayout(boolean tabular) {
        _tabularLayout = tabular;
        if (tabular) {
            _compactLayout = false;
            _outlineLayout = false;
        }
    }

    @Override
    public boolean isShowGrandTotalRow() {
        return _showGrandTotalRow;
    }

    @Override
    public void setShowGrandTotalRow(boolean show) {
        _showGrandTotalRow = show;
    }

    @Override
    public boolean isShowGrandTotalColumn() {
        return _showGrandTotalColumn;
    }

    @Override
    public void setShowGrandTotalColumn(boolean show) {
        _showGrandTotalColumn = show;
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException(
            "PivotTable.refresh is not yet implemented — pivot engine pending");
    }
}
