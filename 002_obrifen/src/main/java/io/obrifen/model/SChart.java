package io.obrifen.model;

/** A chart in a sheet. */
public interface SChart {
    enum ChartType {
        STOCK_HLC, STOCK_OHLC, STOCK_VOLUME_HLC, STOCK_VOLUME_OHLC, SURFACE_3D, SURFACE_WIREFRAME,
        SURFACE_CONTOUR, BOX_PLOT, FUNNEL, HISTOGRAM, SUNBURST, TREEMAP, WATERFALL
    }
}
