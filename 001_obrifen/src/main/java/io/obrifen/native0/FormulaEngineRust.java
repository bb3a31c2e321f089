package io.obrifen.native0;

import io.obrifen.api.A1RefUtil;
import io.obrifen.json.JSONObject;
import io.obrifen.json.JSONParser;
import io.obrifen.json.JSONValue;
import io.obrifen.model.ErrorValue;
import io.obrifen.model.SBook;
import io.obrifen.model.SBookSeries;
import io.obrifen.model.SCell;
import io.obrifen.model.SName;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.model.SheetRegion;
import io.obrifen.model.impl.AbstractBookSeriesAdv;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.model.impl.RustFormulaExpression;
import io.obrifen.model.impl.SheetImplRustAdv;
import io.obrifen.model.impl.sys.formula.EvaluationResultImpl;
import io.obrifen.model.impl.sys.formula.FormulaEngineImpl;
import io.obrifen.model.sys.dependency.DependencyTable;
import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.model.sys.formula.EvaluationResult;
import io.obrifen.model.sys.formula.FormulaEvaluationContext;
import io.obrifen.model.sys.formula.FormulaExpression;
import io.obrifen.model.sys.formula.FormulaParseContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Rust-backed formula engine that uses native evaluation through JNI. */
public class FormulaEngineRust extends FormulaEngineImpl {
	private static final Logger _logger = LoggerFactory.getLogger(FormulaEngineRust.class);
	/**
	 * Fixed at construction. Every native path checks it and falls back when it is false.
	 */
	private final boolean _nativeAvailable;

	/** Creates a Rust-backed formula engine. */
	public FormulaEngineRust() {
		// Only UnsatisfiedLinkError switches to Java-only mode. Any other failure from
		// NativeLoader.load() escapes the constructor.
		boolean available = false;
		try {
			NativeLoader.load();
			available = true;
			_logger.info("Rust formula engine initialized with native library");
		} catch (UnsatisfiedLinkError e) {
			_logger.warn("Native library not available, using Java-only mode: {}", e.getMessage());
		}
		_nativeAvailable = available;
	}

	/** Parses a formula through the Rust formula engine. */
	public FormulaExpression parse(String formula, FormulaParseContext context) {
		SBook book = context == null ? null : context.getBook();
		int sheetIdx = 0;
		if (book != null && context.getSheet() != null) {
			// The sheet index falls back to 0 when the book or sheet is missing or the lookup
			// throws.
			try { sheetIdx = book.getSheetIndex(context.getSheet()); } catch (Throwable ignore) {}
		}
		RustFormulaExpression expr = new RustFormulaExpression(formula, book, sheetIdx);
		// Without the native library no syntax check runs, so the expression is never marked as an
		// error here. A throwing validation also leaves it unmarked.
		if (formula != null && !formula.isEmpty() && _nativeAvailable) {
			try {
				boolean valid = ObrifenNative.formulaValidate(formula);
				if (!valid)
					expr.markError("The formula =" + formula + " contains error");
			} catch (Throwable ignore) {
			}
		}
		// Dependencies are registered only for expressions without errors that have a dependent.
		if (!expr.hasError() && context != null && context.getDependent() != null)
			registerDependencies(expr, context);
		return expr;
	}

	/** Re-registers the dependency-table entries of a formula cell. */
	@Override
	public void updateDependencyTable(FormulaExpression fexpr,
			FormulaParseContext context) {
		if (fexpr == null || fexpr.hasError() || context == null) return;
		registerDependencies(fexpr, context);
	}

	/** Registers one precedent edge per {@code Ref} the formula references
	 *  into {@link AbstractBookSeriesAdv#getDependencyTable()}. */
	private static void registerDependencies(FormulaExpression expr, FormulaParseContext context) {
		final Ref dependent = context.getDependent();
		if (dependent == null) return;
		final SBook book = context.getBook();
		if (book == null) return;
		// Only RustFormulaExpression exposes its referenced ranges. Other expression types
		// register nothing.
		if (!(expr instanceof RustFormulaExpression)) return;
		final Ref[] refs =
				((RustFormulaExpression) expr).getAllReferencedRanges();
		if (refs.length == 0) return;
		// A book series that is not an AbstractBookSeriesAdv throws ClassCastException, which is
		// swallowed along with any other failure.
		try {
			final AbstractBookSeriesAdv bs = (AbstractBookSeriesAdv) book.getBookSeries();
			final DependencyTable dt = bs.getDependencyTable();
			for (final Ref precedent : refs) {
				// Edges are only added here. Null precedents are skipped.
				if (precedent != null) dt.add(dependent, precedent);
			}
		} catch (Throwable ignore) {
			// a failed register must not abort parse.
		}
	}

	/** Shifts formula references through native formula operations when available. */
	public FormulaExpression shiftPtgs(FormulaExpression fexpr, int rowOffset, int columnOffset, FormulaParseContext context) {
		if (rowOffset == 0 && columnOffset == 0) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula != null && !formula.isEmpty() && _nativeAvailable) {
			String shifted;
			try {
				// Any native failure leaves the expression unchanged.
				shifted = ObrifenNative.formulaShift(formula, rowOffset, columnOffset);
			} catch (Throwable t) {
				return fexpr;
			}
			// An unchanged result returns the original instance. A changed one is built directly,
			// so it skips parse's validation and dependency registration.
			if (shifted != null && !shifted.equals(formula)) {
				SBook book = context == null ? null : context.getBook();
				int sheetIdx = (book != null && context.getSheet() != null) ? book.getSheetIndex(context.getSheet()) : 0;
				return new RustFormulaExpression(shifted, book, sheetIdx);
			}
			return fexpr;
		}
		return fexpr;
	}

	/** Transposes formula references through native formula operations when available. */
	public FormulaExpression transposePtgs(FormulaExpression fexpr, int rowOrigin, int columnOrigin, FormulaParseContext context) {
		// There is no zero short-circuit here, because the arguments are an origin and not an
		// offset.
		if (fexpr == null) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula != null && !formula.isEmpty() && _nativeAvailable) {
			String shifted;
			try {
				shifted = ObrifenNative.formulaTranspose(formula, rowOrigin, columnOrigin);
			} catch (Throwable t) {
				return fexpr;
			}
			if (shifted != null && !shifted.equals(formula)) {
				SBook book = context == null ? null : context.getBook();
				int sheetIdx = (book != null && context.getSheet() != null) ? book.getSheetIndex(context.getSheet()) : 0;
				return new RustFormulaExpression(shifted, book, sheetIdx);
			}
			return fexpr;
		}
		return fexpr;
	}

	/** Shrinks formula references via the native shrink/extend op. */
	public FormulaExpression shrinkPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean horizontal, FormulaParseContext context) {
		return applyShrinkExtend(fexpr, srcRegion, horizontal, context, true);
	}

	public FormulaExpression extendPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean horizontal, FormulaParseContext context) {
		return applyShrinkExtend(fexpr, srcRegion, horizontal, context, false);
	}

	private FormulaExpression applyShrinkExtend(FormulaExpression fexpr, SheetRegion srcRegion,
			boolean horizontal, FormulaParseContext context, boolean shrink) {
		if (fexpr == null || srcRegion == null) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula == null || formula.isEmpty() || !_nativeAvailable) return fexpr;
		String regionSheet = srcRegion.getSheet() != null ? srcRegion.getSheet().getSheetName() : null;
		SBook book = context == null ? null : context.getBook();
		SBook regionBookObj = srcRegion.getSheet() != null ? srcRegion.getSheet().getBook() : null;
		// The book name is passed only when the region is in a book with a different name. Null
		// means the formula's own book, and it is also null when the context has no book.
		String regionBook = (regionBookObj != null && book != null
				&& !regionBookObj.getBookName().equals(book.getBookName()))
			? regionBookObj.getBookName() : null;
		String defaultSheet = (context != null && context.getSheet() != null)
			? context.getSheet().getSheetName() : null;
		// Shrink vertical is 0, shrink horizontal 1, extend vertical 2 and extend horizontal 3.
		int op = shrink ? (horizontal ? 1 : 0) : (horizontal ? 3 : 2);
		String shifted;
		try {
			shifted = ObrifenNative.formulaShrinkExtend(
				formula, regionBook, regionSheet,
				srcRegion.getRow(), srcRegion.getColumn(),
				srcRegion.getLastRow(), srcRegion.getLastColumn(),
				op, defaultSheet);
		} catch (Throwable t) {
			return fexpr;
		}
		if (shifted != null && !shifted.equals(formula)) {
			// book is non-null only when context is non-null, so context.getSheet() cannot fail
			// here.
			int sheetIdx = (book != null && context.getSheet() != null) ? book.getSheetIndex(context.getSheet()) : 0;
			return new RustFormulaExpression(shifted, book, sheetIdx);
		}
		return fexpr;
	}

	/** Moves formula references within / out of a region via the native move op. */
	public FormulaExpression movePtgs(FormulaExpression fexpr, SheetRegion srcRegion, int rowOffset, int columnOffset, FormulaParseContext context) {
		if (fexpr == null || srcRegion == null) return fexpr;
		if (rowOffset == 0 && columnOffset == 0) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula == null || formula.isEmpty() || !_nativeAvailable) return fexpr;
		String regionSheet = srcRegion.getSheet() != null ? srcRegion.getSheet().getSheetName() : null;
		SBook book = context == null ? null : context.getBook();
		SBook regionBookObj = srcRegion.getSheet() != null ? srcRegion.getSheet().getBook() : null;
		String regionBook = (regionBookObj != null && book != null
				&& !regionBookObj.getBookName().equals(book.getBookName()))
			? regionBookObj.getBookName() : null;
		String defaultSheet = (context != null && context.getSheet() != null)
			? context.getSheet().getSheetName() : null;
		String shifted;
		try {
			shifted = ObrifenNative.formulaMoveInRegion(
				formula, regionBook, regionSheet,
				srcRegion.getRow(), srcRegion.getColumn(),
				srcRegion.getLastRow(), srcRegion.getLastColumn(),
				rowOffset, columnOffset, defaultSheet);
		} catch (Throwable t) {
			return fexpr;
		}
		if (shifted != null && !shifted.equals(formula)) {
			int sheetIdx = (book != null && context.getSheet() != null) ? book.getSheetIndex(context.getSheet()) : 0;
			return new RustFormulaExpression(shifted, book, sheetIdx);
		}
		return fexpr;
	}

	/**
	 * Rewrites sheet qualifiers for a sheet rename or delete by string
	 * manipulation. The new name is quoted when it needs quoting.
	 */
	public FormulaExpression renameSheetPtgs(FormulaExpression fe, SBook targetBook,
			String oldSheetName, String newSheetName, FormulaParseContext context) {
		// fe and context must not be null. When the context has a sheet, its book must not be null
		// either.
		String formula = fe.getFormulaString();
		if (formula == null) return fe;
		SBook formulaBook = context.getBook();
		// Identity comparison: the target counts as external whenever it is a different object
		// from the formula's book.
		boolean isExternalBook = targetBook != formulaBook;
		String result;
		if (newSheetName == null) {
			// Delete sheet — every `<oldsheet>!` (or `'quoted-old'!`)
			// qualifier becomes `#REF!`.
			if (isExternalBook) {
				String bookRef = "[" + targetBook.getBookName() + "]";
				// Only the exact unquoted text `[Book]Old!` is rewritten here. For example,
				// `[B.xlsx]Data!A1` becomes `[B.xlsx]#REF!A1`.
				result = formula.replace(bookRef + oldSheetName + "!", bookRef + "#REF!");
			} else {
				result = replaceSheetRef(formula, oldSheetName, "#REF!");
			}
		} else if (isExternalBook) {
			String bookRef = "[" + targetBook.getBookName() + "]";
			result = formula.replace(bookRef + oldSheetName + "!", bookRef + maybeQuote(newSheetName) + "!");
		} else {
			String newToken = maybeQuote(newSheetName);
			result = replaceSheetRef(formula, oldSheetName, newToken);
		}
		if (result.equals(formula)) return fe;
		int sheetIdx = context.getSheet() != null ? formulaBook.getSheetIndex(context.getSheet()) : 0;
		return new RustFormulaExpression(result, formulaBook, sheetIdx);
	}

	/**
	 * Rewrites bare-name tokens in the formula when a defined name is
	 * renamed (e.g. `=RevenueBudget*2` → `=Forecast*2`). Only whole
	 * identifier tokens match, so `Revenue` does not match inside
	 * `RevenueBudget`.
	 */
	public FormulaExpression renameNamePtgs(FormulaExpression fexpr, SBook book, int sheetIndex,
			String oldName, String newName, FormulaParseContext context) {
		if (oldName == null || newName == null || oldName.equals(newName)) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula == null || formula.isEmpty()) return fexpr;
		// String-literal- and bracket-aware so names inside
		// `"..."` / `[Book]` / `'sheet name'` are NOT rewritten.
		String rewritten = replaceBareName(formula, oldName, newName);
		if (rewritten.equals(formula)) return fexpr;
		SBook formulaBook = context == null ? null : context.getBook();
		int sIdx = (formulaBook != null && context.getSheet() != null)
				? formulaBook.getSheetIndex(context.getSheet()) : 0;
		return new RustFormulaExpression(rewritten, formulaBook, sIdx);
	}

	/** Replaces {@code oldName} with {@code newName} only when the token
	 *  appears as a bare identifier — outside of `"string literals"`,
	 *  `[bracketed refs]`, and `'quoted sheet names'`. Case-insensitive. */
	private static String replaceBareName(String formula, String oldName, String newName) {
		StringBuilder out = new StringBuilder(formula.length());
		int n = formula.length();
		int i = 0;
		while (i < n) {
			char c = formula.charAt(i);
			if (c == '"') {
				int end = formula.indexOf('"', i + 1);
				if (end < 0) { out.append(formula, i, n); break; }
				out.append(formula, i, end + 1);
				i = end + 1;
			} else if (c == '[') {
				int end = formula.indexOf(']', i + 1);
				if (end < 0) { out.append(formula, i, n); break; }
				out.append(formula, i, end + 1);
				i = end + 1;
			} else if (c == '\'') {
				int j = i + 1;
				while (j < n) {
					if (formula.charAt(j) == '\'') {
						// A doubled `''` is an escaped quote inside the sheet name and does not
						// end it.
						if (j + 1 < n && formula.charAt(j + 1) == '\'') { j += 2; continue; }
						break;
					}
					j++;
				}
				// When the closing quote is missing, j equals n, and the min keeps the copy inside
				// the string.
				int copyTo = Math.min(j + 1, n);
				out.append(formula, i, copyTo);
				i = copyTo;
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < n) {
					char ch = formula.charAt(i);
					// `.` is part of a token, so a name inside a dotted identifier such as
					// `Rate.x` is never matched on its own.
					if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.') i++;
					else break;
				}
				String tok = formula.substring(start, i);
				if (tok.equalsIgnoreCase(oldName)) {
					out.append(newName);
				} else {
					out.append(tok);
				}
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	/**
	 * Rewrites every qualifier `OldName!` / `'OldName'!` to the (quoted if
	 * needed) new sheet name after a sheet clone.
	 */
	public FormulaExpression cloneSheetPtgs(FormulaExpression fexpr, SBook targetBook,
			String oldSheetName, String newSheetName, FormulaParseContext context) {
		if (oldSheetName == null || newSheetName == null || oldSheetName.equals(newSheetName)) return fexpr;
		String formula = fexpr.getFormulaString();
		if (formula == null || formula.isEmpty()) return fexpr;
		String result = replaceSheetRef(formula, oldSheetName, maybeQuote(newSheetName));
		if (result.equals(formula)) return fexpr;
		SBook formulaBook = context == null ? null : context.getBook();
		int sheetIdx = (formulaBook != null && context.getSheet() != null) ? formulaBook.getSheetIndex(context.getSheet()) : 0;
		return new RustFormulaExpression(result, formulaBook, sheetIdx);
	}

	/**
	 * Clones a formula into a new sheet: qualifiers of the cloned sheet are
	 * renamed, and when cloning into a different book, qualifiers naming
	 * sheets missing from the target book are prefixed with
	 * {@code [SourceBookName]}. The result is then parsed.
	 */
	public FormulaExpression cloneSheet(String formula, SBook book, String oldSheetName,
			String newSheetName, FormulaParseContext context) {
		// Null or empty formulas still go through parse, so the caller always gets an expression
		// back.
		if (formula == null || formula.isEmpty()) return this.parse(formula, context);
		String rewritten = formula;
		if (oldSheetName != null && newSheetName != null && !oldSheetName.equals(newSheetName)) {
			rewritten = replaceSheetRef(rewritten, oldSheetName, maybeQuote(newSheetName));
		}
		// Cloning to a different book: qualifiers naming sheets that exist
		// on the target book stay local, others become external.
		// The source book comes from the context sheet, not from context.getBook().
		SBook srcBook = (context != null && context.getSheet() != null) ? context.getSheet().getBook() : null;
		if (srcBook != null && book != null && srcBook != book) {
			// A qualifier already prefixed with `[Book]` and unquoted is copied verbatim by
			// replaceSheetRef, so later iterations do not rewrite it again.
			for (int i = 0; i < srcBook.getNumOfSheet(); ++i) {
				String name = srcBook.getSheet(i).getSheetName();
				// Skip the cloned sheet itself (already handled above).
				if (oldSheetName != null && name.equalsIgnoreCase(oldSheetName)) continue;
				// If target book has the same sheet name, the qualifier now
				// references the local sheet.
				if (book.getSheetByName(name) != null) continue;
				// External: prefix the qualifier with [SourceBookName]
				String prefixed = "[" + srcBook.getBookName() + "]" + maybeQuote(name);
				rewritten = replaceSheetRef(rewritten, name, prefixed);
			}
		}
		return this.parse(rewritten, context);
	}

	/**
	 * For example, `Sheet1` stays as it is, `My Sheet` becomes `'My Sheet'`, and `O'Brien` becomes
	 * `'O''Brien'`. Null and empty names are returned unchanged.
	 */
	private static String maybeQuote(String name) {
		if (name == null || name.isEmpty()) return name;
		if (!needsQuoting(name)) return name;
		return "'" + name.replace("'", "''") + "'";
	}

	/**
	 * Replaces every occurrence of an unquoted or quoted reference of
	 * {@code oldName} followed by `!` with a replacement token. When
	 * {@code replacement} is {@code "#REF!"} the matched qualifier becomes
	 * `#REF!`; otherwise it becomes `replacement!`.
	 *
	 * <p>String literals and bracketed book refs, together with the external
	 * sheet qualifier that follows a `[Book]`, are copied verbatim.
	 */
	private static String replaceSheetRef(String formula, String oldName, String replacement) {
		// First cover 3D ranges where old is one of the endpoints.
		formula = replace3DSheetRange(formula, oldName, replacement);
		String[] candidates = new String[] { oldName + "!", "'" + oldName + "'!" };
		String out = formula;
		for (String pat : candidates) {
			StringBuilder sb = new StringBuilder(out.length());
			int i = 0;
			final int n = out.length();
			while (i < n) {
				char c = out.charAt(i);
				if (c == '"') {
					// Copy string literal verbatim.
					int end = out.indexOf('"', i + 1);
					if (end < 0) { sb.append(out, i, n); i = n; break; }
					sb.append(out, i, end + 1);
					i = end + 1;
					continue;
				}
				if (c == '[') {
					// Copy the bracketed book segment verbatim.
					int end = out.indexOf(']', i + 1);
					if (end < 0) { sb.append(out, i, n); i = n; break; }
					sb.append(out, i, end + 1);
					i = end + 1;
					// When no `'` followed by `!` is found, nothing is copied here and scanning
					// resumes at the quote character.
					if (i < n && out.charAt(i) == '\'') {
						// Quoted external sheet name followed by '!' — copy verbatim.
						int q = out.indexOf('\'', i + 1);
						if (q >= 0 && q + 1 < n && out.charAt(q + 1) == '!') {
							sb.append(out, i, q + 2);
							i = q + 2;
						}
						continue;
					}
					// Unquoted external sheet name followed by '!' — copy verbatim.
					int bangIdx = out.indexOf('!', i);
					if (bangIdx >= 0) {
						boolean isSheetName = true;
						for (int k = i; k < bangIdx; k++) {
							char ch = out.charAt(k);
							if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '.' && ch != ' ') {
								isSheetName = false;
								break;
							}
						}
						if (isSheetName) {
							sb.append(out, i, bangIdx + 1);
							i = bangIdx + 1;
						}
					}
					continue;
				}
				// The qualifier must start the name: `Data!` inside `RawData!` (or `'Data'!` inside
				// `'O''Data'!`) is another sheet's.
				if (out.startsWith(pat, i)
						&& (i == 0 || !Character.isLetterOrDigit(out.charAt(i - 1)) && "_.'".indexOf(out.charAt(i - 1)) < 0)) {
					// A delete replaces the whole qualifier, including the `!`. For example,
					// `Old!A1` becomes `#REF!A1` on delete, and `New!A1` on a rename to New.
					if ("#REF!".equals(replacement)) {
						sb.append("#REF!");
					} else {
						sb.append(replacement).append('!');
					}
					i += pat.length();
					continue;
				}
				sb.append(c);
				i++;
			}
			out = sb.toString();
		}
		return out;
	}

	/**
	 * Rewrites 3D sheet ranges (`S1:S7!A1`). When the range contains
	 * {@code oldName} as one of its endpoints:
	 *
	 * <ul>
	 *   <li><b>delete</b> ({@code replacement == "#REF!"}): the
	 *       `S1:S7!` qualifier becomes `#REF!`.</li>
	 *   <li><b>rename</b>: replace the matching endpoint with the new
	 *       name; if both endpoints are equal after the rename, the range
	 *       collapses to a plain `S!` qualifier.</li>
	 * </ul>
	 *
	 * <p>Each endpoint must be a run of sheet-name chars (optionally
	 * quoted) immediately surrounding the `:`, followed by `!`.
	 */
	private static String replace3DSheetRange(String formula, String oldName, String replacement) {
		// Scans each `:` outward. For example, renaming Old to New turns `Old:S7!A1` into
		// `New:S7!A1`, and deleting Old turns `S1:Old!A1` into `#REF!A1`. A plain cell range such
		// as `A1:B2` is skipped because no `!` follows its second endpoint.
		int n = formula.length();
		StringBuilder sb = null;
		int last = 0;
		int colon = formula.indexOf(':');
		while (colon >= 0) {
			// Endpoint before colon: optional closing `'`, then the name run,
			// then an optional opening `'`.
			int s = colon;
			if (s > last && formula.charAt(s - 1) == '\'') s--;
			int runEnd = s;
			while (s > last && isSheetNameChar(formula.charAt(s - 1))) s--;
			if (s == runEnd) { colon = formula.indexOf(':', colon + 1); continue; }
			int startIdx = (s > last && formula.charAt(s - 1) == '\'') ? s - 1 : s;
			String startTok = formula.substring(startIdx, runEnd);
			// Endpoint after colon: scan forward, optional opening `'`.
			int e = colon + 1;
			if (e < n && formula.charAt(e) == '\'') e++;
			int runStart = e;
			while (e < n && isSheetNameChar(formula.charAt(e))) e++;
			if (e == runStart) { colon = formula.indexOf(':', colon + 1); continue; }
			String endTok = formula.substring(colon + 1, e);
			if (e < n && formula.charAt(e) == '\'') e++;
			if (e >= n || formula.charAt(e) != '!') {
				colon = formula.indexOf(':', colon + 1); continue;
			}
			// Endpoint matching against oldName ignores quotes but is case-sensitive.
			String start = startTok.replace("'", "");
			String end = endTok.replace("'", "");
			String repl;
			if ("#REF!".equals(replacement)) {
				if (!start.equals(oldName) && !end.equals(oldName)) {
					colon = formula.indexOf(':', colon + 1); continue;
				}
				repl = "#REF!";
			}
			else {
				String newStart = start.equals(oldName) ? replacement : startTok;
				String newEnd = end.equals(oldName) ? replacement : endTok;
				if (newStart.equals(startTok) && newEnd.equals(endTok)) {
					colon = formula.indexOf(':', colon + 1); continue;
				}
				String startUnquoted = newStart.replace("'", "");
				String endUnquoted = newEnd.replace("'", "");
				// Endpoints are compared with quotes stripped. For example, renaming S7 to S1 in
				// `S1:S7!A1` gives `S1!A1`.
				if (startUnquoted.equals(endUnquoted)) {
					repl = newEnd + "!";
				} else {
					repl = newStart + ":" + newEnd + "!";
				}
			}
			if (sb == null) sb = new StringBuilder(n);
			sb.append(formula, last, startIdx).append(repl);
			// Moving `last` past the `!` stops the backward scan of the next `:` from reaching
			// into text that was already replaced.
			last = e + 1;
			colon = formula.indexOf(':', last);
		}
		if (sb == null) return formula;
		sb.append(formula, last, n);
		return sb.toString();
	}

	private static boolean isSheetNameChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
			|| c == '_' || c == '.' || c == ' ';
	}

	/**
	 * Returns whether a sheet name must be quoted in a qualifier: it does
	 * not start with a letter or `_`, or contains chars other than letters,
	 * digits and `_`.
	 */
	private static boolean needsQuoting(String name) {
		// A leading digit forces quoting, so `1Q` becomes `'1Q'`.
		if (name == null || name.isEmpty()) return true;
		char first = name.charAt(0);
		if (!(Character.isLetter(first) || first == '_')) return true;
		for (int i = 0; i < name.length(); ++i) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_')) return true;
		}
		return false;
	}

	// === Native evaluation bridge ===

	/**
	 * Evaluates a formula with Rust when possible and falls back to Java
	 * otherwise.
	 */
	@Override
	public EvaluationResult evaluate(FormulaExpression expr, FormulaEvaluationContext context) {
		if (!_nativeAvailable) {
			return super.evaluate(expr, context);
		}

		// If the book is already in Rust mode, use direct Rust evaluation
		SBook book = context.getBook();
		// Only BookImplRustAdv books are evaluated natively. All others use the Java evaluator
		// even when native is available.
		if (book instanceof BookImplRustAdv) {
			return evaluateRustDirect(expr, context, (BookImplRustAdv) book);
		}

		// Book is in Java mode — delegate to parent.
		return super.evaluate(expr, context);
	}

	/**
	 * Evaluates a formula as an array anchored at the dependent's top-left
	 * cell through a single native call. A single value is returned as a
	 * scalar; otherwise the row-major flat list of values is returned.
	 * Falls back to {@link #evaluate} when the native path is not usable.
	 */
	public EvaluationResult evaluateArray(FormulaExpression expr, FormulaEvaluationContext context) {
		try {
			String formula = expr == null ? null : expr.getFormulaString();
			SSheet sheet = context == null ? null : context.getSheet();
			if (!_nativeAvailable || formula == null || formula.isEmpty() || !(sheet instanceof SheetImplRustAdv)
					|| !(sheet.getBook() instanceof BookImplRustAdv)) {
				return evaluate(expr, context);
			}
			BookImplRustAdv book = (BookImplRustAdv) sheet.getBook();
			int si = ((SheetImplRustAdv) sheet).getNativeSheetIndex();
			int row = 0;
			int col = 0;
			Ref dep = context.getDependent();
			if (dep != null) {
				// Negative dependent coordinates are clamped so the anchor is never before A1.
				row = Math.max(0, dep.getRow());
				col = Math.max(0, dep.getColumn());
			}
			String json = ObrifenNative.bookEvaluateFormulaArrayJson(book.getNativeHandle(), si, row, col, formula);
			if (json == null) return evaluate(expr, context);
			List<Object> values = parseArrayValuesJson(json);
			if (values == null) return evaluate(expr, context);
			// Only a single value can produce an ERROR result. A multi-value list is SUCCESS even
			// if it contains ErrorValue entries. An empty list is also returned as SUCCESS.
			if (values.size() == 1) {
				Object single = values.get(0);
				if (single instanceof ErrorValue) {
					return new EvaluationResultImpl(EvaluationResult.ResultType.ERROR, single);
				}
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, single);
			}
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, values);
		} catch (Throwable t) {
			_logger.debug("evaluateArray fell back to scalar: {}", t.toString());
			return evaluate(expr, context);
		}
	}

	/**
	 * Parses a flat JSON array of {@code {"type":..,"value":..}} entries
	 * into values. Returns null on malformed input.
	 */
	static List<Object> parseArrayValuesJson(String json) {
		try {
			JSONParser parser = new JSONParser();
			Object parsed = parser.parse(new StringReader(json));
			if (!(parsed instanceof List)) return null;
			List<Object> out = new ArrayList<>();
			for (Object entryObj : (List<?>) parsed) {
				// One entry that is not an object makes the whole array null, not just that entry.
				if (!(entryObj instanceof JSONObject)) return null;
				JSONObject entry = (JSONObject) entryObj;
				String type = (String) entry.get("type");
				Object value = entry.get("value");
				if ("number".equals(type)) {
					// Numbers are normalized to Double whatever numeric type the parser returns. A
					// null value for a number throws, is caught, and makes the whole result null.
					out.add(Double.valueOf(((Number) value).doubleValue()));
				} else if ("string".equals(type)) {
					out.add(value);
				} else if ("boolean".equals(type)) {
					out.add(value);
				} else if ("error".equals(type)) {
					out.add(ErrorValue.valueOf((byte) mapErrorCode((String) value)));
				} else {
					// any other type — store null
					out.add(null);
				}
			}
			return out;
		} catch (Exception e) {
			_logger.debug("Failed to parse array values JSON: {}", e.getMessage());
			return null;
		}
	}

	/** Returns whether a formula references an external workbook through a
	 *  bracketed book name followed by a sheet qualifier ending in `!`.
	 *  Text inside double-quoted string literals is ignored. */
	public static boolean containsExternalBookRef(String formula) {
		if (formula == null || formula.isEmpty()) return false;
		boolean inString = false;
		int len = formula.length();
		for (int i = 0; i < len; i++) {
			char c = formula.charAt(i);
			// A doubled `""` inside a literal toggles twice, so the literal state stays correct.
			if (c == '"') { inString = !inString; continue; }
			if (inString) continue;
			if (c != '[') continue;

			// Scan to the closing ']'; a newline or another '[' ends the scan.
			int close = -1;
			for (int j = i + 1; j < len; j++) {
				char cj = formula.charAt(j);
				if (cj == ']') { close = j; break; }
				if (cj == '\n' || cj == '\r' || cj == '[') break;
			}
			// For example, `=[B.xlsx]Sheet1!A1` returns true, while `=T[Col]+1` does not, because
			// `+` cannot start a sheet name.
			if (close < 0) continue; // malformed or not a book ref

			// Book-ref shape: `[BookName]SheetName!ref` or
			// `[BookName]'Sheet Name'!ref`. Require the next char after
			// `]` to be a sheet-start character (letter, digit, `_`, or `'`).
			int after = close + 1;
			if (after >= len) continue;
			char nc = formula.charAt(after);
			boolean validSheetStart = Character.isLetterOrDigit(nc) || nc == '_' || nc == '\'';
			if (!validSheetStart) continue;

			// Now verify a sheet-qualifier `!` follows before the id
			// terminates.
			for (int k = after; k < len; k++) {
				char ck = formula.charAt(k);
				if (ck == '!') return true;
				if (ck == ',' || ck == ')' || ck == '(' || ck == ' '
						|| ck == '+' || ck == '-' || ck == '*' || ck == '/' || ck == '"')
					break;
			}
		}
		return false;
	}

	/** Returns whether the formula calls INDIRECT or OFFSET, ignoring text
	 *  inside double-quoted string literals. */
	public static boolean containsVolatileRefFunction(String formula) {
		if (formula == null) return false;
		String upper = formula.toUpperCase();
		// This cheap substring test skips the quote-aware scan for most formulas.
		if (!upper.contains("INDIRECT(") && !upper.contains("OFFSET(")) return false;

		boolean inString = false;
		int len = upper.length();
		for (int i = 0; i < len; i++) {
			char c = upper.charAt(i);
			if (c == '"') {
				inString = !inString;
				continue;
			}
			if (inString) continue;
			if (c == 'I' && upper.startsWith("INDIRECT(", i)) return true;
			if (c == 'O' && upper.startsWith("OFFSET(", i)) return true;
		}
		return false;
	}

	/** Returns whether the formula is just a cell or area ref (optionally
	 *  sheet-qualified) like `=D5` / `=Sheet1!A1:A9`. */
	static boolean isBareAreaRefFormula(String formula) {
		if (formula == null) return false;
		String s = formula;
		if (s.startsWith("=")) s = s.substring(1);
		s = s.trim();
		if (s.isEmpty()) return false;
		// Peel an optional sheet qualifier `'Foo'!` or `Foo!`.
		int bang = -1;
		if (s.charAt(0) == '\'') {
			// quoted sheet name, possibly with escaped quotes
			int end = s.indexOf('\'', 1);
			// A doubled `''` is skipped so the closing quote is the one followed by `!`.
			while (end >= 0 && end + 1 < s.length() && s.charAt(end + 1) == '\'') {
				end = s.indexOf('\'', end + 2); // escaped ''
			}
			if (end < 0 || end + 1 >= s.length() || s.charAt(end + 1) != '!') return false;
			bang = end + 1;
		} else {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '!') { bang = i; break; }
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') break;
			}
		}
		String ref = bang >= 0 ? s.substring(bang + 1) : s;
		// Cell `D5` or area `D5:D9`; each endpoint may have optional `$` markers.
		return ref.matches("\\$?[A-Za-z]+\\$?[0-9]+(:\\$?[A-Za-z]+\\$?[0-9]+)?");
	}

	/**
	 * Evaluates a formula on a Rust-mode book. External, volatile,
	 * external-book, bare area-ref and multi-area formulas are routed to
	 * their dedicated paths; otherwise the cell is evaluated natively, or
	 * the formula is evaluated against a JSON context of the sheet's cells.
	 */
	private EvaluationResult evaluateRustDirect(FormulaExpression expr, FormulaEvaluationContext context,
			BookImplRustAdv book) {
		String formula = expr.getFormulaString();
		if (formula == null || formula.isEmpty()) return super.evaluate(expr, context);
		SSheet sheet = context.getSheet();
		if (!(sheet instanceof SheetImplRustAdv)) return super.evaluate(expr, context);
		// Routing order matters. External formulas are handled first, and the INDIRECT/OFFSET
		// check runs before the external-book check, so a volatile formula with a `[Book]` ref
		// still goes to the Java evaluator.
		if (context.isExternalFormula()) {
			return evaluateExternalFormula(expr, context, book);
		}
		if (containsVolatileRefFunction(formula)) {
			_logger.debug("Formula '{}' contains INDIRECT/OFFSET, falling back to POI", formula);
			return super.evaluate(expr, context);
		}
		if (containsExternalBookRef(formula)) {
			return evaluateWithExternalBookSubstitution(expr, context, book);
		}
		if (expr.isAreaRefs() && isBareAreaRefFormula(formula)) {
			return evaluateBareAreaRef(expr, context, book);
		}
		if (expr.isMultipleAreaFormula()) {
			return super.evaluate(expr, context);
		}
		SheetImplRustAdv rustSheet = (SheetImplRustAdv) sheet;
		long handle = book.getNativeHandle();
		int si = rustSheet.getNativeSheetIndex();
		try {
			SCell cell = context.getCell();
			if (cell != null) {
				int row = cell.getRowIndex();
				int col = cell.getColumnIndex();
				// The native call gets only the cell position, not `formula`, so it evaluates
				// whatever the native book holds at that cell.
				int resultType = ObrifenNative.evaluateCellLazy(handle, si, row, col);
				return buildResult(handle, si, row, col, resultType);
			}
			// Without a cell, the context holds only the cells of the context sheet.
			String fullFormula = formula.startsWith("=") ? formula : "=" + formula;
			String resultJson = ObrifenNative.formulaEvaluate(fullFormula, buildContextJson(context));
			if (resultJson != null) {
				EvaluationResult result = parseResultJson(resultJson);
				if (result != null) return result;
			}
		} catch (Exception e) {
			_logger.debug("Rust evaluation failed for '{}': {}, falling back", formula, e.getMessage());
		}
		// Any failure or unparseable result falls back to the Java evaluator.
		return super.evaluate(expr, context);
	}

	/**
	 * Evaluates a formula containing {@code [Book]Sheet!ref} qualifiers by
	 * substituting each external reference with a literal list of the
	 * referenced cell values from the book found in the book series, then
	 * expanding same-book 3D ranges, and evaluating the rewritten formula
	 * natively. A reference to a missing book or sheet yields #REF!.
	 */
	private EvaluationResult evaluateWithExternalBookSubstitution(
			FormulaExpression fex, FormulaEvaluationContext context, BookImplRustAdv host) {
		final String formula = fex.getFormulaString();
		if (formula == null || formula.isEmpty() || host == null) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}
		final SBookSeries series = host.getBookSeries();
		if (series == null) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}

		// Forms:
		//   '[BookName]Sheet'!A1          — quoted
		//   [BookName]Sheet!A1            — unquoted
		final Pattern p = Pattern.compile(
			"(?:'\\[([^\\]]+)\\]([^']+)'|\\[([^\\]]+)\\](?:'([^']+)'|([A-Za-z_][A-Za-z0-9_\\.\\- :]*)))!(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?");
		Matcher m = p.matcher(formula);
		StringBuilder out = new StringBuilder(formula.length());
		int last = 0;
		boolean found = false;
		while (m.find()) {
			found = true;
			String bookName = (m.group(1) != null) ? m.group(1) : m.group(3);
			String sheetName = (m.group(1) != null) ? m.group(2)
				: (m.group(4) != null ? m.group(4) : m.group(5));
			String startA1 = m.group(6);
			String endA1 = m.group(7);
			String literal;
			SBook other = series.getBook(bookName);
			// The first unresolved book or sheet ends the whole evaluation with the code that
			// mapErrorCode gives for "#REF!". Later references are not examined.
			if (other == null) {
				// External ref to non-existent book is #REF!.
				return new EvaluationResultImpl(
					EvaluationResult.ResultType.ERROR, ErrorValue.valueOf((byte) 23));
			}
			// Resolve target sheet set: single name or 3D `S1:S7` range.
			List<SSheet> otherSheets = new ArrayList<>();
			if (sheetName != null && sheetName.contains(":")) {
				int colon = sheetName.indexOf(':');
				String firstName = sheetName.substring(0, colon);
				String lastName = sheetName.substring(colon + 1);
				int firstIdx = -1, lastIdx = -1;
				for (int i = 0; i < other.getNumOfSheet(); ++i) {
					String n = other.getSheet(i).getSheetName();
					if (firstIdx < 0 && n.equalsIgnoreCase(firstName)) firstIdx = i;
					if (n.equalsIgnoreCase(lastName)) lastIdx = i;
				}
				if (firstIdx < 0 || lastIdx < 0)
					return new EvaluationResultImpl(
						EvaluationResult.ResultType.ERROR, ErrorValue.valueOf((byte) 23));
				int lo = Math.min(firstIdx, lastIdx), hi = Math.max(firstIdx, lastIdx);
				for (int i = lo; i <= hi; ++i) otherSheets.add(other.getSheet(i));
			} else {
				SSheet otherSheet =
					sheetName == null ? null : other.getSheetByName(sheetName);
				if (otherSheet == null)
					return new EvaluationResultImpl(
						EvaluationResult.ResultType.ERROR, ErrorValue.valueOf((byte) 23));
				otherSheets.add(otherSheet);
			}
			// Build the literal: single cell value per sheet, or the
			// comma-separated row-major values for area refs.
			StringBuilder literalBuf = new StringBuilder();
			literalBuf.append('(');
			boolean firstLit = true;
			for (SSheet s : otherSheets) {
				String sheetLit;
				if (endA1 == null) {
					int[] rc = A1RefUtil.parseArea(startA1.replace("$", ""));
					SCell cell = s.getCell(rc[0], rc[1]);
					sheetLit = cellValueToFormulaLiteral(cell);
				} else {
					String areaLit = areaToFormulaLiteralList(s, startA1, endA1);
					// areaLit is already "(v1,v2,...)" — strip outer parens for nesting under our outer parens
					sheetLit = (areaLit.startsWith("(") && areaLit.endsWith(")"))
						? areaLit.substring(1, areaLit.length() - 1)
						: areaLit;
				}
				if (!firstLit) literalBuf.append(',');
				firstLit = false;
				literalBuf.append(sheetLit);
			}
			literalBuf.append(')');
			literal = literalBuf.toString();
			out.append(formula, last, m.start());
			out.append(literal);
			last = m.end();
		}
		out.append(formula, last, formula.length());
		String rewritten = out.toString();
		// Same-book 3D ranges like `S1:S7!H5` expand to `(c1,c2,c3,...)`.
		rewritten = substituteSameBookThreeD(rewritten, host);
		if (!rewritten.equals(formula) && _nativeAvailable) {
			try {
				String full = rewritten.startsWith("=") ? rewritten : "=" + rewritten;
				String contextJson = buildSafeContextForExternalSubst(host, context.getSheet());
				String resultJson = ObrifenNative.formulaEvaluate(full, contextJson);
				if (resultJson != null) {
					EvaluationResult r = parseResultJson(resultJson);
					if (r != null) return r;
				}
			} catch (Throwable ignore) {}
			// When the native path fails, the result is a blank success rather than a fallback to
			// the Java evaluator.
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}
		return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
	}

	/**
	 * Expands 3D ranges of the form `S1:S7!A1` into `(c1,c2,c3,...)` literals
	 * when both sheet names exist in {@code book}; others are left untouched.
	 */
	private String substituteSameBookThreeD(String formula, BookImplRustAdv book) {
		// Match: identifier `:` identifier `!` cell-ref [`:` cell-ref]
		// Excluded when preceded by `]`, a word char, or `'`.
		Pattern p = Pattern.compile(
			"(?<![\\]\\w'])([A-Za-z_][A-Za-z0-9_\\.]*):([A-Za-z_][A-Za-z0-9_\\.]*)!(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?");
		Matcher m = p.matcher(formula);
		StringBuilder out = new StringBuilder(formula.length());
		int last = 0;
		while (m.find()) {
			String firstSheet = m.group(1);
			String lastSheet = m.group(2);
			String startA1 = m.group(3);
			String endA1 = m.group(4);
			int firstIdx = -1, lastIdx = -1;
			for (int i = 0; i < book.getNumOfSheet(); ++i) {
				String n = book.getSheet(i).getSheetName();
				if (firstIdx < 0 && n.equalsIgnoreCase(firstSheet)) firstIdx = i;
				if (n.equalsIgnoreCase(lastSheet)) lastIdx = i;
			}
			// `last` is not moved, so the unmatched text is copied unchanged with the next segment
			// or the tail.
			if (firstIdx < 0 || lastIdx < 0) continue; // not a known 3D range — leave untouched
			// Sheets are taken in book order between the two endpoints, whichever endpoint is
			// written first.
			int lo = Math.min(firstIdx, lastIdx), hi = Math.max(firstIdx, lastIdx);
			StringBuilder lit = new StringBuilder("(");
			boolean firstLit = true;
			for (int si = lo; si <= hi; ++si) {
				SSheet s = book.getSheet(si);
				String slit;
				if (endA1 == null) {
					int[] rc = A1RefUtil.parseArea(startA1.replace("$", ""));
					SCell cell = s.getCell(rc[0], rc[1]);
					slit = cellValueToFormulaLiteral(cell);
				} else {
					String al = areaToFormulaLiteralList(s, startA1, endA1);
					slit = (al.startsWith("(") && al.endsWith(")"))
						? al.substring(1, al.length() - 1)
						: al;
				}
				if (!firstLit) lit.append(',');
				firstLit = false;
				lit.append(slit);
			}
			lit.append(')');
			out.append(formula, last, m.start()).append(lit);
			last = m.end();
		}
		out.append(formula, last, formula.length());
		return out.toString();
	}

	/**
	 * Builds a context JSON listing every sheet of {@code book}, the host sheet first, and the
	 * number / string / boolean / error cells and formula results, keyed as `A1` on the host
	 * sheet and `Sheet!A1` on the others, at most 5000 cells per sheet.
	 */
	private String buildSafeContextForExternalSubst(BookImplRustAdv book, SSheet hostSheet) {
		// Formula cells that hold a `[Book]` ref are absent: their result is computed through this
		// same substitution, so reading it here would re-enter it.
		StringBuilder sb = new StringBuilder();
		sb.append("{\"sheets\":[\"").append(escapeContextKey(hostSheet.getSheetName())).append("\"");
		for (int s = 0; s < book.getNumOfSheet(); ++s) {
			if (book.getSheet(s) == hostSheet) continue;
			sb.append(",");
			// Only `"` and `\` are escaped in sheet names and keys. String cell values are escaped
			// through JSONValue in appendCellValueJson.
			sb.append("\"").append(escapeContextKey(book.getSheet(s).getSheetName())).append("\"");
		}
		sb.append("],\"cells\":{");
		boolean first = true;
		for (int s = 0; s < book.getNumOfSheet(); ++s) {
			SSheet sheet = book.getSheet(s);
			String sheetName = sheet.getSheetName();
			Iterator<SRow> rowIter = sheet.getRowIterator();
			int cellCount = 0;
			int MAX_CELLS = 5000;
			// The 5000 cap counts only cells that were written. Skipped cells do not use up the
			// budget.
			while (rowIter.hasNext() && cellCount < MAX_CELLS) {
				SRow row = rowIter.next();
				Iterator<SCell> cellIter = row.getCellIterator();
				while (cellIter.hasNext() && cellCount < MAX_CELLS) {
					SCell cell = cellIter.next();
					if (cell.isNull()) continue;
					SCell.CellType type = cell.getType();
					if (type == SCell.CellType.FORMULA && containsExternalBookRef(cell.getFormulaValue())) continue;
					if (type == SCell.CellType.BLANK) continue;
					String key = (sheet == hostSheet ? "" : sheetName + "!") + cell.getReferenceString();
					if (!first) sb.append(",");
					first = false;
					sb.append("\"").append(escapeContextKey(key)).append("\":");
					appendCellValueJson(sb, cell);
					cellCount++;
				}
			}
		}
		sb.append("}}");
		return sb.toString();
	}

	/**
	 * Escapes `"` and `\` in a string used as a JSON object key in the
	 * formula-context payload.
	 */
	private static String escapeContextKey(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Convert an SCell's value into a formula literal expression. */
	private static String cellValueToFormulaLiteral(SCell cell) {
		// Empty cells become 0, not a blank.
		if (cell == null || cell.isNull()) return "0";
		Object v = cell.getValue();
		if (v == null) return "0";
		if (v instanceof Number) return v.toString();
		if (v instanceof Boolean) return ((Boolean) v) ? "TRUE" : "FALSE";
		if (v instanceof ErrorValue) {
			return ((ErrorValue) v).getErrorString();
		}
		// String → quoted, with embedded quotes doubled
		return "\"" + v.toString().replace("\"", "\"\"") + "\"";
	}

	/** Build a comma-list of values from an area like D1:F3 → "(1,2,3,4,5,6,7,8,9)". */
	private static String areaToFormulaLiteralList(SSheet sheet, String startA1, String endA1) {
		try {
			// The area is normalized, so `F3:D1` lists the same values as `D1:F3`, in row-major
			// order. A parse failure yields "0".
			int[] rc = A1RefUtil.parseArea((startA1 + ":" + endA1).replace("$", ""));
			int r1 = Math.min(rc[0], rc[2]), c1 = Math.min(rc[1], rc[3]);
			int r2 = Math.max(rc[0], rc[2]), c2 = Math.max(rc[1], rc[3]);
			StringBuilder sb = new StringBuilder("(");
			boolean first = true;
			for (int r = r1; r <= r2; ++r) {
				for (int c = c1; c <= c2; ++c) {
					if (!first) sb.append(',');
					first = false;
					sb.append(cellValueToFormulaLiteral(sheet.getCell(r, c)));
				}
			}
			sb.append(')');
			return sb.toString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Evaluates a formula flagged as external by the evaluation context.
	 * Defined names are expanded and the context offset applied; the
	 * formula is then evaluated on the live book, or against a JSON context
	 * of all the book's sheets.
	 */
	private EvaluationResult evaluateExternalFormula(FormulaExpression expr, FormulaEvaluationContext context, BookImplRustAdv book) {
		// Bare area refs are resolved before the native check, so they work even when the native
		// library is unavailable.
		if (book == null) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}

		// Bare area refs read the referenced cells directly.
		if (expr.isAreaRefs() && isBareAreaRefFormula(expr.getFormulaString())) {
			return evaluateBareAreaRef(expr, context, book);
		}

		String formula = expr.getFormulaString();
		if (formula == null || formula.isEmpty() || !_nativeAvailable) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}

		try {
			// The native evaluator has no defined-name registry, so expand
			// names textually before handing the formula over.
			String expanded = expandDefinedNames(formula, book, context);
			// Apply the context's position offset to the expanded formula.
			int[] offsets = context.getOffset();
			if (offsets != null && offsets.length >= 2
					&& (offsets[0] != 0 || offsets[1] != 0)) {
				try {
					String shifted = ObrifenNative.formulaShift(expanded, offsets[0], offsets[1]);
					if (shifted != null && !shifted.isEmpty()) expanded = shifted;
				} catch (Throwable ignore) {
					// Shift failure → keep the unshifted expanded formula.
				}
			}
			formula = expanded;

			// Ensure formula starts with "="
			String fullFormula = formula.startsWith("=") ? formula : "=" + formula;

			// Preferred path: evaluate natively against the live host book.
			EvaluationResult live = evaluateExternalOnLiveBook(fullFormula, context, book);
			if (live != null) return live;

			String resultJson = ObrifenNative.formulaEvaluate(fullFormula, buildContextJsonAllSheets(context, book));
			if (resultJson != null) {
				EvaluationResult result = parseResultJson(resultJson);
				if (result != null) return result;
			}
		} catch (Throwable t) {
			// Fall through to the null result.
		}
		return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
	}

	/** Attempts to evaluate an external workbook formula directly on the live
	 *  host book using the Rust array evaluator. Returns {@code null} when
	 *  the formula is outside the supported native subset. */
	private EvaluationResult evaluateExternalOnLiveBook(String fullFormula,
			FormulaEvaluationContext context, BookImplRustAdv book) {
		try {
			SSheet sheet = context.getSheet();
			if (!(sheet instanceof SheetImplRustAdv)) return null;
			// Formulas that still hold `[Book]` references are left to the JSON-context path.
			if (containsExternalBookRef(fullFormula)) return null;

			// The anchor is the context cell if there is one, otherwise the dependent's top-left
			// clamped to 0, otherwise A1.
			int anchorRow = 0;
			int anchorCol = 0;
			SCell target = context.getCell();
			if (target != null) {
				anchorRow = target.getRowIndex();
				anchorCol = target.getColumnIndex();
			} else {
				Ref dep = context.getDependent();
				if (dep != null) {
					anchorRow = Math.max(0, dep.getRow());
					anchorCol = Math.max(0, dep.getColumn());
				}
			}

			String json = ObrifenNative.bookEvaluateFormulaArrayJson(
				book.getNativeHandle(),
				((SheetImplRustAdv) sheet).getNativeSheetIndex(),
				anchorRow,
				anchorCol,
				fullFormula);
			if (json == null) return null;

			List<Object> values = parseArrayValuesJson(json);
			if (values == null || values.isEmpty()) return null;
			// Only the first value is kept, so an array result shrinks to its top-left element.
			Object value = values.get(0);
			if (value instanceof ErrorValue) {
				return new EvaluationResultImpl(EvaluationResult.ResultType.ERROR, value);
			}
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, value);
		} catch (Throwable t) {
			_logger.debug("live-book external eval fell back: {}", t.toString());
			return null;
		}
	}

	/** Replaces bare-identifier tokens that match a defined name in
	 *  {@code book} (sheet scope first, then book scope) with the name's
	 *  refers-to formula in parentheses.
	 *
	 *  Identifiers inside double-quoted strings or `'quoted sheet names'`,
	 *  function names, and sheet-qualifier parts are not substituted. */
	private static String expandDefinedNames(String formula, SBook book,
			FormulaEvaluationContext context) {
		// Expansion is not recursive. For example, `=Rate*2`, where Rate refers to `Sheet1!$B$1`,
		// becomes `=(Sheet1!$B$1)*2`. Any names inside the refers-to text are appended without
		// being scanned again.
		if (book == null || book.getNumOfName() == 0) return formula;
		String hostSheet = (context != null && context.getSheet() != null)
			? context.getSheet().getSheetName() : null;
		StringBuilder out = new StringBuilder(formula.length());
		int n = formula.length();
		int i = 0;
		boolean inDouble = false;
		boolean inSingle = false;
		while (i < n) {
			char c = formula.charAt(i);
			if (inDouble) {
				out.append(c);
				if (c == '"') inDouble = false;
				i++;
				continue;
			}
			if (inSingle) {
				out.append(c);
				// Sheet-name quote close.
				if (c == '\'') inSingle = false;
				i++;
				continue;
			}
			if (c == '"') {
				inDouble = true;
				out.append(c);
				i++;
				continue;
			}
			if (c == '\'') {
				inSingle = true;
				out.append(c);
				i++;
				continue;
			}
			// Outside any literal: identifier-token scan.
			if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < n) {
					char ch = formula.charAt(i);
					if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.') {
						i++;
						continue;
					}
					break;
				}
				String tok = formula.substring(start, i);
				// Skip function calls: if the next char is '(' the token is
				// a function name (SUM, IF, etc.), not a name reference.
				boolean isFuncCall = (i < n && formula.charAt(i) == '(');
				// Skip tokens followed by '!' — they're sheet qualifiers.
				boolean isSheetQualifier = (i < n && formula.charAt(i) == '!');
				// Skip tokens preceded by '!' — they're the reference half
				// of a qualified reference (`Sheet1!Rate`), not a bare name.
				boolean afterSheetMark = (start > 0 && formula.charAt(start - 1) == '!');
				if (isFuncCall || isSheetQualifier || afterSheetMark) {
					out.append(tok);
					continue;
				}
				// Bare identifier — try to resolve as a defined name.
				SName name = (hostSheet != null)
					? book.getNameByName(tok, hostSheet)
					: null;
				if (name == null) {
					// Fall back to a book-scope lookup.
					name = book.getNameByName(tok);
				}
				if (name != null) {
					String refersTo = name.getRefersToFormula();
					if (refersTo != null && !refersTo.isEmpty()) {
						out.append('(').append(refersTo).append(')');
						continue;
					}
				}
				out.append(tok);
				continue;
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	/**
	 * Resolves a bare area-ref formula by reading the referenced cells
	 * (from the named sheet of {@code book}, or the context sheet when
	 * unqualified). A single cell yields a scalar; otherwise the row-major
	 * list of values is returned.
	 */
	private EvaluationResult evaluateBareAreaRef(
			FormulaExpression expr, FormulaEvaluationContext context, BookImplRustAdv book) {
		// Refs to unknown sheets are skipped silently. Unqualified refs read the context sheet,
		// while qualified ones are looked up in `book`. If every ref is skipped, the result is
		// SUCCESS with an empty list.
		Ref[] refs = expr.getAreaRefs();
		if (refs == null || refs.length == 0) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}
		List<Object> values = new ArrayList<>();
		for (Ref ref : refs) {
			String sheetName = ref.getSheetName();
			SSheet refSheet = sheetName == null ? context.getSheet() : book.getSheetByName(sheetName);
			if (refSheet == null) continue;
			int r1 = ref.getRow(), c1 = ref.getColumn();
			int r2 = ref.getLastRow(), c2 = ref.getLastColumn();
			for (int r = r1; r <= r2; ++r)
				for (int c = c1; c <= c2; ++c) {
					SCell cell = refSheet.getCell(r, c);
					// An absent cell contributes null, so positions stay row-major.
					values.add(cell == null ? null : cell.getValue());
				}
		}
		if (values.size() == 1) {
			return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, values.get(0));
		}
		return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, values);
	}

	/** Build an EvaluationResult from the native cell data. */
	private EvaluationResult buildResult(long handle, int si, int row, int col, int resultType) {
		// The native result codes are 1 number, 2 string, 3 boolean and 4 error. Any other code is
		// treated as blank.
		switch (resultType) {
			case 1: // SUCCESS — numeric
				double num = ObrifenNative.cellGetNumber(handle, si, row, col);
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, num);
			case 2: { // SUCCESS — string
				String str = ObrifenNative.cellGetString(handle, si, row, col);
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, str);
			}
			case 3: { // SUCCESS — boolean
				boolean b = ObrifenNative.cellGetBool(handle, si, row, col);
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, b);
			}
			case 4: { // ERROR
				String errStr = ObrifenNative.cellGetString(handle, si, row, col);
				// A missing error text is treated as "#VALUE!".
				byte errCode = (byte) mapErrorCode(errStr != null ? errStr : "#VALUE!");
				ErrorValue errVal = ErrorValue.valueOf(errCode);
				return new EvaluationResultImpl(EvaluationResult.ResultType.ERROR, errVal);
			}
			default: // SUCCESS — blank / null
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
		}
	}

	/** Build a JSON context from the cells of the evaluation context's sheet. */
	private String buildContextJson(FormulaEvaluationContext context) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"cells\":{");

		SSheet sheet = context.getSheet();
		if (sheet != null) {
			boolean first = true;
			Iterator<SRow> rowIter = sheet.getRowIterator();
			int cellCount = 0;
			// The cap counts non-null cells. Cells beyond it are simply missing from the context.
			int MAX_CELLS = 10000; // safety limit

			while (rowIter.hasNext() && cellCount < MAX_CELLS) {
				SRow row = rowIter.next();
				Iterator<SCell> cellIter = row.getCellIterator();
				while (cellIter.hasNext() && cellCount < MAX_CELLS) {
					SCell cell = cellIter.next();
					if (cell.isNull()) continue;

					String ref = cell.getReferenceString();
					if (!first) sb.append(",");
					first = false;

					// Keys are plain A1 references and are written without escaping.
					sb.append("\"").append(ref).append("\":");
					appendCellValueJson(sb, cell);
					cellCount++;
				}
			}
		}

		sb.append("}}");
		return sb.toString();
	}

	/**
	 * Build a context JSON containing every sheet in {@code book} plus
	 * the cells of all sheets. Cell keys use {@code "SheetName!A1"} for
	 * other sheets and {@code "A1"} for the host sheet, with at most 10000
	 * cells per sheet.
	 */
	private String buildContextJsonAllSheets(FormulaEvaluationContext context, SBook book) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"sheets\":[");
		SSheet hostSheet = context.getSheet();
		String hostName = hostSheet != null ? hostSheet.getSheetName() : null;
		boolean firstSheet = true;
		// The host sheet is listed first and its cells keep bare A1 keys. It is matched
		// case-insensitively and skipped in the loops over the other sheets.
		if (hostName != null) {
			sb.append("\"").append(escapeJson(hostName)).append("\"");
			firstSheet = false;
		}
		if (book != null) {
			for (int i = 0; i < book.getNumOfSheet(); i++) {
				String name = book.getSheet(i).getSheetName();
				if (hostName != null && name.equalsIgnoreCase(hostName)) continue;
				if (!firstSheet) sb.append(",");
				firstSheet = false;
				sb.append("\"").append(escapeJson(name)).append("\"");
			}
		}
		sb.append("],\"cells\":{");

		boolean first = true;
		// Host cells keep their bare A1 form.
		if (hostSheet != null) {
			first = appendSheetCells(sb, hostSheet, /*qualifier=*/null, first, 10000);
		}
		// Other sheets: prefix each key with the sheet name.
		if (book != null) {
			// The budget is never decremented, so every sheet gets its own 10000-cell cap.
			int budget = 10000; // matches buildContextJson's per-sheet cap
			for (int i = 0; i < book.getNumOfSheet(); i++) {
				SSheet s = book.getSheet(i);
				if (hostName != null && s.getSheetName().equalsIgnoreCase(hostName)) continue;
				first = appendSheetCells(sb, s, s.getSheetName(), first, budget);
			}
		}

		sb.append("}}");
		return sb.toString();
	}

	/**
	 * Returns the updated `first` flag so comma placement carries on correctly across sheets.
	 */
	private boolean appendSheetCells(StringBuilder sb, SSheet sheet, String qualifier,
			boolean first, int maxCells) {
		Iterator<SRow> rowIter = sheet.getRowIterator();
		int count = 0;
		while (rowIter.hasNext() && count < maxCells) {
			SRow row = rowIter.next();
			Iterator<SCell> cellIter = row.getCellIterator();
			while (cellIter.hasNext() && count < maxCells) {
				SCell cell = cellIter.next();
				if (cell.isNull()) continue;
				String ref = cell.getReferenceString();
				if (!first) sb.append(",");
				first = false;
				sb.append("\"");
				if (qualifier != null) sb.append(escapeJson(qualifier)).append("!");
				sb.append(ref).append("\":");
				appendCellValueJson(sb, cell);
				count++;
			}
		}
		return first;
	}

	private static String escapeJson(String s) {
		// A null input becomes an empty string, which keeps the JSON well-formed.
		return s == null ? "" : JSONValue.escape(s);
	}

	/** Append a cell's value as a JSON object to the builder. */
	private void appendCellValueJson(StringBuilder sb, SCell cell) {
		// A null number gives 0.0 and a null boolean gives false. Formula cells report their
		// cached result, errors with their text, and any other result type is written as blank.
		SCell.CellType type = cell.getType();
		switch (type) {
			case NUMBER:
				Double num = cell.getNumberValue();
				sb.append("{\"type\":\"number\",\"value\":").append(num != null ? num : 0.0).append("}");
				break;
			case STRING:
				sb.append("{\"type\":\"string\",\"value\":\"").append(escapeJson(cell.getStringValue())).append("\"}");
				break;
			case BOOLEAN:
				Boolean bool = cell.getBooleanValue();
				sb.append("{\"type\":\"boolean\",\"value\":").append(bool != null && bool).append("}");
				break;
			case FORMULA:
				// Use the cached result value
				SCell.CellType resultType = cell.getFormulaResultType();
				if (resultType == SCell.CellType.NUMBER) {
					Double fnum = cell.getNumberValue();
					sb.append("{\"type\":\"number\",\"value\":").append(fnum != null ? fnum : 0.0).append("}");
				} else if (resultType == SCell.CellType.STRING) {
					sb.append("{\"type\":\"string\",\"value\":\"").append(escapeJson(cell.getStringValue())).append("\"}");
				} else if (resultType == SCell.CellType.BOOLEAN) {
					Boolean fbool = cell.getBooleanValue();
					sb.append("{\"type\":\"boolean\",\"value\":").append(fbool != null && fbool).append("}");
				} else if (resultType == SCell.CellType.ERROR) {
					sb.append("{\"type\":\"error\",\"value\":\"").append(((ErrorValue) cell.getValue()).getErrorString()).append("\"}");
				} else {
					sb.append("{\"type\":\"blank\",\"value\":null}");
				}
				break;
			case ERROR:
				sb.append("{\"type\":\"error\",\"value\":\"").append(((ErrorValue) cell.getValue()).getErrorString()).append("\"}");
				break;
			default:
				sb.append("{\"type\":\"blank\",\"value\":null}");
				break;
		}
	}

	/** Parse a result JSON string into an EvaluationResult. */
	private EvaluationResult parseResultJson(String json) {
		// Null means the JSON is not an object, has an unknown type, or has a value of the wrong
		// type. Callers treat null as "fall back".
		try {
			JSONParser parser = new JSONParser();
			JSONObject result = (JSONObject) parser.parse(new StringReader(json));

			String type = (String) result.get("type");
			Object value = result.get("value");

			if ("number".equals(type)) {
				double num = ((Number) value).doubleValue();
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, num);
			} else if ("string".equals(type)) {
				String str = (String) value;
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, str);
			} else if ("boolean".equals(type)) {
				boolean b = (Boolean) value;
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, b);
			} else if ("error".equals(type)) {
				String errStr = (String) value;
				byte errCode = (byte) mapErrorCode(errStr);
				ErrorValue errVal = ErrorValue.valueOf(errCode);
				return new EvaluationResultImpl(EvaluationResult.ResultType.ERROR, errVal);
			} else if ("blank".equals(type)) {
				return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
			}
		} catch (Exception e) {
			_logger.debug("Failed to parse Rust result JSON: {}", e.getMessage());
		}
		return null;
	}

	/** Map Rust error strings to ErrorValue codes. */
	static int mapErrorCode(String errorStr) {
		// A null argument throws NullPointerException from the switch. Callers either guard
		// against it or catch it. Strings not listed map to 15.
		return switch (errorStr) {
			case "#NULL!" -> 0;
			case "#DIV/0!" -> 7;
			case "#VALUE!" -> 15;
			case "#REF!" -> 23;
			case "#NAME?" -> 29;
			case "#NUM!" -> 36;
			case "#N/A" -> 42;
			default -> 15;
		};
	}
}
