/*
 * Holds one pivot table field: its name and cache field index, which no method here changes after
 * construction, the axis it sits on, sort and layout flags, subtotal options, an ordered item list
 * and an optional number format. A new field sits on no axis and uses manual sort, compact and
 * outline form, and top subtotals; subtotals and detail are shown, and the subtotal set is empty.
 * Items are appended with addItem and addressed by position, and the hidden-state methods check
 * the index before delegating to the stored item. setNumberFormat folds every way of saying
 * General into null, so getNumberFormat returns either null or a specific format.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotField;
import io.obrifen.model.SPivotItem;
import io.obrifen.model.SubtotalFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of {@link SPivotField}.
 */
public class PivotFieldImpl implements SPivotField, Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private int _cacheFieldIndex;
    private Axis _axis = Axis.NONE;
    private SortType _sortType = SortType.MANUAL;
    private boolean _compact = true;
    private boolean _outline = true;
    private boolean _subtotalTop = true;
    private boolean _showAll;
    private final List<SPivotItem> _items;

    private boolean _showSubtotals = true;
    private boolean _showDetail = true;
    /**
     * The EnumSet holds the chosen functions without duplicates and iterates in enum declaration
     * order; it is final and is only refilled in place by setSubtotals.
     */
    private final EnumSet<SubtotalFunction> _subtotals = EnumSet.noneOf(SubtotalFunction.class);

    // null = General (no override).
    private String _numberFormat;

    public PivotFieldImpl(String name, int cacheFieldIndex) {
        _name = name;
        _cacheFieldIndex = cacheFieldIndex;
        _items = new ArrayList<SPivotItem>();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public int getCacheFieldIndex() {
        return _cacheFieldIndex;
    }

    @Override
    public Axis getAxis() {
        return _axis;
    }

    @Override
    public void setAxis(Axis axis) {
        _axis = axis;
    }

    @Override
    public SortType getSortType() {
        return _sortType;
    }

    @Override
    public void setSortType(SortType sort) {
        _sortType = sort;
    }

    @Override
    public boolean isCompact() {
        return _compact;
    }

    @Override
    public void setCompact(boolean compact) {
        _compact = compact;
    }

    @Override
    public boolean isOutline() {
        return _outline;
    }

    @Override
    public void setOutline(boolean outline) {
        _outline = outline;
    }

    @Override
    public boolean isSubtotalTop() {
        return _subtotalTop;
    }

    @Override
    public void setSubtotalTop(boolean top) {
        _subtotalTop = top;
    }

    @Override
    public boolean isShowAll() {
        return _showAll;
    }

    /**
     * Sets whether to show all items.
     */
    public void setShowAll(boolean showAll) {
        _showAll = showAll;
    }

    @Override
    public List<SPivotItem> getItems() {
        return Collections.unmodifiableList(_items);
    }

    /**
     * Adds a pivot item.
     */
    public void addItem(SPivotItem item) {
        _items.add(item);
    }

    @Override
    public boolean isItemHidden(int itemIndex) {
        // The explicit check makes the error report both the index and the item count; for
        // example, index 3 with 3 items throws with "size: 3".
        if (itemIndex >= 0 && itemIndex < _items.size()) {
            return _items.get(itemIndex).isHidden();
        }
        throw new IndexOutOfBoundsException(
            "Item index: " + itemIndex + ", size: " + _items.size());
    }

    @Override
    public void setItemHidden(int itemIndex, boolean hidden) {
        if (itemIndex >= 0 && itemIndex < _items.size()) {
            // Delegates to the item's setHidden; the field keeps no hidden state of its own.
            _items.get(itemIndex).setHidden(hidden);
        } else {
            throw new IndexOutOfBoundsException(
                "Item index: " + itemIndex + ", size: " + _items.size());
        }
    }

    @Override
    public boolean isShowSubtotals() {
        return _showSubtotals;
    }

    @Override
    public void setShowSubtotals(boolean show) {
        _showSubtotals = show;
    }

    @Override
    public Set<SubtotalFunction> getSubtotals() {
        return Collections.unmodifiableSet(_subtotals);
    }

    @Override
    public void setSubtotals(Set<SubtotalFunction> functions) {
        // Clearing first makes the call a replacement rather than a merge, so passing null leaves
        // the set empty, the same as passing an empty set.
        _subtotals.clear();
        if (functions != null) {
            _subtotals.addAll(functions);
        }
    }

    @Override
    public boolean isShowDetail() {
        return _showDetail;
    }

    @Override
    public void setShowDetail(boolean show) {
        _showDetail = show;
    }

    @Override
    public String getNumberFormat() {
        return _numberFormat;
    }

    /**
     * Example: "  general " trims to "general", matches ignoring case and stores null, while "
     * 0.00 " stores " 0.00 " with its spaces, because only the test trims.
     */
    @Override
    public void setNumberFormat(String format) {
        // Normalize: null / blank / "General" (case-insensitive) all map to null.
        _numberFormat = (format == null) || format.trim().isEmpty()
            || "General".equalsIgnoreCase(format.trim()) ? null : format;
    }
}
