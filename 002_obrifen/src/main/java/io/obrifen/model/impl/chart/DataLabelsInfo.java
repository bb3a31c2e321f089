/*
 * Immutable bundle of data label settings: five visibility flags, a position code and a number
 * format, all fixed by the constructor and exposed only through getters. isVisible folds the five
 * flags into one answer, so callers can skip labels entirely when none is set.
 */
package io.obrifen.model.impl.chart;

import java.io.Serializable;

/**
 * Immutable value object holding data label (dLbl) settings.
 */
public class DataLabelsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Position codes offered as constants; the constructor does not check the position against
     * them, so any string, including null, is kept as given.
     */
    public static final String POSITION_OUTSIDE_END = "outEnd";
    public static final String POSITION_CENTER = "ctr";

    private final boolean _showValue;
    private final boolean _showCategoryName;
    private final boolean _showSeriesName;
    private final boolean _showPercent;
    private final boolean _showLegendKey;
    private final String _position;
    /**
     * Stored exactly as passed and may be null; nothing here parses or checks it.
     */
    private final String _numberFormat;

    public DataLabelsInfo(boolean showValue, boolean showCategoryName,
            boolean showSeriesName, boolean showPercent,
            boolean showLegendKey, String position, String numberFormat) {
        _showValue = showValue;
        _showCategoryName = showCategoryName;
        _showSeriesName = showSeriesName;
        _showPercent = showPercent;
        _showLegendKey = showLegendKey;
        _position = position;
        _numberFormat = numberFormat;
    }

    public boolean isShowValue() { return _showValue; }
    public boolean isShowCategoryName() { return _showCategoryName; }
    public boolean isShowSeriesName() { return _showSeriesName; }
    public boolean isShowPercent() { return _showPercent; }
    public boolean isShowLegendKey() { return _showLegendKey; }
    public String getPosition() { return _position; }
    public String getNumberFormat() { return _numberFormat; }

    /**
     * Returns true if any label element should be visible.
     */
    public boolean isVisible() {
        // Position and number format do not count here: with all five flags false the result is
        // false even when a position is set, while one true flag, for example only showLegendKey,
        // makes it true.
        return _showValue || _showCategoryName || _showSeriesName || _showPercent || _showLegendKey;
    }
}
