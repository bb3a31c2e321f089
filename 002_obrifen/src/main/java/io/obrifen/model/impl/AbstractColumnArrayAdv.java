/*
 * Base for column array model objects whose start and end indexes only same-package code can set;
 * change tracking is off unless a subclass overrides it.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SColumnArray;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public abstract class AbstractColumnArrayAdv implements SColumnArray, LinkedModelObject, Serializable {
	private static final long serialVersionUID = 1L;

	abstract void setIndex(int index);
	abstract void setLastIndex(int index);
	
	/**
	 * Subclass should override this to keep track of the updates
	 */
	public Map<String,Object> getUpdates() {
		// The shared empty map is immutable, so callers must not add to it.
		return Collections.emptyMap();
	}

	public void resetUpdates() {
	}	
}
