package io.obrifen.model;

/**
 * A SmartArt object embedded in a sheet.
 */
public interface SSmartArt {
    /** The diagram ID tying this SmartArt to its parts. */
    String getDiagramId();

    /** The diagram data bytes, or null if unavailable. */
    byte[] getDiagramData();

    /** The diagram layout bytes, or null if unavailable. */
    byte[] getDiagramLayout();

    /** The diagram style bytes, or null if unavailable. */
    byte[] getDiagramStyle();

    /** The diagram colors bytes, or null if unavailable. */
    byte[] getDiagramColors();

    /** The fallback drawing bytes, or null if none. */
    byte[] getFallbackDrawing();

    /** The anchor rectangle for the SmartArt view. */
    ViewAnchor getAnchor();
}
