/*
 * Wraps one chart-group element together with the ChartType that ChartSpaceJson chose for it. The
 * type decides which series wrapper getSeriesList builds. The other getters read group-level
 * settings from the same map.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ChartTypeJson {
    final Map jsonMap;
    final ChartType chartType;

    ChartTypeJson(ChartType chartType, Map jsonMap) {
        this.chartType = chartType;
        this.jsonMap = jsonMap;
    }

    ChartType getChartType() {
        return chartType;
    }

    String getGrouping() {
        return XlsxJsonHelper.toStringValue(jsonMap, "c:grouping");
    }

    Integer getBarOverlap() {
        return XlsxJsonHelper.toInt(jsonMap, "c:overlap");
    }

    /**
     * Chooses the series wrapper by chart type. Category-based types, including doughnut and
     * radar, use CategorySeriesJson. Pie and 3D pie use SingleValueSeriesJson, bubble uses
     * XYZSeriesJson and scatter uses ScatterSeriesJson. OF_PIE, STOCK, SURFACE and SURFACE_3D
     * reach the default branch and get null, so callers must handle a null list.
     */
    List<? extends SeriesJson> getSeriesList() {
        Stream<Map> stream = XlsxJsonHelper.toList(jsonMap, "c:ser").stream();
        switch (chartType) {
            case AREA:
            case AREA_3D:
            case LINE:
            case LINE_3D:
            case BAR:
            case BAR_3D:
            case COLUMN:
            case COLUMN_3D:
            case DOUGHNUT:
            case RADAR:
                return stream.map(data -> new CategorySeriesJson(chartType, data)).collect(Collectors.toList());
            case PIE:
            case PIE_3D:
                return stream.map(data -> new SingleValueSeriesJson(chartType, data)).collect(Collectors.toList());
            case BUBBLE:
                return stream.map(data -> new XYZSeriesJson(chartType, data)).collect(Collectors.toList());
            case SCATTER:
                return stream.map(data -> new ScatterSeriesJson(chartType, data)).collect(Collectors.toList());
            default:
                System.out.println("Not implemented yet! Chart type: [ "+chartType+"]");
                return null;
        }
    }

    /**
     * Reads the "val" of each "c:axId" child as a Long, in document order. These ids match
     * AxisJson.getId on the axes that the group plots against.
     */
    List<Long> getAxIds() {
        return (List) XlsxJsonHelper.toList(jsonMap, "c:axId").stream()
                .map(v -> XlsxJsonHelper.toLong(v, "val")).collect(Collectors.toList());
    }

    boolean isSmooth() {
        // With no smooth element the result is false. When the element is present, true is passed
        // as the fallback for reading its value.
        if (XlsxJsonHelper.$(jsonMap, "c:smooth") == null) {
            return false;
        }
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(jsonMap, "c:smooth"),
                true);
    }

    /**
     * Gives three states: null when the marker element is absent, otherwise its value, with true
     * passed as the fallback.
     */
    Boolean hasMarker() {
        if (XlsxJsonHelper.$(jsonMap, "c:marker") == null) {
            return null;
        }
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(jsonMap, "c:marker"),
                true);
    }
}
