/*
 * Reads one chart series from a JSON map of chart markup, resolving its category and value data
 * sources, smoothing flag and data-label visibility once in the constructor. The getters then
 * return these fixed values.
 */
package io.obrifen.importer;

import static io.obrifen.util.XlsxJsonHelper.$;
import static io.obrifen.util.XlsxJsonHelper.toBoolean;
import static io.obrifen.util.XlsxJsonHelper.toValue;

import io.obrifen.json.JSONObject;

import java.util.Map;

class CategorySeriesJson extends SeriesJson {

	private final DataSourceJson _categoryDataSource;
	private final DataSourceJson _valueDataSource;
	private final boolean _smooth;
	private final boolean _dataLabelsVisible;
	
	CategorySeriesJson(ChartType chartType, Map jsonMap) {
		super(chartType, jsonMap);
		
		_categoryDataSource = new DataSourceJson((Map) $(jsonMap, "c:cat"));
		_valueDataSource = new DataSourceJson((Map) $(jsonMap, "c:val"));

		// Smoothing is off when the element is absent.
		if($(jsonMap,"c:smooth")==null) {
			_smooth = false;
		} else {
			_smooth = toBoolean(toValue(_jsonMap, "c:smooth"), true);
		}
		//data labels are visible unless dLbls explicitly marks them as deleted
		JSONObject dLbls = (JSONObject) $(jsonMap, "c:dLbls");
		if($(dLbls,"c:delete")!=null) {
			// Visibility is the inverse of the delete flag, so a delete value of true hides the
			// labels.
			_dataLabelsVisible = !toBoolean(toValue(dLbls, "c:delete"), false);
		}else {
			_dataLabelsVisible = true;
		}
	}

	/**
	 * Returns the formula of the category data source read from the series map.
	 */
	String getCategoryFormula() {
		return _categoryDataSource.getFormula();
	}

	String getValueFormula() {
		return _valueDataSource.getFormula();
	}

	boolean isSmooth() {
		return _smooth;
	}
	boolean isDataLabelsVisible() {
		return _dataLabelsVisible;
	}
}
