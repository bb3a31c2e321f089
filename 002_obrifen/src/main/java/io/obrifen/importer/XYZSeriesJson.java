/*
 * Extends the x/y series with a third data source read from c:bubbleSize, exposing its formula and
 * format code.
 */
package io.obrifen.importer;

import static io.obrifen.util.XlsxJsonHelper.$;

import java.util.Map;

/**
 * Representation of bubble chart series (has bubble size c:bubbleSize)
 */
class XYZSeriesJson extends XYSeriesJson {
	private final DataSourceJson _zSourceJson;

	@SuppressWarnings("unchecked")
	XYZSeriesJson(ChartType chartType, Map jsonMap){
		super(chartType, jsonMap);
		_zSourceJson = new DataSourceJson((Map) $(_jsonMap,"c:bubbleSize"));
	}
	
	String getZFormatCode() {
		return _zSourceJson.getFormatCode();
	}
	
	String getZFormula() {
		return _zSourceJson.getFormula();
	}
}
