/*
 * Holds one pivot cache field: its name, its index, a growing list of shared item values, three
 * type flags and an optional grouping. The text flag starts true and the numeric and date flags
 * start false. The three flags are set independently, so setting one never clears another.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotCacheField;
import io.obrifen.model.SPivotFieldGrouping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of PivotCacheField interface.
 */
public class PivotCacheFieldImpl implements SPivotCacheField, Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private int _index;
	/**
	 * The list is final and only grows through addSharedItem, which accepts null values and
	 * duplicates.
	 */
	private final List<Object> _sharedItems;
	private boolean _numericField;
	private boolean _dateField;
	private boolean _textField;
	private SPivotFieldGrouping _grouping;

	public PivotCacheFieldImpl(String name, int index) {
		this._name = name;
		this._index = index;
		this._sharedItems = new ArrayList<>();
		this._textField = true; // default
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public int getIndex() {
		return _index;
	}

	@Override
	public List<Object> getSharedItems() {
		// The read-only view is backed by the live list, so items added later show through it.
		return Collections.unmodifiableList(_sharedItems);
	}

	public void addSharedItem(Object value) {
		_sharedItems.add(value);
	}

	@Override
	public boolean isNumericField() {
		return _numericField;
	}

	public void setNumericField(boolean numericField) {
		this._numericField = numericField;
	}

	@Override
	public boolean isDateField() {
		return _dateField;
	}

	public void setDateField(boolean dateField) {
		this._dateField = dateField;
	}

	@Override
	public boolean isTextField() {
		return _textField;
	}

	public void setTextField(boolean textField) {
		this._textField = textField;
	}

	@Override
	public SPivotFieldGrouping getGrouping() {
		// Returns null until setGrouping is called.
		return _grouping;
	}

	public void setGrouping(SPivotFieldGrouping grouping) {
		this._grouping = grouping;
	}
}
