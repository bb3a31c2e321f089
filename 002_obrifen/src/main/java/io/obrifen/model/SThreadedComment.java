package io.obrifen.model;

import java.util.Date;
import java.util.List;

/**
 * A threaded comment.
 */
public interface SThreadedComment {
    /** The comment's id. */
    String getId();

    /** The comment's text. */
    String getText();

    /** Sets the comment's text. */
    void setText(String text);

    /** The comment's author. */
    SThreadedCommentAuthor getAuthor();

    /** The comment's created date, or null. */
    Date getCreatedDate();

    /** The parent comment id, or null if this is a top-level comment. */
    String getParentId();

    /** Replies to this comment. */
    List<SThreadedComment> getReplies();

    /** Whether this comment is resolved. */
    boolean isResolved();

    /** Sets whether this comment is resolved. */
    void setResolved(boolean resolved);

    /** The anchor row. */
    int getRow();

    /** The anchor column. */
    int getCol();
}
