/*
 * Funnel chart data that takes all its state from GeneralChartDataImpl, passing chart and id
 * through, and only reports FUNNEL as its chart type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Funnel chart data model.
 */
public class FunnelChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public FunnelChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.FUNNEL;
    }
}
