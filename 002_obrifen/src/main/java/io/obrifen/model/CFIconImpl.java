package io.obrifen.model;

import java.io.Serializable;

/**
 * An icon of a conditional formatting icon set, picked from a source icon set by id. The mutable
 * counterpart of {@link io.obrifen.model.impl.CustomIconImpl}, filled while importing.
 */
public class CFIconImpl implements SCustomIcon, Serializable {
    private static final long serialVersionUID = 1L;

    private SIconSet.IconSetType type;
    private int iconId;

    public void setType(SIconSet.IconSetType type) {
        this.type = type;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public SIconSet.IconSetType getSourceIconSet() {
        return type;
    }

    @Override
    public int getIconId() {
        return iconId;
    }
}
