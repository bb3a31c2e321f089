/*
 * Reads category-axis settings on top of the shared axis map: the label alignment, and the label
 * offset, for which 100 is passed as the fallback.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

class CategoryAxisJson extends AxisJson {
    CategoryAxisJson(Map jsonMap) {
        super(jsonMap);
    }

    String getLabelAlign() {
        return XlsxJsonHelper.toStringValue(_jsonMap, "c:lblAlgn");
    }

    int getLabelOffset() {
        return XlsxJsonHelper.toInt(_jsonMap, "c:lblOffset", 100);
    }

}
