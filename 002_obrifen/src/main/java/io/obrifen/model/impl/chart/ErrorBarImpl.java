/*
 * Error bar settings for a chart series. Direction, bar type and value type are required and fixed
 * at construction, while the fixed value and the plus and minus custom references can change
 * later. The constructor checks the three required arguments in order and throws
 * IllegalArgumentException at the first null, so a built instance never holds null for any of
 * them.
 */
package io.obrifen.model.impl.chart;

import io.obrifen.model.SErrorBar;

import java.io.Serializable;

/**
 * Implementation of {@link io.obrifen.model.SErrorBar}.
 */
public class ErrorBarImpl implements SErrorBar, Serializable {
    private static final long serialVersionUID = 1L;

    private final Direction direction;
    private final BarType barType;
    private final ValueType valueType;
    /**
     * Starts at 0.0, and its setter does no range check, so a negative value is stored as given.
     */
    private double fixedValue;
    /**
     * Both custom references start null and their setters store any string, null included, without
     * checking it.
     */
    private String customPlusRef;
    private String customMinusRef;

    public ErrorBarImpl(Direction direction, BarType barType, ValueType valueType) {
        if (direction == null) {
            throw new IllegalArgumentException("Direction must not be null");
        }
        if (barType == null) {
            throw new IllegalArgumentException("BarType must not be null");
        }
        if (valueType == null) {
            throw new IllegalArgumentException("ValueType must not be null");
        }
        this.direction = direction;
        this.barType = barType;
        this.valueType = valueType;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public BarType getBarType() {
        return barType;
    }

    @Override
    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public double getFixedValue() {
        return fixedValue;
    }

    @Override
    public void setFixedValue(double value) {
        this.fixedValue = value;
    }

    @Override
    public String getCustomPlusRef() {
        return customPlusRef;
    }

    public void setCustomPlusRef(String ref) {
        this.customPlusRef = ref;
    }

    @Override
    public String getCustomMinusRef() {
        return customMinusRef;
    }

    public void setCustomMinusRef(String ref) {
        this.customMinusRef = ref;
    }
}
