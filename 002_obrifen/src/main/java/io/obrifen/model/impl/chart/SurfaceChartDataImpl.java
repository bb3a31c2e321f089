/*
 * Surface chart data in which the SurfaceType field decides which of three chart types getType
 * reports, while everything else comes from GeneralChartDataImpl. The field is never null, because
 * both constructors and the setter replace null with SURFACE_3D. copyFrom takes the source's
 * sub-type only when the source is also surface data.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SChart;
import io.obrifen.model.impl.AbstractChartAdv;

/**
 * Surface chart data model.
 *
 * <p>Three subtypes collapse via getType():
 * <ul>
 *   <li>{@code SURFACE_3D} — plain 3D surface.
 *   <li>{@code SURFACE_CONTOUR} — top-view contour variant.
 *   <li>{@code SURFACE_WIREFRAME} — wireframe variant.
 * </ul>
 */
public class SurfaceChartDataImpl extends GeneralChartDataImpl {
    private static final long serialVersionUID = 1L;

    /**
     * CONTOUR maps to ChartType.SURFACE_CONTOUR and WIREFRAME maps to SURFACE_WIREFRAME, while
     * SURFACE_3D keeps the same name in both enums.
     */
    public enum SurfaceType { SURFACE_3D, CONTOUR, WIREFRAME; }

    private SurfaceType surfaceType;

    public SurfaceChartDataImpl(AbstractChartAdv chart, String id) {
        super(chart, id);
        this.surfaceType = SurfaceType.SURFACE_3D;
    }

    public SurfaceChartDataImpl(AbstractChartAdv chart, String id, SurfaceType surfaceType) {
        super(chart, id);
        this.surfaceType = surfaceType != null ? surfaceType : SurfaceType.SURFACE_3D;
    }

    @Override
    public SChart.ChartType getType() {
        // The field is never null, so this switch cannot throw; the default branch shares the
        // SURFACE_3D result.
        switch (surfaceType) {
            case CONTOUR:   return SChart.ChartType.SURFACE_CONTOUR;
            case WIREFRAME: return SChart.ChartType.SURFACE_WIREFRAME;
            case SURFACE_3D:
            default:        return SChart.ChartType.SURFACE_3D;
        }
    }

    public SurfaceType getSurfaceType() {
        return surfaceType;
    }

    public void setSurfaceType(SurfaceType surfaceType) {
        // Null falls back to SURFACE_3D rather than throwing.
        this.surfaceType = surfaceType != null ? surfaceType : SurfaceType.SURFACE_3D;
    }

    @Override
    public void copyFrom(GeneralChartDataImpl src) {
        super.copyFrom(src);
        // If src is other chart data, for example a HistogramChartDataImpl, only the base fields
        // are copied and this object keeps its own surface type.
        if (src instanceof SurfaceChartDataImpl) {
            this.surfaceType = ((SurfaceChartDataImpl) src).surfaceType;
        }
    }
}
