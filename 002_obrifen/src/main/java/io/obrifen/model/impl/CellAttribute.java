package io.obrifen.model.impl;

/** The part of a cell an update concerns. */
public enum CellAttribute {
    TEXT, STYLE
}
