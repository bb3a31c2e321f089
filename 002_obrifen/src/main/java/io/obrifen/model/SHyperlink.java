package io.obrifen.model;

/** A hyperlink of a cell. */
public interface SHyperlink {
    enum HyperlinkType {
        URL, DOCUMENT, EMAIL, FILE
    }

    HyperlinkType getType();
    String getAddress();
    String getLabel();
}
