package io.obrifen.model.impl;

import java.util.Map;

/** A model object that records its changes until they are collected. */
public interface LinkedModelObject {
    /** The changes recorded since the last reset, by attribute name. */
    Map<String, Object> getUpdates();

    void resetUpdates();
}
