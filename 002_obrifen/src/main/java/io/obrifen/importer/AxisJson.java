/*
 * Wraps one chart axis element, already parsed into a nested map keyed by element names such as
 * "c:axId", and reads its settings through XlsxJsonHelper lookups each time a getter is called.
 * Subclasses add axis-specific getters over the same shared map, and nothing is cached.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

abstract class AxisJson {
    /**
     * The parsed axis element given to the constructor; subclasses read it directly.
     */
    final Map _jsonMap;

    AxisJson(Map jsonMap) {
        _jsonMap = jsonMap;
    }

    Long getId() {
        return XlsxJsonHelper.toLong(_jsonMap, "c:axId");
    }

    boolean isDelete() {
        // Passes false as the fallback, so an axis with no usable delete value reads as not
        // deleted.
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(_jsonMap, "c:delete"), false);
    }

    String getPosition() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:axPos");
    }

    boolean hasMajorGridlines() {
        return XlsxJsonHelper.$(_jsonMap, "c:majorGridlines") != null;
    }

    String getOrientation() {
        // Orientation, maximum and minimum all live in the nested "c:scaling" element rather than
        // on the axis itself.
        Map scaling = (Map) XlsxJsonHelper.$(_jsonMap, "c:scaling");
        return XlsxJsonHelper.toStringValue(scaling, "c:orientation");
    }

    Double getMaximum() {
        Map scaling = (Map) XlsxJsonHelper.$(_jsonMap, "c:scaling");
        // Passes null as the default, so an unset bound stays null instead of becoming 0.0.
        return XlsxJsonHelper.toDouble(scaling, "c:max", null);
    }

    Double getMinimum() {
        Map scaling = (Map) XlsxJsonHelper.$(_jsonMap, "c:scaling");
        return XlsxJsonHelper.toDouble(scaling, "c:min", null);
    }

    String getFormatCode() {
        Map map = (Map) XlsxJsonHelper.$(_jsonMap, "c:numFmt");
        return XlsxJsonHelper.toStringValue(map, "formatCode");
    }

    String getTickLabelPosition() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:tickLblPos");
    }

    Long getCrossAx() {
        // The id of the axis this one crosses; it can be compared with another axis's getId.
        return XlsxJsonHelper.toLong(_jsonMap, "c:crossAx");
    }

    String getCrosses() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:crosses");
    }
}
