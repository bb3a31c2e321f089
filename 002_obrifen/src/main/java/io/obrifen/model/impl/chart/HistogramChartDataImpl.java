/*
 * Histogram chart data that takes all its state and behaviour from GeneralChartDataImpl, passing
 * chart and id through, and only reports HISTOGRAM as its type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Histogram chart data model.
 */
public class HistogramChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public HistogramChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.HISTOGRAM;
    }
}
