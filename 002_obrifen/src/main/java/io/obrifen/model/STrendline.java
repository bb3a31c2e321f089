package io.obrifen.model;

/**
 * A trendline defined on a chart series.
 *
 */
public interface STrendline {

    enum TrendlineType {
        LINEAR,
        EXPONENTIAL,
        LOGARITHMIC,
        POLYNOMIAL,
        POWER,
        MOVING_AVERAGE
    }

    TrendlineType getType();

    void setType(TrendlineType type);

    /** Polynomial order. */
    int getOrder();

    /**
     * Order is read for POLYNOMIAL trendlines.
     */
    void setOrder(int order);

    /** Moving-average period. */
    int getPeriod();

    /**
     * Period is read for MOVING_AVERAGE trendlines.
     */
    void setPeriod(int period);

    /** Forward projection period. */
    double getForward();

    void setForward(double forward);

    /** Backward projection period. */
    double getBackward();

    void setBackward(double backward);

    /** Intercept value; null when not set. */
    Double getIntercept();

    /**
     * Pass null to clear the intercept so none is set.
     */
    void setIntercept(Double intercept);

    boolean isDisplayRSquared();

    void setDisplayRSquared(boolean display);

    boolean isDisplayEquation();

    void setDisplayEquation(boolean display);

    /** Trendline name. */
    String getName();

    void setName(String name);
}
