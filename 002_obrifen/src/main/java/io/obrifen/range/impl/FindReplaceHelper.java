/*
 * Finds and replaces text in cells according to a FindOptions. Each public method compiles the
 * search text once through buildPattern, then walks the current sheet or, for workbook scope, the
 * sheets in turn. Cell text is read through getCellText, which picks the displayed value, the
 * formula text or the comment text. The scanned area runs from (0,0) to the sheet's end row and
 * the largest column holding a non-null cell. find returns the next match after a start cell,
 * findAll collects every match in scan order, and replace rewrites the matching cells and returns
 * how many changed.
 */
package io.obrifen.range.impl;

import io.obrifen.compat.ZssContext;
import io.obrifen.model.CellRegion;
import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SComment;
import io.obrifen.model.SSheet;
import io.obrifen.model.sys.EngineFactory;
import io.obrifen.model.sys.format.FormatContext;
import io.obrifen.model.sys.format.FormatEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindReplaceHelper {

	/**
	 * Returns null for null or empty search text or when nothing matches; the start cell itself is
	 * checked last, so passing each result back as the next start steps through the matches.
	 */
	public CellRegion find(SSheet sheet, String searchText, FindOptions options, int startRow, int startCol) {
		if (searchText == null || searchText.isEmpty()) return null;
		Pattern pattern = buildPattern(searchText, options);

		if (options.getScope() == FindOptions.SearchScope.WORKBOOK) {
			SBook book = sheet.getBook();
			int sheetIndex = book.getSheetIndex(sheet);
			int numSheets = book.getNumOfSheet();
			CellRegion wrapped = null; // a match at or before the start cell, taken only after the other sheets
			for (int s = 0; s < numSheets; s++) {
				// Sheets are visited from the current one onward, wrapping by index: with 4 sheets
				// and sheetIndex 2 the order is 2, 3, 0, 1.
				int idx = (sheetIndex + s) % numSheets;
				SSheet currentSheet = book.getSheet(idx);
				// Only the first sheet resumes after the given cell; for a row-wise search the
				// other sheets get row 0 and column -1, so their scan begins at cell (0,0).
				int sr = (s == 0) ? startRow : 0;
				int sc = (s == 0) ? startCol : -1;
				CellRegion result = findInSheet(currentSheet, pattern, options, sr, sc);
				// findInSheet wraps inside the sheet, so a first-sheet result at or before the
				// start cell in scan order came from that wrap; it is kept in wrapped and returned
				// only if no other sheet has a match.
				if (s == 0 && result != null && (options.getDirection() == FindOptions.SearchDirection.BY_ROWS
						? result.getRow() < startRow || result.getRow() == startRow && result.getColumn() <= startCol
						: result.getColumn() < startCol || result.getColumn() == startCol && result.getRow() <= startRow)) {
					wrapped = result;
					continue;
				}
				if (result != null) return result;
			}
			return wrapped;
		}
		return findInSheet(sheet, pattern, options, startRow, startCol);
	}

	public List<CellRegion> findAll(SSheet sheet, String searchText, FindOptions options) {
		List<CellRegion> results = new ArrayList<>();
		if (searchText == null || searchText.isEmpty()) return results;
		Pattern pattern = buildPattern(searchText, options);

		if (options.getScope() == FindOptions.SearchScope.WORKBOOK) {
			SBook book = sheet.getBook();
			for (int s = 0; s < book.getNumOfSheet(); s++) {
				findAllInSheet(book.getSheet(s), pattern, options, results);
			}
		} else {
			findAllInSheet(sheet, pattern, options, results);
		}
		return results;
	}

	public int replace(SSheet sheet, String searchText, String replacement, FindOptions options) {
		if (searchText == null || searchText.isEmpty()) return 0;
		Pattern pattern = buildPattern(searchText, options);
		int count = 0;

		if (options.getScope() == FindOptions.SearchScope.WORKBOOK) {
			SBook book = sheet.getBook();
			for (int s = 0; s < book.getNumOfSheet(); s++) {
				count += replaceInSheet(book.getSheet(s), pattern, replacement, options);
			}
		} else {
			count = replaceInSheet(sheet, pattern, replacement, options);
		}
		return count;
	}

	private CellRegion findInSheet(SSheet sheet, Pattern pattern, FindOptions options, int startRow, int startCol) {
		int maxRow = sheet.getEndRowIndex();
		int maxCol = getMaxColumnInSheet(sheet);
		// A negative bound means the sheet has no rows or no non-null cells.
		if (maxRow < 0 || maxCol < 0) return null;

		if (options.getDirection() == FindOptions.SearchDirection.BY_ROWS) {
			return findByRows(sheet, pattern, options, startRow, startCol, maxRow, maxCol);
		} else {
			return findByColumns(sheet, pattern, options, startRow, startCol, maxRow, maxCol);
		}
	}

	private CellRegion findByRows(SSheet sheet, Pattern pattern, FindOptions options, int startRow, int startCol, int maxRow, int maxCol) {
		boolean started = false;
		for (int r = startRow; r <= maxRow; r++) {
			// started limits the startCol + 1 offset to the first row visited: with start (3,2),
			// row 3 is scanned from column 3 and rows 4 onward from column 0.
			int colStart = (!started && r == startRow) ? startCol + 1 : 0;
			for (int c = colStart; c <= maxCol; c++) {
				started = true;
				if (matchesCell(sheet, r, c, pattern, options)) {
					return new CellRegion(r, c);
				}
			}
		}
		// wrap around
		for (int r = 0; r <= startRow && r <= maxRow; r++) {
			// The wrap pass covers rows 0 to startRow and stops at startCol on startRow, so with
			// start (3,2) it checks (0,0) through (3,2) and the start cell comes last.
			int colEnd = (r == startRow) ? startCol : maxCol;
			for (int c = 0; c <= colEnd; c++) {
				if (matchesCell(sheet, r, c, pattern, options)) {
					return new CellRegion(r, c);
				}
			}
		}
		return null;
	}

	private CellRegion findByColumns(SSheet sheet, Pattern pattern, FindOptions options, int startRow, int startCol, int maxRow, int maxCol) {
		boolean started = false;
		for (int c = startCol; c <= maxCol; c++) {
			// Same scheme as findByRows with columns outer and rows inner: the first pass begins
			// below the start cell in startCol and the wrap pass ends on the start cell.
			int rowStart = (!started && c == startCol) ? startRow + 1 : 0;
			for (int r = rowStart; r <= maxRow; r++) {
				started = true;
				if (matchesCell(sheet, r, c, pattern, options)) {
					return new CellRegion(r, c);
				}
			}
		}
		// wrap around
		for (int c = 0; c <= startCol && c <= maxCol; c++) {
			int rowEnd = (c == startCol) ? startRow : maxRow;
			for (int r = 0; r <= rowEnd; r++) {
				if (matchesCell(sheet, r, c, pattern, options)) {
					return new CellRegion(r, c);
				}
			}
		}
		return null;
	}

	/**
	 * Adds to the caller's list instead of returning one, so workbook scope gathers the matches of
	 * all sheets in sheet-index order; there is no start cell and no wrapping here.
	 */
	private void findAllInSheet(SSheet sheet, Pattern pattern, FindOptions options, List<CellRegion> results) {
		int maxRow = sheet.getEndRowIndex();
		int maxCol = getMaxColumnInSheet(sheet);
		if (maxRow < 0 || maxCol < 0) return;

		if (options.getDirection() == FindOptions.SearchDirection.BY_ROWS) {
			for (int r = 0; r <= maxRow; r++) {
				for (int c = 0; c <= maxCol; c++) {
					if (matchesCell(sheet, r, c, pattern, options)) {
						results.add(new CellRegion(r, c));
					}
				}
			}
		} else {
			for (int c = 0; c <= maxCol; c++) {
				for (int r = 0; r <= maxRow; r++) {
					if (matchesCell(sheet, r, c, pattern, options)) {
						results.add(new CellRegion(r, c));
					}
				}
			}
		}
	}

	/**
	 * Scans row by row whatever the direction, and counts changed cells rather than occurrences: a
	 * cell with three hits counts once.
	 */
	private int replaceInSheet(SSheet sheet, Pattern pattern, String replacement, FindOptions options) {
		int maxRow = sheet.getEndRowIndex();
		int maxCol = getMaxColumnInSheet(sheet);
		if (maxRow < 0 || maxCol < 0) return 0;
		int count = 0;

		for (int r = 0; r <= maxRow; r++) {
			for (int c = 0; c <= maxCol; c++) {
				SCell cell = sheet.getCell(r, c);
				if (cell.isNull()) continue;

				String text = getCellText(cell, options);
				if (text == null || text.isEmpty()) continue;

				Matcher matcher = pattern.matcher(text);
				if (matcher.find()) {
					// plain-text mode takes the replacement literally
					String newText = matcher.replaceAll(options.isUseRegex() ? replacement : Matcher.quoteReplacement(replacement));
					// A replacement that leaves the text as it was, such as a to A
					// case-insensitively in a cell holding A, writes nothing and is not counted.
					if (!newText.equals(text)) {
						applyCellText(cell, newText, options);
						count++;
					}
				}
			}
		}
		return count;
	}

	private boolean matchesCell(SSheet sheet, int row, int col, Pattern pattern, FindOptions options) {
		SCell cell = sheet.getCell(row, col);
		if (cell.isNull()) return false;

		String text = getCellText(cell, options);
		// Missing or empty text never matches, so even the regex .* finds no blank cell.
		if (text == null || text.isEmpty()) return false;

		Matcher matcher = pattern.matcher(text);
		if (options.isMatchEntireCell()) {
			return matcher.matches();
		} else {
			return matcher.find();
		}
	}

	/**
	 * Under FORMULAS, cells without a formula fall back to their displayed value; under COMMENTS a
	 * cell with no comment yields null, which callers treat as no match.
	 */
	private String getCellText(SCell cell, FindOptions options) {
		switch (options.getLookIn()) {
			case FORMULAS:
				if (cell.getType() == SCell.CellType.FORMULA) {
					return cell.getFormulaValue();
				}
				return getValueText(cell);
			case COMMENTS:
				SComment comment = cell.getComment();
				return (comment != null) ? comment.getText() : null;
			case VALUES:
			default:
				return getValueText(cell);
		}
	}

	/**
	 * Numbers and formula results are formatted with the current context's locale, so the search
	 * runs against the text the cell shows under its format, not against the raw value.
	 */
	private String getValueText(SCell cell) {
		switch (cell.getType()) {
			case STRING:
				return cell.getStringValue();
			case NUMBER: {
				FormatEngine fe = EngineFactory.getInstance().createFormatEngine();
				Locale locale = ZssContext.getCurrent().getLocale();
				return fe.format(cell, new FormatContext(locale)).getText();
			}
			case BOOLEAN:
				return cell.getBooleanValue() != null ? cell.getBooleanValue().toString() : "";
			case FORMULA: {
				FormatEngine fe = EngineFactory.getInstance().createFormatEngine();
				Locale locale = ZssContext.getCurrent().getLocale();
				return fe.format(cell, new FormatContext(locale)).getText();
			}
			case ERROR:
				return cell.getErrorValue() != null ? cell.getErrorValue().getErrorString() : "";
			default:
				return "";
		}
	}

	/**
	 * Writes back to the place the text was read from: the formula for formula cells under
	 * FORMULAS, the comment under COMMENTS; every other case, numeric cells under VALUES included,
	 * stores the new text as a string value.
	 */
	private void applyCellText(SCell cell, String newText, FindOptions options) {
		if (options.getLookIn() == FindOptions.LookIn.FORMULAS && cell.getType() == SCell.CellType.FORMULA) {
			cell.setFormulaValue(newText);
		} else if (options.getLookIn() == FindOptions.LookIn.COMMENTS) {
			SComment comment = cell.getComment();
			if (comment != null) {
				comment.setText(newText);
			}
		} else {
			cell.setStringValue(newText);
		}
	}

	/**
	 * UNICODE_CASE goes with CASE_INSENSITIVE so that non-ASCII letters fold too; in literal mode
	 * Pattern.quote escapes metacharacters, so a.b matches only the text a.b and not axb.
	 */
	private Pattern buildPattern(String searchText, FindOptions options) {
		int flags = 0;
		if (!options.isMatchCase()) {
			flags |= Pattern.CASE_INSENSITIVE;
			flags |= Pattern.UNICODE_CASE;
		}
		String regex;
		if (options.isUseRegex()) {
			regex = searchText;
		} else {
			regex = Pattern.quote(searchText);
		}
		if (options.isMatchEntireCell()) {
			regex = "^" + regex + "$";
		}
		return Pattern.compile(regex, flags);
	}

	/**
	 * Visits every stored cell of every row up to the end row, so its cost grows with the number
	 * of cells; it returns -1 when no non-null cell exists.
	 */
	private int getMaxColumnInSheet(SSheet sheet) {
		int maxCol = -1;
		int endRow = sheet.getEndRowIndex();
		for (int r = 0; r <= endRow; r++) {
			Iterator<SCell> cellIter = sheet.getCellIterator(r);
			while (cellIter.hasNext()) {
				SCell cell = cellIter.next();
				if (!cell.isNull() && cell.getColumnIndex() > maxCol) {
					maxCol = cell.getColumnIndex();
				}
			}
		}
		return maxCol;
	}
}
