package io.obrifen.model.impl;

import io.obrifen.json.JSONArray;
import io.obrifen.json.JSONObject;
import io.obrifen.model.CellRegion;
import io.obrifen.model.InvalidModelOpException;
import io.obrifen.model.SPivotCache;
import io.obrifen.model.SPivotCacheField;
import io.obrifen.model.SPivotDataField;
import io.obrifen.model.SPivotField;
import io.obrifen.model.SPivotItem;
import io.obrifen.model.SPivotLayoutItem;
import io.obrifen.model.SPivotTableStyleInfo;
import io.obrifen.model.SubtotalFunction;
import io.obrifen.model.sys.EngineFactory;
import io.obrifen.native0.ObrifenNative;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A pivot table built by the Rust engine.
 *
 * <p>An instance of this class is a handle onto a pivot the engine owns: {@link #_nativeIndex}
 * identifies it in the engine's pivot list, and every configuration step is pushed to the engine.
 * A step the engine rejects throws {@link InvalidModelOpException}.
 */
public class PivotTableImplRustAdv extends PivotTableImpl {
    private static final long serialVersionUID = 1L;

    private final transient SheetImplRustAdv _sheet;
    private int _nativeIndex;
    private SPivotTableStyleInfo _styleInfo;
    private List<SPivotLayoutItem> _rowLayoutItems = Collections.emptyList();
    private List<SPivotLayoutItem> _columnLayoutItems = Collections.emptyList();
    private int _firstHeaderRow = -1;
    private int _firstDataRow = -1;
    private int _firstDataCol = -1;

    PivotTableImplRustAdv(String name, CellRegion location, SPivotCache cache,
                          SheetImplRustAdv sheet, int nativeIndex) {
        super(name, location, cache);
        _sheet = sheet;
        _nativeIndex = nativeIndex;
    }

    /** Index of this pivot table in the engine's pivot list. */
    public int getNativeIndex() {
        return _nativeIndex;
    }

    /* The name, location and cache are fixed once the pivot table has been added to the engine. */

    public void setName(String name) {
        throw new UnsupportedOperationException("an engine-backed pivot table keeps the name it was added with");
    }

    public void setLocation(CellRegion location) {
        throw new UnsupportedOperationException("an engine-backed pivot table keeps the location it was added at");
    }

    public void setCache(SPivotCache cache) {
        throw new UnsupportedOperationException("an engine-backed pivot table keeps the cache it was added with");
    }

    /**
     * Shifts this table's index down after pivot {@code removed} left the engine's pivot list.
     */
    void nativeIndexRemoved(int removed) {
        if (_nativeIndex > removed) {
            _nativeIndex--;
        }
    }

    // --- native call plumbing ---

    /** Native handle of the owning sheet's book. */
    private long handle() {
        return _sheet.nativeHandle();
    }

    private int sheetIndex() {
        return _sheet.nativeSheetIndex();
    }

    /**
     * Fails loudly when the engine rejected a configuration call.
     * @param accepted whether the native call reported success
     * @param rejection the {@link InvalidModelOpException} message
     */
    private void check(boolean accepted, String rejection) {
        if (!accepted)
            throw new InvalidModelOpException(rejection);
        _sheet.invalidateCellPositionsCache(); // the engine rewrites the table's cells
    }

    /* --- the model edits, each pushed to the engine --- */

    /**
     * Places the field on the requested axis, validating with the engine: a caption that is not a
     * header of the source range, or an axis other than row/column/page, throws. The field's own
     * display options are pushed too.
     */
    @Override
    public void addField(SPivotField field) {
        String area = areaName(field.getAxis());
        if (area == null) {
            throw new IllegalArgumentException(
                    "A pivot field must be placed on the ROW, COLUMN or PAGE axis; got " + field.getAxis());
        }
        check(ObrifenNative.pivotAddField(handle(), sheetIndex(), _nativeIndex, field.getName(), area),
                "The engine could not place field '" + field.getName()
                        + "' on the " + area + " axis; is it a header of the source range?");
        super.addField(field);

        List<?> axisFields = "row".equals(area) ? getRowFields()
                : "column".equals(area) ? getColumnFields() : getPageFields();
        int position = axisFields.size() - 1;
        // Subtotal, detail and outline options are not pushed for page fields.
        if (!"page".equals(area)) {
            if (!field.isShowSubtotals()) {
                check(ObrifenNative.pivotSetFieldSubtotals(handle(), sheetIndex(), _nativeIndex, area, position, false),
                        "The engine rejected the subtotals of field '" + field.getName() + "'");
            }
            if (!field.isShowDetail()) {
                check(ObrifenNative.pivotSetFieldShowDetail(handle(), sheetIndex(), _nativeIndex, area, position, false),
                        "The engine rejected collapsing field '" + field.getName() + "'");
            }
            Set<SubtotalFunction> subtotals = field.getSubtotals();
            if (!subtotals.isEmpty()) {
                check(ObrifenNative.pivotSetFieldSubtotalFunctions(handle(), sheetIndex(), _nativeIndex,
                                area, position, subtotalFunctionNames(subtotals)),
                        "The engine rejected the subtotal functions of field '" + field.getName() + "'");
            }
            if (!field.isOutline()) {
                check(ObrifenNative.pivotSetFieldOutline(handle(), sheetIndex(), _nativeIndex, area, position, false),
                        "The engine rejected the tabular form of field '" + field.getName() + "'");
            }
        }
        List<SPivotItem> items = field.getItems();
        if (!items.isEmpty()) {
            check(ObrifenNative.pivotSetFieldItemOrder(handle(), sheetIndex(), _nativeIndex, area, position,
                            itemValuesJson(items)),
                    "The engine rejected the item order of field '" + field.getName() + "'");
        }
        String format = field.getNumberFormat();
        if (format != null) {
            check(ObrifenNative.pivotSetFieldNumberFormat(handle(), sheetIndex(), _nativeIndex, area, position, format),
                    "The engine rejected the number format of field '" + field.getName() + "'");
        }
    }

    /**
     * Adds the data field to the engine's data area; a name that is not a header of the source range
     * throws rather than returning normally while producing no data. The number format is pushed with
     * the rest of the field's options.
     */
    @Override
    public void addDataField(SPivotDataField dataField) {
        String sourceField = sourceFieldName(dataField);
        check(ObrifenNative.pivotAddDataField(handle(), sheetIndex(), _nativeIndex, sourceField,
                        aggregationName(dataField.getSubtotal()), dataField.getName()),
                "The engine could not add data field '" + sourceField + "'; is it a header of the source range?");
        super.addDataField(dataField);
        String format = dataField.getNumberFormat();
        if (format != null) {
            check(ObrifenNative.pivotSetFieldNumberFormat(handle(), sheetIndex(), _nativeIndex, "data",
                            getDataFields().size() - 1, format),
                    "The engine rejected the number format of data field '" + sourceField + "'");
        }
    }

    /**
     * Pushes the location offsets straight to the engine; any negative offset makes all three derived
     * (stored as -1). The model keeps the values only once the push is accepted; a rejected push
     * throws and the previously stored values stand.
     */
    public void setLocationOffsets(int firstHeaderRow, int firstDataRow, int firstDataCol) {
        check(ObrifenNative.pivotSetLocationOffsets(handle(), sheetIndex(), _nativeIndex,
                        firstHeaderRow, firstDataRow, firstDataCol),
                "The engine rejected the pivot location offsets");
        boolean derived = firstHeaderRow < 0 || firstDataRow < 0 || firstDataCol < 0;
        _firstHeaderRow = derived ? -1 : firstHeaderRow;
        _firstDataRow = derived ? -1 : firstDataRow;
        _firstDataCol = derived ? -1 : firstDataCol;
    }

    public int getFirstHeaderRow() {
        return _firstHeaderRow;
    }

    public int getFirstDataRow() {
        return _firstDataRow;
    }

    public int getFirstDataCol() {
        return _firstDataCol;
    }

    /**
     * JSON array of a field's item values: dates and {@code Calendar}s become their serial number
     * through the calendar util, numbers, booleans and nulls stay, anything else becomes its string.
     */
    static String itemValuesJson(List<SPivotItem> items) {
        JSONArray<Object> values = new JSONArray<>();
        for (SPivotItem item : items) {
            Object value = item.getValue();
            if (value instanceof Calendar) {
                value = ((Calendar) value).getTime();
            }
            if (value instanceof Date) {
                value = EngineFactory.getInstance()
                        .getCalendarUtil().dateToDoubleValue((Date) value);
            } else if (value != null && !(value instanceof Number) && !(value instanceof Boolean)) {
                value = value.toString();
            }
            values.add(value);
        }
        return values.toJSONString();
    }

    /**
     * Sets whether the data fields lie along the rows instead of the columns, in the model and on
     * the engine.
     */
    @Override
    public void setDataOnRows(boolean onRows) {
        check(ObrifenNative.pivotSetDataOnRows(handle(), sheetIndex(), _nativeIndex, onRows),
                "The engine rejected the data field orientation");
        super.setDataOnRows(onRows);
    }

    /* --- layout and report options, pushed to the engine --- */

    @Override
    public void setCompactLayout(boolean compact) {
        super.setCompactLayout(compact);
        pushLayout();
    }

    @Override
    public void setOutlineLayout(boolean outline) {
        super.setOutlineLayout(outline);
        pushLayout();
    }

    @Override
    public void setTabularLayout(boolean tabular) {
        super.setTabularLayout(tabular);
        pushLayout();
    }

    @Override
    public void setShowGrandTotalRow(boolean show) {
        super.setShowGrandTotalRow(show);
        pushGrandTotals();
    }

    @Override
    public void setShowGrandTotalColumn(boolean show) {
        super.setShowGrandTotalColumn(show);
        pushGrandTotals();
    }

    public void setStyle(String name, boolean showRowHeaders, boolean showColumnHeaders,
                         boolean showRowStripes, boolean showColumnStripes, boolean showLastColumn) {
        check(ObrifenNative.pivotSetStyle(handle(), sheetIndex(), _nativeIndex, name, showRowHeaders,
                        showColumnHeaders, showRowStripes, showColumnStripes, showLastColumn),
                "The engine rejected pivot style '" + name + "'");
        _styleInfo = name == null || name.trim().isEmpty() ? null
                : new SPivotTableStyleInfo(name, showRowHeaders, showColumnHeaders,
                showRowStripes, showColumnStripes, showLastColumn);
    }

    public SPivotTableStyleInfo getStyleInfo() {
        return _styleInfo;
    }

    public void setLayoutItems(List<SPivotLayoutItem> rowItems, List<SPivotLayoutItem> columnItems) {
        check(ObrifenNative.pivotSetLayoutItems(handle(), sheetIndex(), _nativeIndex,
                        toJson(rowItems), toJson(columnItems)),
                "The engine rejected the pivot layout items");
        _rowLayoutItems = rowItems == null ? Collections.emptyList() : new ArrayList<>(rowItems);
        _columnLayoutItems = columnItems == null ? Collections.emptyList() : new ArrayList<>(columnItems);
    }

    public List<SPivotLayoutItem> getRowLayoutItems() {
        return Collections.unmodifiableList(_rowLayoutItems);
    }

    public List<SPivotLayoutItem> getColumnLayoutItems() {
        return Collections.unmodifiableList(_columnLayoutItems);
    }

    private static String toJson(List<SPivotLayoutItem> items) {
        JSONArray<JSONObject<String, Object>> entries = new JSONArray<>();
        if (items != null) {
            for (SPivotLayoutItem item : items) {
                JSONObject<String, Object> entry = new JSONObject<>();
                entry.put("item_type", item.getItemType());
                entry.put("data_field_index", item.getDataFieldIndex());
                entry.put("repeated", item.getRepeated());
                entry.put("xs", item.getXs());
                entries.add(entry);
            }
        }
        return entries.toJSONString();
    }

    /** Pushes the three layout flags as one exclusive native layout; tabular wins over outline over compact. */
    private void pushLayout() {
        String layout = isTabularLayout() ? "tabular" : isOutlineLayout() ? "outline" : "compact";
        check(ObrifenNative.pivotSetLayout(handle(), sheetIndex(), _nativeIndex, layout),
                "The engine rejected the " + layout + " layout");
    }

    private void pushGrandTotals() {
        check(ObrifenNative.pivotSetGrandTotals(handle(), sheetIndex(), _nativeIndex,
                        isShowGrandTotalRow(), isShowGrandTotalColumn()),
                "The engine rejected the grand totals");
    }

    /** Cache field name the data field aggregates, falling back to its own caption. */
    private String sourceFieldName(SPivotDataField dataField) {
        SPivotCache cache = getCache();
        int base = dataField.getBaseFieldIndex();
        if (cache != null && base >= 0 && base < cache.getFieldCount()) {
            SPivotCacheField field = cache.getField(base);
            if (field != null && field.getName() != null) {
                return field.getName();
            }
        }
        return dataField.getName();
    }

    /** {@link SPivotField.Axis} to the engine's area name, null for an axis pivot tables have none of. */
    static String areaName(SPivotField.Axis axis) {
        if (axis == null) {
            return null;
        }
        switch (axis) {
            case ROW:
                return "row";
            case COLUMN:
                return "column";
            case PAGE:
                return "page";
            default:
                return null;
        }
    }

    static String subtotalFunctionNames(Set<SubtotalFunction> functions) {
        return functions.stream().map(PivotTableImplRustAdv::subtotalFunctionName)
                .collect(Collectors.joining(","));
    }

    /** {@link SubtotalFunction} to the pivot subtotal name the engine accepts. */
    static String subtotalFunctionName(SubtotalFunction function) {
        switch (function) {
            case AVERAGE:
                return "average";
            case COUNT:
                return "countNums";
            case COUNTA:
                return "count";
            case MAX:
                return "max";
            case MIN:
                return "min";
            case PRODUCT:
                return "product";
            case STDEV:
                return "stdDev";
            case STDEVP:
                return "stdDevP";
            case VAR:
                return "var";
            case VARP:
                return "varP";
            default:
                return "sum";
        }
    }

    /** {@link SPivotDataField.Subtotal} to the aggregation name the engine accepts (null defaults to sum). */
    static String aggregationName(SPivotDataField.Subtotal subtotal) {
        if (subtotal == null) {
            return "sum";
        }
        switch (subtotal) {
            case COUNT:
                return "count";
            case AVERAGE:
                return "average";
            case MAX:
                return "max";
            case MIN:
                return "min";
            case PRODUCT:
                return "product";
            case COUNT_NUMS:
                return "countNums";
            case STDEV:
                return "stdDev";
            case STDEVP:
                return "stdDevP";
            case VAR:
                return "var";
            case VARP:
                return "varP";
            default:
                return "sum";
        }
    }
}
