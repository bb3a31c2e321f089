/*
 * Collects a cell border as seven lines (left, top, right, bottom, vertical, horizontal,
 * diagonal), each held as a line type plus an HTML color string, and turns them into an
 * ImmutableBorderImpl on build. The constructor seeds every field either from an existing border
 * or from DefaultStyle, and the fluent setters overwrite single fields. Whether a book was passed
 * decides how colors become objects: through the book's createColor, or as standalone ColorImpl
 * instances.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderBuilder;
import io.obrifen.model.SBorderLine;

public class BorderBuilderImpl implements SBorderBuilder {
	private final AbstractBookAdv bookImpl;
	/**
	 * True exactly when a book was passed in; build branches on this flag, so it always matches
	 * bookImpl being non-null.
	 */
	private final boolean inStyleTable;

	private SBorder.BorderType borderLeft;
	/**
	 * Colors stay HTML strings until build turns them into color objects, so the setters never
	 * touch the book.
	 */
	private String borderLeftColor;
	private SBorder.BorderType borderTop;
	private String borderTopColor;
	private SBorder.BorderType borderRight;
	private String borderRightColor;
	private SBorder.BorderType borderBottom;
	private String borderBottomColor;
	private SBorder.BorderType borderVertical;
	private String borderVerticalColor;
	private SBorder.BorderType borderHorizontal;
	private String borderHorizontalColor;
	private SBorder.BorderType borderDiagonal;
	private String borderDiagonalColor;
	/**
	 * Both diagonal flags share one type and color; build draws the diagonal only if at least one
	 * flag is set.
	 */
	private boolean showDiagonalDown;
	private boolean showDiagonalUp;

	public BorderBuilderImpl(AbstractBookAdv bookImpl, SBorder src) {
		this.bookImpl = bookImpl;
		this.inStyleTable = bookImpl != null;
		// Every color is read through getHtmlColor, so src must supply a non-null color for each
		// of the seven lines.
		if(src != null) {
			borderLeft = src.getBorderLeft();
			borderLeftColor = src.getBorderLeftColor().getHtmlColor();
			borderTop = src.getBorderTop();
			borderTopColor = src.getBorderTopColor().getHtmlColor();
			borderRight = src.getBorderRight();
			borderRightColor = src.getBorderRightColor().getHtmlColor();
			borderBottom = src.getBorderBottom();
			borderBottomColor = src.getBorderBottomColor().getHtmlColor();
			
			borderVertical = src.getBorderVertical();
			borderVerticalColor = src.getBorderVerticalColor().getHtmlColor();
			borderHorizontal = src.getBorderHorizontal();
			borderHorizontalColor = src.getBorderHorizontalColor().getHtmlColor();
			borderDiagonal = src.getBorderDiagonal();
			borderDiagonalColor = src.getBorderDiagonalColor().getHtmlColor();
			showDiagonalUp = src.isShowDiagonalUpBorder();
			showDiagonalDown= src.isShowDiagonalDownBorder();

		}else{
			// Without a source, every line starts as DefaultStyle.BORDER_TYPE in
			// DefaultStyle.BORDER_COLOR, with both diagonal flags off.
			borderLeft = DefaultStyle.BORDER_TYPE;
			borderLeftColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			borderTop = DefaultStyle.BORDER_TYPE;
			borderTopColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			borderRight = DefaultStyle.BORDER_TYPE;
			borderRightColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			borderBottom = DefaultStyle.BORDER_TYPE;
			borderBottomColor = DefaultStyle.BORDER_COLOR.getHtmlColor();

			borderVertical = DefaultStyle.BORDER_TYPE;
			borderVerticalColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			borderHorizontal = DefaultStyle.BORDER_TYPE;
			borderHorizontalColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			borderDiagonal = DefaultStyle.BORDER_TYPE;
			borderDiagonalColor = DefaultStyle.BORDER_COLOR.getHtmlColor();
			showDiagonalUp = false;
			showDiagonalDown = false;
		}
	}

	/**
	 * A NONE type always yields the shared BLANK_BORDER_LINE and ignores its color, so
	 * borderLeft(NONE) gives a blank left line whatever borderLeftColor holds.
	 */
	private static SBorderLine toBorderLine(SBorder.BorderType type, String htmlColor) {
		if (type == SBorder.BorderType.NONE)
			return ImmutableBorderLineImpl.BLANK_BORDER_LINE;
		return new ImmutableBorderLineImpl(type, new ColorImpl(htmlColor));
	}

	/**
	 * Same mapping as the bookless overload, but a non-NONE color comes from book.createColor
	 * instead of a new ColorImpl.
	 */
	private static SBorderLine toBorderLine(AbstractBookAdv book, SBorder.BorderType type, String htmlColor) {
		if (type == SBorder.BorderType.NONE)
			return ImmutableBorderLineImpl.BLANK_BORDER_LINE;
		return new ImmutableBorderLineImpl(type, book.createColor(htmlColor));
	}

	@Override
	public SBorder build() {
		// For example, up=true, down=false with type NONE gives a blank diagonal, while up=true
		// with any other type gives a line that carries both flags.
		boolean showDiagonal = (showDiagonalDown || showDiagonalUp) && borderDiagonal != SBorder.BorderType.NONE;
		if (inStyleTable) {
			// The diagonal keeps its direction flags, so it uses the four-argument constructor
			// rather than toBorderLine.
			SBorderLine diagonalLine = showDiagonal
					? new ImmutableBorderLineImpl(borderDiagonal, bookImpl.createColor(borderDiagonalColor), showDiagonalUp, showDiagonalDown)
					: ImmutableBorderLineImpl.BLANK_BORDER_LINE;
			// Argument order is left, top, right, bottom, diagonal, vertical, horizontal; swapping
			// the last two would silently exchange those lines.
			return new ImmutableBorderImpl(
				toBorderLine(bookImpl, borderLeft, borderLeftColor),
				toBorderLine(bookImpl, borderTop, borderTopColor),
				toBorderLine(bookImpl, borderRight, borderRightColor),
				toBorderLine(bookImpl, borderBottom, borderBottomColor),
				diagonalLine,
				toBorderLine(bookImpl, borderVertical, borderVerticalColor),
				toBorderLine(bookImpl, borderHorizontal, borderHorizontalColor));
		}
		SBorderLine diagonalLine = showDiagonal
				? new ImmutableBorderLineImpl(borderDiagonal, new ColorImpl(borderDiagonalColor), showDiagonalUp, showDiagonalDown)
				: ImmutableBorderLineImpl.BLANK_BORDER_LINE;
		return new ImmutableBorderImpl(
				toBorderLine(borderLeft, borderLeftColor),
				toBorderLine(borderTop, borderTopColor),
				toBorderLine(borderRight, borderRightColor),
				toBorderLine(borderBottom, borderBottomColor),
				diagonalLine,
				toBorderLine(borderVertical, borderVerticalColor),
				toBorderLine(borderHorizontal, borderHorizontalColor));
	}

	/**
	 * Setters only store the value and return this for chaining; the only check on a type is the
	 * NONE comparison in build.
	 */
	@Override
	public SBorderBuilder borderLeft(SBorder.BorderType type) {
		this.borderLeft = type;
		return this;
	}

	@Override
	public SBorderBuilder borderLeftColor(String color) {
		this.borderLeftColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderTop(SBorder.BorderType type) {
		this.borderTop = type;
		return this;
	}

	@Override
	public SBorderBuilder borderTopColor(String color) {
		this.borderTopColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderRight(SBorder.BorderType type) {
		this.borderRight = type;
		return this;
	}

	@Override
	public SBorderBuilder borderRightColor(String color) {
		this.borderRightColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderBottom(SBorder.BorderType type) {
		this.borderBottom = type;
		return this;
	}

	@Override
	public SBorderBuilder borderBottomColor(String color) {
		this.borderBottomColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderVertical(SBorder.BorderType type) {
		this.borderVertical = type;
		return this;
	}

	@Override
	public SBorderBuilder borderVerticalColor(String color) {
		this.borderVerticalColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderHorizontal(SBorder.BorderType type) {
		this.borderHorizontal = type;
		return this;
	}

	@Override
	public SBorderBuilder borderHorizontalColor(String color) {
		this.borderHorizontalColor = color;
		return this;
	}

	@Override
	public SBorderBuilder borderDiagonal(SBorder.BorderType type) {
		this.borderDiagonal = type;
		return this;
	}

	@Override
	public SBorderBuilder borderDiagonalColor(String color) {
		this.borderDiagonalColor = color;
		return this;
	}

	@Override
	public SBorderBuilder showDiagonalUpBorder(boolean show) {
		this.showDiagonalUp = show;
		return this;
	}

	@Override
	public SBorderBuilder showDiagonalDownBorder(boolean show) {
		this.showDiagonalDown = show;
		return this;
	}
}
