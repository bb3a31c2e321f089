/*
 * Series of an x/y chart whose x and y data sources come from c:xVal and c:yVal, with a flag for
 * whether value labels are shown.
 */
package io.obrifen.importer;

import static io.obrifen.util.XlsxJsonHelper.$;
import static io.obrifen.util.XlsxJsonHelper.toBoolean;
import static io.obrifen.util.XlsxJsonHelper.toValue;

import java.util.Map;

/**
 * Representation of chart series with x and y values (c:xVal, c:yVal) in JSON format.
 */
class XYSeriesJson extends SeriesJson {
	private final DataSourceJson _xSource;
	private final DataSourceJson _ySource;
	private final boolean _dataLabelsVisible;
	
	XYSeriesJson(ChartType chartType,Map jsonMap){
		super(chartType, jsonMap);
		_xSource = new DataSourceJson((Map) $(_jsonMap,"c:xVal"));
		_ySource = new DataSourceJson((Map) $(_jsonMap,"c:yVal"));
		Map dataLabels = (Map) $(jsonMap, "c:dLbls");
		// Labels count as visible only when c:dLbls exists, c:delete is not true and c:showVal is
		// true; a missing flag is read as false.
		_dataLabelsVisible =
				dataLabels != null &&
						!toBoolean(toValue(dataLabels, "c:delete"), false) &&
						toBoolean(toValue(dataLabels, "c:showVal"), false);
	}
	
	/*package*/ String getXFormula() {
		return _xSource.getFormula();
	}
	
	/*package*/ String getYFormula() {
		return _ySource.getFormula();
	}

	boolean isDataLabelsVisible() {
		return _dataLabelsVisible;
	}
}
