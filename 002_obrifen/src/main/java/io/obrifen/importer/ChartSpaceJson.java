/*
 * Reads one chart drawing from its parsed JSON. The drawing anchor goes to ShapeJson for placement
 * and naming. The constructor finds the chart and plot-area entries once and scans the chart
 * groups up front. Axes, title, legend and the display flags are read from those stored maps on
 * each call. The chart-group list is built in a fixed search order, not in the order of the
 * document.
 */
package io.obrifen.importer;

import io.obrifen.util.Converter;
import io.obrifen.util.Oid;
import io.obrifen.util.XlsxJsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ChartSpaceJson extends ShapeJson {

    /**
     * Keeps the caller's id when one is given; otherwise a new id is taken from Oid.nextOid().
     */
    private final String _uuid;

    private final Map _chartEntry;
    private final Map _plotAreaEntry;

    private final List<ChartTypeJson> chartTypes;

    ChartSpaceJson(String uuid, Map viewAnchor, Map chartSpace, Map chartColor, Map chartStyle) {
        super(viewAnchor);
        if (uuid != null) {
            _uuid = uuid;
        } else {
            _uuid = Oid.nextOid();
        }

        // $ receives the keys as separate arguments and $x receives a slash-joined path, as the
        // calls in this class show.
        _chartEntry = (Map) XlsxJsonHelper.$(chartSpace, "c:chartSpace", "c:chart");
        _plotAreaEntry = (Map) XlsxJsonHelper.$x(_chartEntry, "c:plotArea");
        // findChartTypes reads _plotAreaEntry, so it must run after that field is assigned.
        chartTypes = findChartTypes();
    }

    @Override
    String getName() {
        //<xdr:graphicFrame macro="">
        //    <xdr:nvGraphicFramePr>
        //        <xdr:cNvPr id="5" name="Chart 2"/>
        //        <xdr:cNvGraphicFramePr/>
        //    </xdr:nvGraphicFramePr>
        Map map = (Map) XlsxJsonHelper.$x(viewAnchor, "xdr:graphicFrame/xdr:nvGraphicFramePr/xdr:cNvPr");
        // This yields the name attribute of cNvPr, for example "Chart 2" in the markup above, or
        // null when cNvPr is missing.
        return map == null ? null : XlsxJsonHelper.toStringValue(map, "name");
    }

    @Override
    String getUuid() {
        return _uuid;
    }

    /**
     * An element that occurs once arrives as a single Map, and repeated elements arrive as a List.
     * Both are turned into a list of wrappers. Any other result gives Collections.EMPTY_LIST,
     * which is immutable, so callers must not add to the result.
     */
    List<CategoryAxisJson> getCategoryAxises() {
        Object result = XlsxJsonHelper.$(_plotAreaEntry, "c:catAx");
        if (result instanceof Map) {
            return Converter.asList(new CategoryAxisJson((Map) result));
        } else if (result instanceof List) {
            return (List) ((List) result).stream().map(m -> new CategoryAxisJson((Map) m))
                    .collect(Collectors.toList());
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    List<ValueAxisJson> getValueAxises() {
        // Same single-or-list handling as getCategoryAxises, applied to "c:valAx".
        Object result = XlsxJsonHelper.$(_plotAreaEntry, "c:valAx");
        if (result instanceof Map) {
            return Converter.asList(new ValueAxisJson((Map) result));
        } else if (result instanceof List) {
            return (List) ((List) result).stream().map(m -> new ValueAxisJson((Map) m))
                    .collect(Collectors.toList());
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    List<DateAxisJson> getDateAxises() {
        // Same single-or-list handling, applied to "c:dateAx".
        Object result = XlsxJsonHelper.$(_plotAreaEntry, "c:dateAx");
        if (result instanceof Map) {
            return Converter.asList(new DateAxisJson((Map) result));
        } else if (result instanceof List) {
            return (List) ((List) result).stream().map(m -> new DateAxisJson((Map) m))
                    .collect(Collectors.toList());
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Checks only whether the key exists. getView3D wraps whatever the lookup returns, so
     * isSetView3D tells callers whether there is a real element behind it.
     */
    boolean isSetView3D() {
        return _chartEntry.containsKey("c:view3D");
    }

    View3DJson getView3D() {
        return new View3DJson((Map) XlsxJsonHelper.$(_chartEntry, "c:view3D"));
    }

    String getDispBlanksAs() {
        // Passes "zero" as the fallback for how blank cells are drawn.
        return XlsxJsonHelper.toStringValue(_chartEntry, "c:dispBlanksAs", "zero");
    }

    /**
     * Reports only whether the element is present. isAutoTitleDeleted reads its value and passes
     * true as the fallback, so the two can disagree when the element is missing.
     */
    boolean hasAutoTitleDeleted() {
        return XlsxJsonHelper.$(_chartEntry, "c:autoTitleDeleted") != null;
    }

    boolean isAutoTitleDeleted() {
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.getValue(_chartEntry, "c:autoTitleDeleted"), true);
    }

    private boolean isColumn(Map jsonMap) {
        // A "c:barDir" of "col" selects the column types. Any other value, or no value, selects
        // the bar types in findChartTypes.
        return "col".equals(XlsxJsonHelper.toStringValue(jsonMap, "c:barDir"));
    }

    boolean isRoundedCorners() {
        // This flag and the two below all pass true as their fallback.
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(_chartEntry, "c:roundedCorners"), true);
    }

    boolean isPlotOnlyVisibleCells() {
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(_chartEntry, "c:plotVisOnly"), true);
    }

    boolean isShowDLblsOverMax() {
        return XlsxJsonHelper.toBoolean(XlsxJsonHelper.toValue(_chartEntry, "c:showDLblsOverMax"), true);
    }

    boolean hasTitle() {
        return XlsxJsonHelper.$(_chartEntry, "c:title") != null;
    }

    String getTitle() {
        // Rich title text is tried first. Only if it yields nothing are the paragraphs under the
        // title's text properties used.
        Object paragraphs = XlsxJsonHelper.$x(_chartEntry, "c:title/c:tx/c:rich/a:p");
        if (paragraphs == null) {
            paragraphs = XlsxJsonHelper.$x(_chartEntry, "c:title/c:txPr/a:p");
        }

        Stream<String> stream;
        // With several paragraphs, each paragraph's run texts are appended in order: "Q1" and "
        // Sales" give "Q1 Sales". Several runs in one paragraph arrive as a list.
        if (paragraphs instanceof List) {
            stream = ((List) paragraphs).stream()
                    .map(entry -> XlsxJsonHelper.toList(entry, "a:r").stream()
                            .map(run -> XlsxJsonHelper.toStringValue((Map) run, "a:t", "")).collect(Collectors.joining()));
        } else if (paragraphs instanceof Map) {
            // A single paragraph arrives as one Map, and its runs are read directly. A run without
            // "a:t" contributes "".
            stream = XlsxJsonHelper.toList(paragraphs, "a:r").stream().map(entry -> XlsxJsonHelper.toStringValue(entry, "a:t", ""));
        } else {
            return null;
        }

        // The reduce starts from "", so a title whose paragraphs have no text returns "" rather
        // than null. null is returned only when no paragraphs are found.
        return stream.filter(Objects::nonNull).reduce("", (result, curr) -> result+curr);
    }

    LegendStyle getLegendStyle() {
        // Returns null when the chart has no legend element.
        Map legend = (Map) XlsxJsonHelper.$(_chartEntry, "c:legend");
        if (legend != null)
            return new LegendStyle(legend);
        return null;
    }

    List<ChartTypeJson> getChartTypes() {
        return chartTypes;
    }

    /**
     * Scans the plot area once for each chart-group element, in a fixed order from pie through
     * stock. In a combined chart, pie groups therefore come before bar groups and line groups
     * whatever their order in the file. The null checks allow toList to report an absent key.
     */
    private List<ChartTypeJson> findChartTypes() {
        List<ChartTypeJson> result = new ArrayList<>();

        List<Map> pieChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:pieChart");
        if (pieChartList != null) {
            pieChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.PIE, json))
            );
        }

        List<Map> pie3DChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:pie3DChart");
        if (pie3DChartList != null) {
            pie3DChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.PIE_3D, json))
            );
        }

        List<Map> ofPieChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:ofPieChart");
        if (ofPieChartList != null) {
            ofPieChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.OF_PIE, json))
            );
        }

        List<Map> doughnutChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:doughnutChart");
        if (doughnutChartList != null) {
            doughnutChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.DOUGHNUT, json))
            );
        }

        List<Map> areaChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:areaChart");
        if (areaChartList != null) {
            areaChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.AREA, json))
            );
        }

        List<Map> area3DChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:area3DChart");
        if (area3DChartList != null) {
            area3DChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.AREA_3D, json))
            );
        }

        List<Map> barChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:barChart");
        if (barChartList != null) {
            // Splits bar groups by direction: a group with barDir "col" becomes COLUMN, and one
            // with "bar" becomes BAR.
            barChartList.forEach(json ->
                    result.add(new ChartTypeJson(isColumn(json) ? ChartType.COLUMN : ChartType.BAR, json))
            );
        }

        List<Map> bar3DChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:bar3DChart");
        if (bar3DChartList != null) {
            // Same split for 3D bars: COLUMN_3D or BAR_3D.
            bar3DChartList.forEach(json ->
                    result.add(new ChartTypeJson(isColumn(json) ? ChartType.COLUMN_3D : ChartType.BAR_3D, json))
            );
        }

        List<Map> lineChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:lineChart");
        if (lineChartList != null) {
            lineChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.LINE, json))
            );
        }

        List<Map> line3DChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:line3DChart");
        if (line3DChartList != null) {
            line3DChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.LINE_3D, json))
            );
        }

        List<Map> radarChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:radarChart");
        if (radarChartList != null) {
            radarChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.RADAR, json))
            );
        }

        List<Map> scatterChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:scatterChart");
        if (scatterChartList != null) {
            scatterChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.SCATTER, json))
            );
        }

        List<Map> bubbleChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:bubbleChart");
        if (bubbleChartList != null) {
            bubbleChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.BUBBLE, json))
            );
        }

        List<Map> surfaceChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:surfaceChart");
        if (surfaceChartList != null) {
            surfaceChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.SURFACE, json))
            );
        }

        List<Map> surface3DChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:surface3DChart");
        if (surface3DChartList != null) {
            surface3DChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.SURFACE_3D, json))
            );
        }

        List<Map> stockChartList = XlsxJsonHelper.toList(_plotAreaEntry, "c:stockChart");
        if (stockChartList != null) {
            stockChartList.forEach(json ->
                    result.add(new ChartTypeJson(ChartType.STOCK, json))
            );
        }

        return result;
    }
}
