/*
 * Turns a chart data-source JSON node into a formula string and a number format. The constructor
 * records once which of the four source kinds is present, and every getter chooses from those
 * flags. A reference yields its c:f text, and a literal is rebuilt as a brace-delimited array
 * constant.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.List;
import java.util.Map;

class DataSourceJson {
	private final Map _jsonMap;

	private final boolean
		_isSetNumLit, _isSetNumRef, _isSetStrLit, _isSetStrRef;

	DataSourceJson(Map jsonMap) {
		_jsonMap = jsonMap;
		_isSetNumRef = XlsxJsonHelper.$(jsonMap, "c:numRef") != null;
		_isSetStrRef = XlsxJsonHelper.$(jsonMap, "c:strRef") != null;
		_isSetNumLit = XlsxJsonHelper.$(jsonMap, "c:numLit") != null;
		_isSetStrLit = XlsxJsonHelper.$(jsonMap, "c:strLit") != null;
	}

	/**
	 * c:formatCode
	 */
	String getFormatCode() {
		String path = getPath();
		if (path == null) {
			return null;
		}
		// Reads the format code from the first child present in getPath's order: numRef, strRef,
		// numLit, strLit.
		return XlsxJsonHelper.toStringValue((Map) XlsxJsonHelper.$(_jsonMap, path), "c:formatCode");
	}

	/**
	 * c:f or c:v
	 */
	String getFormula() {
		return _jsonMap == null ? null
				: isReference() ? getFormulaString() : getLiteralString();
	}

	private boolean isReference() {
		return _isSetNumRef || _isSetStrRef;
	}

	private String getFormulaString() {
		// When both references are present, the numeric one wins.
		return XlsxJsonHelper.toStringValue((Map)XlsxJsonHelper.$x(_jsonMap, _isSetNumRef ? "c:numRef" : "c:strRef"), "c:f");
	}
	
	private String getLiteralString() {
		final StringBuilder expression = new StringBuilder("{");
		if (_isSetNumLit) {
			final List<Map> list = XlsxJsonHelper.toList(XlsxJsonHelper.$(_jsonMap, "c:numLit"), "c:pt");
			if (list == null) {
				return null;
			}
			list.forEach(entry -> {
				Number v = XlsxJsonHelper.toNum(entry, "c:v");
				// A missing numeric value becomes 0, so points 1, missing, 3 give {1,0,3}.
				expression.append((v != null ? v : 0).toString()).append(",");
			});

		} else if (_isSetStrLit) {
			final List<Map> list = XlsxJsonHelper.toList(XlsxJsonHelper.$(_jsonMap, "c:strLit"), "c:pt");
			if (list == null) {
				return null;
			}
			list.forEach(entry -> {
				String v = XlsxJsonHelper.toStringValue(entry, "c:v", "");
				// Embedded quotes are doubled, so the text a"b becomes "a""b".
				expression.append("\"").append(v.replace("\"", "\"\"")).append("\",");
			});
		}
		// Drops the comma after the last point. With no points, or no literal at all, the builder
		// ends in { and the result is {}.
		final int lastIndex = expression.length() - 1;
		if (expression.charAt(lastIndex) == ',') {
			expression.delete(lastIndex, lastIndex + 1);
		}
		expression.append("}");
		return expression.toString();
	}

	private String getPath() {
		if (_isSetNumRef) {
			return "c:numRef";
		} else if (_isSetStrRef) {
			return "c:strRef";
		} else if (_isSetNumLit) {
			return "c:numLit";
		} else if (_isSetStrLit) {
			return "c:strLit";
		}
		return null;
	}
}
