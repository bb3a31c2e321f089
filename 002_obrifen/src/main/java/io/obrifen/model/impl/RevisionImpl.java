/*
 * Base revision record used by the cell-change, format and insert/delete revision classes, holding
 * the id, type, author, timestamp and sheet name, all final. Date is mutable, so the timestamp is
 * copied on the way in and again on the way out. Callers therefore cannot change the stored
 * instant.
 */
package io.obrifen.model.impl;

import io.obrifen.model.RevisionType;
import io.obrifen.model.SRevision;

import java.io.Serializable;
import java.util.Date;

/**
 * Default immutable implementation of {@link SRevision}.
 */
public class RevisionImpl implements SRevision, Serializable {

	private static final long serialVersionUID = 1L;

	private final long _id;
	private final RevisionType _type;
	private final String _author;
	private final Date _timestamp;
	private final String _sheetName;

	public RevisionImpl(long id, RevisionType type, String author, Date timestamp, String sheetName) {
		_id = id;
		_type = type;
		_author = author;
		// A null timestamp stays null instead of failing on getTime.
		_timestamp = timestamp == null ? null : new Date(timestamp.getTime());
		_sheetName = sheetName;
	}

	@Override
	public long getId() {
		return _id;
	}

	@Override
	public RevisionType getType() {
		return _type;
	}

	@Override
	public String getAuthor() {
		return _author;
	}

	@Override
	public Date getTimestamp() {
		return _timestamp == null ? null : new Date(_timestamp.getTime());
	}

	@Override
	public String getSheetName() {
		return _sheetName;
	}

	@Override
	public String toString() {
		return "Revision[id=" + _id + " type=" + _type + " author=" + _author + " sheet=" + _sheetName + "]";
	}
}
