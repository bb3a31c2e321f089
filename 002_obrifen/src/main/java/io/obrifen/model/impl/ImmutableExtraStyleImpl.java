/*
 * Models an immutable extra cell style, built from a font, a fill, a border and an optional data
 * format. Each border getter reads one edge line from the border and returns its border type. A
 * missing border or line gives null. Copying into a book goes through createCellStyle, which wraps
 * the copy constructor, or through cloneCellStyle, which hands the style to the book's extra-style
 * registry.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderLine;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SExtraStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;
import io.obrifen.model.util.Strings;
import io.obrifen.model.util.Validations;

/**
 * Immutable ExtraStyle implementation.
 * For the extra cell style in the book
 */
public class ImmutableExtraStyleImpl extends ImmutableCellStyleImpl implements SExtraStyle {

	private static final long serialVersionUID = -7358673570667872723L;

	ImmutableExtraStyleImpl(ImmutableExtraStyleImpl src, AbstractBookAdv book) {
		super(src, book);
	}

	/**
	 * The three style parts are cast to their Adv types, so passing other implementations throws
	 * ClassCastException. When a fill is given, it must also be an ExtraFillImpl, which
	 * Validations.argInstance checks.
	 */
	public ImmutableExtraStyleImpl(SFont font, SFill fill, SBorder border, String dataFormat) {
		super((AbstractFontAdv)font, (AbstractFillAdv)fill, (AbstractBorderAdv)border);
		if (fill != null)
		Validations.argInstance(fill, ExtraFillImpl.class);
		// A null or blank format is ignored, so dataFormat keeps whatever value the superclass
		// constructor left there.
		if (dataFormat != null && ! Strings.isBlank(dataFormat))
		this.dataFormat = dataFormat;
	}

	/**
	 * Shows the null handling that all seven border getters share: with no border, or no line on
	 * that edge, the result is null rather than a default type.
	 */
	public SBorder.BorderType getBorderLeft() {
		if (border == null) return null;
		SBorderLine bline = border.getLeftLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderTop() {
		if (border == null) return null;
		SBorderLine bline = border.getTopLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderRight() {
		if (border == null) return null;
		SBorderLine bline = border.getRightLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderBottom() {
		if (border == null) return null;
		SBorderLine bline = border.getBottomLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderDiagonal() {
		if (border == null) return null;
		SBorderLine bline = border.getDiagonalLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderVertical() {
		if (border == null) return null;
		SBorderLine bline = border.getVerticalLine();
		return bline == null ? null: bline.getBorderType();
	}

	public SBorder.BorderType getBorderHorizontal() {
		if (border == null) return null;
		SBorderLine bline = border.getHorizontalLine();
		return bline == null ? null: bline.getBorderType();
	}

	public String getDataFormat() {
		return dataFormat;
	}

	@Override
	SCellStyle createCellStyle(SBook book) {
		return new ImmutableExtraStyleImpl(this, (AbstractBookAdv)book);
	}

	@Override
	SCellStyle cloneCellStyle(SBook book) {
		// A null book returns this same instance, since an immutable style can be shared.
		// Otherwise the book's getOrAddExtraStyle decides which instance is returned.
		return book == null ? this : book.getOrAddExtraStyle(this);
	}
}
