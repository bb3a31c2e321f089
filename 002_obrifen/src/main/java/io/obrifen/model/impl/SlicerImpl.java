/*
 * Keeps the state of a slicer bound to one field of a pivot table: caption, column count, anchor,
 * and which of that field's items are selected, held as a set of zero-based item indices. The
 * constructor and selectAll both fill that set from the field's current item list, while
 * setItemSelected and clearSelection change it one index at a time or all at once.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotField;
import io.obrifen.model.SPivotItem;
import io.obrifen.model.SPivotTable;
import io.obrifen.model.SSlicer;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of {@link SSlicer}.
 */
public class SlicerImpl implements SSlicer, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _name;
	private String _caption;
	private SPivotTable _pivotTable;
	private int _fieldIndex;
	private int _columnCount = 1;
	private ViewAnchor _anchor;
	/**
	 * An item counts as selected exactly when its index is in this set, so order and duplicates
	 * carry no meaning.
	 */
	private final Set<Integer> _selectedItems;

	public SlicerImpl(String name, SPivotTable pivotTable, int fieldIndex) {
		if (pivotTable == null) {
			throw new IllegalArgumentException("pivotTable must not be null");
		}
		if (fieldIndex < 0) {
			throw new IllegalArgumentException("fieldIndex must be non-negative, got " + fieldIndex);
		}
		_name = name;
		// The caption starts equal to the name and only moves away from it through setCaption.
		_caption = name;
		_pivotTable = pivotTable;
		_fieldIndex = fieldIndex;
		_selectedItems = new HashSet<Integer>();
		// A new slicer starts with every item of its field reported as selected.
		initSelectAll();
	}

	/** Marks every item of the slicer's field as selected. */
	private void initSelectAll() {
		// Clearing first drops indices of items that are no longer in the field; when the field or
		// its item list is null the set stays empty.
		_selectedItems.clear();
		SPivotField field = _pivotTable.getField(_fieldIndex);
		if (field == null) return;
		List<SPivotItem> items = field.getItems();
		if (items == null) return;
		// Indices run from 0 to size - 1, so a field with 3 items yields {0, 1, 2}.
		for (int i = 0; i < items.size(); i++) {
			_selectedItems.add(i);
		}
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

	/**
	 * Changing the field index or pivot table leaves the selection set as it was; selectAll
	 * rebuilds it from the new field.
	 */
	public void setFieldIndex(int fieldIndex) {
		this._fieldIndex = fieldIndex;
	}

	@Override
	public int getColumnCount() {
		return _columnCount;
	}

	@Override
	public void setColumnCount(int count) {
		// Zero and negative counts are rejected, so the column count never drops below 1, its
		// starting value.
		if (count < 1) {
			throw new IllegalArgumentException("Column count must be at least 1, got: " + count);
		}
		this._columnCount = count;
	}

	@Override
	public ViewAnchor getAnchor() {
		return _anchor;
	}

	public void setAnchor(ViewAnchor anchor) {
		this._anchor=anchor;
	}

	@Override
	public boolean isItemSelected(int itemIndex) {
		return _selectedItems.contains(itemIndex);
	}

	@Override
	public void setItemSelected(int itemIndex, boolean selected) {
		// There is no range check: any index is stored or removed, and removing an index that is
		// absent changes nothing.
		if (selected) {
			_selectedItems.add(itemIndex);
		} else {
			_selectedItems.remove(itemIndex);
		}
	}

	@Override
	public void selectAll() {
		initSelectAll();
	}

	@Override
	public void clearSelection() {
		_selectedItems.clear();
	}
}
