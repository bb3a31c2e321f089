package io.obrifen.model;

/**
 * A data table drawn below a chart's plot area.
 */
public interface SChartDataTable {
	/**
	 * Each flag is read by its is-getter and written by the matching setter.
	 */
	boolean isShowHorizontalBorder();
	void   setShowHorizontalBorder(boolean b);

	boolean isShowVerticalBorder();
	void   setShowVerticalBorder(boolean b);

	boolean isShowOutline();
	void   setShowOutline(boolean b);

	boolean isShowLegendKeys();
	void   setShowLegendKeys(boolean b);
}
