package io.obrifen.model;

/** Builds an {@link SFill}; colors are html strings. */
public interface SFillBuilder {
    SFill build();
    SFillBuilder fillColor(String color);
    SFillBuilder backColor(String color);
    SFillBuilder fillPattern(SFill.FillPattern pattern);
}
