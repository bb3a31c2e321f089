/*
 * Holds the settings for a find or replace as a fluent builder: each setter returns this, so calls
 * chain, as in FindOptions.defaults().matchCase(true).useRegex(true). Fields left unset keep the
 * defaults: one sheet, row by row, displayed values, case-insensitive, partial match, literal
 * text.
 */
package io.obrifen.range.impl;

public class FindOptions {

	public enum SearchScope { SHEET, WORKBOOK }
	public enum SearchDirection { BY_ROWS, BY_COLUMNS }
	public enum LookIn { VALUES, FORMULAS, COMMENTS }

	private SearchScope scope = SearchScope.SHEET;
	private SearchDirection direction = SearchDirection.BY_ROWS;
	private LookIn lookIn = LookIn.VALUES;
	private boolean matchCase = false;
	private boolean matchEntireCell = false;
	/**
	 * When false, FindReplaceHelper quotes the search text and also takes the replacement
	 * literally.
	 */
	private boolean useRegex = false;

	public static FindOptions defaults() {
		return new FindOptions();
	}

	public FindOptions scope(SearchScope scope) { this.scope = scope; return this; }
	public FindOptions direction(SearchDirection dir) { this.direction = dir; return this; }
	public FindOptions lookIn(LookIn lookIn) { this.lookIn = lookIn; return this; }
	public FindOptions matchCase(boolean mc) { this.matchCase = mc; return this; }
	public FindOptions matchEntireCell(boolean mec) { this.matchEntireCell = mec; return this; }
	public FindOptions useRegex(boolean regex) { this.useRegex = regex; return this; }

	public SearchScope getScope() { return scope; }
	public SearchDirection getDirection() { return direction; }
	public LookIn getLookIn() { return lookIn; }
	public boolean isMatchCase() { return matchCase; }
	public boolean isMatchEntireCell() { return matchEntireCell; }
	public boolean isUseRegex() { return useRegex; }
}
