/*
 * Presents one engine sheet as a model sheet: cell contents, positions, array regions and pivot
 * tables come from ObrifenNative calls on the book's handle and this sheet's native index. Cell
 * objects are cheap views made per position, while comments, hyperlinks, explicit styles and some
 * values sit in four Java caches keyed by "row,col". Rows, columns and column arrays are Java
 * objects created on demand. Their custom heights, widths, column styles and the cached hyperlinks
 * reach the engine only when syncToNative runs, which the book triggers before export.
 */
package io.obrifen.model.impl;

import io.obrifen.json.JSONValue;
import io.obrifen.model.CellRegion;
import io.obrifen.model.InvalidModelOpException;
import io.obrifen.model.SCell;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColumn;
import io.obrifen.model.SColumnArray;
import io.obrifen.model.SComment;
import io.obrifen.model.SHyperlink;
import io.obrifen.model.SPivotTable;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.model.STable;
import io.obrifen.native0.ObrifenNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A sheet of a {@link BookImplRustAdv}. Cell contents live in the engine; row and column objects,
 * and the per-cell caches keyed {@code "row,col"}, stay on the Java side.
 */
public class SheetImplRustAdv extends AbstractSheetAdv {
    private static final long serialVersionUID = 1L;

    /**
     * The owning book; it supplies the native handle and the default cell style that several
     * methods compare against by identity.
     */
    final BookImplRustAdv _book;
    private final String _name;
    /**
     * Fixed at construction and passed with every engine call for this sheet.
     */
    private final int _nativeIndex;
    /**
     * Pixel defaults; the constructor replaces each one when the engine reports a positive value.
     */
    private int _defaultRowHeight = 20;
    private int _defaultColumnWidth = 64;
    private String _password;

    /**
     * All four caches use keys such as "3,7" for row 3, column 7; clearCell and syncToNative parse
     * that exact form back into numbers.
     */
    private final Map<String, Object> _cellValueCache = new HashMap<>();
    private final Map<String, SComment> _commentCache = new HashMap<>();
    private final Map<String, SHyperlink> _hyperlinkCache = new HashMap<>();
    private final Map<String, SCellStyle> _styleCache = new HashMap<>();

    private final TreeMap<Integer, RowImplRustAdv> _rows = new TreeMap<>();
    /**
     * Rows marked as written to, so getRowIterator lists them even when they have no engine cells
     * and no local settings.
     */
    private final Set<Integer> _materializedRows = new HashSet<>();
    private final TreeMap<Integer, ColumnImplRustAdv> _columns = new TreeMap<>();
    private final TreeMap<Integer, ColumnArrayImplRustAdv> _columnArrays = new TreeMap<>();
    private final List<STable> _tables = new ArrayList<>();
    private final List<ConditionalFormattingImpl> _conditionalFormattings = new ArrayList<>();
    // the engine's cells as sorted (row << 32 | col); null when stale
    private long[] _cellPositions;

    SheetImplRustAdv(BookImplRustAdv book, String name, int nativeIndex) {
        _book = book;
        _name = name;
        _nativeIndex = nativeIndex;
        // The engine gives the defaults in points and characters; widths convert as in ColumnImplRustAdv.
        int points = ObrifenNative.sheetGetDefaultRowHeight(nativeHandle(), nativeIndex);
        // Converts points to pixels at 96/72; for example, 15 points gives round(20.0) = 20
        // pixels.
        if (points > 0) _defaultRowHeight = (int) Math.round(points * 96.0 / 72.0);
        int chars = ObrifenNative.sheetGetDefaultColWidth(nativeHandle(), nativeIndex);
        // For example, 8 characters gives 56 pixels; ColumnImplRustAdv widths divide by 7 again
        // when synced.
        if (chars > 0) _defaultColumnWidth = chars * 7;
    }

    @Override
    public BookImplRustAdv getBook() {
        return _book;
    }

    @Override
    public String getSheetName() {
        return _name;
    }

    public int getNativeSheetIndex() {
        return _nativeIndex;
    }

    long nativeHandle() {
        return _book.getNativeHandle();
    }

    int nativeSheetIndex() {
        return _nativeIndex;
    }

    /** True once the sheet is no longer in its book. */
    boolean isDestroyed() {
        // Relies on the book's list lookup, so a sheet removed from that list reports destroyed
        // even though its native index stays set.
        return _book.getSheetIndex(this) < 0;
    }

    int getDefaultRowHeight() {
        return _defaultRowHeight;
    }

    int getDefaultColumnWidth() {
        return _defaultColumnWidth;
    }

    // ===== cells =====

    @Override
    public SCell getCell(int rowIdx, int columnIdx) {
        // Builds a new view on every call, so two calls for the same position return different
        // objects over the same engine cell and caches.
        return new CellImplRustAdv(this, rowIdx, columnIdx);
    }

    /**
     * Built lazily and then reused until invalidateCellPositionsCache clears it, so callers that
     * add or remove engine cells must invalidate it.
     */
    private long[] cellPositions() {
        if (_cellPositions == null) {
            // The engine returns flat (row, col) pairs.
            int[] p = ObrifenNative.sheetGetCellPositions(nativeHandle(), _nativeIndex);
            long[] keys = new long[p == null ? 0 : p.length / 2];
            for (int i = 0; i < keys.length; i++) {
                // Row goes into the high 32 bits and column into the low 32 bits, so sorting gives
                // row-major order; row 2, column 5 becomes 8589934597.
                keys[i] = ((long) p[2 * i] << 32) | p[2 * i + 1];
            }
            Arrays.sort(keys);
            _cellPositions = keys;
        }
        return _cellPositions;
    }

    void invalidateCellPositionsCache() {
        _cellPositions = null;
    }

    @Override
    public Iterator<SCell> getCellIterator(int rowIdx) {
        List<SCell> cells = new ArrayList<>();
        long[] keys = cellPositions();
        // Searching for column 0 of the row finds either that key or, through the insertion point
        // -i-1, the first key at or after it.
        int i = Arrays.binarySearch(keys, (long) rowIdx << 32);
        for (i = i < 0 ? -i - 1 : i; i < keys.length && (int) (keys[i] >>> 32) == rowIdx; i++) {
            // Casting the key to int keeps only the low 32 bits, which is the column.
            cells.add(new CellImplRustAdv(this, rowIdx, (int) keys[i]));
        }
        return cells.iterator();
    }

    /** Clears values, styles, comments and hyperlinks of the cells in the region. */
    void clearCell(int rowIdx, int columnIdx, int lastRowIdx, int lastColumnIdx) {
        // Gathers engine cells and also positions known only from the caches, so a cell holding
        // just a comment, hyperlink or style is cleared too; the TreeSet removes duplicates.
        Set<Long> keys = new TreeSet<>();
        for (long k : cellPositions()) keys.add(k);
        for (Map<String, ?> cache : Arrays.asList(_cellValueCache, _commentCache, _hyperlinkCache, _styleCache)) {
            for (String key : cache.keySet()) {
                int comma = key.indexOf(',');
                keys.add(((long) Integer.parseInt(key.substring(0, comma)) << 32) | Integer.parseInt(key.substring(comma + 1)));
            }
        }
        for (long k : keys) {
            int r = (int) (k >>> 32);
            int c = (int) k;
            // Positions outside the inclusive region are skipped; the other three cache-only
            // properties and the value are reset together.
            if (r < rowIdx || r > lastRowIdx || c < columnIdx || c > lastColumnIdx) continue;
            CellImplRustAdv cell = new CellImplRustAdv(this, r, c);
            cell.clearValue();
            cell.setCellStyle(null);
            cell.setComment(null);
            cell.setHyperlink(null);
        }
    }

    /** Copies a cell's content, local style, comment and hyperlink to another position; formulas keep their text. */
    void copyCellForMove(SCell src, int rowIdx, int columnIdx) {
        CellImplRustAdv from = (CellImplRustAdv) src;
        CellImplRustAdv to = new CellImplRustAdv(this, rowIdx, columnIdx);
        // Formula text is copied as is, with no reference adjustment for the new position.
        if (from.getType() == SCell.CellType.FORMULA) {
            to.setFormulaValue(from.getFormulaValue());
        } else {
            to.setValue(from.getValue(false));
        }
        SCellStyle style = from.getCellStyle(true);
        // When the source has only the default style, passing null keeps the target from gaining
        // that default as an explicit local style.
        to.setCellStyle(style == _book.getDefaultCellStyle() ? null : style);
        to.setComment(from.getComment());
        to.setHyperlink(from.getHyperlink());
    }

    /** Moves the row's cells from startCol on by size columns (left when negative, dropping the cells moved over). */
    void shiftRowCellsHorizontal(int rowIdx, int startCol, int size) {
        // For a left shift, from = startCol - size; with startCol 3 and size -2, columns 3 to 4
        // are cleared first and cells from column 5 on move two places left.
        int from = size < 0 ? startCol - size : startCol;
        if (size < 0) clearCell(rowIdx, startCol, rowIdx, from - 1);
        List<SCell> moving = new ArrayList<>();
        // The iterator is a snapshot of engine positions taken before anything moves, so copies
        // made below do not show up in it.
        for (Iterator<SCell> it = getCellIterator(rowIdx); it.hasNext();) {
            SCell c = it.next();
            if (c.getColumnIndex() >= from) moving.add(c);
        }
        // A right shift moves the rightmost cell first; moving column 3 to 5 before column 5 had
        // moved on would overwrite it.
        if (size > 0) Collections.reverse(moving);
        for (SCell c : moving) {
            int col = c.getColumnIndex();
            copyCellForMove(c, rowIdx, col + size);
            // The source cell is cleared after each copy, so a cell that is not later overwritten
            // ends up empty.
            clearCell(rowIdx, col, rowIdx, col);
        }
    }

    /** The CSE array-formula region that holds the cell, or null. */
    CellRegion getCellRegionInArrayFormula(CellImplRustAdv cell) {
        // A null or short answer also yields null; otherwise the first four entries go straight
        // into the CellRegion.
        int[] r = ObrifenNative.arrayRegionAt(nativeHandle(), _nativeIndex, cell.getRowIndex(), cell.getColumnIndex());
        // kind 0 is a dynamic-array spill, not an array formula
        return r != null && r.length == 5 && r[4] != 0 ? new CellRegion(r[0], r[1], r[2], r[3]) : null;
    }

    // ===== rows =====

    /** The row object, created on first use; its local height, hidden and style overrides live here. */
    public RowImplRustAdv getRow(int rowIdx) {
        // Every index passed here keeps a row object in _rows from then on.
        return _rows.computeIfAbsent(rowIdx, i -> new RowImplRustAdv(this, i));
    }

    void materializeRow(int rowIdx) {
        _materializedRows.add(rowIdx);
    }

    boolean isRowMaterialized(int rowIdx) {
        return _materializedRows.contains(rowIdx);
    }

    /** Rows with cells, written to, or with local settings, in order. */
    @Override
    public Iterator<SRow> getRowIterator() {
        // Orders the union of written rows, rows holding engine cells, and row objects with local
        // settings.
        TreeSet<Integer> indexes = new TreeSet<>(_materializedRows);
        for (long k : cellPositions()) indexes.add((int) (k >>> 32));
        for (RowImplRustAdv row : _rows.values()) {
            if (!row.isNull()) indexes.add(row.getIndex());
        }
        List<SRow> rows = new ArrayList<>(indexes.size());
        // getRow creates row objects for indexes that do not have one yet, so iterating can grow
        // _rows.
        for (int i : indexes) rows.add(getRow(i));
        return rows.iterator();
    }

    // ===== columns =====

    public SColumn getColumn(int columnIdx) {
        return _columns.computeIfAbsent(columnIdx, i -> {
            ColumnImplRustAdv col = new ColumnImplRustAdv(this, i);
            // The engine's hidden flag is read only when the column object is first made; later
            // engine changes are not read back here.
            if (ObrifenNative.colIsHidden(nativeHandle(), _nativeIndex, i)) col.setHidden(true);
            return col;
        });
    }

    /** The column array holding the column, or null. */
    SColumnArray getColumnArray(int columnIdx) {
        // Arrays are keyed by their first column; for example, with an array [2,5], column 4 finds
        // it and column 7 does not.
        Map.Entry<Integer, ColumnArrayImplRustAdv> e = _columnArrays.floorEntry(columnIdx);
        return e != null && e.getValue().getLastIndex() >= columnIdx ? e.getValue() : null;
    }

    /** Makes [from, to] one column array, cutting the arrays it overlaps. */
    void setupColumnArray(int from, int to) {
        // Overlapping arrays are those starting inside [from, to] plus any that start earlier and
        // reach into it.
        List<ColumnArrayImplRustAdv> overlaps = new ArrayList<>(_columnArrays.subMap(from, true, to, true).values());
        Map.Entry<Integer, ColumnArrayImplRustAdv> before = _columnArrays.lowerEntry(from);
        if (before != null && before.getValue().getLastIndex() >= from) overlaps.add(before.getValue());
        for (ColumnArrayImplRustAdv a : overlaps) {
            _columnArrays.remove(a.getIndex());
            // The part beyond `to` becomes a fresh array starting at to + 1.
            if (a.getLastIndex() > to) {
                _columnArrays.put(to + 1, new ColumnArrayImplRustAdv(this, to + 1, a.getLastIndex()));
            }
            // The part before `from` is kept as the same object, shortened to end at from - 1; for
            // example, [2,9] set up with (4,6) leaves [2,3], [4,6] and [7,9].
            if (a.getIndex() < from) {
                a.setLastIndex(from - 1);
                _columnArrays.put(a.getIndex(), a);
            }
        }
        _columnArrays.put(from, new ColumnArrayImplRustAdv(this, from, to));
    }

    // ===== caches =====

    Object getCellValueCache(String key) {
        return _cellValueCache.get(key);
    }

    void putCellValueCache(String key, Object value) {
        _cellValueCache.put(key, value);
    }

    void removeCellValueCache(String key) {
        _cellValueCache.remove(key);
    }

    SComment getCommentCache(String key) {
        return _commentCache.get(key);
    }

    void putCommentCache(String key, SComment comment) {
        _commentCache.put(key, comment);
    }

    void removeCommentCache(String key) {
        _commentCache.remove(key);
    }

    SHyperlink getHyperlinkCache(String key) {
        return _hyperlinkCache.get(key);
    }

    void putHyperlinkCache(String key, SHyperlink hyperlink) {
        _hyperlinkCache.put(key, hyperlink);
    }

    void removeHyperlinkCache(String key) {
        _hyperlinkCache.remove(key);
    }

    SCellStyle getStyleCache(String key) {
        return _styleCache.get(key);
    }

    void putStyleCache(String key, SCellStyle style) {
        // A null style removes the entry, so the cache holds only explicit styles.
        if (style == null) {
            _styleCache.remove(key);
        } else {
            _styleCache.put(key, style);
        }
    }

    // ===== tables, conditional formats, protection =====

    @Override
    public void addTable(STable table) {
        _tables.add(table);
    }

    @Override
    public STable getTableByRowCol(int rowIdx, int columnIdx) {
        // Returns the first table whose whole region contains the cell, checking tables in the
        // order they were added.
        for (STable t : _tables) {
            CellRegion r = t.getAllRegion().getRegion();
            if (r.getRow() <= rowIdx && rowIdx <= r.getLastRow() && r.getColumn() <= columnIdx && columnIdx <= r.getLastColumn()) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void addConditionalFormatting(ConditionalFormattingImpl cf) {
        _conditionalFormattings.add(cf);
    }

    @Override
    public List<STable> getTables() {
        return Collections.unmodifiableList(_tables);
    }

    @Override
    public List<ConditionalFormattingImpl> getConditionalFormattings() {
        return Collections.unmodifiableList(_conditionalFormattings);
    }

    @Override
    public boolean isProtected() {
        // Protection depends only on whether a password is set; setting null lifts it.
        return _password != null;
    }

    @Override
    public void setPassword(String password) {
        _password = password;
    }

    // ===== pivot tables: the engine's dense slot list of this sheet =====

    private final List<PivotTableImplRustAdv> _pivotTables = new ArrayList<>();

    @Override
    public SPivotTable addPivotTable(CellRegion source, CellRegion location, String name) {
        // Only the top-left cell of the location is passed to the engine as the anchor.
        int slot = ObrifenNative.pivotAdd(nativeHandle(), _nativeIndex, source.getReferenceString(),
                new CellRegion(location.getRow(), location.getColumn()).getReferenceString(), name);
        // Failure throws before any Java state changes, so the slot list stays in step with the
        // engine.
        if (slot < 0) throw new InvalidModelOpException("The engine could not add pivot table '" + name + "'");
        PivotCacheImpl cache = new PivotCacheImpl(name, source, _name);
        for (int c = source.getColumn(); c <= source.getLastColumn(); c++) {
            // Each field is named from the source's first row, with a missing header stored as an
            // empty name, and indexed from 0 within the source.
            String header = ObrifenNative.cellGetString(nativeHandle(), _nativeIndex, source.getRow(), c);
            cache.addField(new PivotCacheFieldImpl(header == null ? "" : header, c - source.getColumn()));
        }
        // The first row holds headers, so source rows 0 to 10 give 10 records.
        cache.setRecordCount(source.getLastRow() - source.getRow());
        PivotTableImplRustAdv table = new PivotTableImplRustAdv(name, location, cache, this, slot);
        _pivotTables.add(table);
        // The engine may write the pivot's cells into the sheet, so the sorted positions are
        // rebuilt on the next use.
        invalidateCellPositionsCache();
        return table;
    }

    @Override
    public List<SPivotTable> getPivotTables() {
        return Collections.unmodifiableList(_pivotTables);
    }

    @Override
    public void removePivotTable(SPivotTable table) {
        // A table's position in _pivotTables is its engine slot, so this lookup gives the slot to
        // remove.
        int slot = _pivotTables.indexOf(table);
        if (slot < 0) return;
        if (!ObrifenNative.pivotRemove(nativeHandle(), _nativeIndex, slot))
            throw new InvalidModelOpException("The engine could not remove pivot table '" + table.getName() + "'");
        _pivotTables.remove(slot);
        // Later tables move down one slot in the engine, and each Java table is told about the
        // removed slot to keep its index right.
        for (PivotTableImplRustAdv t : _pivotTables) t.nativeIndexRemoved(slot);
        invalidateCellPositionsCache();
    }

    // ===== export =====

    /** Writes row heights, column widths and styles, and hyperlinks kept only here to the engine. */
    void syncToNative() {
        long h = nativeHandle();
        for (RowImplRustAdv row : _rows.values()) {
            // Only rows with a custom height are written, converting pixels back to points; 20
            // pixels becomes 15.0.
            if (row.isCustomHeight()) {
                ObrifenNative.sheetSetRowHeight(h, _nativeIndex, row.getIndex(), row.getHeight() * 72.0 / 96.0,
                        row.isHidden(), true);
            }
        }
        for (ColumnImplRustAdv col : _columns.values()) {
            SCellStyle style = col.getCellStyle();
            // A column is written when it has local settings or a style other than the book
            // default, checked by identity.
            if (!col.isNull() || style != _book.getDefaultCellStyle()) syncColumn(col, style);
        }
        for (Map.Entry<String, SHyperlink> e : _hyperlinkCache.entrySet()) {
            SHyperlink link = e.getValue();
            String[] rc = e.getKey().split(",");
            // The hyperlink JSON is built by hand, with address and label escaped and a null
            // address or label written as an empty string.
            ObrifenNative.cellSetHyperlinkJson(h, _nativeIndex, Integer.parseInt(rc[0]), Integer.parseInt(rc[1]),
                    "{\"type\":\"" + hyperlinkType(link.getType()) + "\",\"address\":\"" + escape(link.getAddress())
                            + "\",\"display\":\"" + escape(link.getLabel()) + "\"}");
        }
    }

    /** Writes a column's width and style to the engine; the engine takes a column style only with the width. */
    void syncColumn(ColumnImplRustAdv col, SCellStyle style) {
        long h = nativeHandle();
        // The default style maps to id 0; for any other style the engine returns an id for the
        // style JSON.
        int styleId = style == _book.getDefaultCellStyle() ? 0 : ObrifenNative.bookAddStyleJson(h, StyleJsonBuilder.build(style));
        // hidden as the engine has it: a column object made after an import knows only its local flag
        ObrifenNative.sheetSetColWidth(h, _nativeIndex, col.getIndex(), col.getWidth() / 7.0,
                ObrifenNative.colIsHidden(h, _nativeIndex, col.getIndex()), col.isCustomWidth(), Math.max(styleId, 0));
    }

    private static String escape(String s) {
        return s == null ? "" : JSONValue.escape(s);
    }

    // the engine's hyperlink types, as cellGetHyperlinkJson reports them
    private static String hyperlinkType(SHyperlink.HyperlinkType type) {
        // Any type other than DOCUMENT, FILE or EMAIL is sent as "url".
        switch (type) {
            case DOCUMENT: return "internal";
            case FILE: return "file";
            case EMAIL: return "email";
            default: return "url";
        }
    }
}
