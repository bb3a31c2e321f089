/*
 * Wraps a chart legend JSON map and reads its c:legendPos value as a string.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

class LegendStyle {
  private Map _jsonMap;

  LegendStyle(Map legend) {
    this._jsonMap = legend;
  }

  String getLegendPosition() {
    return XlsxJsonHelper.toStringValue(_jsonMap, "c:legendPos");
  }
}
