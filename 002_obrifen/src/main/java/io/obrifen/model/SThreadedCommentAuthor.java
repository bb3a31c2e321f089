package io.obrifen.model;

/** Author of a threaded comment. */
public interface SThreadedCommentAuthor {
    /** The author's unique id. */
    String getId();

    /** The author's display name. */
    String getDisplayName();

    /** The author's user id, or null. */
    String getUserId();

    /** The provider id, or null. */
    String getProviderId();
}
