package io.obrifen.model.impl;

import io.obrifen.model.SComment;
import io.obrifen.model.SRichText;

import java.io.Serializable;

/** A cell comment holding either plain text or rich text. */
public class CommentImpl implements SComment, Serializable {
    private static final long serialVersionUID = 1L;

    private String author;
    private String text;
    private SRichText richText;

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getText() {
        return richText != null ? richText.getText() : text;
    }

    /** Sets plain text, replacing any rich text. */
    public void setText(String text) {
        this.text = text;
        this.richText = null;
    }

    /** Replaces the text with a new, empty rich text and returns it for filling. */
    public SRichText setupRichText() {
        richText = new RichTextImpl();
        text = null;
        return richText;
    }
}
