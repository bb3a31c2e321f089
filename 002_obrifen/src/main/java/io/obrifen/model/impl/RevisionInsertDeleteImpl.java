/*
 * Records an insertion or deletion over a region as a revision. Unlike the cell-change and format
 * classes, it takes the type from the caller, and a separate flag says whether the change was an
 * insert. The constructor does not check that the flag and the type agree.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.RevisionType;
import io.obrifen.model.SRevisionInsertDelete;

import java.io.Serializable;
import java.util.Date;

/**
 * Default immutable implementation of {@link SRevisionInsertDelete}.
 */
public class RevisionInsertDeleteImpl extends RevisionImpl implements SRevisionInsertDelete, Serializable {

	private static final long serialVersionUID = 1L;

	private final CellRegion _region;
	private final boolean _insert;

	public RevisionInsertDeleteImpl(long id, RevisionType type, String author, Date timestamp,
			String sheetName, CellRegion region, boolean insert) {
		super(id, type, author, timestamp, sheetName);
		_region = region;
		_insert = insert;
	}

	@Override
	public CellRegion getRegion() {
		return _region;
	}

	@Override
	public boolean isInsert() {
		return _insert;
	}

	@Override
	public String toString() {
		return "RevisionInsertDelete[id=" + getId() + " type=" + getType()
				+ " region=" + _region + " insert=" + _insert + "]";
	}
}
