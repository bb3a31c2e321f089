package io.obrifen.model;

import java.util.List;

/** Surface for custom icon sets defined in a book. */
public interface SCustomIconSet {
	/**
	 * Returned as a List, so the icons keep a defined order.
	 */
	List<SCustomIcon> getIcons();
}
