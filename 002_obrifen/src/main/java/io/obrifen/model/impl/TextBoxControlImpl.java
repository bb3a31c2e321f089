/*
 * Text box form control whose type is always TEXT_BOX; the name and anchor go to the superclass,
 * and the text starts null until setText stores a value.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

/**
 * Implementation of {@link SFormControl.ControlType#TEXT_BOX}.
 */
public class TextBoxControlImpl extends AbstractFormControlAdv {

	private static final long serialVersionUID = 1L;

	private String text;

	public TextBoxControlImpl(String name, ViewAnchor anchor) {
		super(name, anchor);
	}

	@Override
	public SFormControl.ControlType getType() {
		return SFormControl.ControlType.TEXT_BOX;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
