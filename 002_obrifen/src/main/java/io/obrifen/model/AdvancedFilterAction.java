package io.obrifen.model;

/**
 * Controls where filtered rows are displayed for an advanced filter operation.
 */
public enum AdvancedFilterAction {
	/** Filter in place — show matching rows by hiding non-matching rows in the source range. */
	FILTER_IN_PLACE,
	/** Copy filtered rows to another location. */
	COPY_TO_ANOTHER_LOCATION
}
