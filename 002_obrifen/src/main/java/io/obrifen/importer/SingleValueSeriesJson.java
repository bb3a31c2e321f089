/*
 * Series type that inherits all reading from CategorySeriesJson without changes.
 */
package io.obrifen.importer;

import java.util.Map;

class SingleValueSeriesJson extends CategorySeriesJson {
  SingleValueSeriesJson(ChartType chartType, Map jsonMap) {
    super(chartType, jsonMap);
  }
}
