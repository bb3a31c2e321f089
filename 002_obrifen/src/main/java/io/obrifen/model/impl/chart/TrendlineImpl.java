/*
 * Mutable trendline settings for a chart series: a type that may never be null, a polynomial
 * order, a moving-average period, forward and backward forecast distances, an optional intercept,
 * two display flags and a name. The setters for type, order, period and both forecasts check their
 * input and throw IllegalArgumentException before assigning, so a rejected call leaves the
 * previous value in place.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.STrendline;

import java.io.Serializable;

/**
 * Implementation of {@link STrendline}.
 */
public class TrendlineImpl implements STrendline, Serializable {
    private static final long serialVersionUID = 1L;

    private STrendline.TrendlineType type;
    /**
     * Order and period both start at 2, the lowest value each setter accepts, so the defaults
     * already pass validation.
     */
    private int order = 2;
    private int period = 2;
    /**
     * Both forecast distances start at 0.0; fractional values such as 1.5 are accepted.
     */
    private double forward;
    private double backward;
    /**
     * Boxed so it can hold null, which is its starting value and which setIntercept also accepts.
     */
    private Double intercept;
    private boolean displayRSquared;
    private boolean displayEquation;
    private String name;

    public TrendlineImpl(TrendlineType type) {
        if (type == null) {
            throw new IllegalArgumentException("TrendlineType must not be null");
        }
        this.type = type;
    }

    @Override
    public TrendlineType getType() {
        return type;
    }

    @Override
    public void setType(TrendlineType type) {
        if (type == null) {
            throw new IllegalArgumentException("TrendlineType must not be null");
        }
        this.type = type;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        // Accepts 2 through 6 inclusive: setOrder(6) stores 6, while setOrder(1) or setOrder(7)
        // throws and keeps the old order. The check runs whatever the current trendline type is.
        if (order < 2 || order > 6) {
            throw new IllegalArgumentException("Polynomial order must be between 2 and 6, got " + order);
        }
        this.order = order;
    }

    @Override
    public int getPeriod() {
        return period;
    }

    @Override
    public void setPeriod(int period) {
        // There is no upper bound: 2 is the smallest accepted value, and 1 or 0 throws and keeps
        // the old period.
        if (period < 2) {
            throw new IllegalArgumentException("Moving average period must be >= 2, got " + period);
        }
        this.period = period;
    }

    @Override
    public double getForward() {
        return forward;
    }

    @Override
    public void setForward(double periods) {
        // Zero is accepted and means no forward extension; -0.5 throws and keeps the old value.
        if (periods < 0.0) {
            throw new IllegalArgumentException("Forward forecast periods must be >= 0, got " + periods);
        }
        this.forward = periods;
    }

    @Override
    public double getBackward() {
        return backward;
    }

    @Override
    public void setBackward(double periods) {
        // Same rule as the forward setter: 0.0 passes and any negative value throws.
        if (periods < 0.0) {
            throw new IllegalArgumentException("Backward forecast periods must be >= 0, got " + periods);
        }
        this.backward = periods;
    }

    @Override
    public Double getIntercept() {
        return intercept;
    }

    @Override
    public void setIntercept(Double intercept) {
        // Any value is stored unchecked, and null clears a previously set intercept.
        this.intercept = intercept;
    }

    @Override
    public boolean isDisplayRSquared() {
        return displayRSquared;
    }

    @Override
    public void setDisplayRSquared(boolean display) {
        this.displayRSquared = display;
    }

    @Override
    public boolean isDisplayEquation() {
        return displayEquation;
    }

    @Override
    public void setDisplayEquation(boolean display) {
        this.displayEquation = display;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // The name is stored unchecked and may be null, which is also its starting value.
        this.name = name;
    }
}
