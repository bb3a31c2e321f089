/*
 * Collects font settings in a private working FontImpl, which starts from FontImpl's defaults or a
 * copy of a source font. build passes it to the book's getOrAddFont and returns the font the book
 * gives back. Setters change the working font and return this for chaining, wrapping color strings
 * in ColorImpl. Later setters followed by another build reuse the same working object.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SFont;
import io.obrifen.model.SFontBuilder;

/**
 * rust-adv 模式的字体构建器。
 * 构建时通过 BookImplRustAdv#getOrAddFont 获取不可变字体。
 */
class RustFontBuilder implements SFontBuilder {
    private final BookImplRustAdv _book;
    private final FontImpl _font;

    RustFontBuilder(BookImplRustAdv book, SFont src) {
        _book = book;
        _font = new FontImpl();
        // With a null source the font keeps the defaults FontImpl starts with.
        if (src != null) {
            _font.copyFrom(src);
        }
    }

    @Override
    public SFont build() {
        return _book.getOrAddFont(_font);
    }

    public SFontBuilder color(String color) {
        _font.setColor(new ColorImpl(color));
        return this;
    }

    public SFontBuilder name(String name) {
        _font.setName(name);
        return this;
    }

    public SFontBuilder heightPoints(int heightPoints) {
        _font.setHeightPoints(heightPoints);
        return this;
    }

    public SFontBuilder boldweight(SFont.Boldweight boldweight) {
        _font.setBoldweight(boldweight);
        return this;
    }

    public SFontBuilder italic(boolean italic) {
        _font.setItalic(italic);
        return this;
    }

    public SFontBuilder strikeout(boolean strikeout) {
        _font.setStrikeout(strikeout);
        return this;
    }

    public SFontBuilder typeOffset(SFont.TypeOffset typeOffset) {
        _font.setTypeOffset(typeOffset);
        return this;
    }

    public SFontBuilder underline(SFont.Underline underline) {
        _font.setUnderline(underline);
        return this;
    }
}
