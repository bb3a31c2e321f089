/*
 * Immutable value pairing the icon-set type an icon comes from with an integer icon id; it defines
 * no equals or hashCode, so instances compare by identity.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCustomIcon;
import io.obrifen.model.SIconSet;

import java.io.Serializable;

public class CustomIconImpl implements SCustomIcon, Serializable {
	private static final long serialVersionUID = 20260408L;
	private final SIconSet.IconSetType _sourceIconSet;
	private final int _iconId;

	public CustomIconImpl(SIconSet.IconSetType sourceIconSet, int iconId) {
		_sourceIconSet = sourceIconSet;
		_iconId = iconId;
	}

	@Override
	public SIconSet.IconSetType getSourceIconSet() {
		return _sourceIconSet;
	}

	@Override
	public int getIconId() {
		return _iconId;
	}
}
