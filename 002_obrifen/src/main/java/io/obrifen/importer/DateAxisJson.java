/*
 * Adds date-axis settings to the shared axis reader; each getter reads one child of the inherited
 * _jsonMap through XlsxJsonHelper.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

class DateAxisJson extends AxisJson {
    DateAxisJson(Map jsonMap){
        super(jsonMap);
    }

    Boolean getAuto() {
        // Passes null as toBoolean's default rather than false.
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(_jsonMap, "c:auto"), null);
    }

    Integer getLabelOffset() {
        return XlsxJsonHelper.toInt(_jsonMap, "c:lblOffset");
    }

    String getBaseTimeUnit() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:baseTimeUnit");
    }

    /**
     * Unit sizes are read as Double, and the matching time units are read as separate strings.
     */
    Double getMajorUnit() {
        return XlsxJsonHelper.toDouble(_jsonMap, "c:majorUnit");
    }
    String getMajorTimeUnit() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:majorTimeUnit");
    }

    Double getMinorUnit() {
        return XlsxJsonHelper.toDouble(_jsonMap, "c:minorUnit");
    }

    String getMinorTimeUnit() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:minorTimeUnit");
    }
}
