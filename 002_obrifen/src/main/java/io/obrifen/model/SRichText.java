package io.obrifen.model;

/** Text made of segments, each with its own font. */
public interface SRichText {
    /** The plain text of all segments. */
    String getText();
    void addSegment(String text, SFont font);
}
