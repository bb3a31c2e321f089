package io.obrifen.model;

/**
 * A range with its own password protection.
 */
public interface SProtectedRange {
    /**
     * The range's own name, separate from the cells it covers.
     */
    String getName();

    /** The protected range. */
    CellRegion getRange();

    /** Stored password hash, or empty. */
    String getPasswordHash();

    /** Security descriptor, or empty. */
    String getSecurityDescriptor();
}
