package io.obrifen.model;

import java.io.Serializable;

/**
 * Represents a watermark for a sheet, which can be either text or an image.
 */
public class Watermark implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Watermark position: center of sheet, or tiled
     */
    public enum Position {
        CENTER,
        TILE
    }

    /**
     * Text and image are stored independently. Neither setter clears the other, so both can be set
     * at once.
     */
    private String text;
    private byte[] imageData;
    /**
     * Defaults that apply when no setter or builder call changes them: opacity 0.3, rotation -45
     * degrees, CENTER position, no font.
     */
    private double opacity = 0.3;
    private double rotationAngle = -45;
    private SFont font;
    private String color = "#C0C0C0";
    private Position position = Position.CENTER;

    /**
     * Gets the watermark text, or null if using image
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the watermark text. Set to null to use image instead.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the watermark image data, or null if using text
     */
    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Sets the watermark image data. Set to null to use text instead.
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * Gets the opacity (0.0 to 1.0)
     */
    public double getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity (0.0 = transparent, 1.0 = opaque)
     */
    public void setOpacity(double opacity) {
        // NaN fails every comparison, so it needs its own check to be rejected. Both bounds are
        // inclusive: 0.0 and 1.0 pass, 1.01 throws.
        if (Double.isNaN(opacity) || opacity < 0 || opacity > 1)
            throw new IllegalArgumentException("opacity must be within [0.0, 1.0] but was " + opacity);
        this.opacity = opacity;
    }

    /**
     * Gets the rotation angle in degrees
     */
    public double getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Sets the rotation angle in degrees
     */
    public void setRotationAngle(double rotationAngle) {
        // The angle is stored as given, not normalised. -45 and 315 are kept as different values.
        // Bounds are inclusive: 360 passes, 360.5 throws.
        if (Double.isNaN(rotationAngle) || rotationAngle < -360 || rotationAngle > 360)
            throw new IllegalArgumentException("rotationAngle must be within [-360.0, 360.0] but was " + rotationAngle);
        this.rotationAngle = rotationAngle;
    }

    /**
     * Gets the font for text watermark
     */
    public SFont getFont() {
        return font;
    }

    /**
     * Sets the font for text watermark
     */
    public void setFont(SFont font) {
        this.font = font;
    }

    /**
     * Gets the color in W3C CSS3 color representation (handled outside of font)
     */
    public String getColor() {
        return color;
    }

    /**
     * Sets the color in W3C CSS3 color representation (handled outside of font)
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Gets the watermark position
     */
    public Position getPosition() {
        return position;
    }

    /**
     * Sets the watermark position
     */
    public void setPosition(Position position) {
        this.position = position;
    }

    /**
     * Creates a new Watermark Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for watermark.
     */
    public static class Builder {
        /**
         * One instance is built up in place. build() returns that same object each time, so later
         * builder calls also change a watermark already built.
         */
        private final Watermark watermark = new Watermark();

        public Builder text(String text) {
            watermark.setText(text);
            return this;
        }

        public Builder imageData(byte[] imageData) {
            watermark.setImageData(imageData);
            return this;
        }

        /**
         * Validation runs here through the setter, so a bad value throws at this call, not at
         * build().
         */
        public Builder opacity(double opacity) {
            watermark.setOpacity(opacity);
            return this;
        }

        public Builder rotationAngle(double rotationAngle) {
            watermark.setRotationAngle(rotationAngle);
            return this;
        }

        public Builder font(SFont font) {
            watermark.setFont(font);
            return this;
        }

        public Builder color(String color) {
            watermark.setColor(color);
            return this;
        }

        public Builder position(Position position) {
            watermark.setPosition(position);
            return this;
        }

        public Watermark build() {
            return watermark;
        }
    }
}
