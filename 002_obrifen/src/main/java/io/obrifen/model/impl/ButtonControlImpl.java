/*
 * Describes a button form control that reports its type as BUTTON and holds a caption and a macro
 * as plain settable strings, both null until set.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

public class ButtonControlImpl extends AbstractFormControlAdv {
	private static final long serialVersionUID = 1L;

	private String caption;
	private String macro;

	public ButtonControlImpl(String name, ViewAnchor viewAnchor) {
		super(name, viewAnchor);
	}

	@Override
	public SFormControl.ControlType getType() {
		return SFormControl.ControlType.BUTTON;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getMacro() {
		return macro;
	}
	public void setMacro(String macro) {
		this.macro = macro;
	}
}
