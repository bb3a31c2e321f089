/*
 * Records a formatting change over a cell region as a revision whose type is always FORMAT_CHANGE.
 * It adds the region and a free-text description to the id, author, timestamp and sheet held by
 * the base class, and both added fields are final and set only by the constructor.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.RevisionType;
import io.obrifen.model.SRevisionFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * Default immutable implementation of {@link SRevisionFormat}.
 */
public class RevisionFormatImpl extends RevisionImpl implements SRevisionFormat, Serializable {

	private static final long serialVersionUID = 1L;

	private final CellRegion _cellRegion;
	private final String _description;

	public RevisionFormatImpl(long id, String author, Date timestamp, String sheetName,
			CellRegion cellRegion, String description) {
		super(id, RevisionType.FORMAT_CHANGE, author, timestamp, sheetName);
		_cellRegion = cellRegion;
		_description = description;
	}

	@Override
	public CellRegion getCellRegion() {
		return _cellRegion;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public String toString() {
		return "RevisionFormat[id=" + getId() + " region=" + _cellRegion
				+ " desc=" + _description + "]";
	}
}
