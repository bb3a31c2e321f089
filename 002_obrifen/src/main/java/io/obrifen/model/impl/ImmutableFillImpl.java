/*
 * Models an immutable cell fill made of a pattern, a foreground color and a background color. Any
 * field left null reads as the matching DefaultStyle value through the getters. The hash code is
 * computed once at construction from those resolved values, and equals compares the same values.
 * The HTML form is built lazily and cached. For any pattern other than NONE or SOLID,
 * getFillPattern renders it into a small PNG through getFillPatternBytes and embeds that image as
 * a base64 data URI in a CSS background-image declaration.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SBook;
import io.obrifen.model.SColor;
import io.obrifen.model.SFill;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the pattern(background) of a style(SCellStyle).
 */
public class ImmutableFillImpl extends AbstractFillAdv {
	private static final long serialVersionUID = 7543091524803612257L;
	private static final Logger log = LoggerFactory.getLogger(ImmutableFillImpl.class);

	/**
	 * Shared fill whose three parts all come from DefaultStyle.
	 */
	public static final ImmutableFillImpl BLANK_FILL = new ImmutableFillImpl(
			DefaultStyle.FILL_PATTERN, DefaultStyle.FILL_COLOR, DefaultStyle.BACK_COLOR);

	private final SColor fillColor;
	private final SColor backColor;
	private final SFill.FillPattern fillPattern;

	private final int hashCode;
	/**
	 * Lazily filled by getFillPatternHtml and null until its first call.
	 */
	private String patternHtml;

	private static String getFillPatternHtml(ImmutableFillImpl style) {
		// create xlsx-compatible pattern image
		byte[] rawData = getFillPatternBytes(style, 0, 0, 8, 4);
				
		StringBuilder sb = new StringBuilder();
		sb.append("background-image:url(data:image/png;base64,");
		String base64 = Base64.getEncoder().encodeToString(rawData);
		sb.append(base64).append(");");
		return sb.toString();
	}

	/**
	 * Uses the getters, not the raw fields, so a null field hashes like its default. This keeps
	 * the hash consistent with equals.
	 */
	private static int hashCode(ImmutableFillImpl fillImpl) {
		int hash = fillImpl.getFillColor().hashCode();
		hash = hash * 31 + fillImpl.getBackColor().hashCode();
		hash = hash * 31 + fillImpl.getFillPattern().hashCode();
		return hash;
	}

	/**
	 * Generates the PNG file data representing the fill pattern of a style.
	 * @param style the style requesting the pattern image
	 * @param xOffset the x position
	 * @param yOffset the y position
	 * @param width the image width
	 * @param height the image height
	 * @return the PNG image data representing the pattern
	 */
	public static byte[] getFillPatternBytes(ImmutableFillImpl style, int xOffset, int yOffset, int width, int height) {
		// The whole image is painted in the background color first. Only the set bits of the
		// pattern are then drawn over it in the fill color.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		byte[] rgb = style.getBackColor().getRGB();
		graphics.setColor(new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF));
		graphics.fillRect(0, 0, width, height);
		rgb = style.getFillColor().getRGB();
		graphics.setColor(new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF));
		
		// The pattern table is indexed by the enum ordinal, so the table's row order must follow
		// the FillPattern declaration order.
		byte[] patternBytes = FillImpl.PATTERN_BYTES[style.getFillPattern().ordinal()];
		for(int y=0; y<height; y++) {
			// Pattern rows repeat every 4 pixels vertically. yOffset shifts the phase, so with
			// yOffset 3, image row 0 uses pattern row 3.
			int patternRow = (y + yOffset) % 4;
			int patternByte = patternBytes[patternRow];
			// A zero row has no set bits, so only the background shows on that line.
			if (patternByte == 0) continue;
			if (patternByte == 0xFF) {
				graphics.drawLine(0, y, width-1, y);
				continue;
			}
			// The starting bit is chosen by xOffset modulo 8. For example, xOffset 3 gives mask
			// 0x10, so the first pixel tests the fourth bit from the top.
			int mask = (0x80 >>> xOffset%8);
			for(int x=0; x<width; x++) {
				if ((patternByte & mask) != 0) graphics.drawLine(x, y, x, y);
				mask  = mask >>> 1;
				// After bit 0x01 the mask wraps back to 0x80, so the eight-bit row repeats
				// horizontally across any width.
				if (mask == 0) mask = 0x80;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			log.error("Failed to write image", e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				log.error("Failed to close output stream", e);
			}
		}
		return out.toByteArray();
	}

	//Constructor
	ImmutableFillImpl(ImmutableFillImpl src, SBook book) {
		this.backColor = src.backColor == null ? null : ((AbstractColorAdv)src.backColor).cloneColor(book);
		this.fillColor = src.fillColor == null ? null : ((AbstractColorAdv)src.fillColor).cloneColor(book);
		this.fillPattern = src.fillPattern;
		this.hashCode = hashCode(this);
	}

	public ImmutableFillImpl(SFill.FillPattern pattern, String fgColor, String bgColor) {
		this.fillPattern = pattern;
		// Wraps the two color strings in new ColorImpl instances.
		this.fillColor = new ColorImpl(fgColor);
		this.backColor = new ColorImpl(bgColor);
		this.hashCode = hashCode(this);
	}

	public ImmutableFillImpl(SFill.FillPattern pattern, SColor fgColor, SColor bgColor) {
		this.fillPattern = pattern;
		this.fillColor = fgColor;
		this.backColor = bgColor;
		this.hashCode = hashCode(this);
	}

	//For Immutable Blank Style
	ImmutableFillImpl() {
		this.fillColor = null;
		this.backColor = null;
		this.fillPattern = null;
		// The hash is taken through the getters, so this all-null fill hashes like one built from
		// the DefaultStyle values.
		this.hashCode = hashCode(this);
	}

	@Override
	public SColor getFillColor() {
		return Optional.ofNullable(fillColor).orElse(DefaultStyle.FILL_COLOR);
	}
	
	@Override
	public void setFillColor(SColor fillColor) {
		throw new UnsupportedOperationException("doesn't support set fill color");
	}
	
	@Override
	public SColor getBackColor() {
		return Optional.ofNullable(backColor).orElse(DefaultStyle.BACK_COLOR);
	}
	

	@Override
	public void setBackColor(SColor backColor) {
		throw new UnsupportedOperationException("doesn't support set back color");
	}
	
	@Override
	public SFill.FillPattern getFillPattern() {
		return Optional.ofNullable(fillPattern).orElse(DefaultStyle.FILL_PATTERN);
	}
	
	@Override
	public void setFillPattern(SFill.FillPattern fillPattern) {
		throw new UnsupportedOperationException("doesn't support set fill pattern");
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof ImmutableFillImpl)) return false;
		final ImmutableFillImpl o = (ImmutableFillImpl) other;
		// Compares the resolved values, so a fill with null fields equals one holding the default
		// values explicitly.
		return Objects.equals(getFillColor(), o.getFillColor())
			&& Objects.equals(getBackColor(), o.getBackColor())
			&& Objects.equals(getFillPattern(), o.getFillPattern());
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}

	/**
	 * Return the html element fragment for the fill pattern.
	 */
	public String getFillPatternHtml() {
		if (!Optional.ofNullable(patternHtml).isPresent()) {
			SFill.FillPattern pattern = getFillPattern();
			// NONE and SOLID produce an empty string, so no image is generated for them. Because
			// the empty string is non-null, it is cached and not rebuilt.
			if (pattern == SFill.FillPattern.NONE || pattern == SFill.FillPattern.SOLID) {
				patternHtml = "";
			} else {
				patternHtml = getFillPatternHtml(this);
			}
		}
		return patternHtml;
	}

	@Override
	String getStyleKey() {
		// Reads the raw fields, not the defaulted getters.
		return fillPattern.ordinal()+"."+fillColor.getHtmlColor()+"."+backColor.getHtmlColor();
	}

	/**
	 * The raw getters return the stored values, which may be null, unlike the defaulting getters
	 * above.
	 */
	@Override
	public SColor getRawFillColor() {
		return fillColor;
	}
	@Override
	public SColor getRawBackColor() {
		return backColor;
	}
	@Override
	public SFill.FillPattern getRawFillPattern() {
		return fillPattern;
	}

	@Override
	ImmutableFillImpl cloneFill(SBook book) {
		// A null book returns this same instance. Otherwise the fill is copied so its colors are
		// cloned into that book.
		return book == null ? this : new ImmutableFillImpl(this, book);
	}
}
