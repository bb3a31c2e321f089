package io.obrifen.model;

/** Builds an {@link SFont}; the color is an html string. */
public interface SFontBuilder {
    SFont build();
    SFontBuilder boldweight(SFont.Boldweight boldweight);
}
