package io.obrifen.model;

/** Surface for custom icons defined in {@link SCustomIconSet}. */
public interface SCustomIcon {
	/**
	 * An icon is identified by its source icon set type together with its id.
	 */
	SIconSet.IconSetType getSourceIconSet();
	int getIconId();
}
