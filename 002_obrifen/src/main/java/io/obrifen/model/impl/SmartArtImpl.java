package io.obrifen.model.impl;

import io.obrifen.model.SSmartArt;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable implementation of {@link SSmartArt}.
 *
 * <p>Part contents are stored as opaque byte arrays. Byte arrays are defensively
 * copied on construction and on each accessor call so callers cannot mutate
 * internal state.</p>
 */
public class SmartArtImpl implements SSmartArt, Serializable {

	private static final long serialVersionUID = 1L;

	private final String diagramId;
	private final byte[] diagramData;
	private final byte[] diagramLayout;
	private final byte[] diagramStyle;
	private final byte[] diagramColors;
	private final byte[] fallbackDrawing;
	private final ViewAnchor anchor;

	/**
	 * Creates an immutable SmartArt diagram.
	 *
	 * @param diagramId      the diagram ID
	 * @param diagramData    raw bytes of the data part (may be {@code null})
	 * @param diagramLayout  raw bytes of the layout part (may be {@code null})
	 * @param diagramStyle   raw bytes of the style part (may be {@code null})
	 * @param diagramColors  raw bytes of the colors part (may be {@code null})
	 * @param fallbackDrawing raw bytes of the fallback drawing part (may be {@code null})
	 * @param anchor         the view anchor
	 */
	public SmartArtImpl(String diagramId, byte[] diagramData, byte[] diagramLayout,
	                    byte[] diagramStyle, byte[] diagramColors, byte[] fallbackDrawing,
	                    ViewAnchor anchor) {
		this.diagramId = diagramId;
		// The arrays are copied so that later changes to the caller's arrays do not reach this
		// object.
		this.diagramData = copyOf(diagramData);
		this.diagramLayout = copyOf(diagramLayout);
		this.diagramStyle = copyOf(diagramStyle);
		this.diagramColors = copyOf(diagramColors);
		this.fallbackDrawing = copyOf(fallbackDrawing);
		// The anchor is kept by reference and is not copied.
		this.anchor = anchor;
	}

	/**
	 * A null part stays null, so an absent part stays absent. An empty array is copied to a new
	 * empty array.
	 */
	private static byte[] copyOf(byte[] src) {
		return src != null ? Arrays.copyOf(src, src.length) : null;
	}

	@Override
	public String getDiagramId() {
		return diagramId;
	}

	@Override
	public byte[] getDiagramData() {
		// Each call returns a fresh copy, which callers may modify. Repeated calls allocate a new
		// array each time.
		return copyOf(diagramData);
	}

	@Override
	public byte[] getDiagramLayout() {
		return copyOf(diagramLayout);
	}

	@Override
	public byte[] getDiagramStyle() {
		return copyOf(diagramStyle);
	}

	@Override
	public byte[] getDiagramColors() {
		return copyOf(diagramColors);
	}

	@Override
	public byte[] getFallbackDrawing() {
		return copyOf(fallbackDrawing);
	}

	@Override
	public ViewAnchor getAnchor() {
		return anchor;
	}
}
