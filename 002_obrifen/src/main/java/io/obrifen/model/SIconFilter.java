package io.obrifen.model;

/**
 * Surface for icon filters.
 */
public interface SIconFilter {
	/**
	 * The icon set and the icon id together select the icon this filter matches.
	 */
	SIconSet.IconSetType getIconSet();
	int getIconId();
}
