package io.obrifen.model.impl;

/** A model object that records its changes until they are collected. */
public interface LinkedModelObject {
}
