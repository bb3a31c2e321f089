package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

/**
 * A Label form control implementation.
 */
public class LabelControlImpl extends AbstractFormControlAdv {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until setText is called.
	 */
	private String text;

	/**
	 * Constructs a label control.
	 * @param name the name of the control
	 * @param anchor the anchor of the control
	 */
	public LabelControlImpl(String name, ViewAnchor anchor) {
		super(name, anchor);
	}

	@Override
	public SFormControl.ControlType getType() {
		return SFormControl.ControlType.LABEL;
	}

	/**
	 * May return null when no text was set.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
