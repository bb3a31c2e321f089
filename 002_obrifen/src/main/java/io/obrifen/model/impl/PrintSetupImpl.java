package io.obrifen.model.impl;

import io.obrifen.model.SPrintSetup;

import java.io.Serializable;

/** Print settings; the exporters use the defaults. */
public class PrintSetupImpl implements SPrintSetup, Serializable {
    private static final long serialVersionUID = 1L;
}
