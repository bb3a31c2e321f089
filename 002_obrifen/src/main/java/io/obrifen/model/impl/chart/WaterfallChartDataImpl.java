/*
 * Waterfall chart data that takes all its state and behaviour from GeneralChartDataImpl, passing
 * chart and id through, and only reports WATERFALL as its type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Waterfall chart data model.
 */
public class WaterfallChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public WaterfallChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.WATERFALL;
    }
}
