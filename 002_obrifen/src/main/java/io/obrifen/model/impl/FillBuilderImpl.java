/*
 * Collects a fill pattern plus fill and back colors as HTML color strings, then builds an
 * ImmutableFillImpl. With a book, build turns the strings into colors through the book's
 * createColor. With a null book, the strings go straight to the fill. Starting values come from a
 * source fill or from DefaultStyle.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFill;
import io.obrifen.model.SFillBuilder;

public class FillBuilderImpl implements SFillBuilder {
	private final AbstractBookAdv bookImpl;
	private final boolean inStyleTable;
	private String fillColor;
	private String backColor;
	private SFill.FillPattern fillPattern;

	public FillBuilderImpl(AbstractBookAdv bookImpl) {
		this(bookImpl, null);
	}
	
	public FillBuilderImpl(AbstractBookAdv bookImpl, SFill src) {
		this.bookImpl = bookImpl;
		// A null book selects the string-based path in build.
		this.inStyleTable = bookImpl != null;
		if (src != null) {
			this.fillPattern = src.getFillPattern();
			// Source colors are read out as HTML strings; the source fill itself is not kept.
			this.fillColor = src.getFillColor().getHtmlColor();
			this.backColor = src.getBackColor().getHtmlColor();
		} else {
			this.fillPattern = DefaultStyle.FILL_PATTERN;
			this.fillColor = DefaultStyle.FILL_COLOR.getHtmlColor();
			this.backColor = DefaultStyle.BACK_COLOR.getHtmlColor();
		}
	}

	/**
	 * Each call makes a new fill from the current settings, so the builder can be changed and
	 * built again.
	 */
	public SFill build() {
		if (inStyleTable) {
			return new ImmutableFillImpl(fillPattern, bookImpl.createColor(fillColor), bookImpl.createColor(backColor));
		} else {
			return new ImmutableFillImpl(fillPattern, fillColor, backColor);
		}
	}

	public SFillBuilder fillColor(String color) {
		this.fillColor = color;
		return this;
	}

	public SFillBuilder backColor(String color) {
		this.backColor = color;
		return this;
	}

	public SFillBuilder fillPattern(SFill.FillPattern pattern) {
		this.fillPattern = pattern;
		return this;
	}
}
