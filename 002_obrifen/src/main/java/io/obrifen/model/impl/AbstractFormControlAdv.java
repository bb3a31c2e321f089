/*
 * Holds the state shared by form controls: a name and anchor fixed at construction, plus a linked
 * cell reference, a list fill range reference, and enabled and visible flags that both start as
 * true. The fields are protected, so subclasses can read or change them directly without the
 * setters.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFormControl;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;

public abstract class AbstractFormControlAdv implements SFormControl, Serializable {
    private static final long serialVersionUID = 1L;

    protected final String name;
    protected final ViewAnchor anchor;

    /**
     * Both references are stored as given, without parsing or checking, and stay null until set.
     */
    protected String linkedCell;
    protected String listFillRange;
    protected boolean enabled = true;
    protected boolean visible = true;

    /**
     * Neither argument is checked for null.
     */
    protected AbstractFormControlAdv(String name, ViewAnchor anchor) {
        this.name = name;
        this.anchor = anchor;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ViewAnchor getAnchor() {
        return anchor;
    }

    @Override
    public String getLinkedCell() {
        return linkedCell;
    }

    @Override
    public void setLinkedCell(String ref) {
        this.linkedCell = ref;
    }

    @Override
    public String getListFillRange() {
        return listFillRange;
    }

    @Override
    public void setListFillRange(String ref) {
        this.listFillRange = ref;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
