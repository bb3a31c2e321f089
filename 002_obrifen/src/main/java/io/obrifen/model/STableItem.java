package io.obrifen.model;

/**
 * Table region available for use in structured references.
 * @see SStructuredReference
 */
public enum STableItem {
    /** Entire table */
    ALL,
    /** Data only  */
    DATA,
    /** Header row only */
    HEADERS,
    /** Totals row only */
    TOTALS,
    /** Current row only */
    THIS_ROW
}
