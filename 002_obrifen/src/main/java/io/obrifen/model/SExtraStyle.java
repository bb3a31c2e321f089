package io.obrifen.model;

/** A differential style (as used by conditional formatting and table styles). */
public interface SExtraStyle extends SCellStyle {
}
