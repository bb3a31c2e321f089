package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

import java.util.Arrays;

/**
 * A ListBox form control implementation.
 */
public class ListBoxControlImpl extends AbstractFormControlAdv {
	private static final long serialVersionUID = 1L;

	private int[] selectedIndices = new int[0];
	private boolean multiSelect;

	/**
	 * Constructs a listbox control.
	 * @param name the name of the control
	 * @param anchor the anchor of the control
	 */
	public ListBoxControlImpl(String name, ViewAnchor anchor) {
		super(name, anchor);
	}

	@Override
	public SFormControl.ControlType getType() {
		return SFormControl.ControlType.LIST_BOX;
	}

	/**
	 * Returns a copy, so changing the array does not affect the control.
	 */
	public int[] getSelectedIndices() {
		return Arrays.copyOf(selectedIndices, selectedIndices.length);
	}

	/**
	 * Stores a copy. Null becomes an empty array, so the getter never returns null. The count is
	 * not checked against multiSelect.
	 */
	public void setSelectedIndices(int[] selectedIndices) {
		this.selectedIndices = selectedIndices != null ?
				Arrays.copyOf(selectedIndices, selectedIndices.length) : new int[0];
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
}
