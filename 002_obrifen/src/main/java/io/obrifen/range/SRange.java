package io.obrifen.range;

/** A cell range of a sheet, changed as a user would change it. */
public interface SRange {

	/**
	 * Sets the text as a user types it into the cell: a leading '=' makes a formula, any other
	 * text is the cell's value.
	 */
	void setEditText(String editText);
}
