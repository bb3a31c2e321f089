/*
 * Base for chart series read from a JSON map: keeps the chart type, the series title map from
 * c:tx, and a data point reader built from the same map.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

abstract class SeriesJson {
  private final ChartType _chartType;
  protected final Map _jsonMap;
  private final Map _titleMap; // seriesTitle

  private final DataPointJson _dataPoint;

  SeriesJson(ChartType chartType, Map jsonMap) {
    this._chartType = chartType;
    this._jsonMap = jsonMap;
    this._titleMap = (Map) XlsxJsonHelper.$(_jsonMap, "c:tx");

    _dataPoint = new DataPointJson(jsonMap);
  }

  ChartType getChartType(){
    return _chartType;
  }

  boolean hasTitle() {
    return _titleMap != null;
  }

  /**
   * True when the title comes from a c:strRef cell reference rather than a literal c:v value.
   */
  boolean isReference() {
    return XlsxJsonHelper.$(_titleMap, "c:strRef") != null; // otherwise, c:v
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  String getTitleText(){
    return XlsxJsonHelper.toStringValue(_titleMap, "c:v", "");
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  String getTitleFormula() {
    // Reads c:f under c:strRef; returns null when it is absent or is itself a nested map, and
    // turns other non-String values into text.
    Object result = XlsxJsonHelper.getValue((Map) XlsxJsonHelper.$(_titleMap, "c:strRef"), "c:f");
    if (result == null || result instanceof Map) {
      return null;
    }
    if (result instanceof String) {
      return (String) result;
    } else {
      return result.toString();
    }
  }

  int getIndex() {
    return XlsxJsonHelper.toInt(_jsonMap, "c:idx");
  }

  int getOrder() {
    return XlsxJsonHelper.toInt(_jsonMap, "c:order");
  }

  DataPointJson getDataPoint() {
    return _dataPoint;
  }
}
