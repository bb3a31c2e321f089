/*
 * Keeps a formula string, with an optional book and sheet context, and answers two reference
 * queries about it, each computed once and cached. getAreaRefs, isAreaRefs and
 * isMultipleAreaFormula share one regex pass that drops a leading "=" and one outer pair of
 * parentheses, splits at top-level commas, and succeeds only when every segment is a plain area
 * reference. getAllReferencedRanges instead takes a JSON array of cell, area and name references
 * from the native engine and scans it by hand into Ref objects. If the native call throws, it
 * falls back to the regex result. Error state is separate: markError stores a message that
 * hasError and getErrorMessage report.
 */
package io.obrifen.model.impl;

import io.obrifen.api.A1RefUtil;
import io.obrifen.model.SBook;
import io.obrifen.model.SName;
import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.model.sys.formula.FormulaExpression;
import io.obrifen.native0.ObrifenNative;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rust 公式表达式实现。
 *
 * <p>保留输入公式字符串，并通过 {@link ObrifenNative#formulaExtractRefs} 委托给 Rust 引擎
 * 在整棵 AST 上递归提取引用，覆盖 {@code IF/SUM/CONCATENATE} 等嵌套函数参数中的引用。</p>
 *
 * <p>{@code getAreaRefs()} / {@code isAreaRefs()} 则按顶层逗号切段，再用 {@link #AREA_PATTERN}
 * 等正则逐段解析。单一形式公式（如 {@code ('Sheet 1'!A1:B2)}）得到一个 ref；带逗号的形式
 * 拆成多个 area ref。</p>
 */
public class RustFormulaExpression implements FormulaExpression, Serializable {

    private static final long serialVersionUID = 1L;

    /** Sheet 名允许的形式：单引号内任意字符（含空格/公式特殊字符），引号内 '' 表示字面 '。
     *  字母数字下划线形式不需要引号。*/
    private static final String QUOTED = "(?:[^']|'')+";
    /**
     * Capture groups: 1 is the quoted first sheet, 2 the bare first sheet, 3 and 4 the same for an
     * optional last sheet of a 3D range, 5 the start cell and 6 the optional end cell; e.g. 'My
     * Sheet'!$A$1:B2 gives group 1 "My Sheet", 5 "$A$1" and 6 "B2", while Sheet1:Sheet3!A1 gives
     * groups 2 and 4.
     */
    private static final Pattern AREA_PATTERN = Pattern.compile(
        // 内部 sheet：(opt'Name' | bare)[:(opt'Name' | bare)]!A1:B2 或 !A1
        "(?:'((?:[^']|'')+)'|([A-Za-z_][A-Za-z0-9_\\.\\-]*))"
            + "(?::(?:'((?:[^']|'')+)'|([A-Za-z_][A-Za-z0-9_\\.\\-]*)))?"
            + "!(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?"
    );

    /** 外部 book 形式：'[Book.xlsx]Sheet'!A1(:A2)? */
    private static final Pattern QUOTED_EXTBOOK_PATTERN = Pattern.compile(
        "'\\[([^\\]]+)\\]((?:[^']|'')+?)'!(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?"
    );

    /** 外部 book 形式：[Book.xlsx]Sheet!A1 / [Book.xlsx]'S heet'!A1 */
    private static final Pattern UNQUOTED_EXTBOOK_PATTERN = Pattern.compile(
        "\\[([^\\]]+)\\](?:'((?:[^']|'')+)'|([A-Za-z_][A-Za-z0-9_\\.\\-]*))!(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?"
    );

    /**
     * Reverses quote doubling inside a quoted sheet name, so Bob''s becomes Bob's; null passes
     * through because optional groups that did not match are null.
     */
    private static String unquoteSheet(String s) {
        return s == null ? null : s.replace("''", "'");
    }

    /** 无 sheet 限定的裸区域（可带前导 = 与 $ 绝对引用，如 A1 或 $A$1:B2）。 */
    private static final Pattern UNQUALIFIED_AREA_PATTERN = Pattern.compile(
        "^=?\\s*(\\$?[A-Z]+\\$?\\d+)(?::(\\$?[A-Z]+\\$?\\d+))?\\s*$"
    );

    /**
     * Never null: the constructor turns a null formula into "", so later isEmpty checks cannot
     * throw.
     */
    private final String _formula;
    private final SBook _book;
    /**
     * Passed to the native extractor, and used through sheetNameForIndex to name the sheet that
     * unqualified references fall back to.
     */
    private final int _sheetIndex;

    /**
     * Guards the single regex parse and is set under the lock in ensureRefsParsed, so the parse
     * runs only once.
     */
    private boolean _refsParsed;
    private Ref[] _areaRefs;
    private boolean _multipleAreaFormula;
    /**
     * Null means no error; markError(null) clears the error state.
     */
    private String _errorMessage;

    /** 全量（AST walk）refs 缓存，按需懒加载。 */
    private Ref[] _allRefsCache;

    /** Creates an expression with no book context. */
    RustFormulaExpression(String formula) {
        // With no book there is no default sheet, so a bare reference such as A1 yields no area
        // refs and names get no sheet scope.
        this(formula, null, 0);
    }

    public RustFormulaExpression(String formula, SBook book, int sheetIndex) {
        _formula = formula != null ? formula : "";
        _book = book;
        _sheetIndex = sheetIndex;
    }

    public void markError(String message) {
        _errorMessage = message;
    }

    @Override
    public boolean hasError() {
        return _errorMessage != null;
    }

    @Override
    public String getErrorMessage() {
        return _errorMessage;
    }

    @Override
    public String getFormulaString() {
        return _formula;
    }

    @Override
    public boolean isAreaRefs() {
        ensureRefsParsed();
        return _areaRefs.length > 0;
    }

    @Override
    public Ref[] getAreaRefs() {
        ensureRefsParsed();
        // Returns the cached array itself, so every caller shares the same instance.
        return _areaRefs;
    }

    @Override
    public boolean isMultipleAreaFormula() {
        ensureRefsParsed();
        return _multipleAreaFormula;
    }

    /**
     * Synchronized so that concurrent first calls parse only once and all see the same array.
     */
    private synchronized void ensureRefsParsed() {
        if (_refsParsed) return;
        _refsParsed = true;
        // areaRefs 走正则切段路径（splitTopLevel + parseArea），不依赖 JNI。
        _areaRefs = parseAreaRefs();
        // For example, "=Sheet1!A1,Sheet1!B2" parses to two refs, so this is true; a single area
        // gives false.
        _multipleAreaFormula = _areaRefs.length > 1;
    }

    /** Returns all cell/area/name refs in the formula. */
    public synchronized Ref[] getAllReferencedRanges() {
        // The cache is non-null after the first call, even when it is empty, so the native call is
        // never repeated.
        if (_allRefsCache != null) return _allRefsCache;
        if (_formula == null || _formula.isEmpty()) {
            _allRefsCache = new Ref[0];
            return _allRefsCache;
        }
        String json;
        try {
            // Catching Throwable rather than Exception also covers linkage errors, which are
            // Errors rather than Exceptions.
            json = ObrifenNative.formulaExtractRefs(_formula, _sheetIndex);
        } catch (Throwable t) {
            // Native library unavailable: fall back to area refs only.
            _allRefsCache = parseAreaRefs();
            return _allRefsCache;
        }
        if (json == null || json.isEmpty() || "[]".equals(json)) {
            _allRefsCache = new Ref[0];
            return _allRefsCache;
        }
        List<Ref> refs = parseRefsJson(json);
        _allRefsCache = refs.toArray(new Ref[0]);
        return _allRefsCache;
    }

    // ---- JSON parsing (minimal, dependency-free) ----

    private List<Ref> parseRefsJson(String json) {
        // Each object is taken to end at the first '}' after its '{', so the input must be a flat
        // array of objects without nested braces.
        List<Ref> out = new ArrayList<>();
        String defaultSheet = (_book == null) ? null : sheetNameForIndex(_sheetIndex);
        String bookName = (_book == null) ? null : _book.getBookName();
        int i = 0, n = json.length();
        while (i < n) {
            int objStart = json.indexOf('{', i);
            if (objStart < 0) break;
            int objEnd = json.indexOf('}', objStart);
            if (objEnd < 0) break;
            String body = json.substring(objStart + 1, objEnd);
            String kind = extractField(body, "kind");
            String sheetName = extractField(body, "sheet");
            // sheet may come as "[bookName]sheetName"; strip the book prefix so the
            // RefImpl carries the bare sheet name and the book name in separate fields.
            String refBookName = bookName;
            // For example, "[Other.xlsx]Data" gives the book "Other.xlsx" and the sheet "Data";
            // without the prefix, the expression's own book name is kept.
            if (sheetName != null && sheetName.startsWith("[")) {
                int rb = sheetName.indexOf(']');
                if (rb > 0) {
                    refBookName = sheetName.substring(1, rb);
                    sheetName = sheetName.substring(rb + 1);
                }
            }
            String firstSheet = sheetName;
            String lastSheet = null;
            // For example, "Sheet1:Sheet3" gives firstSheet "Sheet1" and lastSheet "Sheet3".
            if (sheetName != null && sheetName.contains(":")) {
                // 3D 跨表 ref：切成 (firstSheet, lastSheet)
                int colon = sheetName.indexOf(':');
                firstSheet = sheetName.substring(0, colon);
                lastSheet = sheetName.substring(colon + 1);
            }
            // Cell and area refs with no sheet in the JSON fall back to the expression's own sheet
            // name, which may itself be null.
            String resolvedSheet = (firstSheet != null) ? firstSheet : defaultSheet;
            try {
                if ("cell".equals(kind)) {
                    // A missing field or a "null" value makes parseInt throw
                    // NumberFormatException, so the catch below drops just this object and
                    // scanning goes on.
                    int row = Integer.parseInt(extractField(body, "row"));
                    int col = Integer.parseInt(extractField(body, "col"));
                    out.add(new RefImpl(refBookName, resolvedSheet, lastSheet, row, col, row, col));
                } else if ("area".equals(kind)) {
                    int row1 = Integer.parseInt(extractField(body, "row1"));
                    int col1 = Integer.parseInt(extractField(body, "col1"));
                    int row2 = Integer.parseInt(extractField(body, "row2"));
                    int col2 = Integer.parseInt(extractField(body, "col2"));
                    // The corners are ordered so the ref always runs from low to high: row1 5 and
                    // row2 2 give rows 2 to 5.
                    out.add(new RefImpl(refBookName, resolvedSheet, lastSheet, Math.min(row1, row2), Math.min(col1, col2),
                            Math.max(row1, row2), Math.max(col1, col2)));
                } else if ("name".equals(kind)) {
                    String nameStr = extractField(body, "name");
                    if (nameStr != null) {
                        // 名称作用域：公式有显式 sheet 前缀就用该 sheet；否则当前 sheet 有同名
                        // 本地定义时用当前 sheet；都没有则为 null（workbook 作用域）。
                        String nameScope = (firstSheet != null) ? firstSheet : null;
                        if (nameScope == null && _book != null && defaultSheet != null) {
                            SName sheetScopeName = _book.getNameByName(nameStr, defaultSheet);
                            if (sheetScopeName != null) nameScope = defaultSheet;
                        }
                        out.add(new NameRefImpl(refBookName, nameScope, nameStr));
                    }
                }
            } catch (NumberFormatException ignored) {
            }
            i = objEnd + 1;
        }
        return out;
    }

    /**
     * Returns the raw text of a field's value, string or number, or null when the key or its value
     * is absent.
     */
    private static String extractField(String body, String key) {
        String pat = "\"" + key + "\"";
        int k = body.indexOf(pat);
        // a key is followed by ':'; the same text as a value ("kind": "name") is skipped
        while (k >= 0 && !body.substring(k + pat.length()).trim().startsWith(":")) k = body.indexOf(pat, k + 1);
        if (k < 0) return null;
        int colon = body.indexOf(':', k + pat.length());
        if (colon < 0) return null;
        // skip whitespace
        int v = colon + 1;
        while (v < body.length() && Character.isWhitespace(body.charAt(v))) v++;
        if (v >= body.length()) return null;
        if (body.charAt(v) == '"') {
            // string value
            int closeQuote = body.indexOf('"', v + 1);
            if (closeQuote < 0) return null;
            // Unescapes \" and \\ in string values.
            return body.substring(v + 1, closeQuote).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        // number / null
        int comma = body.indexOf(',', v);
        if (comma < 0) comma = body.length();
        return body.substring(v, comma).trim();
    }

    // ---- Regex-based area parsing ----

    private Ref[] parseAreaRefs() {
        if (_formula.isEmpty()) return new Ref[0];
        // "=(Sheet1!A1,Sheet1!B2)" becomes "Sheet1!A1,Sheet1!B2" before splitting; only one outer
        // pair of parentheses is removed.
        String body = _formula.startsWith("=") ? _formula.substring(1) : _formula;
        body = body.trim();
        if (body.startsWith("(") && body.endsWith(")")) {
            body = body.substring(1, body.length() - 1).trim();
        }

        List<String> parts = splitTopLevel(body);
        List<Ref> refs = new ArrayList<>();
        String defaultSheet = (_book == null) ? null : sheetNameForIndex(_sheetIndex);
        String bookName = (_book == null) ? null : _book.getBookName();
        for (String part : parts) {
            String p = part.trim();
            Ref ref = parseArea(p, bookName, defaultSheet);
            // One unparseable segment voids the whole result, so "=SUM(A1:B2)" or "=Sheet1!A1,5"
            // gives an empty array rather than a partial one.
            if (ref == null) return new Ref[0];
            refs.add(ref);
        }
        return refs.toArray(new Ref[0]);
    }

    /**
     * Quote tracking keeps commas inside a quoted sheet name, as in 'A,B'!A1, from splitting; a
     * doubled '' toggles twice and leaves the state unchanged.
     */
    private static List<String> splitTopLevel(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inQuote = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                inQuote = !inQuote;
            } else if (!inQuote) {
                if (c == '(') depth++;
                else if (c == ')') depth--;
                else if (c == ',' && depth == 0) {
                    out.add(s.substring(start, i));
                    start = i + 1;
                }
            }
        }
        // The last segment is always added, so an empty input still yields one empty segment, and
        // that segment fails to parse.
        out.add(s.substring(start));
        return out;
    }

    /**
     * The external-book patterns are tried first because AREA_PATTERN's quoted branch would also
     * match 'Book.xlsx]Sheet'!A1 with a "[" in front, taking "[Book.xlsx]Sheet" as the sheet name.
     */
    private Ref parseArea(String text, String defaultBook, String defaultSheet) {
        Matcher q = QUOTED_EXTBOOK_PATTERN.matcher(text);
        if (q.matches()) {
            String bookName = q.group(1);
            String sheetName = unquoteSheet(q.group(2));
            return buildRef(bookName, sheetName, null, q.group(3), q.group(4));
        }
        Matcher u = UNQUOTED_EXTBOOK_PATTERN.matcher(text);
        if (u.matches()) {
            String bookName = u.group(1);
            String sheetName = u.group(2) != null ? unquoteSheet(u.group(2)) : u.group(3);
            return buildRef(bookName, sheetName, null, u.group(4), u.group(5));
        }
        Matcher m = AREA_PATTERN.matcher(text);
        if (m.matches()) {
            String sheet = m.group(1) != null ? unquoteSheet(m.group(1)) : m.group(2);
            String lastSheet = m.group(3) != null ? unquoteSheet(m.group(3)) : m.group(4);
            String start = m.group(5);
            String end = m.group(6);
            return buildRef(defaultBook, sheet, lastSheet, start, end);
        }
        Matcher unq = UNQUALIFIED_AREA_PATTERN.matcher(text);
        // A bare A1 or $A$1:B2 counts only when a default sheet is known; otherwise the whole
        // formula yields no area refs.
        if (unq.matches() && defaultSheet != null) {
            return buildRef(defaultBook, defaultSheet, null, unq.group(1), unq.group(2));
        }
        return null;
    }

    private Ref buildRef(String bookName, String sheetName, String lastSheetName, String startA1, String endA1) {
        try {
            String range = endA1 != null ? startA1 + ":" + endA1 : startA1;
            // "$" is removed before parsing, so $A$1 and A1 give the same coordinates.
            int[] rc = A1RefUtil.parseArea(range.replace("$", ""));
            // The four values are paired as (0,2) and (1,3) and ordered with min/max, so B5:A2 and
            // A2:B5 build the same ref.
            return new RefImpl(bookName, sheetName, lastSheetName, Math.min(rc[0], rc[2]), Math.min(rc[1], rc[3]),
                    Math.max(rc[0], rc[2]), Math.max(rc[1], rc[3]));
        } catch (Exception ex) {
            // Any parse failure becomes null, which parseAreaRefs turns into an empty result for
            // the whole formula.
            return null;
        }
    }

    /**
     * Resolves a sheet index to its name via {@code _book.getSheet(idx).getSheetName()},
     * returning null when the sheet cannot be resolved.
     */
    private String sheetNameForIndex(int idx) {
        if (_book == null) return null;
        try {
            // If getSheet throws, or returns null so that getSheetName throws, the catch yields
            // null.
            return _book.getSheet(idx).getSheetName();
        } catch (Throwable t) {
            return null;
        }
    }
}
