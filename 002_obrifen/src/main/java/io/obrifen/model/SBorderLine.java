package io.obrifen.model;

/** One edge line of a border. */
public interface SBorderLine {
    SBorder.BorderType getBorderType();
}
