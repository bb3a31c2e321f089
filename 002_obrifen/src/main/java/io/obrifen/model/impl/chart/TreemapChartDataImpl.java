/*
 * Treemap chart data that takes all its state and behaviour from GeneralChartDataImpl, passing
 * chart and id through, and only reports TREEMAP as its type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Treemap chart data model.
 */
public class TreemapChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public TreemapChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.TREEMAP;
    }
}
