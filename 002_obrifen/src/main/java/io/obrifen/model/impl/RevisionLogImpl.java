/*
 * Keeps a list of revisions, a tracking on/off flag and a counter that hands out revision ids. The
 * flag only records state: addRevision appends whatever it receives whether or not tracking is on,
 * so callers that care must check isTracking first. Accepting a revision removes it from the list,
 * and acceptAll empties the list.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SRevision;
import io.obrifen.model.SRevisionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of {@link SRevisionLog}.
 */
public class RevisionLogImpl implements SRevisionLog, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean _tracking;
	private final List<SRevision> _revisions = new ArrayList<SRevision>();
	/**
	 * Ids start at 1. nextRevisionId returns the current value and then increments it, so the
	 * first two calls return 1 and 2.
	 */
	private long _nextId = 1;

	@Override
	public List<SRevision> getRevisions() {
		return Collections.unmodifiableList(_revisions);
	}

	@Override
	public boolean isTracking() {
		return _tracking;
	}

	@Override
	public void startTracking() {
		_tracking = true;
	}

	@Override
	public void stopTracking() {
		_tracking = false;
	}

	@Override
	public void acceptRevision(long id) {
		// Accepting just drops the first revision record with this id.
		Iterator<SRevision> it = _revisions.iterator();
		while (it.hasNext()) {
			if (it.next().getId() == id) {
				it.remove();
				return;
			}
		}
	}

	@Override
	public void rejectRevision(long id) {
		throw new UnsupportedOperationException(
				"rejectRevision is not yet implemented — engine undo hook pending");
	}

	@Override
	public void acceptAll() {
		_revisions.clear();
	}

	@Override
	public void rejectAll() {
		throw new UnsupportedOperationException(
				"rejectAll is not yet implemented — engine undo hook pending");
	}

	public void addRevision(SRevision revision) {
		_revisions.add(revision);
	}

	public long nextRevisionId() {
		return _nextId++;
	}

	/**
	 * Sets the value the next nextRevisionId call returns, for example 8 to continue after id 7.
	 * It is not checked against ids already in the list.
	 */
	public void setNextRevisionId(long nextId) {
		_nextId = nextId;
	}
}
