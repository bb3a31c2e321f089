/*
 * Accumulates cell-style settings, seeded from an existing style or from defaults, and produces an
 * ImmutableCellStyleImpl on build. Fill and border settings go to nested FillBuilderImpl and
 * BorderBuilderImpl instances, created only on the first fill or border setter call. An untouched
 * font, fill or border is taken from the source style as is. In style-table mode, the font is
 * cloned into the book and the style passes through getOrAddCellStyle; otherwise it is returned as
 * built.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SCellStyleBuilder;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;
import io.obrifen.model.util.Strings;
import io.obrifen.model.util.Validations;

public class CellStyleBuilderImpl implements SCellStyleBuilder{
	private final AbstractBookAdv bookImpl;
	/**
	 * Set independently of bookImpl, so a builder can hold a book yet build standalone styles; the
	 * nested builders receive the book only when this is true.
	 */
	private final boolean inStyleTable;
	/**
	 * Kept because the nested builders and the build-time font, fill and border fallbacks read it
	 * lazily.
	 */
	private final SCellStyle src;
	
	private AbstractFontAdv font;
	private FillBuilderImpl fillBuilder;
	private BorderBuilderImpl borderBuilder;
	private SCellStyle.Alignment alignment;
	private SCellStyle.VerticalAlignment verticalAlignment;
	private boolean wrapText;
	private String dataFormat;
	private boolean directFormat;
	private boolean locked;
	private boolean hidden;
	private int rotation;
	private int indention;

	CellStyleBuilderImpl(AbstractBookAdv bookImpl, SCellStyle src, boolean inStyleTable) {
		this.bookImpl = bookImpl;
		this.src = src;
		this.inStyleTable = inStyleTable;

		if (src != null) {
			alignment = src.getAlignment();
			verticalAlignment = src.getVerticalAlignment();
			wrapText = src.isWrapText();
			dataFormat = src.getDataFormat();
			directFormat = src.isDirectDataFormat();
			locked = src.isLocked();
			hidden = src.isHidden();
			rotation = src.getRotation();
			indention = src.getIndention();
		}else{
			alignment = DefaultStyle.CELL_ALIGNMENT;
			verticalAlignment = DefaultStyle.CELL_VERTICAL_ALIGNMENT;
			wrapText = false;
			dataFormat = "General";
			locked = true;
			hidden = false;
		}

	}

	@Override
	public SCellStyleBuilder font(SFont font) {
		// Validations.argInstance checks the type before the cast, because build may call
		// cloneFont on this font.
		Validations.argInstance(font, AbstractFontAdv.class);
		this.font = (AbstractFontAdv)font;
		return this;
	}

	@Override
	public SCellStyleBuilder backColor(String backColor) {
		getOrCreateFill().backColor(backColor);
		return this;
	}

	@Override
	public SCellStyleBuilder fillColor(String fillColor) {
		getOrCreateFill().fillColor(fillColor);
		return this;
	}

	@Override
	public SCellStyleBuilder fillPattern(SFill.FillPattern fillPattern) {
		getOrCreateFill().fillPattern(fillPattern);
		return this;
	}

	@Override
	public SCellStyleBuilder borderLeft(SBorder.BorderType borderLeft) {
		getOrCreateBorder().borderLeft(borderLeft);
		return this;
	}

	@Override
	public SCellStyleBuilder borderLeftColor(String color) {
		getOrCreateBorder().borderLeftColor(color);
		return this;
	}

	@Override
	public SCellStyleBuilder borderTop(SBorder.BorderType borderTop) {
		getOrCreateBorder().borderTop(borderTop);
		return this;
	}

	@Override
	public SCellStyleBuilder borderTopColor(String color) {
		getOrCreateBorder().borderTopColor(color);
		return this;
	}

	@Override
	public SCellStyleBuilder borderRight(SBorder.BorderType borderRight) {
		getOrCreateBorder().borderRight(borderRight);
		return this;
	}

	@Override
	public SCellStyleBuilder borderRightColor(String color) {
		getOrCreateBorder().borderRightColor(color);
		return this;
	}

	@Override
	public SCellStyleBuilder borderBottom(SBorder.BorderType borderBottom) {
		getOrCreateBorder().borderBottom(borderBottom);
		return this;
	}

	@Override
	public SCellStyleBuilder borderBottomColor(String color) {
		getOrCreateBorder().borderBottomColor(color);
		return this;
	}

	/**
	 * Seeded from src's border, so calling only borderTop keeps the source's other sides; later
	 * calls reuse this builder.
	 */
	private BorderBuilderImpl getOrCreateBorder() {
		if (borderBuilder == null) {
			borderBuilder = new BorderBuilderImpl(inStyleTable ? bookImpl : null, src != null ? src.getBorder() : null);
		}
		return borderBuilder;
	}
	
	private FillBuilderImpl getOrCreateFill() {
		if (fillBuilder == null) {
			fillBuilder = new FillBuilderImpl(inStyleTable ? bookImpl : null, src != null ? src.getFill() : null);
		}
		return fillBuilder;
	}

	@Override
	public SCellStyleBuilder alignment(SCellStyle.Alignment alignment) {
		this.alignment = alignment;
		return this;
	}

	@Override
	public SCellStyleBuilder verticalAlignment(SCellStyle.VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	@Override
	public SCellStyleBuilder wrapText(boolean wrapText) {
		this.wrapText = wrapText;
		return this;
	}

	@Override
	public SCellStyleBuilder dataFormat(String dataFormat) {
		// A blank format falls back to General, the same value used when there is no source.
		this.dataFormat = Strings.isBlank(dataFormat) ? "General" : dataFormat;
		return this;
	}

	@Override
	public SCellStyleBuilder directFormat(boolean directFormat) {
		this.directFormat = directFormat;
		return this;
	}

	@Override
	public SCellStyleBuilder locked(boolean locked) {
		this.locked = locked;
		return this;
	}

	@Override
	public SCellStyleBuilder hidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	@Override
	public SCellStyleBuilder rotation(int rotation) {
		this.rotation = rotation;
		return this;
	}

	@Override
	public SCellStyleBuilder indention(int indention) {
		this.indention = indention;
		return this;
	}

	@Override
	public SCellStyle build() {
		AbstractFontAdv font = getFont();
		SFill fill = getFill();
		SBorder border = getBorder();
		if (inStyleTable) {
			// If no font resolves, the book's default immutable font is used; both branches then
			// dereference bookImpl, so a book is required whenever the font ends up null.
			SCellStyle style = new ImmutableCellStyleImpl(font == null ? bookImpl.getDefaultImmutableFont() : font.cloneFont(bookImpl)
				, fill, border, alignment, verticalAlignment, wrapText, dataFormat, directFormat, locked, hidden, rotation, indention);
			// Returns whatever getOrAddCellStyle yields, which need not be the instance built just
			// above.
			return bookImpl.getOrAddCellStyle(style);
		} else {
			return new ImmutableCellStyleImpl(font == null ? bookImpl.getDefaultImmutableFont() : font, fill, border, alignment, verticalAlignment, wrapText, dataFormat, directFormat, locked, hidden, rotation, indention);
		}
	}

	/**
	 * A touched builder is rebuilt; otherwise the source's border object is reused unchanged; with
	 * neither, null goes into the style.
	 */
	private SBorder getBorder() {
		if (borderBuilder != null) {
			return borderBuilder.build();
		}
		
		if (src != null) {
			return src.getBorder();
		}
		
		return null;
	}

	private SFill getFill() {
		if (fillBuilder != null) {
			return fillBuilder.build();
		}
		
		if (src != null) {
			return src.getFill();
		}
		
		return null;
	}
	
	private AbstractFontAdv getFont() {
		if (font != null) {
			return font;
		}
		
		if (src != null) {
			return (AbstractFontAdv)src.getFont();
		}
		
		return null;
	}
}
