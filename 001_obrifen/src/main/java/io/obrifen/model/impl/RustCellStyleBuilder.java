/*
 * Collects cell-style settings in a private working CellStyleImpl, which starts from the book's
 * default font and, when a source is given, copies that source. build passes this working object
 * to the book's getOrAddCellStyle and returns what the book gives back. Each setter changes the
 * working style and returns this for chaining, wrapping color strings in ColorImpl. The working
 * style is one object for the builder's whole life, so calling build again after more setters
 * hands the book the same object with the added changes.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBorder;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SCellStyleBuilder;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;

/**
 * 针对 rust-adv 模式的单元样式构建器。
 * 构建时通过 {@link BookImplRustAdv#getOrAddCellStyle} 获取不可变的 {@link SCellStyle}。
 */
class RustCellStyleBuilder implements SCellStyleBuilder {
    private final BookImplRustAdv _book;
    private final CellStyleImpl _style;

    RustCellStyleBuilder(BookImplRustAdv book, SCellStyle src) {
        _book = book;
        // Default font first, then copyFrom, so a source style's own settings override the
        // starting state.
        _style = new CellStyleImpl((AbstractFontAdv) book.getDefaultFont());
        if (src != null) {
            _style.copyFrom(src);
        }
    }

    @Override
    public SCellStyle build() {
        return _book.getOrAddCellStyle(_style);
    }

    public SCellStyleBuilder font(SFont font) {
        _style.setFont(font);
        return this;
    }

    public SCellStyleBuilder backColor(String backColor) {
        _style.setBackColor(new ColorImpl(backColor));
        return this;
    }

    public SCellStyleBuilder fillColor(String fillColor) {
        _style.setFillColor(new ColorImpl(fillColor));
        return this;
    }

    public SCellStyleBuilder fillPattern(SFill.FillPattern fillPattern) {
        _style.setFillPattern(fillPattern);
        return this;
    }

    public SCellStyleBuilder borderLeft(SBorder.BorderType borderLeft) {
        _style.setBorderLeft(borderLeft);
        return this;
    }

    public SCellStyleBuilder borderLeftColor(String color) {
        _style.setBorderLeftColor(new ColorImpl(color));
        return this;
    }

    public SCellStyleBuilder borderTop(SBorder.BorderType borderTop) {
        _style.setBorderTop(borderTop);
        return this;
    }

    public SCellStyleBuilder borderTopColor(String color) {
        _style.setBorderTopColor(new ColorImpl(color));
        return this;
    }

    public SCellStyleBuilder borderRight(SBorder.BorderType borderRight) {
        _style.setBorderRight(borderRight);
        return this;
    }

    public SCellStyleBuilder borderRightColor(String color) {
        _style.setBorderRightColor(new ColorImpl(color));
        return this;
    }

    public SCellStyleBuilder borderBottom(SBorder.BorderType borderBottom) {
        _style.setBorderBottom(borderBottom);
        return this;
    }

    public SCellStyleBuilder borderBottomColor(String color) {
        _style.setBorderBottomColor(new ColorImpl(color));
        return this;
    }

    public SCellStyleBuilder alignment(SCellStyle.Alignment alignment) {
        _style.setAlignment(alignment);
        return this;
    }

    public SCellStyleBuilder verticalAlignment(SCellStyle.VerticalAlignment verticalAlignment) {
        _style.setVerticalAlignment(verticalAlignment);
        return this;
    }

    public SCellStyleBuilder wrapText(boolean wrapText) {
        _style.setWrapText(wrapText);
        return this;
    }

    public SCellStyleBuilder dataFormat(String dataFormat) {
        _style.setDataFormat(dataFormat);
        return this;
    }

    public SCellStyleBuilder directFormat(boolean directFormat) {
        // Copies the data format set so far, so call dataFormat before directFormat. For example,
        // dataFormat("0.00").directFormat(true) sets the direct format to "0.00", while the
        // reverse order copies whatever format was there before. false changes nothing and does
        // not clear an earlier direct format.
        if (directFormat) {
            _style.setDirectDataFormat(_style.getDataFormat());
        }
        return this;
    }

    public SCellStyleBuilder locked(boolean locked) {
        _style.setLocked(locked);
        return this;
    }

    public SCellStyleBuilder hidden(boolean hidden) {
        _style.setHidden(hidden);
        return this;
    }

    public SCellStyleBuilder rotation(int rotation) {
        _style.setRotation(rotation);
        return this;
    }

    public SCellStyleBuilder indention(int indention) {
        _style.setIndention(indention);
        return this;
    }
}
