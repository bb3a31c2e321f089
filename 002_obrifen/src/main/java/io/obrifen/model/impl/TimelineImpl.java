/*
 * Keeps the state of a timeline bound to one field of a pivot table: caption, anchor, time level
 * and an optional date range filter. The filter bounds are copied when set and when read, so no
 * Date passed in or handed out shares state with the stored values. clearFilter resets both bounds
 * to null.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotTable;
import io.obrifen.model.STimeline;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;
import java.util.Date;

/**
 * Default implementation of {@link STimeline}.
 */
public class TimelineImpl implements STimeline, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _name;
	private String _caption;
	private SPivotTable _pivotTable;
	private int _fieldIndex;
	private ViewAnchor _anchor;
	/**
	 * The level is MONTHS until setLevel replaces it.
	 */
	private TimeLevel _level = TimeLevel.MONTHS;
	private Date _filterStart;
	private Date _filterEnd;

	/**
	 * No argument is checked here, so a null pivot table or a negative field index is stored as
	 * given; the caption starts equal to the name.
	 */
	public TimelineImpl(String name, SPivotTable pivotTable, int fieldIndex) {
		_name = name;
		_caption = name;
		_pivotTable = pivotTable;
		_fieldIndex = fieldIndex;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getCaption() {
		return _caption;
	}

	public void setCaption(String caption) {
		this._caption = caption;
	}

	@Override
	public SPivotTable getPivotTable() {
		return _pivotTable;
	}

	public void setPivotTable(SPivotTable pivotTable) {
		this._pivotTable = pivotTable;
	}

	@Override
	public int getFieldIndex() {
		return _fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this._fieldIndex = fieldIndex;
	}

	@Override
	public ViewAnchor getAnchor() {
		return _anchor;
	}

	public void setAnchor(ViewAnchor anchor) {
		this._anchor=anchor;
	}

	@Override
	public TimeLevel getLevel() {
		return _level;
	}

	@Override
	public void setLevel(TimeLevel level) {
		this._level = level;
	}

	@Override
	public Date getFilterStart() {
		return _filterStart != null ? new Date(_filterStart.getTime()) : null;
	}

	@Override
	public Date getFilterEnd() {
		return _filterEnd != null ? new Date(_filterEnd.getTime()) : null;
	}

	@Override
	public void setFilter(Date start, Date end) {
		// Each bound is copied, or kept null, on its own, and no order between start and end is
		// checked.
		_filterStart = start != null ? new Date(start.getTime()) : null;
		_filterEnd = end != null ? new Date(end.getTime()) : null;
	}

	@Override
	public void clearFilter() {
		_filterStart = null;
		_filterEnd = null;
	}
}
