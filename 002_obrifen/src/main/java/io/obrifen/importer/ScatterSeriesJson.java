/*
 * Scatter series type; all reading is inherited from XYSeriesJson unchanged.
 */
package io.obrifen.importer;

import java.util.Map;

class ScatterSeriesJson extends XYSeriesJson {
  ScatterSeriesJson(ChartType chartType, Map jsonMap) {
    super(chartType, jsonMap);
  }
}
