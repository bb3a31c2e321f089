/*
 * Holds the checked state of a check-box form control, reported as CHECK_BOX, with name and anchor
 * kept by the form-control base class.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

public class CheckBoxControlImpl extends AbstractFormControlAdv {
    private static final long serialVersionUID = 1L;
    /**
     * Starts false until setChecked is called.
     */
    private boolean checked;

    public CheckBoxControlImpl(String name, ViewAnchor anchor) {
        super(name, anchor);
    }

    @Override
    public SFormControl.ControlType getType() {
        return SFormControl.ControlType.CHECK_BOX;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
