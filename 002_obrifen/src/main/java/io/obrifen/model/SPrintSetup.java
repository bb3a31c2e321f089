package io.obrifen.model;

/** Print settings of a sheet. */
public interface SPrintSetup {
}
