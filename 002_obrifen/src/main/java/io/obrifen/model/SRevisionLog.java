package io.obrifen.model;

import java.util.List;

/**
 * Revision log for a single {@link SSheet}.
 * Revision actions: {@link #acceptRevision(long)} or {@link #rejectRevision(long)}.
 */
public interface SRevisionLog {
    /**
     * @return all tracked revisions.
     */
    List<SRevision> getRevisions();

    /**
     * @return true if this revision log tracks changes.
     */
    boolean isTracking();

    /**
     * Starts tracking change ({@code isTracking()} becomes true).
     */
    void startTracking();

    /**
     * Stop tracking ({@code isTracking()} becomes false).
     */
    void stopTracking();

    /**
     * Accept the revision and remove it from the tracked log.
     *
     * @param id The ID of the revision to accept: {@link SRevision#getId()}.
     */
    void acceptRevision(long id);

    /**
     * Reject the revision and remove it from the tracked log.
     *
     * @param id The ID of the revision to reject: {@link SRevision#getId()}.
     */
    void rejectRevision(long id);

    /**
     * Accept all tracked revisions, removing them from the log.
     */
    void acceptAll();

    /**
     * Reject all tracked revisions, removing them from the log.
     */
    void rejectAll();
}
