/*
 * Represents a sheet column range from _index to _lastIndex. Hidden state, best fit and cell style
 * are read from the native engine, using only the range's first column, unless set locally. Width
 * falls back to the sheet default. The width, hidden and custom-width setters remember the value
 * from before the first edit, so getUpdates can report the prior values until resetUpdates clears
 * them. Outline level and collapsed state are stored locally and written to the engine once for
 * each column in the range; the other setters stay local.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCellStyle;
import io.obrifen.model.SSheet;
import io.obrifen.native0.ObrifenNative;

import java.util.HashMap;
import java.util.Map;

/**
 * Rust-backed implementation of {@link io.obrifen.model.SColumnArray} for a {@link SheetImplRustAdv}.
 *
 * <p>Hidden state, best fit and cell style fall back to the native engine when not set locally;
 * explicit changes are stored locally as edit overrides. Outline level and collapsed state are
 * kept locally and also pushed to the engine for every column in the range.
 */
class ColumnArrayImplRustAdv extends AbstractColumnArrayAdv {
	private static final long serialVersionUID = 1L;

	private final SheetImplRustAdv _sheet;
	private int _index;
	private int _lastIndex;
	/**
	 * -1 means no width has been set here, so getWidth returns the sheet's default column width.
	 */
	private int _width = -1;
	/**
	 * Null means unset, so isHidden asks the engine for column _index.
	 */
	private Boolean _hidden;
	private boolean _customWidth = false;
	private SCellStyle _cellStyle;

	// Values before the pending edits; null means "unchanged".
	private Integer _lastWidth;
	private Boolean _lastHidden;
	private Boolean _lastCustomWidth;

	ColumnArrayImplRustAdv(SheetImplRustAdv sheet, int index, int lastIndex) {
		_sheet = sheet;
		_index = index;
		_lastIndex = lastIndex;
	}

	@Override
	public int getIndex() {
		return _index;
	}

	@Override
	public int getLastIndex() {
		return _lastIndex;
	}

	@Override
	public int getWidth() {
		return _width >= 0 ? _width : _sheet.getDefaultColumnWidth();
	}

	@Override
	public boolean isHidden() {
		if (_hidden != null) return _hidden;
		return ObrifenNative.colIsHidden(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index);
	}

	public boolean isCustomWidth() { return _customWidth; }

	public void setWidth(int width) {
		// Only the first edit since the last reset stores the prior value. For example,
		// setWidth(10) then setWidth(20) on an unset column leaves _lastWidth at -1.
		if (_lastWidth == null) _lastWidth = _width;
		_width = width;
		if (_lastCustomWidth == null) _lastCustomWidth = _customWidth;
		_customWidth = true;
	}

	public void setHidden(boolean hidden) {
		// Compares with the effective value, whether local or from the engine, so a call that
		// changes nothing records no update.
		boolean was = isHidden();
		if (was == hidden) return;
		if (_lastHidden == null) _lastHidden = was;
		_hidden = hidden;
	}

	public void setCustomWidth(boolean custom) {
		if (_lastCustomWidth == null) _lastCustomWidth = _customWidth;
		_customWidth = custom;
	}

	public Map<String, Object> getUpdates() {
		Map<String, Object> updates = new HashMap<>(3);
		// A prior width of -1 is left out, so the first width set on a default-width column
		// reports no "width" key.
		if (_lastWidth != null && _lastWidth >= 0) updates.put("width", _lastWidth);
		if (_lastHidden != null) updates.put("hidden", _lastHidden);
		if (_lastCustomWidth != null) updates.put("customWidth", _lastCustomWidth);
		return updates;
	}

	public void resetUpdates() {
		_lastWidth = null;
		_lastHidden = null;
		_lastCustomWidth = null;
	}

	@Override
	public SCellStyle getCellStyle() {
		return getCellStyle(false);
	}

	/**
	 * The local flag is not read. The result is the local style if set, else the book style for
	 * the engine's style id, else the book default when the id is negative or unknown.
	 */
	public SCellStyle getCellStyle(boolean local) {
		if (_cellStyle != null) return _cellStyle;
		int styleId = ObrifenNative.colGetStyleId(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index);
		if (styleId >= 0) {
			SCellStyle cs = _sheet._book.getCellStyleByIndex(styleId);
			if (cs != null) return cs;
		}
		return _sheet._book.getDefaultCellStyle();
	}

	public void setCellStyle(SCellStyle cellStyle) {
		// Stored locally only; the engine's column style id is left as it was.
		_cellStyle = cellStyle;
	}

	public SSheet getSheet() {
		return _sheet;
	}

	public void destroy() {
	}

	public void checkOrphan() {
	}

	/**
	 * Null means unset, so isBestFit reads the engine.
	 */
	private Boolean _bestFit = null;

	public boolean isBestFit() {
		if (_bestFit != null) return _bestFit;
		return ObrifenNative.colIsBestFit(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index);
	}

	public void setBestFit(boolean bestFit) {
		_bestFit = bestFit;
	}

	/** Pending best-fit override, null when unchanged. */
	Boolean getBestFitOverride() { return _bestFit; }

	private int _outlineLevel = 0;
	private boolean _collapsed = false;

	public void setOutlineLevel(int outlineLevel) {
		// The local level starts at 0, not the engine's value. Setting 0 on a fresh array
		// therefore sends nothing to the engine.
		if (_outlineLevel == outlineLevel) return;
		_outlineLevel = outlineLevel;
		// One native call per column. For example, a range of columns 2 to 5 makes four calls.
		for (int c = _index; c <= _lastIndex; c++) {
			ObrifenNative.colSetOutlineLevel(_sheet._book.getNativeHandle(),
					_sheet.getNativeSheetIndex(), c, outlineLevel);
		}
	}

	@Override
	public int getOutlineLevel() { return _outlineLevel; }

	@Override
	public boolean isCollapsed() { return _collapsed; }

	public void setCollapsed(boolean collapsed) {
		if (_collapsed == collapsed) return;
		_collapsed = collapsed;
		for (int c = _index; c <= _lastIndex; c++) {
			ObrifenNative.colSetCollapsed(_sheet._book.getNativeHandle(),
					_sheet.getNativeSheetIndex(), c, collapsed);
		}
	}

	/** Internal: moves the first column index of this array. */
	void setIndex(int index) { _index = index; }

	/** @see #setIndex */
	void setLastIndex(int lastIndex) { _lastIndex = lastIndex; }
}
