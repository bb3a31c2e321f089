/*
 * Box plot chart data that takes all its state and behaviour from GeneralChartDataImpl, passing
 * the owning chart and id straight through, and only reports BOX_PLOT as its chart type.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Box and whisker plot chart data model.
 */
public class BoxPlotChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    public BoxPlotChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
    }

    @Override
    public SChart.ChartType getType() {
        return SChart.ChartType.BOX_PLOT;
    }
}
