/*
 * Sunburst chart data that takes all its state and behaviour from GeneralChartDataImpl, passing
 * chart and id through, and only reports SUNBURST as its type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Sunburst chart data model.
 */
public class SunburstChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public SunburstChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.SUNBURST;
    }
}
