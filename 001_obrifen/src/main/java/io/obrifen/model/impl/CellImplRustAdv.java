package io.obrifen.model.impl;

import io.obrifen.api.A1RefUtil;
import io.obrifen.compat.ZssContext;
import io.obrifen.model.CellRegion;
import io.obrifen.model.ErrorValue;
import io.obrifen.model.InvalidFormulaException;
import io.obrifen.model.SBook;
import io.obrifen.model.SBookSeries;
import io.obrifen.model.SCell;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SComment;
import io.obrifen.model.SHyperlink;
import io.obrifen.model.SName;
import io.obrifen.model.SRichText;
import io.obrifen.model.SSheet;
import io.obrifen.model.STable;
import io.obrifen.model.STableColumn;
import io.obrifen.model.SheetRegion;
import io.obrifen.model.impl.sys.DependencyTableAdv;
import io.obrifen.model.impl.sys.formula.FormulaEngineImpl;
import io.obrifen.model.impl.sys.formula.FormulaLocaleNormalizer;
import io.obrifen.model.sys.EngineFactory;
import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.model.sys.formula.EvaluationResult;
import io.obrifen.model.sys.formula.FormulaEngine;
import io.obrifen.model.sys.formula.FormulaEvaluationContext;
import io.obrifen.model.sys.formula.FormulaExpression;
import io.obrifen.model.sys.formula.FormulaParseContext;
import io.obrifen.model.sys.formula.FormulaType;
import io.obrifen.native0.FormulaEngineRust;
import io.obrifen.native0.ObrifenNative;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.slf4j.LoggerFactory;
import org.zkoss.util.Locales;

/**
 * Rust 引擎模式下的 SCell 實作。
 *
 * 取值按 type 分流到對應 native getter；FORMULA 走 evaluateCellLazy 回傳 typed code
 * 再由 getValue() 分流取值。
 *
 * Storage key 格式（供 SheetImplRustAdv 的 styleCache/hyperlinkCache/commentCache
 * 等共用）：`rowIndex + "," + colIndex`。
 */
public class CellImplRustAdv extends AbstractCellAdv {
	private static final long serialVersionUID = 1L;

	private final SheetImplRustAdv _sheet;
	private int _rowIndex;
	private final int _colIndex;

	// UI hints — 僅保存於 Java 端
	private int _textHeight = -1;
	private int _textWidth = -1;
	private boolean _calcAutoHeight;

	CellImplRustAdv(SheetImplRustAdv sheet, int rowIndex, int colIndex) {
		_sheet = sheet;
		_rowIndex = rowIndex;
		_colIndex = colIndex;
	}

	// ===== helpers =====

	private long handle() {
		return _sheet.getBook().getNativeHandle();
	}

	private int si() {
		return _sheet.getNativeSheetIndex();
	}

	@Override
	public SSheet getSheet() {
		return _sheet;
	}

	// ===== Type / Null / Position =====

	@Override
	public SCell.CellType getType() {
		checkOrphan();
		int typeCode = ObrifenNative.cellGetType(handle(), si(), _rowIndex, _colIndex);
		// Codes 0 to 5 map to BLANK, NUMBER, STRING, BOOLEAN, ERROR and FORMULA. Any other
		// non-negative code reads as BLANK.
		if (typeCode < 0) {
			// typeCode<0 為 native 層失敗（stale handle / sheet index 錯）。
			// 不 fall back BLANK，以免無聲隱藏狀態不一致。
			throw new IllegalStateException("cellGetType error " + typeCode
					+ " at (" + _rowIndex + "," + _colIndex + "): stale/invalid native handle");
		}
		switch (typeCode) {
			case 0: return SCell.CellType.BLANK;
			case 1: return SCell.CellType.NUMBER;
			case 2: return SCell.CellType.STRING;
			case 3: return SCell.CellType.BOOLEAN;
			case 4: return SCell.CellType.ERROR;
			case 5: return SCell.CellType.FORMULA;
			default: return SCell.CellType.BLANK;
		}
	}

	@Override
	public boolean isNull() {
		// 純 native getter 判定
		SCell.CellType t = getType();
		if (t != SCell.CellType.BLANK) return false;
		// 有 style 視為非 null（styleId=0 表 default，>0 表 user cellStyle）
		if (ObrifenNative.cellGetStyleId(handle(), si(), _rowIndex, _colIndex) > 0) return false;
		// 有 hyperlink 視為非 null
		if (_sheet.getHyperlinkCache(_rowIndex + "," + _colIndex) != null) return false;
		String hl = ObrifenNative.cellGetHyperlinkJson(handle(), si(), _rowIndex, _colIndex);
		if (hl != null && !hl.isEmpty()) return false;
		// 有 comment 視為非 null
		String cm = ObrifenNative.cellGetCommentJson(handle(), si(), _rowIndex, _colIndex);
		if (cm != null && !cm.isEmpty()) return false;
		return true;
	}

	@Override
	public int getRowIndex() {
		return _rowIndex;
	}

	@Override
	public int getColumnIndex() {
		return _colIndex;
	}

	@Override
	public String getReferenceString() {
		StringBuilder sb = new StringBuilder();
		int c = _colIndex;
		// Column letters use bijective base 26: each step takes c % 26 as the rightmost letter and
		// continues with c / 26 - 1. For example, column 27 gives 'B', then c = 0 gives 'A', so
		// row 0 yields "AB1". Column 25 gives "Z1".
		while (c >= 0) {
			sb.insert(0, (char) ('A' + c % 26));
			c = c / 26 - 1;
		}
		sb.append(_rowIndex + 1);
		return sb.toString();
	}

	// ===== Value (typed native getters) =====

	private BookImplRustAdv book() {
		return _sheet.getBook();
	}

	@Override
	public SCell.CellType getFormulaResultType() {
		// The steps run in the same order as getValue(true): cross-book reference first, then
		// native lazy evaluation, then POI only for an ERROR result on a formula with an external
		// book reference. getEvalCellValue pairs this type with that value, so the two must stay
		// in step.
		SCell.CellType type = getType();
		if (type == SCell.CellType.FORMULA) {
			// 跨 book ref（`[book]Sheet!A1` 或指向此類 ref 的名稱）先由 model 端取值判型，
			// 與 getValue 邏輯一致。
			String formulaText = ObrifenNative.cellGetFormulaText(
					handle(), si(), _rowIndex, _colIndex);
			String xref = resolveCrossBookCellRef(formulaText);
			if (xref != null) {
				Object val = readCellByExternalRef(xref);
				if (val instanceof Number) return SCell.CellType.NUMBER;
				if (val instanceof String) return SCell.CellType.STRING;
				if (val instanceof Boolean) return SCell.CellType.BOOLEAN;
				if (val instanceof ErrorValue) return SCell.CellType.ERROR;
				// Any other non-null value from the other book is reported as STRING. A null
				// result falls through to native evaluation.
				if (val != null) return SCell.CellType.STRING;
			}
			int valueType = ObrifenNative.evaluateCellLazy(
					handle(), si(), _rowIndex, _colIndex);
			// 公式含外部 Book 引用且 native evaluate 回 code 4 (ERROR) 時，
			// 改以 POI 評估取真實結果型別。
			if (valueType == 4
					&& FormulaEngineRust
							.containsExternalBookRef(formulaText)) {
				Object val = evaluateViaPOI(formulaText);
				if (val instanceof Number) return SCell.CellType.NUMBER;
				if (val instanceof String) return SCell.CellType.STRING;
				if (val instanceof Boolean) return SCell.CellType.BOOLEAN;
				if (val instanceof ErrorValue) return SCell.CellType.ERROR;
			}
			// valueType 0 表 Number 或 Blank：公式字串為空的 DA spill ghost 回 BLANK，
			// 其餘回 NUMBER。
			if (valueType == 0) {
				if (isDaSpillGhost() && (formulaText == null || formulaText.isEmpty())) {
					return SCell.CellType.BLANK;
				}
				return SCell.CellType.NUMBER;
			}
			// String 結果：空字串視為 BLANK。
			if (valueType == 2) {
				String s = ObrifenNative.cellGetString(handle(), si(), _rowIndex, _colIndex);
				if (s != null && !s.isEmpty()) return SCell.CellType.STRING;
				return SCell.CellType.BLANK;
			}
			// Codes 1 to 4 map directly, and negative codes throw inside mapValueType.
			return mapValueType(valueType);
		}
		// For a non-formula cell, a spill fill cell reports its stored type and every other cell
		// reports BLANK.
		if (isDaSpillGhost()) {
			return type;
		}
		return SCell.CellType.BLANK;
	}

	private static SCell.CellType mapValueType(int code) {
		if (code < 0) {
			// native 層失敗（stale handle 等）不可吞成 BLANK
			throw new IllegalStateException("evaluateCellLazy error " + code
					+ ": stale/invalid native handle");
		}
		// Code 0 is handled by the callers before this point; if it did arrive here it would map
		// to BLANK.
		switch (code) {
			case 1:  return SCell.CellType.NUMBER;
			case 2:  return SCell.CellType.STRING;
			case 3:  return SCell.CellType.BOOLEAN;
			case 4:  return SCell.CellType.ERROR;
			default: return SCell.CellType.BLANK;
		}
	}

	void clearAllFormulaDependencies() {
		// 清除本 formula cell 的全部 dependents（單參數 clearDependents）。
		if (getType() == SCell.CellType.FORMULA) {
			// Every dependent of this ref is cleared here, whereas clearFormulaDependency clears
			// only the CONDITIONAL ones.
			Ref ref = getRef();
			if (ref != null) {
				((DependencyTableAdv) ((AbstractBookSeriesAdv) getSheet().getBook().getBookSeries()).getDependencyTable()).clearDependents(ref);
			}
		}
	}

	void clearFormulaDependency() {
		// 僅清除舊公式的 conditional range dependencies。
		if (getType() == SCell.CellType.FORMULA) {
			Ref ref = getRef();
			if (ref != null) {
				((DependencyTableAdv) ((AbstractBookSeriesAdv) getSheet().getBook().getBookSeries()).getDependencyTable())
						.clearDependents(ref, Ref.RefType.CONDITIONAL);
			}
		}
	}

	@Override
	public void setValue(Object value) {
		checkOrphan();
		// 值非 null 時檢查列 / 欄上限
		if (value != null) {
			// The limits apply only to non-null values; clearing a cell beyond them is allowed.
			if (_rowIndex > _sheet.getBook().getMaxRowIndex()) {
				throw new IllegalStateException("can't set value for cell that exceeds max row index "+_sheet.getBook().getMaxRowIndex());
			}
			if (_colIndex > _sheet.getBook().getMaxColumnIndex()) {
				throw new IllegalStateException("can't set value for cell that exceeds max column index "+_sheet.getBook().getMaxColumnIndex());
			}
		}
		// BulkSetValueGuard 啟用時開啟 Rust batch；僅首次 register 成功時 batchBegin。
		if (BulkSetValueGuard.isActive()) {
			long handle = handle();
			if (BulkSetValueGuard.registerRustBatch(handle,
					() -> ObrifenNative.batchEnd(handle))) {
				ObrifenNative.batchBegin(handle);
			}
		}
		// This has to run before any native write below. It only acts while getType() still
		// reports the old FORMULA, so once the write replaces that type the old formula's
		// conditional dependencies could no longer be cleared.
		clearFormulaDependency();
		if (value == null) {
			clearValue();
		} else if (value instanceof FormulaExpression) {
			FormulaExpression expr = (FormulaExpression) value;
			String formula = expr.getFormulaString();
			// A null or empty formula string writes nothing to the cell, but the rest of setValue
			// still runs.
			if (formula != null && !formula.isEmpty()) {
				ObrifenNative.cellSetFormula(handle(), si(), _rowIndex, _colIndex, formula);
				// Register per-cell dependency so dirty-propagation reaches this cell
				// when precedents change.
				FormulaParseContext depCtx = new FormulaParseContext(this, getRef());
				FormulaEngine fe = EngineFactory.getInstance().createFormulaEngine();
				if (fe instanceof FormulaEngineImpl) {
					((FormulaEngineImpl) fe).updateDependencyTable(expr, depCtx);
				}
			}
		} else if (value instanceof String) {
			String s = (String) value;
			// A leading '=' turns the string into a formula. For example, "=A1*2" stores the
			// formula "A1*2".
			if (s.startsWith("=")) {
				setFormulaValue(s.substring(1));
			} else {
				ObrifenNative.cellSetString(handle(), si(), _rowIndex, _colIndex, s);
				// 表頭 cell 輸入新值時改名對應的表格欄位；改名結果與輸入不同
				// （重名自動加後綴）時，重寫 cell 為實際名稱。
				String maybeReplaced = maybeRenameTableHeader(s);
				if (maybeReplaced != null && !maybeReplaced.equals(s)) {
					ObrifenNative.cellSetString(handle(), si(), _rowIndex, _colIndex, maybeReplaced);
				}
			}
		} else if (value instanceof Double) {
			ObrifenNative.cellSetNumber(handle(), si(), _rowIndex, _colIndex, (Double) value);
		} else if (value instanceof Number) {
			ObrifenNative.cellSetNumber(handle(), si(), _rowIndex, _colIndex, ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			ObrifenNative.cellSetBool(handle(), si(), _rowIndex, _colIndex, (Boolean) value);
		} else if (value instanceof Date) {
			// java.util.Date → serial number，經 EngineFactory 提供的 CalendarUtil 轉換。
			double num = EngineFactory.getInstance().getCalendarUtil().dateToDoubleValue((Date) value);
			ObrifenNative.cellSetNumber(handle(), si(), _rowIndex, _colIndex, num);
		} else if (value instanceof ErrorValue) {
			// native 寫入錯誤字串，並快取原 ErrorValue 供 getValue 取回精確 error。
			ErrorValue ev = (ErrorValue) value;
			ObrifenNative.cellSetError(handle(), si(), _rowIndex, _colIndex, ev.getErrorString());
			// The cache key is "row,col", so row 4, column 2 gives "4,2". The sheet's style,
			// hyperlink and comment caches use the same form.
			_sheet.putCellValueCache(_rowIndex + "," + _colIndex, ev);
		} else if (value instanceof SRichText) {
			// native 無 rich text 模型：寫入純文字並快取原 SRichText 物件。
			SRichText rt = (SRichText) value;
			// A null text is stored as an empty string.
			String plain = rt.getText() == null ? "" : rt.getText();
			ObrifenNative.cellSetString(handle(), si(), _rowIndex, _colIndex, plain);
			_sheet.putCellValueCache(_rowIndex + "," + _colIndex, rt);
		}
		// 本次寫入非 error、非 rich text 時清除舊快取值
		if (!(value instanceof ErrorValue) && !(value instanceof SRichText)) {
			_sheet.removeCellValueCache(_rowIndex + "," + _colIndex);
		}
		_sheet.invalidateCellPositionsCache();
		_sheet.materializeRow(_rowIndex);
		book().markRecalcDirty();
		ModelUpdateUtil.addCellUpdate(getSheet(), _rowIndex, _colIndex,
				CellAttribute.TEXT);
		// 將本 cell 更新廣播至同 BookSeries 其他 book。
		pushExternalUpdateToSiblings();
		// bulk 模式下僅記錄 ref；否則廣播 precedent 更新，失敗不影響 setValue 主路徑。
		if (BulkSetValueGuard.recordIfActive(getRef())) {
			return;
		}
		try {
			SBookSeries bs = getSheet().getBook().getBookSeries();
			ModelUpdateUtil.handlePrecedentUpdate(bs, getRef());
		} catch (Throwable ignore) {}
	}

	/**
	 * 跨 book 值傳播：本 cell 所屬 book 為 BookImplRustAdv 時，將最新值 broadcast
	 * 到同 series 其他 book。失敗時略過。
	 */
	private void pushExternalUpdateToSiblings() {
		try {
			SBook book = getSheet().getBook();
			if (book instanceof BookImplRustAdv) {
				((BookImplRustAdv) book).pushExternalUpdateToSiblings(
						getSheet().getSheetName(), _rowIndex, _colIndex, this);
			}
		} catch (Throwable ignore) {}
	}

	public void clearValue() {
		// 清除前先清掉舊公式的 conditional range dependencies。
		if (getType() == SCell.CellType.FORMULA) {
			Ref ref = getRef();
			if (ref != null) {
				((DependencyTableAdv) ((AbstractBookSeriesAdv) _sheet.getBook().getBookSeries()).getDependencyTable())
						.clearDependents(ref, Ref.RefType.CONDITIONAL);
			}
		}
		ObrifenNative.cellClear(handle(), si(), _rowIndex, _colIndex);
		_sheet.invalidateCellPositionsCache();
		// 同 setValue：清除殘留的快取值，否則 clearValue 後 getValue 會回舊 error。
		_sheet.removeCellValueCache(_rowIndex + "," + _colIndex);
		book().markRecalcDirty();
		ModelUpdateUtil.addCellUpdate(getSheet(), _rowIndex, _colIndex, CellAttribute.TEXT);
		// 廣播至同 BookSeries sibling book，與 setValue 對稱。
		pushExternalUpdateToSiblings();
	}

	@Override
	public void setFormulaValue(String formula) {
		setFormulaValue(formula, Locale.US);
	}

	/**
	 * 將公式字串寫入 native cell，並標記重算。
	 */
	private void storeFormula(String normalized) {
		// This only stores the formula; the caller has already normalized and validated it.
		ObrifenNative.cellSetFormula(handle(), si(), _rowIndex, _colIndex, normalized);
		_sheet.invalidateCellPositionsCache();
		_sheet.removeCellValueCache(_rowIndex + "," + _colIndex);
		book().markRecalcDirty();
	}

	/**
	 * Returns the cell style, falling back to row, column and default styles.
	 */
	@Override
	public SCellStyle getCellStyle() {
		return getCellStyle(false);
	}

	/**
	 * Returns the (optionally local) computed cell style.
	 *
	 * @param local true 只回 cell 自身 style；false 依序 fallback 至 row → column → default style
	 */
	public SCellStyle getCellStyle(boolean local) {
		// fast-path cache
		String key = _rowIndex + "," + _colIndex;
		SCellStyle cached = _sheet.getStyleCache(key);
		if (cached != null) {
			return cached;
		}

		// Style id 0 is the default and ids above 0 are user styles. A positive id with no
		// matching style falls through to the fallbacks below.
		int styleId = ObrifenNative.cellGetStyleId(handle(), si(), _rowIndex, _colIndex);

		SCellStyle result;
		if (styleId > 0) {
			SCellStyle cs = book().getCellStyleByIndex(styleId);
			if (cs != null) {
				return cs;
			}
		}

		if (local) {
			// styleId=0 回 index 0 的 style，否則 null
			result = (styleId == 0) ? book().getCellStyleByIndex(0) : null;
		} else {
			// fallback：row → column → default
			int rowStyleId = ObrifenNative.rowGetStyleId(handle(), si(), _rowIndex);
			if (rowStyleId > 0) {
				SCellStyle cs = book().getCellStyleByIndex(rowStyleId);
				if (cs != null) {
					return cs;
				}
			}
			int colStyleId = ObrifenNative.colGetStyleId(handle(), si(), _colIndex);
			if (colStyleId > 0) {
				SCellStyle cs = book().getCellStyleByIndex(colStyleId);
				if (cs != null) {
					return cs;
				}
			}
			result = book().getDefaultCellStyle();
		}
		return result;
	}

	/**
	 * 設定 cell 的 style。樣式以 JSON 經 bookAddStyleJson 新增為 styleId 再 cellSetStyleId；
	 * null 時將 styleId 設為 0。native 失敗時略過，UI 更新照發。
	 */
	@Override
	public void setCellStyle(SCellStyle cellStyle) {
		// fast-path cache
		String key = _rowIndex + "," + _colIndex;
		// The cache is written before and independently of the native write, so getCellStyle
		// returns this style even when the native calls fail.
		_sheet.putStyleCache(key, cellStyle);
		try {
			if (cellStyle != null) {
				long handle = book().getNativeHandle();
				String json = StyleJsonBuilder.build(cellStyle);
				int rustStyleId = ObrifenNative.bookAddStyleJson(handle, json);
				// A negative id from bookAddStyleJson leaves the native style id unchanged.
				if (rustStyleId >= 0) {
					ObrifenNative.cellSetStyleId(handle, si(), _rowIndex, _colIndex, rustStyleId);
					book().markRecalcDirty();
				}
			} else {
				long handle = book().getNativeHandle();
				ObrifenNative.cellSetStyleId(handle, si(), _rowIndex, _colIndex, 0);
				book().markRecalcDirty();
			}
		} catch (Throwable ignore) {
			// native 失敗時 silent skip
		}
		// The STYLE update is sent even when the native write was skipped or failed.
		ModelUpdateUtil.addCellUpdate(getSheet(), _rowIndex, _colIndex,
				CellAttribute.STYLE);
	}

	// ===== Hyperlink / Comment / Array formula =====

	public SHyperlink getHyperlink() {
		String key = _rowIndex + "," + _colIndex;
		SHyperlink cached = _sheet.getHyperlinkCache(key);
		if (cached != null) {
			return cached;
		}
		String json = ObrifenNative.cellGetHyperlinkJson(handle(), si(), _rowIndex, _colIndex);
		if (json != null) {
			String linkType = BookImplRustAdv.extractJsonString(json, "type");
			String addr = BookImplRustAdv.extractJsonString(json, "address");
			String display = BookImplRustAdv.extractJsonString(json, "display");
			SHyperlink.HyperlinkType ht;
			switch (linkType) {
				case "internal":
					ht = SHyperlink.HyperlinkType.DOCUMENT;
					break;
				case "file":
					ht = SHyperlink.HyperlinkType.FILE;
					break;
				default:
					// The prefix check ignores case, so "MAILTO:" also gives EMAIL. Any other type
					// that is neither internal nor file becomes URL.
					if (addr != null && addr.toLowerCase(Locale.US).startsWith("mailto:")) {
						ht = SHyperlink.HyperlinkType.EMAIL;
					} else {
						ht = SHyperlink.HyperlinkType.URL;
					}
			}
			HyperlinkImpl hl = new HyperlinkImpl(ht, addr, display);
			_sheet.putHyperlinkCache(key, hl);
			return hl;
		}
		return null;
	}

	public void setHyperlink(SHyperlink hyperlink) {
		String key = _rowIndex + "," + _colIndex;
		if (hyperlink != null) {
			_sheet.putHyperlinkCache(key, hyperlink);
		} else {
			_sheet.removeHyperlinkCache(key);
			ObrifenNative.cellClearHyperlink(handle(), si(), _rowIndex, _colIndex);
		}
	}

	public SComment getComment() {
		String key = _rowIndex + "," + _colIndex;
		SComment cached = _sheet.getCommentCache(key);
		if (cached != null) {
			return cached;
		}
		String json = ObrifenNative.cellGetCommentJson(handle(), si(), _rowIndex, _colIndex);
		if (json != null) {
			String author = BookImplRustAdv.extractJsonString(json, "author");
			String text = BookImplRustAdv.extractJsonString(json, "text");
			// A comment whose author and text are both empty is treated as absent, and null is
			// returned.
			if (!text.isEmpty() || !author.isEmpty()) {
				// native 端文字中的 `\n` escape 反解回真實換行。
				CommentImpl commentImpl = new CommentImpl();
				commentImpl.setAuthor(author);
				// Literal backslash-n pairs in the native text become real line breaks.
				String unescaped = text.replace("\\n", "\n");
				// 非空時加 rich text segment；空文字則 setText("")，讓 getText() 不為 null。
				if (!unescaped.isEmpty()) {
					commentImpl.setupRichText().addSegment(unescaped,
							getSheet().getBook().getDefaultFont());
				} else {
					commentImpl.setText("");
				}
				_sheet.putCommentCache(key, commentImpl);
				return commentImpl;
			}
		}
		return null;
	}

	public void setComment(SComment comment) {
		String key = _rowIndex + "," + _colIndex;
		if (comment != null) {
			_sheet.putCommentCache(key, comment);
			ObrifenNative.cellSetComment(handle(), si(), _rowIndex, _colIndex,
					comment.getAuthor() != null ? comment.getAuthor() : "",
					comment.getText() != null ? comment.getText() : "");
		} else {
			_sheet.removeCommentCache(key);
			ObrifenNative.cellClearComment(handle(), si(), _rowIndex, _colIndex);
		}
	}

	public void deleteComment() {
		String key = _rowIndex + "," + _colIndex;
		_sheet.removeCommentCache(key);
		ObrifenNative.cellClearComment(handle(), si(), _rowIndex, _colIndex);
	}

	/**
	 * @deprecated 以 sheet 的 array formula region 為準；DA spill ghost 則回其 anchor 單點 region。
	 */
	@Deprecated
	public CellRegion getArrayFormulaRegion() {
		CellRegion region = _sheet.getCellRegionInArrayFormula(this);
		if (region != null) return region;
		// DA spill ghost: 從 fill 坐標反查 anchor 作為單點 region。
		if (isDaSpillGhost()) {
			int[] origin = ObrifenNative.cellGetSpillOrigin(handle(), si(), _rowIndex, _colIndex);
			if (origin != null && origin.length == 2) {
				// The result is a single-cell region at the anchor, not the full spill extent.
				return new CellRegion(origin[0], origin[1], origin[0], origin[1]);
			}
		}
		return null;
	}

	/**
	 * @deprecated 等同 {@link #isDaSpillGhost()}。
	 */
	@Deprecated
	public boolean isPartOfArrayFormulaGroup() {
		return isDaSpillGhost();
	}

	/** Spill-range cell navigation API. */
	public boolean isInArrayRegion() {
		return ObrifenNative.arrayRegionAt(handle(), si(), _rowIndex, _colIndex) != null;
	}

	/** Spill-range cell navigation API. */
	public CellRegion getArrayRegion() {
		int[] r = ObrifenNative.arrayRegionAt(handle(), si(), _rowIndex, _colIndex);
		// Only the first four elements form the region.
		if (r == null || r.length != 5) return null;
		return new CellRegion(r[0], r[1], r[2], r[3]);
	}

	/**
	 * Returns true if this cell is a DA (dynamic array) spill fill cell
	 * (stored blank in Rust but occupies some anchor's spill region).
	 */
	@Override
	public boolean isDaSpillGhost() {
		return ObrifenNative.cellIsSpillFill(handle(), si(), _rowIndex, _colIndex);
	}

	/**
	 * Returns true if this cell is the top-left anchor of a DA spill region.
	 */
	public boolean isDaSpillAnchor() {
		int[] r = ObrifenNative.arrayRegionAt(handle(), si(), _rowIndex, _colIndex);
		// The check needs a five-element region array whose fifth element is 0 and whose first two
		// elements equal this cell's row and column. A fill cell inside the region therefore is
		// not an anchor.
		return r != null && r.length == 5
				&& r[4] == 0
				&& r[0] == _rowIndex && r[1] == _colIndex;
	}

	public boolean isFormulaParsingError() {
		return false;
	}

	public void clearFormulaResultCache() {
		long h = handle();
		// With a zero handle the native dirty mark is skipped.
		if (h != 0L) {
			ObrifenNative.cellMarkDirty(h, si(), _rowIndex, _colIndex);
		}
	}

	// ===== Formula no-op stubs / sync helpers =====

	/** NO-OP: formula 評估由 native evaluate 處理。 */
	void evalFormula() {
	}

	/**
	 * 將 Locales.getCurrent() 對應的貨幣符號同步至 native book；部分幣別採固定符號。
	 * 取得貨幣失敗時略過。
	 */
	private void syncCurrencySymbol() {
		String sym;
		try {
			Locale loc = Locales.getCurrent();
			Currency currency = NumberFormat.getCurrencyInstance(loc).getCurrency();
			// The listed currency codes get fixed symbols, and all others use their symbol as
			// shown in Locale.US. An exception or an empty symbol leaves the native symbol
			// unchanged.
			sym = switch (currency.getCurrencyCode()) {
				case "TWD" -> "NT$";
				case "HKD" -> "HK$";
				case "CNY" -> "CN\u00a5";
				case "JPY" -> "\u00a5";
				case "KRW" -> "\u20a9";
				case "SGD" -> "S$";
				default -> currency.getSymbol(Locale.US);
			};
		} catch (Throwable t) {
			return;
		}
		if (sym != null && !sym.isEmpty()) {
			ObrifenNative.bookSetCurrencySymbol(handle(), sym);
		}
	}

	/**
	 * 同步 iterative-calculation 設定（maxCount/maxChange）至 native book。
	 *
	 * <p>book 自身設定的最大迭代次數 > 0 時優先採用 book 的設定；
	 * 否則使用 {@code ZssContext} 的設定。
	 */
	private void syncIterativeCalcSettings() {
		ZssContext ctx = ZssContext.getCurrent();
		int maxCount = ctx.getMaxCount();
		double maxChange = ctx.getMaxChange();
		BookImplRustAdv bookImpl = _sheet.getBook();
		int bookMaxIter = bookImpl.getFormulaMaxIterations();
		double bookMaxChange = bookImpl.getFormulaMaxChange();
		// The book's settings win only when its max iteration count is above 0. For example, a
		// book with 50 iterations and max change 0 uses 50 and the context's max change; a book
		// with 0 iterations uses both context values.
		if (bookMaxIter > 0) {
			maxCount = bookMaxIter;
			maxChange = bookMaxChange > 0 ? bookMaxChange : maxChange;
		}
		ObrifenNative.bookSetIterativeCalculation(handle(), maxCount, maxChange);
	}

	/** NO-OP: 公式結果由 native evaluate 處理。 */
	public void setFormulaResultValue(Object value) {
	}

	// ===== Value / Formula access =====

	public Object getValue(boolean evaluatedVal) {
		SCell.CellType type = getType();
		// Iteration limits and the currency symbol are pushed to the native book on every
		// evaluated read, before any evaluation runs.
		if (type == SCell.CellType.FORMULA && evaluatedVal) {
			syncIterativeCalcSettings();
			syncCurrencySymbol();

			// 跨 book ref 先由 model 端讀取目標 cell 值。
			String formulaText = ObrifenNative.cellGetFormulaText(
					handle(), si(), _rowIndex, _colIndex);
			String resolved = resolveCrossBookCellRef(formulaText);
			if (resolved != null) {
				// A null cross-book value (missing book, sheet or cell, or an area ref) is not
				// returned; reading falls through to native evaluation.
				Object val = readCellByExternalRef(resolved);
				if (val != null) return val;
			}
			book().ensureRecalculated();
			int valueType = ObrifenNative.evaluateCellLazy(
					handle(), si(), _rowIndex, _colIndex);
			// 公式含外部 Book 引用且 native 回 code 4 (ERROR) 時改走 POI evaluate；
			// POI 失敗回 null 時退回 native 結果。
			if (valueType == 4
					&& FormulaEngineRust
							.containsExternalBookRef(formulaText)) {
				Object val = evaluateViaPOI(formulaText);
				if (val != null) return val;
			}
			book().drainRuntimePrecedents();
			// valueType=0 = Number 或 Blank：公式字串為空的 DA spill ghost 回 null，其餘回 0.0。
			if (valueType == 0) {
				if (isDaSpillGhost()) {
					String ft = ObrifenNative.cellGetFormulaText(
							handle(), si(), _rowIndex, _colIndex);
					if (ft == null || ft.isEmpty()) {
						return null;
					}
				}
				return 0.0;
			}
			Object result = readValueByType(valueType);
			// An empty string result comes back as null, matching getFormulaResultType, which
			// reports BLANK for it.
			if (result instanceof String && ((String) result).isEmpty()) {
				return null;
			}
			return result;
		}
		switch (type) {
			case NUMBER:  return readValueByType(1);
			case STRING:  return readValueByType(2);
			case BOOLEAN: return readValueByType(3);
			case ERROR:   return readValueByType(4);
			case FORMULA:
				// 非 evaluated 分支：回 FormulaExpression。
				return getFormulaExpression();
			default:      return null;
		}
	}

	private Object readValueByType(int typeCode) {
		switch (typeCode) {
			case 1:
				return ObrifenNative.cellGetNumber(handle(), si(), _rowIndex, _colIndex);
			case 2:
				return ObrifenNative.cellGetString(handle(), si(), _rowIndex, _colIndex);
			case 3:
				return ObrifenNative.cellGetBool(handle(), si(), _rowIndex, _colIndex);
			case 4: {
				// Priority: (1) setValue(ErrorValue) 寫入的快取 → (2) native 錯誤字串映射
				// → (3) fallback #VALUE!。
				String key = _rowIndex + "," + _colIndex;
				Object cached = _sheet.getCellValueCache(key);
				if (cached instanceof ErrorValue) return cached;
				String errStr = ObrifenNative.cellGetString(handle(), si(), _rowIndex, _colIndex);
				if (errStr != null) {
					return ErrorValue.valueOf(mapErrorStringToCode(errStr));
				}
				// Byte 15 is the code that mapErrorStringToCode assigns to "#VALUE!".
				return ErrorValue.valueOf((byte) 15);
			}
			default:
				return null;
		}
	}

	/**
	 * 從公式 raw string 解析跨 book ref，回傳給 readCellByExternalRef 的格式。
	 *
	 * <p>接受兩種形式：
	 * <ul>
	 *   <li>`[bookName]SheetName!A1` — 直接回
	 *   <li>Named-ref `MyName` — 透過 `book.getNameByName` lookup，若 Name 的
	 *       refersToFormula 為 `[bookName]...` 形式，回該 ref
	 * </ul>
	 */
	private String resolveCrossBookCellRef(String formulaText) {
		if (formulaText == null || formulaText.isEmpty()) return null;
		String trimmed = formulaText.trim();
		// 剝開前置 = 號
		if (trimmed.startsWith("=")) trimmed = trimmed.substring(1).trim();
		if (trimmed.isEmpty()) return null;
		// Text starting with '[' is returned unparsed; readCellByExternalRef returns null for
		// forms it cannot read. For example, "=MyName", where MyName refers to "=[Book2]Data!A1",
		// returns "[Book2]Data!A1".
		if (trimmed.startsWith("[")) return trimmed;
		// 純 identifier → 視為名稱，先查 sheet scope 再查 book scope
		if (isBareIdentifier(trimmed)) {
			SBook book = getSheet().getBook();
			// The sheet-scoped name is looked up first, so it shadows a book-scoped name with the
			// same text.
			SName name = book.getNameByName(trimmed, getSheet().getSheetName());
			if (name == null) {
				name = book.getNameByName(trimmed);
			}
			if (name != null) {
				String nf = name.getRefersToFormula();
				if (nf != null) {
					String nt = nf.trim();
					if (nt.startsWith("=")) nt = nt.substring(1).trim();
					if (nt.startsWith("[")) return nt;
				}
			}
		}
		return null;
	}

	/** 純識別子（字母數字 + `_` + `.`）。 */
	private static boolean isBareIdentifier(String s) {
		// Any operator, space, '!' or '(' makes the result false, so "A1+1" and "SUM(A1)" are
		// never looked up as names.
		if (s == null || s.isEmpty()) return false;
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) return false;
		}
		return true;
	}

	/**
	 * 解析 `[bookname]SheetName!A1` 或 `[bookname]'Sheet Name'!A1`，回 value，查不到回 null。
	 */
	private Object readCellByExternalRef(String ref) {
		// The '[' must be the first character. For example, "[Book2]'My Sheet'!$B$3" gives book
		// "Book2", sheet "My Sheet" and cell ref "B3" once the '$' signs are removed.
		int lb = ref.indexOf('[');
		int rb = ref.indexOf(']', lb);
		if (lb != 0 || rb < 0) return null;
		String bookName = ref.substring(1, rb);
		String rest = ref.substring(rb + 1); // SheetName!CellRef after ]
		// sheet name 可能 quoted（含空白 / ! 字元）
		String sheetName;
		String cellRef;
		if (rest.startsWith("'")) {
			int endQuote = rest.indexOf('\'', 1);
			if (endQuote < 0) return null;
			sheetName = rest.substring(1, endQuote);
			// 期望接 `!`
			if (endQuote + 1 >= rest.length() || rest.charAt(endQuote + 1) != '!') return null;
			cellRef = rest.substring(endQuote + 2);
		} else {
			int bang = rest.indexOf('!');
			if (bang < 0) return null;
			sheetName = rest.substring(0, bang);
			cellRef = rest.substring(bang + 1);
		}
		cellRef = cellRef.trim();
		// 區域 ref（含 `:`）不處理，回 null。
		if (cellRef.contains(":")) return null;

		SBookSeries bs = getSheet().getBook().getBookSeries();
		SBook tgtBook = bs.getBook(bookName);
		if (tgtBook == null) return null;
		SSheet tgtSheet = tgtBook.getSheetByName(sheetName);
		if (tgtSheet == null) return null;
		try {
			int[] rc = A1RefUtil.parseArea(cellRef.replace("$", ""));
			int r = rc[0];
			int c = rc[1];
			if (r < 0 || c < 0) return null;
			SCell cell = tgtSheet.getCell(r, c);
			// A target cell that reports isNull() yields null rather than an empty value.
			if (cell == null || cell.isNull()) return null;
			return cell.getValue();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 以 FormulaEngine（POI）評估公式，回傳結果值；失敗或無結果時回 null。
	 */
	private Object evaluateViaPOI(String formulaText) {
		// Any failure is logged at warn level and turned into null, so callers keep the native
		// result.
		try {
			SBook book = getSheet().getBook();
			int sheetIdx = book.getSheetIndex(getSheet());
			FormulaExpression expr = new RustFormulaExpression(formulaText != null ? formulaText : "", book, sheetIdx);
			Ref ref = new RefImpl(this);
			FormulaEvaluationContext ctx = new FormulaEvaluationContext(this, ref);
			FormulaEngine fe = EngineFactory.getInstance().createFormulaEngine();
			EvaluationResult result = fe.evaluate(expr, ctx);
			if (result == null) return null;
			return result.getValue();
		} catch (Throwable t) {
			LoggerFactory.getLogger(CellImplRustAdv.class)
					.warn("POI fallback evaluation failed for '{}': {}", formulaText, t.getMessage());
			return null;
		}
	}

	// ===== Internal no-op / sync helpers =====

	void setIndex(int newidx) {
		// no-op
	}

	void setRow(int oldRowIdx, AbstractRowAdv row) {
		// Only the row index moves, because the column is final; oldRowIdx is not used.
		_rowIndex = row.getIndex();
	}

	Ref getRef() {
		return new RefImpl(this);
	}

	// ===== Formula API =====

	public void setFormulaValue(String formula, Locale locale) {
		setFormulaValue(formula, locale, FormulaType.CELL);
	}

	public void setFormulaValue(String formula, Locale locale, FormulaType formulaType) {
		checkOrphan();
		// 寫前歸一化：去 leading '=' / locale 轉 canonical
		if (formula != null && formula.startsWith("=")) {
			formula = formula.substring(1);
		}
		if (formula != null && locale != null) {
			formula = FormulaLocaleNormalizer.toCanonical(formula, locale);
		}
		// 快速語法檢查：括號未閉合、需參數函數的零參數呼叫
		if (formula != null && hasUnclosedParenthesis(formula)) {
			throw new InvalidFormulaException("Unclosed parenthesis");
		}
		if (formula != null && hasZeroArgCallRequiringArgs(formula)) {
			throw new InvalidFormulaException("Too few arguments");
		}
		FormulaEngine fe = EngineFactory.getInstance().createFormulaEngine();
		FormulaParseContext ctx = new FormulaParseContext(
				getSheet().getBook(), getSheet(), this,
				getSheet().getSheetName(), null, locale, formulaType);
		FormulaExpression expr = null;
		// This is true only when POI parsed without error, which also means expr is non-null and
		// its dependencies are registered on the Java side below. When POI fails but
		// formulaValidate accepts the text, the formula is still stored natively with no Java
		// dependency registration.
		boolean poiAccepted;
		try {
			expr = fe.parse(formula, ctx);
			if (expr.hasError()) {
				String msg = expr.getErrorMessage();
				// "Too few arguments" 一律拒絕；其他 POI error 交由 Rust validate 判定。
				boolean tooFewArgs = msg != null && msg.startsWith("Too few arguments");
				// A "Too few arguments" message is rejected even if the Rust validator would
				// accept it. Any other POI error is rejected only when formulaValidate also fails.
				if (tooFewArgs || !ObrifenNative.formulaValidate(formula)) {
					throw new InvalidFormulaException(
							msg != null ? msg : "The formula =" + formula + " contains error");
				}
				// POI 報 error 但 Rust accept → 採用 Rust，跳過 Java 端 dep 註冊
				poiAccepted = false;
				expr = null;
			} else {
				poiAccepted = true;
			}
		} catch (InvalidFormulaException rethrow) {
			throw rethrow;
		} catch (RuntimeException ex) {
			// POI parse 例外："Too few arguments" 或 Rust validate 失敗 → 重拋原例外；
			// 否則採用 Rust。
			String exMsg = ex.getMessage();
			boolean tooFewArgs = exMsg != null && exMsg.startsWith("Too few arguments");
			if (tooFewArgs || !ObrifenNative.formulaValidate(formula)) {
				throw ex;
			}
			poiAccepted = false;
		}
		// 覆寫前清除舊公式的 conditional range dependencies。
		if (getType() == SCell.CellType.FORMULA) {
			Ref ref = getRef();
			if (ref != null) {
				((DependencyTableAdv) ((AbstractBookSeriesAdv) _sheet.getBook().getBookSeries()).getDependencyTable())
						.clearDependents(ref, Ref.RefType.CONDITIONAL);
			}
		}
		storeFormula(formula);
		// Java 端 dep table 註冊（僅 POI 接受的公式）
		if (poiAccepted && expr != null) {
			FormulaParseContext depCtx = new FormulaParseContext(this, getRef());
			if (fe instanceof FormulaEngineImpl) {
				((FormulaEngineImpl) fe).updateDependencyTable(expr, depCtx);
			}
		}
		ModelUpdateUtil.addCellUpdate(getSheet(), _rowIndex, _colIndex,
				CellAttribute.TEXT);
		// 公式改寫廣播至同 BookSeries sibling book。
		pushExternalUpdateToSiblings();
	}

	public void setFormulaValue(String formula, FormulaType formulaType) {
		setFormulaValue(formula, Locale.US, formulaType);

	}

	// ===== Clone =====

	AbstractCellAdv cloneCell(AbstractRowAdv row, boolean valueOnly) {
		return cloneCell(row, _sheet, valueOnly);
	}

	AbstractCellAdv cloneCell(AbstractRowAdv row, SSheet sheet, boolean valueOnly) {
		// The clone writes through the given sheet's native storage at the new row, so building it
		// changes that sheet immediately.
		CellImplRustAdv clone = new CellImplRustAdv((SheetImplRustAdv) sheet, row.getIndex(), _colIndex);
		// value 複製：公式 cell 走 setFormulaValue 以註冊 dependency
		if (getType() == SCell.CellType.FORMULA) {
			// Formula cells are copied with setFormulaValue, which parses the text as Locale.US
			// and registers its dependencies.
			clone.setFormulaValue(getFormulaValue());
		} else {
			clone.setValue(getValue(false));
		}
		if (!valueOnly) {
			SCellStyle style = getCellStyle();
			if (style != null) clone.setCellStyle(style);
		}
		return clone;
	}

	// ===== Private helpers =====

	/**
	 * aString 為 true 且 value 為 String 時，直接寫入字串，不做 `=` 公式辨識；
	 * 其餘情況交給 {@link #setValue(Object)}。
	 */
	protected void setValue(Object value, boolean aString) {
		// The clear runs before cellSetString for the same reason: clearFormulaDependency only
		// acts while the cell still reports FORMULA.
		clearFormulaDependency();
		// With aString set, "=1+1" is stored as literal text, not as a formula.
		if (aString && value instanceof String) {
			String s = (String) value;
			ObrifenNative.cellSetString(handle(), si(), _rowIndex, _colIndex, s);
			// 與 setValue(Object) 相同的表頭 cell 改名處理。
			String maybeReplaced = maybeRenameTableHeader(s);
			if (maybeReplaced != null && !maybeReplaced.equals(s)) {
				ObrifenNative.cellSetString(handle(), si(), _rowIndex, _colIndex, maybeReplaced);
			}
			_sheet.removeCellValueCache(_rowIndex + "," + _colIndex);
			_sheet.invalidateCellPositionsCache();
			_sheet.materializeRow(_rowIndex);
			book().markRecalcDirty();
			ModelUpdateUtil.addCellUpdate(getSheet(), _rowIndex, _colIndex, CellAttribute.TEXT);
			pushExternalUpdateToSiblings();
			if (!BulkSetValueGuard.recordIfActive(getRef())) {
				try {
					ModelUpdateUtil.handlePrecedentUpdate(getSheet().getBook().getBookSeries(), getRef());
				} catch (Throwable ignore) {}
			}
		} else {
			setValue(value);
		}
	}

	/**
	 * 表頭 cell 輸入新值時改名對應表格欄位。
	 * 判定：(1) 該 (row,col) 屬某 STable 範圍、(2) 表格有 header row 且本列為首列、(3) col 對應某欄位
	 * → 透過 Book.setTableColumnName 將該欄 name 改為 newValue。回傳實際寫入之名稱，null 表示未觸發改名。
	 */
	private String maybeRenameTableHeader(String newValue) {
		try {
			STable table = _sheet.getTableByRowCol(_rowIndex, _colIndex);
			if (table == null) return null;
			SheetRegion all = table.getAllRegion();
			if (all == null) return null;
			CellRegion rgn = all.getRegion();
			if (table.getHeaderRowCount() <= 0) return null;
			// Only the table's first row counts as the header, and the table must have a positive
			// header row count.
			if (rgn.getRow() != _rowIndex) return null; // not header row
			STableColumn tbCol = table.getColumnAt(_colIndex);
			if (tbCol == null) return null;
			String oldName = tbCol.getName();
			// An unchanged name returns null, so the caller does not rewrite the cell.
			if (Objects.equals(oldName, newValue)) return null;
			SBook book = _sheet.getBook();
			return ((AbstractBookAdv) book).setTableColumnName(table, oldName, newValue);
		} catch (Throwable t) {
			return null;
		}
	}

	public FormulaExpression getFormulaExpression() {
		// 非 formula 型態回 null
		if (getType() != SCell.CellType.FORMULA) return null;
		SBook book = getSheet().getBook();
		int sheetIdx = book.getSheetIndex(getSheet());
		String formulaText = ObrifenNative.cellGetFormulaText(
				handle(), si(), _rowIndex, _colIndex);
		// A null formula text becomes an expression with empty text.
		return new RustFormulaExpression(formulaText != null ? formulaText : "", book, sheetIdx);
	}

	/** Returns the formula string like "SUM(A1:B1)". */
	@Override
	public String getFormulaValue() {
		checkType(CellType.FORMULA);
		FormulaExpression expr = getFormulaExpression();
		if (expr != null) {
			return expr.getFormulaString();
		}
		// fallback: native formula text
		return ObrifenNative.cellGetFormulaText(handle(), si(), _rowIndex, _colIndex);
	}

	public String getFormulaEditValue() {
		String raw = getFormulaValue();
		return raw == null ? null : ObrifenNative.formulaStripXlfnForEditText(raw);
	}

	/**
	 * UI hints — 僅保存於 Java 端，Rust engine 不使用。
	 */
	public void setTextHeight(int height) { _textHeight = height; }
	public int getTextHeight() { return _textHeight; }
	public void setCalcAutoHeight(boolean b) { _calcAutoHeight = b; }
	public boolean isCalcAutoHeight() { return _calcAutoHeight; }
	public void setTextWidth(int width) { _textWidth = width; }
	public int getTextWidth() { return _textWidth; }

	@Override
	public CellValue getEvalCellValue(boolean isFormulaResult) {
		// The value is read first and the type second. For evaluated formulas the type comes from
		// getFormulaResultType, so an empty-string result pairs null with BLANK.
		Object val = getValue(isFormulaResult);
		SCell.CellType type = getType();
		if (type == SCell.CellType.FORMULA && isFormulaResult) {
			type = getFormulaResultType();
		}
		return new CellValue(type, val);
	}

	public void destroy() {
		// no-op
	}

	public void checkOrphan() {
		if (_sheet.isDestroyed())
			throw new IllegalStateException("Sheet has been destroyed");
	}

	/**
	 * Map native error string（"#NULL!" / "#DIV/0!" / "#VALUE!" / ...）回 ErrorValue byte
	 * code。null 回 #NULL! 的 code；未識別字串 fallback #N/A 的 code。
	 */
	private static byte mapErrorStringToCode(String err) {
		// A null string maps to 0, the "#NULL!" code. Any unknown string maps to 42, the "#N/A"
		// code.
		if (err == null) return 0;
		switch (err) {
			case "#NULL!":  return 0;
			case "#DIV/0!": return 7;
			case "#VALUE!": return 15;
			case "#REF!":   return 23;
			case "#NAME?":  return 29;
			case "#NUM!":   return 36;
			case "#N/A":    return 42;
			case "#SPILL!": return 43;
			case "#CALC!":  return 44;
			default:        return 42;
		}
	}

	/**
	 * 檢查 `(` 是否多於 `)`（忽略 `"..."` / `'...'` 內的字元）。
	 */
	private static boolean hasUnclosedParenthesis(String formula) {
		// Only an excess of '(' counts. "SUM(A1" ends at depth 1 and returns true, while "A1)"
		// ends at -1 and returns false. Inside a literal, a doubled quote ("" or '') is an escaped
		// quote and does not end the literal.
		int parenDepth = 0;
		boolean inDouble = false;
		boolean inSingle = false;
		for (int i = 0; i < formula.length(); i++) {
			char c = formula.charAt(i);
			if (inDouble) {
				if (c == '"') {
					if (i + 1 < formula.length() && formula.charAt(i + 1) == '"') { i++; }
					else inDouble = false;
				}
				continue;
			}
			if (inSingle) {
				if (c == '\'') {
					if (i + 1 < formula.length() && formula.charAt(i + 1) == '\'') { i++; }
					else inSingle = false;
				}
				continue;
			}
			if (c == '"') { inDouble = true; continue; }
			if (c == '\'') { inSingle = true; continue; }
			if (c == '(') parenDepth++;
			else if (c == ')') parenDepth--;
		}
		return parenDepth > 0;
	}

	/**
	 * 需至少 1 個參數的函數清單；空括號呼叫會觸發 InvalidFormulaException。
	 */
	private static final Set<String> REQUIRE_ARGS_FUNCTIONS =
			new HashSet<String>(Arrays.asList(
					"ISERR", "ISERROR", "ISNA", "ISBLANK", "ISLOGICAL", "ISNUMBER",
					"ISTEXT", "ISNONTEXT", "ISREF", "ISFORMULA"
			));

	/**
	 * 掃描 formula 字串中的 `FUNC ( [ws] )`（忽略字串內），函數名命中
	 * REQUIRE_ARGS_FUNCTIONS 時回 true。
	 */
	private static boolean hasZeroArgCallRequiringArgs(String formula) {
		// The scan flags an identifier (letters, digits, '_' and '.') only when it is directly
		// followed by '(' and then, after optional whitespace, by ')'. For example, "_xlfn.ISNA()"
		// uppercases to "_XLFN.ISNA", is stripped to "ISNA" and returns true. "ROW()" returns
		// false because ROW is not listed.
		int n = formula.length();
		int i = 0;
		boolean inDouble = false;
		boolean inSingle = false;
		while (i < n) {
			char c = formula.charAt(i);
			if (inDouble) {
				if (c == '"') {
					if (i + 1 < n && formula.charAt(i + 1) == '"') { i++; }
					else inDouble = false;
				}
				i++;
				continue;
			}
			if (inSingle) {
				if (c == '\'') {
					if (i + 1 < n && formula.charAt(i + 1) == '\'') { i++; }
					else inSingle = false;
				}
				i++;
				continue;
			}
			if (c == '"') { inDouble = true; i++; continue; }
			if (c == '\'') { inSingle = true; i++; continue; }
			// An identifier must start with a letter or '_'. Digits are skipped one at a time, so
			// in a token like "1A" the "A" is still scanned as an identifier.
			if (!Character.isLetter(c) && c != '_') { i++; continue; }
			int start = i;
			while (i < n) {
				char ch = formula.charAt(i);
				if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.') i++;
				else break;
			}
			// At this point i is already past the identifier, so continuing does not rescan it. A
			// '(' that opens a non-empty call is consumed by the next iteration as an ordinary
			// character.
			if (i >= n || formula.charAt(i) != '(') continue;
			int parenStart = i;
			int j = i + 1;
			while (j < n && Character.isWhitespace(formula.charAt(j))) j++;
			if (j < n && formula.charAt(j) == ')') {
				String name = formula.substring(start, parenStart).toUpperCase(Locale.ROOT);
				// 剝除 `_XLFN.` / `_XLWS.` 前綴後比對清單
				if (name.startsWith("_XLFN.")) name = name.substring(6);
				if (name.startsWith("_XLWS.")) name = name.substring(6);
				if (REQUIRE_ARGS_FUNCTIONS.contains(name)) {
					return true;
				}
				// Scanning resumes just after the ')' of the empty call.
				i = j + 1;
			}
		}
		return false;
	}
}
