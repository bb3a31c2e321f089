/*
 * Empty serializable base that row implementations extend in order to implement SRow.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SRow;

import java.io.Serializable;

/** Base of the rows. */
public abstract class AbstractRowAdv implements SRow, Serializable {
    private static final long serialVersionUID = 1L;
}
