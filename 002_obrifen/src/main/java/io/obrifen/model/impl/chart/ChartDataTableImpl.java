/*
 * Holds four display flags for a chart's data table: horizontal borders, vertical borders, outline
 * and legend keys. Each flag is read and written through a plain getter and setter pair with no
 * validation or side effects. All four start true, so a new table shows every element until a
 * caller turns one off.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChartDataTable;

import java.io.Serializable;

/**
 * Implementation of {@link SChartDataTable}.
 */
public class ChartDataTableImpl implements SChartDataTable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults are true, so a new table shows every element.
     */
    private boolean showHorizontalBorder = true;
    private boolean showVerticalBorder = true;
    private boolean showOutline = true;
    private boolean showLegendKeys = true;

    @Override
    public boolean isShowHorizontalBorder() {
        return showHorizontalBorder;
    }

    @Override
    public void setShowHorizontalBorder(boolean show) {
        showHorizontalBorder = show;
    }

    @Override
    public boolean isShowVerticalBorder() {
        return showVerticalBorder;
    }

    @Override
    public void setShowVerticalBorder(boolean show) {
        showVerticalBorder = show;
    }

    @Override
    public boolean isShowOutline() {
        return showOutline;
    }

    @Override
    public void setShowOutline(boolean show) {
        showOutline = show;
    }

    @Override
    public boolean isShowLegendKeys() {
        return showLegendKeys;
    }

    @Override
    public void setShowLegendKeys(boolean show) {
        showLegendKeys = show;
    }
}
