package io.obrifen.model;

/**
 * A single error-bar series attached to a chart data series.
 */
public interface SErrorBar {

    /**
     * Direction of the error bar.
     */
    enum Direction { X, Y }

    /**
     * Which end(s) of the error bar to display.
     */
    enum BarType { PLUS, MINUS, BOTH }

    /**
     * How the error value is computed.
     */
    enum ValueType { FIXED, PERCENTAGE, STD_DEV, STD_ERR, CUSTOM }

    /** @return the axis orientation of this error bar */
    Direction getDirection();

    /** @return which side(s) of the point to draw the error bar */
    BarType getBarType();

    /** @return how the error value is computed */
    ValueType getValueType();

    /** @return the fixed error value */
    double getFixedValue();

    /** @param value the fixed error amount */
    void setFixedValue(double value);

    /**
     * Cell reference for the custom plus-error range (only when {@link #getValueType()} == CUSTOM).
     * @return a1-style cell reference string, or null
     */
    String getCustomPlusRef();

    /**
     * Cell reference for the custom minus-error range (only when {@link #getValueType()} == CUSTOM).
     * @return a1-style cell reference string, or null
     */
    String getCustomMinusRef();
}
