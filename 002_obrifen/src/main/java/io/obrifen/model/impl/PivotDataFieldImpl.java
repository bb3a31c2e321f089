/*
 * Mutable settings for one pivot value field: display name, index of the source field it
 * aggregates, subtotal function, show-as mode and an optional number format. A new instance
 * aggregates with SUM and shows values as NORMAL until changed. The number format starts null, and
 * unlike PivotFieldImpl, setNumberFormat stores any string as given.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SPivotDataField;

import java.io.Serializable;

/**
 * Default implementation of {@link SPivotDataField}.
 */
public class PivotDataFieldImpl implements SPivotDataField, Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    /**
     * Stored as given; nothing here checks it against a cache's field count.
     */
    private int _baseFieldIndex;
    private Subtotal _subtotal = Subtotal.SUM;
    private ShowDataAs _showDataAs = ShowDataAs.NORMAL;
    private String _numberFormat;

    public PivotDataFieldImpl(String name, int baseFieldIndex) {
        _name = name;
        _baseFieldIndex = baseFieldIndex;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public int getBaseFieldIndex() {
        return _baseFieldIndex;
    }

    public void setBaseFieldIndex(int baseFieldIndex) {
        _baseFieldIndex = baseFieldIndex;
    }

    @Override
    public Subtotal getSubtotal() {
        return _subtotal;
    }

    @Override
    public void setSubtotal(Subtotal subtotal) {
        _subtotal = subtotal;
    }

    @Override
    public ShowDataAs getShowDataAs() {
        return _showDataAs;
    }

    @Override
    public void setShowDataAs(ShowDataAs showAs) {
        _showDataAs = showAs;
    }

    @Override
    public String getNumberFormat() {
        return _numberFormat;
    }

    @Override
    public void setNumberFormat(String format) {
        _numberFormat = format;
    }
}
