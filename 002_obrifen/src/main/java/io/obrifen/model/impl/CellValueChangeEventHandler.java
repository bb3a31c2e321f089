/*
 * Notifies per-region value-change listeners for one sheet by listening to the book's model
 * events. An onBeforeCellValueChange event snapshots the cell's current value, and also its
 * formula result for formula cells. The following onCellChange event takes the overlap between
 * each registered region and the changed region. It compares every cell in that overlap with the
 * snapshot and calls that region's listeners for cells that differ. The snapshot maps are emptied
 * after each onCellChange, so the before event must come first for a cell to be compared with its
 * old value.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.ModelEventListener;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.model.SerializableConsumer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CellValueChangeEventHandler implements Serializable {
	private static final long serialVersionUID = 20250116143212L;
	
	private SSheet _sheet;
	/**
	 * Keyed by the registered region; each region holds a set of distinct listeners, and one
	 * listener may sit under several regions.
	 */
	private Map<CellRegion, Set<SerializableConsumer<CellRegion>>> _cellRegionValueChangeListeners = new HashMap<>(1);
	/**
	 * Values captured before a change, keyed by the event's region and later looked up with
	 * single-cell regions.
	 */
	private Map<CellRegion, Object> _cachedCellValues = new HashMap<>(1);
	/**
	 * Only formula cells get an entry here; it is consulted only when the plain values before and
	 * after are equal.
	 */
	private Map<CellRegion, Object> _cachedCellFormulaResult = new HashMap<>(1);
	
	private final ModelEventListener _modelEventListener;
	
	CellValueChangeEventHandler(SSheet ss) {
		_sheet = ss;
		_modelEventListener = event -> {
			String eventName = event.getName();
			CellRegion region = event.getRegion();
			if ("onBeforeCellValueChange".equals(eventName)) {
				int row = region.getRow();
				int column = region.getColumn();
				SCell cell = _sheet.getCell(row, column);
				// Only the top-left cell of the event region is snapshotted.
				_cachedCellValues.put(region, cell.getValue());
				if (SCell.CellType.FORMULA == cell.getType()) {
					_cachedCellFormulaResult.put(region, ((AbstractCellAdv) cell).getValue(true));
				}
				return;
			} else if (eventName.equals("onCellChange")) {
				for (Map.Entry<CellRegion, Set<SerializableConsumer<CellRegion>>> entry : _cellRegionValueChangeListeners
						.entrySet()) {
					// Listeners fire only for cells inside both regions; registered rows 0-4 in
					// column 0 and a change at rows 3-6 in column 0 give an overlap of rows 3-4.
					CellRegion overlap = entry.getKey().getOverlap(event.getRegion());
					if (overlap != null) {
						for (SerializableConsumer<CellRegion> consumer : entry.getValue()) {
							int row = overlap.getRow();
							int column = overlap.getColumn();
							for (int r = row; r <= overlap.getLastRow(); r++) {
								for (int c = column; c <= overlap.getLastColumn(); c++) {
									CellRegion cellRegion = new CellRegion(r, c);
									if (isCellValueChanged(cellRegion)) {
										consumer.accept(cellRegion);
									}
								}
							}
						}
					}
				}
				// After this, an onCellChange without a fresh before-event compares against null,
				// so any cell holding a non-null value counts as changed.
				clearCachedCellValues();
			}
		};
		
		// The book listener is attached at construction, so each instance stays registered until
		// destroy is called.
		ss.getBook().addEventListener(_modelEventListener);
	}

	private boolean isCellValueChanged(CellRegion cellRegion) {
		Object cachedCellValue = _cachedCellValues.get(cellRegion);
		SCell cell = _sheet.getCell(cellRegion.getRow(), cellRegion.getColumn());
		Object cellValue = cell.getValue();
		// Numbers compare by double value, so Integer 1 before and Double 1.0 after count as
		// unchanged.
		if (cachedCellValue instanceof Number && cellValue instanceof Number) {
			return ((Number) cachedCellValue).doubleValue() != ((Number) cellValue).doubleValue();
		} else {
			//cachedCellValue may be null, use Objects.equals() to be safe
			boolean isSame = Objects.equals(cachedCellValue, cellValue);
			// Equal plain values on a formula cell fall back to comparing the cached and current
			// formula results.
			if (isSame && SCell.CellType.FORMULA == cell.getType()) {
				return !Objects.equals(_cachedCellFormulaResult.get(cellRegion), ((AbstractCellAdv) cell).getValue(true));
			} else {
				return !isSame;
			}
		}
	}

	private void clearCachedCellValues() {
		_cachedCellValues.clear();
		_cachedCellFormulaResult.clear();
	}

	void addCellRegionValueChangeListener(CellRegion cellRegion, SerializableConsumer<CellRegion> listener) {
		Set<SerializableConsumer<CellRegion>> consumers = _cellRegionValueChangeListeners.get(cellRegion);
		if (consumers == null) {
			consumers = new HashSet<SerializableConsumer<CellRegion>>();
			_cellRegionValueChangeListeners.put(cellRegion, consumers);
		}
		consumers.add(listener);
	}


	/**
	 * Checks set contents rather than map size because removing a listener can leave empty sets
	 * behind.
	 */
	boolean hasCellRegionValueChangeListeners(){
		for (Set<SerializableConsumer<CellRegion>> consumers : _cellRegionValueChangeListeners.values()) {
			if (!consumers.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Drops every listener registered under exactly this region key and returns whether that key
	 * was present.
	 */
	boolean removeCellRegionValueChangeListener(CellRegion cellRegion) {
		return _cellRegionValueChangeListeners.remove(cellRegion) != null;
	}

	/**
	 * Keeps scanning after the first hit so the listener is removed from every region it was added
	 * to.
	 */
	boolean removeCellRegionValueChangeListener(SerializableConsumer<CellRegion> listener) {
		boolean found = false;
		for (Map.Entry<CellRegion, Set<SerializableConsumer<CellRegion>>> entry : _cellRegionValueChangeListeners.entrySet()) {
			boolean removed = entry.getValue().remove(listener);
			if (!found && removed) {
				found = true;
			}
		}
		return found;
	}

	void destroy() {
		_sheet.getBook().removeEventListener(_modelEventListener);
		_cellRegionValueChangeListeners.clear();
		_cachedCellValues.clear();
	}
}
