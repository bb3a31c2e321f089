/*
 * Reads a chart series' own colors and its per-data-point colors from a JSON map. Each getter
 * pairs one solidFill path (fill, line or marker) with one of two lookups: the series' own node,
 * or every c:dPt entry keyed by its c:idx. Both lookups wrap the result in an
 * XlsxSchemeClrExtractor.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DataPointJson {
	private final Map _jsonMap;

	DataPointJson(Map jsonMap) {
		_jsonMap = jsonMap;
	}

	private static XlsxExtractor.XlsxSchemeClrExtractor getSchemeClrExtractor(Map jsonMap, String path) {
		return new XlsxExtractor.XlsxSchemeClrExtractor((Map)XlsxJsonHelper.$x(jsonMap, path));
	}
	
	/**
	 * Keys come from each point's c:idx, so a later point with the same index replaces an earlier
	 * one. List entries that are not maps are skipped. For example, entries with c:idx 0 and 3
	 * give a map with keys 0 and 3.
	 */
	private static Map<Integer, XlsxExtractor.XlsxSchemeClrExtractor> getDataPointSchemeClrExtractor(Map jsonMap, String path) {
		Map<Integer, XlsxExtractor.XlsxSchemeClrExtractor> map = new HashMap<>();

		// c:dPt is either a list of data points or a single one
		Object dpts = XlsxJsonHelper.$(jsonMap, "c:dPt");
		if (dpts instanceof List) {
			((List) dpts).forEach(each -> {
				if (each instanceof Map) {
					map.put(XlsxJsonHelper.toInt((Map) each, "c:idx"), getSchemeClrExtractor((Map) each, path));
				}
			});
		} else if (dpts instanceof Map) {
			map.put(XlsxJsonHelper.toInt((Map) dpts, "c:idx"), getSchemeClrExtractor((Map) dpts, path));
		} else {
			// With no c:dPt, this returns the shared immutable empty map, so callers must not add
			// to it.
			return Collections.EMPTY_MAP;
		}
		return map;
	}

	XlsxExtractor.XlsxSchemeClrExtractor getFillColor() {
		return getSchemeClrExtractor(_jsonMap, "c:spPr/a:solidFill");
	}

	Map<Integer, XlsxExtractor.XlsxSchemeClrExtractor> getDataPointFillColors() {
		return getDataPointSchemeClrExtractor(_jsonMap, "c:spPr/a:solidFill");
	}

	XlsxExtractor.XlsxSchemeClrExtractor getLineColor() {
		return new XlsxExtractor.XlsxSchemeClrExtractor((Map)XlsxJsonHelper.$x(_jsonMap, "c:spPr/a:ln/a:solidFill"));
	}

	Map<Integer, XlsxExtractor.XlsxSchemeClrExtractor> getDataPointLineColors() {
		return getDataPointSchemeClrExtractor(_jsonMap, "c:spPr/a:ln/a:solidFill");
	}

	XlsxExtractor.XlsxSchemeClrExtractor getMarkerColor() {
		return getSchemeClrExtractor(_jsonMap, "c:marker/c:spPr/a:solidFill");
	}

	Map<Integer, XlsxExtractor.XlsxSchemeClrExtractor> getDataPointMarkerColors() {
		return getDataPointSchemeClrExtractor(_jsonMap, "c:marker/c:spPr/a:solidFill");
	}
}
