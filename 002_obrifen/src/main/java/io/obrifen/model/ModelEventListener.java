package io.obrifen.model;

import java.io.Serializable;

/** Listens to the events of a book. */
@FunctionalInterface
public interface ModelEventListener extends Serializable {
    void onEvent(ModelEvent event);
}
