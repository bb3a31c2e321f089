package io.obrifen.model;

/**
 * A sheet-level form control (checkboxes, buttons, lists, spin buttons, etc.).
 */
public interface SFormControl {

	/**
	 * Every control exposes linked-cell and list-fill accessors whatever its type. A list-fill
	 * range is only described for list and combo controls, and both accessors may return null.
	 */
	enum ControlType {
		CHECK_BOX,
		RADIO_BUTTON,
		BUTTON,
		COMBO_BOX,
		LIST_BOX,
		SCROLL_BAR,
		SPIN_BUTTON,
		TEXT_BOX,
		LABEL,
		GROUP_BOX
	}

	/**
	 * @return the control type
	 */
	ControlType getType();

	/**
	 * @return the control name (may be null)
	 */
	String getName();

	/**
	 * @return the anchor position and size of the control on the sheet
	 */
	ViewAnchor getAnchor();

	/**
	 * @return the cell reference the control writes its value to, or null if unlinked
	 */
	String getLinkedCell();

	/**
	 * @param ref the cell reference to link the control's value to
	 */
	void setLinkedCell(String ref);

	/**
	 * @return the cell range whose values populate a list/combo control, or null
	 */
	String getListFillRange();

	/**
	 * @param ref the cell range to use as the source of list items
	 */
	void setListFillRange(String ref);

	/**
	 * @return whether the control is enabled
	 */
	boolean isEnabled();

	/**
	 * @return whether the control is visible
	 */
	boolean isVisible();
}
