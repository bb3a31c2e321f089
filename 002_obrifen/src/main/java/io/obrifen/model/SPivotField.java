package io.obrifen.model;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** A pivot table field (row / column / page / data axis). */
public interface SPivotField {

    enum Axis { ROW, COLUMN, PAGE, DATA, NONE }
    enum SortType { MANUAL, ASCENDING, DESCENDING }

    String getName();
    int getCacheFieldIndex();

    Axis getAxis();
    void setAxis(Axis axis);

    SortType getSortType();
    void setSortType(SortType sortType);

    boolean isCompact();
    void setCompact(boolean compact);

    boolean isOutline();
    void setOutline(boolean outline);

    boolean isSubtotalTop();
    void setSubtotalTop(boolean subtotalTop);

    boolean isShowAll();

    List<SPivotItem> getItems();

    boolean isItemHidden(int itemIndex);
    void setItemHidden(int itemIndex, boolean hidden);

    /** Whether subtotals are shown for this field. Defaults to {@code true}. */
    default boolean isShowSubtotals() { return true; }
    /**
     * This setter always throws by default, so isShowSubtotals stays fixed at true unless an
     * implementation overrides both methods.
     */
    default void setShowSubtotals(boolean show) {
        throw new UnsupportedOperationException("subtotal toggle not supported by this field implementation");
    }

    /**
     * Set of subtotal functions this field emits when subtotals are shown.
     */
    default Set<SubtotalFunction> getSubtotals() { return Collections.<SubtotalFunction>emptySet(); }
    /**
     * The default getter returns an immutable empty set, and adding to it throws. Subtotal
     * functions need the getter and the setter overridden together.
     */
    default void setSubtotals(Set<SubtotalFunction> functions) {
        throw new UnsupportedOperationException("subtotal functions not supported by this field implementation");
    }

    /** Whether drill-down detail is exposed for this field's rows. */
    default boolean isShowDetail() { return true; }
    /**
     * Same contract as the subtotal toggle: read-only true unless overridden.
     */
    default void setShowDetail(boolean show) {
        throw new UnsupportedOperationException("show detail not supported by this field implementation");
    }

    /** Number format applied to data-axis values (e.g. "0.00", "$#,##0"). {@code null} for default General. */
    default String getNumberFormat() { return null; }
    /**
     * By default the format is always null (General) and changes are rejected.
     */
    default void setNumberFormat(String format) {
        throw new UnsupportedOperationException("number format not supported by this field implementation");
    }
}
