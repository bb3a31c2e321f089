/*
 * Represents one sheet column. Width and cell style come from the native engine when not set
 * locally. Hidden, best fit, outline level and collapsed are plain local fields; the hidden,
 * outline and collapsed setters also write to the engine. setWidth keeps the width locally and
 * makes sure the sheet has a column array covering this column. setCellStyle hands a non-null
 * style to the sheet's syncColumn.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColumn;
import io.obrifen.model.SSheet;
import io.obrifen.native0.ObrifenNative;

/**
 * Rust-backed implementation of {@link io.obrifen.model.SColumn}.
 *
 * <p>Width and cell style fall back to the Rust engine when not set locally.
 */
public class ColumnImplRustAdv implements SColumn {
	private final SheetImplRustAdv _sheet;
	private final int _index;
	private int _width = -1;
	private boolean _hidden = false;
	private boolean _customWidth = false;
	private boolean _bestFit = false;
	private int _outlineLevel = 0;
	private boolean _collapsed = false;
	private SCellStyle _cellStyle;

	ColumnImplRustAdv(SheetImplRustAdv sheet, int index) {
		_sheet = sheet;
		_index = index;
	}

	public int getIndex() { return _index; }
	public SSheet getSheet() { return _sheet; }

	/**
	 * Returns false once a local width, custom-width or hidden flag is set, or once a column array
	 * covers this index. Otherwise it returns true only when the engine reports a negative width.
	 */
	public boolean isNull() {
		if (_width >= 0 || _customWidth || _hidden) return false;
		if (_sheet.getColumnArray(_index) != null) return false;
		int w = ObrifenNative.colGetWidth(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
		return w < 0;
	}

	@Override
	public int getWidth() {
		if (_width >= 0) return _width;
		// Convert the engine's stored width to the model's width.
		int w = ObrifenNative.colGetWidth(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
		// The engine width is scaled by 7/100 and truncated. For example, 1500 becomes 105.
		if (w >= 0) return (int) (w * 7.0 / 100.0);
		return _sheet.getDefaultColumnWidth();
	}

	public boolean isHidden() { return _hidden; }

	public boolean isCustomWidth() { return _customWidth; }

	public void setWidth(int width) {
		_width = width;
		_customWidth = true;

		// A missing array at column 0 is taken to mean the sheet has no column arrays yet.
		if (_sheet.getColumnArray(0) == null) {
			// None yet; create a 3-segment group: [0..i-1], [i..i], [i+1..maxCol]
			if (_index > 0) _sheet.setupColumnArray(0, _index - 1);
			_sheet.setupColumnArray(_index, _index);
			int maxCol = _sheet.getBook().getMaxColumnIndex();
			if (_index < maxCol) _sheet.setupColumnArray(_index + 1, maxCol);
		} else {
			if (_sheet.getColumnArray(_index) == null) {
				_sheet.setupColumnArray(_index, _index);
			}
		}
	}

	public void setHidden(boolean hidden) {
		// isHidden reads only this field, so a column the engine already holds as hidden reads
		// false until it is set here.
		_hidden = hidden;
		ObrifenNative.colSetHidden(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index, hidden);
	}

	public void setCustomWidth(boolean custom) {
		_customWidth = custom;
	}

	public boolean isBestFit() { return _bestFit; }

	public void setBestFit(boolean bestFit) { _bestFit = bestFit; }

	public void setOutlineLevel(int outlineLevel) {
		_outlineLevel = outlineLevel;
		ObrifenNative.colSetOutlineLevel(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index, outlineLevel);
	}

	public int getOutlineLevel() { return _outlineLevel; }

	public boolean isCollapsed() { return _collapsed; }

	public void setCollapsed(boolean collapsed) {
		_collapsed = collapsed;
		ObrifenNative.colSetCollapsed(_sheet._book.getNativeHandle(),
				_sheet.getNativeSheetIndex(), _index, collapsed);
	}

	public SCellStyle getCellStyle() {
		return getCellStyle(false);
	}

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
		// A null style only clears the local override, so getCellStyle falls back to the engine's
		// stored style id.
		_cellStyle = cellStyle;
		// Written through to the engine at once, so that empty cells of the column fall back to it.
		if (cellStyle != null) _sheet.syncColumn(this, cellStyle);
	}
}
