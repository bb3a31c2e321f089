/*
 * Collects custom icons in insertion order, and addIcon accepts duplicates and null. getIcons
 * returns a read-only view that shows later additions, not a copy.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCustomIcon;
import io.obrifen.model.SCustomIconSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomIconSetImpl implements SCustomIconSet, Serializable {
	private static final long serialVersionUID = 20260408L;
	private final List<SCustomIcon> _icons = new ArrayList<>();

	@Override
	public List<SCustomIcon> getIcons() {
		return Collections.unmodifiableList(_icons);
	}

	public void addIcon(SCustomIcon icon) {
		_icons.add(icon);
	}
}
