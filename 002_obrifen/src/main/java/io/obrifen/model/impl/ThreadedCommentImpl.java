/*
 * Holds one threaded comment at a cell row and column: its id, editable text, author, creation
 * date, parent id, resolved flag and a list of replies. The date is copied on the way in and on
 * the way out. Replies are added through addReply and read through a read-only view. Equality
 * rests on the id alone.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SThreadedComment;
import io.obrifen.model.SThreadedCommentAuthor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Default implementation of {@link SThreadedComment}.
 */
public class ThreadedCommentImpl implements SThreadedComment, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _id;
	private String _text;
	private final SThreadedCommentAuthor _author;
	private final Date _createdDate;
	private final String _parentId;
	private final int _row;
	private final int _col;
	private boolean _resolved;
	/**
	 * Replies are kept in insertion order; addReply neither checks nor sets a reply's parent id,
	 * so the caller links the two.
	 */
	private final List<SThreadedComment> _replies = new ArrayList<SThreadedComment>();

	public ThreadedCommentImpl(String id, String text, SThreadedCommentAuthor author,
	                           Date createdDate, String parentId, int row, int col) {
		_id = id;
		_text = text;
		_author = author;
		// A copy is stored so that later changes to the caller's Date do not alter the stored
		// creation time.
		_createdDate = createdDate == null ? null : new Date(createdDate.getTime());
		_parentId = parentId;
		_row = row;
		_col = col;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getText() {
		return _text;
	}

	@Override
	public void setText(String text) {
		_text = text;
	}

	@Override
	public SThreadedCommentAuthor getAuthor() {
		return _author;
	}

	@Override
	public Date getCreatedDate() {
		return _createdDate == null ? null : new Date(_createdDate.getTime());
	}

	@Override
	public String getParentId() {
		return _parentId;
	}

	@Override
	public List<SThreadedComment> getReplies() {
		// This is a read-only view over the live list, so replies added later show up in it, while
		// callers cannot modify it.
		return Collections.unmodifiableList(_replies);
	}

	/** Adds a reply to this comment. */
	public void addReply(SThreadedComment reply) {
		_replies.add(reply);
	}

	/** Removes a reply from this comment; returns whether it was present. */
	boolean removeReply(SThreadedComment reply) {
		// List.remove matches with equals, which compares ids, so this removes the first reply
		// with the same id even when it is a different object.
		return _replies.remove(reply);
	}

	@Override
	public boolean isResolved() {
		return _resolved;
	}

	@Override
	public void setResolved(boolean resolved) {
		_resolved = resolved;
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
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ThreadedCommentImpl that = (ThreadedCommentImpl) o;
		// Text, author, position and replies are ignored here; any two comments with equal ids are
		// equal.
		return _id != null ? _id.equals(that._id) : that._id == null;
	}

	@Override
	public int hashCode() {
		return _id != null ? _id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "ThreadedComment["
				+ _id + " at (" + _row + "," + _col + ")"
				+ " text=" + _text
				+ "]";
	}
}
