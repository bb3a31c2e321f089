/*
 * Axis wrapper that adds a reader for the axis map's c:crossBetween value.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

class ValueAxisJson extends AxisJson {
  ValueAxisJson(Map jsonMap) {
    super(jsonMap);
  }

  String getCrossBetween() {
    return XlsxJsonHelper.toStringValue(_jsonMap, "c:crossBetween");
  }
}
