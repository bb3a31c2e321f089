package io.obrifen.model;

/** Builds an {@link SFont}; the color is an html string. */
public interface SFontBuilder {
    SFont build();
    SFontBuilder color(String color);
    SFontBuilder name(String name);
    SFontBuilder heightPoints(int heightPoints);
    SFontBuilder boldweight(SFont.Boldweight boldweight);
    SFontBuilder italic(boolean italic);
    SFontBuilder strikeout(boolean strikeout);
    SFontBuilder typeOffset(SFont.TypeOffset typeOffset);
    SFontBuilder underline(SFont.Underline underline);
}
