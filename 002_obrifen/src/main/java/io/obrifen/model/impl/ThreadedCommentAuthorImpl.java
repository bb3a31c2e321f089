/*
 * Immutable record of a threaded comment author's id, display name, user id and provider id, whose
 * identity rests on the id alone.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SThreadedCommentAuthor;

import java.io.Serializable;

/**
 * Default implementation of {@link SThreadedCommentAuthor}.
 */
public class ThreadedCommentAuthorImpl implements SThreadedCommentAuthor, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _id;
	private final String _displayName;
	private final String _userId;
	private final String _providerId;

	public ThreadedCommentAuthorImpl(String id, String displayName, String userId, String providerId) {
		_id = id;
		_displayName = displayName;
		_userId = userId;
		_providerId = providerId;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getDisplayName() {
		return _displayName;
	}

	@Override
	public String getUserId() {
		return _userId;
	}

	@Override
	public String getProviderId() {
		return _providerId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact class must match, so a subclass instance never equals this one, even with the
		// same id.
		if (o == null || getClass() != o.getClass()) return false;
		ThreadedCommentAuthorImpl that = (ThreadedCommentAuthorImpl) o;
		// Only the id is compared: two authors with id "a1" but different display names are equal,
		// and two null ids count as equal.
		return _id != null ? _id.equals(that._id) : that._id == null;
	}

	@Override
	public int hashCode() {
		// Hashes the id alone to stay consistent with equals; a null id hashes to 0.
		return _id != null ? _id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "ThreadedCommentAuthor["
				+ _displayName + " (" + _id + ")"
				+ "]";
	}
}
