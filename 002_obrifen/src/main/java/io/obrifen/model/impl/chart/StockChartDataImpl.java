package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Stock chart data model. The sub-type (HLC / OHLC / VolumeHLC / VolumeOHLC) determines the
 * chart type reported by {@link #getType()}.
 */
public class StockChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    /**
     * Stock sub-types.
     */
    public enum StockType { HLC, OHLC, VOLUME_HLC, VOLUME_OHLC; }

    /**
     * Never null: both constructors and the setter replace null with HLC, and copyFrom only copies
     * another non-null value. The switch in getType depends on this.
     */
    private StockType stockType;

    public StockChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
        this.stockType = StockType.HLC;
    }

    /**
     * Creates stock chart data of the given sub-type. Null falls back to HLC, so
     * {@code getStockType()} is never null.
     */
    public StockChartDataImpl(AbstractChartAdv chart, String id, StockType stockType) {
        super(chart, id);
        this.stockType = stockType != null ? stockType : StockType.HLC;
    }

    @Override
    public SChart.ChartType getType() {
        // A switch on a null enum would throw NullPointerException. HLC shares the default branch
        // with any unlisted value.
        switch (stockType) {
            case OHLC:        return SChart.ChartType.STOCK_OHLC;
            case VOLUME_HLC:  return SChart.ChartType.STOCK_VOLUME_HLC;
            case VOLUME_OHLC: return SChart.ChartType.STOCK_VOLUME_OHLC;
            case HLC:
            default:          return SChart.ChartType.STOCK_HLC;
        }
    }

    public StockType getStockType() {
        return stockType;
    }

    /**
     * Sets the sub-type; null falls back to HLC.
     */
    public void setStockType(StockType stockType) {
        this.stockType = stockType != null ? stockType : StockType.HLC;
    }

    /**
     * Copies the base data, then the sub-type when the source is also stock chart data.
     */
    @Override
    public void copyFrom(GeneralChartDataImpl src) {
        super.copyFrom(src);
        // A source of another chart-data class leaves this object's current sub-type in place
        // rather than resetting it to HLC.
        if (src instanceof StockChartDataImpl) {
            this.stockType = ((StockChartDataImpl) src).stockType;
        }
    }
}
