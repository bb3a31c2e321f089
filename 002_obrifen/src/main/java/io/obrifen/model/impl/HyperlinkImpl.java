/*
 * Immutable value holding a hyperlink's type, address and label, set once in the constructor and
 * returned unchanged by the getters.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SHyperlink;

import java.io.Serializable;

/** Immutable hyperlink of a cell. */
public class HyperlinkImpl implements SHyperlink, Serializable {
    private static final long serialVersionUID = 1L;

    private final SHyperlink.HyperlinkType type;
    private final String address;
    private final String label;

    /**
     * No argument is checked, so null is kept as given; equals is not overridden, so two links
     * with the same fields are still distinct.
     */
    public HyperlinkImpl(SHyperlink.HyperlinkType type, String address, String label) {
        this.type = type;
        this.address = address;
        this.label = label;
    }

    public SHyperlink.HyperlinkType getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }
}
