/*
 * Represents one row of a sheet whose data lives in a native workbook, reached through
 * ObrifenNative calls keyed by the book's native handle, the sheet's native index and this row's
 * index. Height, custom-height, hidden, outline level and style are read from local fields first,
 * and from the native side when the local field is unset. The hidden, outline-level, collapsed and
 * style setters write through to the native side at once, while height and custom-height stay
 * local. Setters record prior height, hidden and custom-height values so getUpdates can report
 * them until resetUpdates clears them. Cells are not held here: access creates fresh cell objects
 * or delegates to the sheet's per-row iterator and cell operations.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SCell;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SSheet;
import io.obrifen.native0.ObrifenNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * rust-adv 模式下的 AbstractRowAdv 实现。
 * 行属性（高度/隐藏/大纲/样式）在本地字段与 Rust 工作簿之间读写。
 */
public class RowImplRustAdv extends AbstractRowAdv {
    private static final long serialVersionUID = 1L;

    private final SheetImplRustAdv _sheet;
    private int _index;
    /**
     * -1 means no local height, so getHeight asks the native side.
     */
    private int _height = -1;
    /**
     * null means hidden is not set locally, so reads go to the native side.
     */
    private Boolean _hidden = null;
    private boolean _customHeight = false;
    /**
     * null means no local outline level, so getOutlineLevel reads the native value.
     */
    private Integer _outlineLevel = null;
    /**
     * Only held locally for reading: isCollapsed never queries the native side, even though
     * setCollapsed writes to it.
     */
    private boolean _collapsed = false;
    /**
     * Prior values captured by the setters and reported by getUpdates; null means nothing is
     * pending.
     */
    private Integer _lastHeight;
    private Boolean _lastHidden;
    private Boolean _lastCustomHeight;
    /**
     * Once non-null, getCellStyle returns this without any native lookup.
     */
    private SCellStyle _cellStyle;

    RowImplRustAdv(SheetImplRustAdv sheet, int index) {
        _sheet = sheet;
        _index = index;
    }

    public SSheet getSheet() {
        return _sheet;
    }

    @Override
    public int getIndex() {
        checkOrphan();
        return _index;
    }

    /**
     * Only the local custom-height flag is tested, not the native one isCustomHeight would read,
     * while hidden goes through isHidden and so may query the native side.
     */
    public boolean isNull() {
        // 无自定义高度、未隐藏、未设置高度，且既未物化也没有单元格时，行为 null
        if (!_customHeight && !isHidden() && _height < 0) {
            if (_sheet.isRowMaterialized(_index)) {
                return false;
            }
            Iterator<SCell> it = _sheet.getCellIterator(_index);
            return !it.hasNext();
        }
        return false;
    }

    @Override
    public int getHeight() {
        if (_height >= 0) return _height; // 先检查本地值
        // 从 Rust 获取高度并转换为像素，回退到表格默认值
        int h = ObrifenNative.rowGetHeight(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
        // A negative native result means the row has no stored height, so the sheet default is
        // used.
        if (h >= 0) {
            // The native height is in hundredths of a point, for example 1500 gives 1500 * 96 / 72
            // = 2000, then / 100 = 20 px.
            return (int) Math.round(h * 96.0 / 72.0 / 100.0); // 百分之一磅 → 像素
        }
        return _sheet.getDefaultRowHeight(); // 回退到表格默认
    }

    /**
     * Same lookup as getHeight, but returns null instead of the sheet default when neither a local
     * nor a native height exists.
     */
    public Integer getHeightDirectly() {
        if (_height >= 0) return _height;
        int h = ObrifenNative.rowGetHeight(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
        return h >= 0 ? (int) Math.round(h * 96.0 / 72.0 / 100.0) : null;
    }

    @Override
    public boolean isHidden() {
        if (_hidden != null) return _hidden; // 先检查本地值
        return ObrifenNative.rowIsHidden(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
    }

    public boolean isCustomHeight() {
        if (_customHeight) return true; // 先检查本地值
        return ObrifenNative.rowIsCustomHeight(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
    }

    public void setHeight(int height) {
        // 检查是否超过最大行索引
        if (_index > _sheet.getBook().getMaxRowIndex()) {
            throw new IllegalStateException("can't set height for row that exceeds max row index " + _sheet.getBook().getMaxRowIndex());
        }
        // May record -1 when no height was set before, and getUpdates skips negative values. After
        // setHeight(20) then setHeight(30) from unset, the recorded value is 20.
        _lastHeight = _height; // 追踪前值以便更新
        _height = height;
        _customHeight = true;
    }

    public void setHidden(boolean hidden) {
        // 追踪前值以便更新
        boolean prevHidden = _hidden != null ? _hidden : ObrifenNative.rowIsHidden(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
        if (prevHidden != hidden) {
            _lastHidden = prevHidden;
        }
        _hidden = hidden; // 更新本地字段
        ObrifenNative.rowSetHidden(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index, hidden);
    }

    public void setCustomHeight(boolean custom) {
        // Recorded even when the flag does not change, so getUpdates then reports customHeight.
        _lastCustomHeight = _customHeight; // 追踪前值以便更新
        _customHeight = custom;
    }

    /**
     * The map holds the previous values, not the new ones, under the keys height, hidden and
     * customHeight. It is empty when nothing has been recorded since the last resetUpdates.
     */
    public Map<String, Object> getUpdates() {
        final Map<String, Object> updates = new HashMap<>(3);
        if (_lastHeight != null && _lastHeight >= 0) {
            updates.put("height", _lastHeight);
        }
        if (_lastHidden != null) {
            updates.put("hidden", _lastHidden);
        }
        if (_lastCustomHeight != null) {
            updates.put("customHeight", _lastCustomHeight);
        }
        return updates;
    }

    public void resetUpdates() {
        _lastHeight = null;
        _lastHidden = null;
        _lastCustomHeight = null;
    }

    public void setOutlineLevel(int outlineLevel) {
        // Cached locally and sent natively with no range check here.
        _outlineLevel = outlineLevel;
        ObrifenNative.rowSetOutlineLevel(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index, outlineLevel);
    }

    public int getOutlineLevel() {
        if (_outlineLevel != null) return _outlineLevel;
        return ObrifenNative.rowGetOutlineLevel(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
    }

    public boolean isCollapsed() { return _collapsed; }

    public void setCollapsed(boolean collapsed) {
        _collapsed = collapsed;
        ObrifenNative.rowSetCollapsed(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index, collapsed);
    }

    public SCellStyle getCellStyle() { return getCellStyle(false); }

    public SCellStyle getCellStyle(boolean local) {
        // Resolution order is the local style, then the native row style id mapped through the
        // book, then the book default. A negative id or an index the book doesn't know falls to
        // the default.
        if (_cellStyle != null) return _cellStyle;
        // 从 Rust 查询行级样式 ID
        int styleId = ObrifenNative.rowGetStyleId(_sheet._book.getNativeHandle(), _sheet.getNativeSheetIndex(), _index);
        if (styleId >= 0) {
            SCellStyle cs = _sheet._book.getCellStyleByIndex(styleId);
            if (cs != null) return cs;
        }
        return _sheet._book.getDefaultCellStyle();
    }

    public void setCellStyle(SCellStyle cellStyle) {
        // Set before the native step, so getCellStyle returns it even if native registration
        // fails. Passing null clears it and sends nothing natively.
        _cellStyle = cellStyle; // 保存以供 getCellStyle() 返回
        // 将样式序列化为 JSON，传递到 Rust
        try {
            long handle = _sheet._book.getNativeHandle();
            if (handle != 0 && cellStyle != null) {
                String json = StyleJsonBuilder.build(cellStyle);
                int rustStyleId = ObrifenNative.bookAddStyleJson(handle, json);
                // A negative id from the book leaves the row's native style as it was.
                if (rustStyleId >= 0) {
                    ObrifenNative.rowSetStyleId(handle, _sheet.getNativeSheetIndex(), _index, rustStyleId);
                }
            }
        } catch (Throwable ignored) {}
        // 同时为该行的非空单元格设置样式
        if (cellStyle != null) {
            Iterator<SCell> it = _sheet.getCellIterator(_index);
            while (it.hasNext()) {
                SCell c = it.next();
                // Only non-null cells get the style; empty positions stay unstyled.
                if (!c.isNull()) c.setCellStyle(cellStyle);
            }
        }
    }

    @Override
    public Iterator<SCell> getCellIterator() { return _sheet.getCellIterator(_index); }

    /**
     * The start and end bounds are inclusive, and start greater than end yields nothing. The
     * result iterates over a list filled up front from the sheet's row iterator.
     */
    public Iterator<SCell> getCellIterator(int start, int end) {
        List<SCell> cells = new ArrayList<>();
        Iterator<SCell> it = _sheet.getCellIterator(_index);
        while (it.hasNext()) {
            SCell c = it.next();
            if (c.getColumnIndex() >= start && c.getColumnIndex() <= end) {
                cells.add(c);
            }
        }
        return cells.iterator();
    }

    public AbstractCellAdv getCell(int columnIdx, boolean proxy) {
        // A new cell object is made on every call, so two calls for the same column return
        // distinct objects.
        return new CellImplRustAdv(_sheet, _index, columnIdx);
    }

    AbstractCellAdv getOrCreateCell(int columnIdx) {
        return new CellImplRustAdv(_sheet, _index, columnIdx);
    }

    int getStartCellIndex() { return 0; }

    int getEndCellIndex() { return -1; }

    void clearCell(int start, int end) { _sheet.clearCell(_index, start, _index, end); }

    void insertCell(int start, int size) {
        // Insert and delete use the same sheet shift, with a positive size moving cells right and
        // a negative one moving them left.
        _sheet.shiftRowCellsHorizontal(_index, start, size);
    }

    void deleteCell(int start, int size) {
        _sheet.shiftRowCellsHorizontal(_index, start, -size);
    }

    /**
     * Collects the whole row before reversing, since the sheet iterator only runs forward.
     */
    Iterator<SCell> getCellIterator(boolean reverse) {
        List<SCell> cells = new ArrayList<>();
        Iterator<SCell> it = _sheet.getCellIterator(_index);
        while (it.hasNext()) {
            cells.add(it.next());
        }
        if (reverse) {
            Collections.reverse(cells);
        }
        return cells.iterator();
    }

    /**
     * Only changes the index used for later native calls and does not move any row data.
     */
    void setIndex(int newidx) { _index = newidx; }

    /**
     * 将此行的单元格移动到另一行。
     */
    void moveCellTo(AbstractRowAdv target, int start, int end, int offset) {
        int targetRow = target.getIndex();
        // Each source column c from start to end inclusive goes to c + offset on the target row,
        // for example start 2, end 3, offset 1 sends columns 2 and 3 to 3 and 4. The source is
        // cleared only after the copy, and a null source clears the target cell.
        for (int c = start; c <= end; ++c) {
            SCell srcCell = _sheet.getCell(_index, c);
            int tc = c + offset;
            if (srcCell.isNull()) {
                _sheet.clearCell(targetRow, tc, targetRow, tc);
            } else {
                _sheet.copyCellForMove(srcCell, targetRow, tc);
                _sheet.clearCell(_index, c, _index, c);
            }
        }
    }

    AbstractRowAdv cloneRow(AbstractSheetAdv sheet, boolean valueOnly) {
        // 浅克隆：仅在目标表格上创建同索引的新行对象
        return new RowImplRustAdv((SheetImplRustAdv) sheet, _index);
    }

    public Iterator<SCell> getCellIterator(boolean reverse, int start, int end) {
        List<SCell> cells = new ArrayList<>();
        Iterator<SCell> it = _sheet.getCellIterator(_index);
        while (it.hasNext()) {
            SCell c = it.next();
            if (c.getColumnIndex() >= start && c.getColumnIndex() <= end) {
                cells.add(c);
            }
        }
        if (reverse) {
            Collections.reverse(cells);
        }
        return cells.iterator();
    }

    public SCell getCell(int index) { return _sheet.getCell(_index, index); }

    AbstractRowAdv cloneRow(AbstractSheetAdv sheet, SBook book, boolean valueOnly) {
        // 与上面的浅克隆相同
        return cloneRow(sheet, valueOnly);
    }

    /**
     * Only getIndex checks this flag, through checkOrphan.
     */
    public void destroy() { _destroyed = true; }

    public void checkOrphan() {
        if (_destroyed) {
            throw new IllegalStateException("Row has been destroyed");
        }
    }

    private boolean _destroyed = false;
}
