/*
 * Stores rich text as two parallel lists, texts and fonts, which addSegment appends to in step;
 * getText joins the texts in order with no separator and ignores the fonts.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFont;
import io.obrifen.model.SRichText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Rich text as a list of (text, font) segments. */
public class RichTextImpl implements SRichText, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Entry i here pairs with entry i of fonts; only addSegment adds to either list.
     */
    private final List<String> texts = new ArrayList<>();
    private final List<SFont> fonts = new ArrayList<>();

    @Override
    public String getText() {
        return String.join("", texts);
    }

    @Override
    public void addSegment(String text, SFont font) {
        texts.add(text);
        fonts.add(font);
    }
}
