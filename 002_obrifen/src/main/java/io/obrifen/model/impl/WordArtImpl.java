/*
 * Holds a WordArt shape's preset type, text, font, fill and outline colors, and anchor; every
 * value is fixed at construction except the text, which setText replaces.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFont;
import io.obrifen.model.SWordArt;
import io.obrifen.model.ViewAnchor;

import java.io.Serializable;

/**
 * Default implementation of {@link SWordArt}.
 */
public class WordArtImpl implements SWordArt, Serializable {

	private static final long serialVersionUID = 1L;

	private final PresetType presetType;
	private String text;
	/**
	 * The getter returns the same font object that was passed to the constructor, not a copy.
	 */
	private final SFont font;
	/**
	 * Both colors are kept as the strings given, and no format is checked here.
	 */
	private final String fillColor;
	private final String outlineColor;
	private final ViewAnchor anchor;

	public WordArtImpl(PresetType presetType,
	                   String text,
	                   SFont font,
	                   String fillColor,
	                   String outlineColor,
	                   ViewAnchor anchor) {
		this.presetType = presetType;
		this.text = text;
		this.font = font;
		this.fillColor = fillColor;
		this.outlineColor = outlineColor;
		this.anchor = anchor;
	}

	@Override
	public PresetType getPresetType() {
		return presetType;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public SFont getFont() {
		return font;
	}

	@Override
	public String getFillColor() {
		return fillColor;
	}

	@Override
	public String getOutlineColor() {
		return outlineColor;
	}

	@Override
	public ViewAnchor getAnchor() {
		return anchor;
	}
}
