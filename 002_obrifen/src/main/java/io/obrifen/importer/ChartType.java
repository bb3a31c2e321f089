/*
 * Kinds of chart group detected in a plot area; 3D variants are separate constants.
 */
package io.obrifen.importer;

enum ChartType {
    AREA, AREA_3D,
    LINE, LINE_3D,
    STOCK,
    RADAR,
    SCATTER,
    PIE, PIE_3D,
    DOUGHNUT,
    BAR, BAR_3D,
    COLUMN, COLUMN_3D,
    OF_PIE,
    SURFACE, SURFACE_3D,
    BUBBLE;
}
