/*
 * Records one cell edit as a revision. The base class holds the id, author, timestamp and sheet,
 * with the type fixed to CELL_CHANGE, and this class adds the cell reference plus the value and
 * cell type before and after the edit. Every field is final and set once in the constructor. The
 * values are kept as passed, so whether they change later depends on the objects supplied.
 */
package io.obrifen.model.impl;

import io.obrifen.model.RevisionType;
import io.obrifen.model.SCell;
import io.obrifen.model.SRevisionCellChange;

import java.io.Serializable;
import java.util.Date;

/**
 * Default immutable implementation of {@link SRevisionCellChange}.
 */
public class RevisionCellChangeImpl extends RevisionImpl implements SRevisionCellChange, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _cellRef;
	private final Object _oldValue;
	private final Object _newValue;
	private final SCell.CellType _oldType;
	private final SCell.CellType _newType;

	public RevisionCellChangeImpl(long id, String author, Date timestamp, String sheetName,
			String cellRef, Object oldValue, Object newValue, SCell.CellType oldType, SCell.CellType newType) {
		super(id, RevisionType.CELL_CHANGE, author, timestamp, sheetName);
		_cellRef = cellRef;
		_oldValue = oldValue;
		_newValue = newValue;
		_oldType = oldType;
		_newType = newType;
	}

	@Override
	public String getCellRef() {
		return _cellRef;
	}

	@Override
	public Object getOldValue() {
		return _oldValue;
	}

	@Override
	public Object getNewValue() {
		return _newValue;
	}

	@Override
	public SCell.CellType getOldType() {
		return _oldType;
	}

	@Override
	public SCell.CellType getNewType() {
		return _newType;
	}

	@Override
	public String toString() {
		return "RevisionCellChange[id=" + getId() + " cell=" + _cellRef
				+ " old=" + _oldValue + " new=" + _newValue + "]";
	}
}
