package io.obrifen.model;

import java.util.Date;

/**
 * Read-only model interface for a single revision in the revision log.
 * Cell changes capture old and new values (and types) as read-only snapshots.
 * To act on revisions, use {@link SRevisionLog#acceptRevision(long)} and {@link SRevisionLog#rejectRevision(long)}.
 */
public interface SRevision {
    /**
     * @return the unique revision id within this sheet's revision log.
     */
    long getId();

    /**
     * @return this revision type
     */
    RevisionType getType();


    /**
     * @return this revision author name
     */
    String getAuthor();

    /**
     * @return the timestamp when this revision was created
     */
    Date getTimestamp();

    /**
     * @return the name of the sheet this revision was created in
     */
    String getSheetName();
}
