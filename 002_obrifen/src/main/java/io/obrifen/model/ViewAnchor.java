package io.obrifen.model;

/** The position of a drawing object in a sheet. */
public interface ViewAnchor {
    /** How the object follows the cells it is anchored to. */
    enum AnchorType {
        MOVE_AND_RESIZE, MOVE_DONT_RESIZE, DONT_MOVE_AND_RESIZE
    }
}
