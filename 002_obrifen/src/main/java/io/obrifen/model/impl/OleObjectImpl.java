package io.obrifen.model.impl;

import io.obrifen.model.SOleObject;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A OLE object data element implementation.
 */
public class OleObjectImpl implements SOleObject, Serializable {
	private static final long serialVersionUID = 1L;

	private final String progId;
	private final int shapeId;
	private final ViewAnchor anchor;
	private final byte[] embeddedData;
	private final byte[] previewImage;
	private final String linkPath;
	private final boolean linked;
	private final boolean displayAsIcon;

	/**
	 * Constructs a OLE object.
	 * @param progId the ProgID of OLE object
	 * @param shapeId the shape id of the OLE object
	 * @param anchor the anchor of the OLE object
	 * @param embeddedData the embedded object data, or null
	 * @param previewImage the preview image of the OLE object, or null
	 * @param linkPath the link path to the OLE object
	 * @param linked whether this object is linked
	 * @param displayAsIcon whether the object is displayed as icon
	 */
	public OleObjectImpl(String progId, int shapeId, ViewAnchor anchor,
			byte[] embeddedData, byte[] previewImage, String linkPath,
			boolean linked, boolean displayAsIcon) {
		// Only the byte arrays are copied. The anchor and strings are kept as given.
		this.progId = progId;
		this.shapeId = shapeId;
		this.anchor = anchor;
		// Copied so later changes to the caller's array do not reach this object. Null stays null.
		this.embeddedData = embeddedData != null ? Arrays.copyOf(embeddedData, embeddedData.length) : null;
		this.previewImage = previewImage != null ? Arrays.copyOf(previewImage, previewImage.length) : null;
		this.linkPath = linkPath;
		this.linked = linked;
		this.displayAsIcon = displayAsIcon;
	}

	@Override
	public String getProgId() {
		return progId;
	}

	@Override
	public int getShapeId() {
		return shapeId;
	}

	@Override
	public ViewAnchor getAnchor() {
		return anchor;
	}

	/**
	 * Returns a fresh copy on each call, or null when there is no data.
	 */
	@Override
	public byte[] getEmbeddedData() {
		return embeddedData != null ? Arrays.copyOf(embeddedData, embeddedData.length) : null;
	}

	@Override
	public byte[] getPreviewImage() {
		return previewImage != null ? Arrays.copyOf(previewImage, previewImage.length) : null;
	}

	@Override
	public String getLinkPath() {
		return linkPath;
	}

	@Override
	public boolean isLinked() {
		return linked;
	}

	@Override
	public boolean isDisplayAsIcon() {
		return displayAsIcon;
	}
}
