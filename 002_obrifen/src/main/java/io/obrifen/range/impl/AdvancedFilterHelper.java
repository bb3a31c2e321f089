package io.obrifen.range.impl;

import io.obrifen.model.AdvancedFilterAction;
import io.obrifen.model.CellRegion;
import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;
import io.obrifen.range.SRange;
import io.obrifen.range.SRanges;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Executes the Advanced Filter logic: filters shown/hidden rows in place,
 * or copies matching rows to another location.
 *
 * <p>Criteria range format (same as Excel):
 * <ul>
 *   <li>Row 0: column headers (headers not found in the data range are ignored)</li>
 *   <li>Rows 1+: each row is an OR-group; multiple cells in the same row are AND-ed</li>
 * </ul>
 * Criterion values support: equality, {@code >}, {@code <}, {@code >=}, {@code <=},
 * {@code <>}, and wildcards ({@code *}, {@code ?}).
 */
public final class AdvancedFilterHelper {

	private AdvancedFilterHelper() {}

	/**
	 * Applies advanced filter to the given sheet.
	 *
	 * @param sheet      the sheet to operate on
	 * @param dataRange  the data range (first row is headers)
	 * @param criteriaRange the criteria range (first row is column headers,
	 *                      subsequent rows are OR criteria)
	 * @param copyToRange  top-left cell of the destination (only used for COPY action)
	 * @param unique     if true, remove duplicate rows (based on all column values of the data range)
	 * @param action     FILTER_IN_PLACE or COPY_TO_ANOTHER_LOCATION
	 */
	public static void applyAdvancedFilter(SSheet sheet, CellRegion dataRange, CellRegion criteriaRange,
										   CellRegion copyToRange, boolean unique, AdvancedFilterAction action) {
		// data range geometry
		int dataHeaderRow = dataRange.getRow();
		// Data rows start just below the header row, and the last row is inclusive. A range that
		// holds only the header row yields no data rows.
		int dataFirstRow = dataHeaderRow + 1;
		int dataLastRow = dataRange.getLastRow();
		int dataFirstCol = dataRange.getColumn();
		int dataLastCol = dataRange.getLastColumn();

		// criteria range geometry
		int criteriaHeaderRow = criteriaRange.getRow();
		int criteriaFirstCol = criteriaRange.getColumn();
		int criteriaLastCol = criteriaRange.getLastColumn();

		// build mapping: criteria column index -> data column index
		// (match by header name, case-insensitive)
		Map<Integer, Integer> criteriaColToDataCol = new HashMap<>();
		// Each criteria header maps to the first data header that equals it, ignoring case.
		// Criteria headers with no match are dropped, so their columns never filter anything.
		for (int cc = criteriaFirstCol; cc <= criteriaLastCol; cc++) {
			String criteriaHeader = getCellStringValue(sheet, criteriaHeaderRow, cc);
			if (criteriaHeader == null || criteriaHeader.isEmpty()) continue;
			for (int dc = dataFirstCol; dc <= dataLastCol; dc++) {
				String dataHeader = getCellStringValue(sheet, dataHeaderRow, dc);
				if (criteriaHeader.equalsIgnoreCase(dataHeader)) {
					criteriaColToDataCol.put(cc, dc);
					break;
				}
			}
		}

		// gather OR criteria (criteria rows after the header row)
		int criteriaFirstDataRow = criteriaHeaderRow + 1;
		int criteriaLastRow = criteriaRange.getLastRow();

		// each OR-group is a list of (dataCol, criteriaValue) pairs
		List<List<CriterionEntry>> orGroups = new ArrayList<>();
		// A criteria row adds an OR-group only if it has a non-empty value under a mapped header.
		// A fully blank criteria row adds nothing.
		for (int cr = criteriaFirstDataRow; cr <= criteriaLastRow; cr++) {
			List<CriterionEntry> andGroup = new ArrayList<>();
			boolean hasAnyCriteria = false;
			for (int cc = criteriaFirstCol; cc <= criteriaLastCol; cc++) {
				Integer dataCol = criteriaColToDataCol.get(cc);
				if (dataCol == null) continue;
				String criteriaValue = getCellStringValue(sheet, cr, cc);
				if (criteriaValue != null && !criteriaValue.isEmpty()) {
					andGroup.add(new CriterionEntry(dataCol, criteriaValue));
					hasAnyCriteria = true;
				}
			}
			if (hasAnyCriteria) {
				orGroups.add(andGroup);
			}
		}

		// evaluate each data row
		List<Integer> matchingRows = new ArrayList<>();
		// Duplicates are found by comparing the whole row's text key. The first matching
		// occurrence is kept, and later copies are left out of both hiding and copying.
		Set<String> seenRowValues = unique ? new LinkedHashSet<>() : null;
		for (int r = dataFirstRow; r <= dataLastRow; r++) {
			if (matchesAnyCriteriaRow(sheet, r, orGroups)) {
				if (unique) {
					String rowKey = buildRowKey(sheet, r, dataFirstCol, dataLastCol);
					if (seenRowValues.contains(rowKey)) continue;
					seenRowValues.add(rowKey);
				}
				matchingRows.add(r);
			}
		}

		// Every data row gets its hidden flag set, so rows that were hidden earlier but now match
		// are shown again.
		if (action == AdvancedFilterAction.FILTER_IN_PLACE) {
			// hide non-matching rows, show matching rows
			Set<Integer> matchingRowSet = new HashSet<>(matchingRows);
			for (int r = dataFirstRow; r <= dataLastRow; r++) {
				boolean visible = matchingRowSet.contains(r);
				sheet.getRow(r).setHidden(!visible);
			}
		} else if (action == AdvancedFilterAction.COPY_TO_ANOTHER_LOCATION && copyToRange != null) {
			int destRow = copyToRange.getRow();
			int destCol = copyToRange.getColumn();
			// copy headers
			for (int c = dataFirstCol; c <= dataLastCol; c++) {
				String headerValue = getCellStringValue(sheet, dataHeaderRow, c);
				if (headerValue != null) {
					// Headers are written through the range's edit text, while matching rows below
					// use setValue directly.
					SRange headerRange = SRanges.range(sheet, destRow, destCol + (c - dataFirstCol));
					headerRange.setEditText(headerValue);
				}
			}
			destRow++;
			// copy matching rows
			for (int matchRow : matchingRows) {
				for (int c = dataFirstCol; c <= dataLastCol; c++) {
					SCell srcCell = sheet.getCell(matchRow, c);
					int destColIdx = destCol + (c - dataFirstCol);
					// Blank source cells are skipped, so any content already in the matching
					// destination cell stays as it was.
					if (srcCell != null && !srcCell.isNull() && srcCell.getType() != SCell.CellType.BLANK) {
						Object value = srcCell.getValue();
						if (value != null) {
							SCell destCell = sheet.getCell(destRow, destColIdx);
							destCell.setValue(value);
						}
					}
				}
				destRow++;
			}
		}
	}

	/** Returns true if the data row satisfies at least one OR group. */
	private static boolean matchesAnyCriteriaRow(SSheet sheet, int dataRow, List<List<CriterionEntry>> orGroups) {
		// With no OR-groups, every data row is kept.
		if (orGroups.isEmpty()) return true; // no criteria -> all rows match
		for (List<CriterionEntry> andGroup : orGroups) {
			if (matchesAllCriteria(sheet, dataRow, andGroup)) return true;
		}
		return false;
	}

	/** Returns true if the data row satisfies all criteria entries in the AND group. */
	private static boolean matchesAllCriteria(SSheet sheet, int dataRow, List<CriterionEntry> andGroup) {
		for (CriterionEntry entry : andGroup) {
			if (!matchesCriterion(sheet, dataRow, entry.dataCol, entry.criteriaValue)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether the cell at (row, col) matches the criterion string.
	 * Supports: plain value (exact, case-insensitive), =, <>, >, <, >=, <=, wildcards.
	 */
	private static boolean matchesCriterion(SSheet sheet, int row, int col, String criterion) {
		// An empty cell is treated as "", so "<>x" matches it and a bare "=" matches only empty
		// cells.
		String cellValue = getCellStringValue(sheet, row, col);
		if (cellValue == null) cellValue = "";

		// numeric value of the cell, NaN if not numeric
		double cellNumeric = Double.NaN;
		try {
			cellNumeric = Double.parseDouble(cellValue);
		} catch (NumberFormatException ignored) {}

		// Two-character operators must be tested before ">" and "<". Otherwise ">=5" would be read
		// as ">" against "=5".
		if (criterion.startsWith(">=")) {
			return compareValues(cellValue, cellNumeric, criterion.substring(2)) >= 0;
		} else if (criterion.startsWith("<=")) {
			return compareValues(cellValue, cellNumeric, criterion.substring(2)) <= 0;
		} else if (criterion.startsWith("<>")) {
			// "<>" is a case-insensitive inequality, numeric when both sides are numbers, with no
			// wildcard handling.
			String compareVal = criterion.substring(2);
			return compareValues(cellValue, cellNumeric, compareVal) != 0;
		} else if (criterion.startsWith(">")) {
			return compareValues(cellValue, cellNumeric, criterion.substring(1)) > 0;
		} else if (criterion.startsWith("<")) {
			return compareValues(cellValue, cellNumeric, criterion.substring(1)) < 0;
		} else if (criterion.startsWith("=")) {
			String pattern = criterion.substring(1);
			if (pattern.contains("*") || pattern.contains("?")) {
				return matchWildcard(cellValue, pattern);
			}
			return compareValues(cellValue, cellNumeric, pattern) == 0;
		} else {
			// no operator prefix: wildcard or exact match (case-insensitive)
			if (criterion.contains("*") || criterion.contains("?")) {
				return matchWildcard(cellValue, criterion);
			}
			return compareValues(cellValue, cellNumeric, criterion) == 0;
		}
	}

	/**
	 * Compares cell value with criterion.
	 * Numeric comparison is used when both are numeric, otherwise string comparison.
	 * @return negative if cell < criterion, 0 if equal, positive if cell > criterion
	 */
	private static int compareValues(String cellStr, double cellNumeric, String criterionStr) {
		// try numeric comparison
		try {
			// A numeric comparison happens only when both sides parse as numbers. For example,
			// cell "10" against ">9" compares 10 with 9 and matches, whereas a string comparison
			// would put "10" before "9".
			double criterionNumeric = Double.parseDouble(criterionStr);
			if (!Double.isNaN(cellNumeric)) {
				return Double.compare(cellNumeric, criterionNumeric);
			}
		} catch (NumberFormatException ignored) {}
		// fall back to string comparison
		return cellStr.compareToIgnoreCase(criterionStr);
	}

	/**
	 * Matches a string against a wildcard pattern that uses {@code *} (any sequence)
	 * and {@code ?} (any single character). Case-insensitive.
	 */
	private static boolean matchWildcard(String value, String pattern) {
		// "(?i)" makes matching case-insensitive, and "^...$" forces the whole value to match.
		// Literal characters are quoted, so regex metacharacters in the criterion stay literal.
		StringBuilder regex = new StringBuilder("(?i)^");
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append(".");
			} else if (c == '~' && i + 1 < pattern.length()) {
				// escape character: treat next char literally
				char next = pattern.charAt(i + 1);
				regex.append(Pattern.quote(String.valueOf(next)));
				i++;
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		regex.append("$");
		return Pattern.matches(regex.toString(), value);
	}

	/** Returns the string representation of the cell value at (row, col), or null if empty. */
	private static String getCellStringValue(SSheet sheet, int row, int col) {
		SCell cell = sheet.getCell(row, col);
		if (cell == null || cell.isNull() || cell.getType() == SCell.CellType.BLANK) {
			return null;
		}
		// The text comes from the value's toString(), not from the cell's formatted display text.
		Object value = cell.getValue();
		return value != null ? value.toString() : null;
	}

	/** Builds a unique key string for a data row (concatenation of all cell values). */
	private static String buildRowKey(SSheet sheet, int row, int firstCol, int lastCol) {
		StringBuilder sb = new StringBuilder();
		for (int c = firstCol; c <= lastCol; c++) {
			// The tab separator keeps cells apart in the key, so ("ab","") and ("a","b") give
			// different keys.
			if (c > firstCol) sb.append('\t');
			String val = getCellStringValue(sheet, row, c);
			sb.append(val != null ? val : "");
		}
		return sb.toString();
	}

	/** A single criterion: matches data column {@code dataCol} against {@code criteriaValue}. */
	private static class CriterionEntry {
		final int dataCol;
		final String criteriaValue;

		CriterionEntry(int dataCol, String criteriaValue) {
			this.dataCol = dataCol;
			this.criteriaValue = criteriaValue;
		}
	}
}
