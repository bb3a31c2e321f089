/*
 * Holds one scenario input: a cell position fixed at construction and a value string that can be
 * replaced. Row and column are stored as given, with no range check here.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SScenarioInputCell;

import java.io.Serializable;

/**
 * Default implementation of {@link SScenarioInputCell}.
 */
public class ScenarioInputCellImpl implements SScenarioInputCell, Serializable {

	private static final long serialVersionUID = 1L;

	private final int _row;
	private final int _col;
	private String _value;

	public ScenarioInputCellImpl(int row, int col, String value) {
		_row = row;
		_col = col;
		_value = value;
	}

	@Override
	public int getRow() {
		return _row;
	}

	@Override
	public int getCol() {
		return _col;
	}

	@Override
	public String getValue() {
		return _value;
	}

	@Override
	public void setValue(String value) {
		_value = value;
	}
}
