package io.obrifen.model;

import java.io.Serializable;
import java.util.function.Consumer;

/** A Consumer that can be serialized. */
@FunctionalInterface
public interface SerializableConsumer<T> extends Consumer<T>, Serializable {
}
