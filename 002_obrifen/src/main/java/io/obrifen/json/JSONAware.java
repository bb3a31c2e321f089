package io.obrifen.json;

/** A value that writes itself as JSON text. */
public interface JSONAware extends org.json.simple.JSONAware {
}
