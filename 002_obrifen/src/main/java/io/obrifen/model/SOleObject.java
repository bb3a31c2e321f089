package io.obrifen.model;

/** An embedded OLE object on a sheet. */
public interface SOleObject {
	/** @return the ProgID identifying the embedded content type (e.g. "Excel.Sheet.12") */
	String getProgId();
	/** @return the internal shape id */
	int getShapeId();
	/** @return the on-sheet anchor */
	ViewAnchor getAnchor();
	/** @return the OLE embedded binary data */
	byte[] getEmbeddedData();
	/** @return preview image data, or null when none */
	byte[] getPreviewImage();
	/** @return the link path when {@link #isLinked()} is true */
	String getLinkPath();

	/** @return whether the OLE object is linked to an external file */
	boolean isLinked();
	/** @return whether the OLE object is displayed as an icon */
	boolean isDisplayAsIcon();
}
