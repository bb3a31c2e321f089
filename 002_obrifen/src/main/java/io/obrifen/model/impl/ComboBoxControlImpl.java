/*
 * Holds a combo-box form control's selected index and drop line count, reported as COMBO_BOX, on
 * top of the shared form-control base class.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

public class ComboBoxControlImpl extends AbstractFormControlAdv {
    private static final long serialVersionUID = 1L;
    private int selectedIndex = -1; // -1 means nothing is selected
    /**
     * Defaults to 8; both setters store any int as given, with no range check.
     */
    private int dropLines = 8;

    public ComboBoxControlImpl(String name, ViewAnchor anchor) {
        super(name, anchor);
    }

    @Override
    public SFormControl.ControlType getType() {
        return SFormControl.ControlType.COMBO_BOX;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getDropLines() {
        return dropLines;
    }

    public void setDropLines(int dropLines) {
        this.dropLines = dropLines;
    }
}
