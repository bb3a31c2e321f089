package io.obrifen.model;

/**
 * A word art shape in a sheet
 */

public interface SWordArt {


    /**
     * Preset shape of the word art, grouped by the comment above each block. Adding a constant
     * inside a block shifts the ordinal of every later constant.
     */
    enum PresetType {
        // **** plain text ****//
        PLAIN_TEXT,

        // **** simple ****//
        STOP,
        TRIANGLE,
        TRIANGLE_INVERTED,
        CHEVRON,
        CHEVRON_INVERTED,
        RING_INSIDE,
        RING_OUTSIDE,
        // **** text with path ****//
        ARCH_UP,
        ARCH_DOWN,
        CIRCLE,
        BUTTON,
        // **** warped text ****//
        TEXT_ARCH_UP,
        TEXT_ARCH_DOWN,
        TEXT_CIRCLE,
        TEXT_BUTTON,

        TEXT_CURVE_UP,
        TEXT_CURVE_DOWN,
        TEXT_CASCADE_UP,
        TEXT_CASCADE_DOWN,

        TEXT_WAVE1,
        TEXT_WAVE2,
        TEXT_WAVE4,

        TEXT_INFLATE,
        TEXT_DEFLATE,

        TEXT_INFLATE_BOTTOM,
        TEXT_DEFLATE_BOTTOM,
        TEXT_INFLATE_TOP,
        TEXT_DEFLATE_TOP,
        TEXT_DEFLATE_INFLATE,
        TEXT_DEFLATE_INFLATE_DEFLATE,

        TEXT_FADE_RIGHT,
        TEXT_FADE_LEFT,
        TEXT_FADE_UP,
        TEXT_FADE_DOWN,

        TEXT_SLANT_UP,
        TEXT_SLANT_DOWN,
        TEXT_CAN_UP,
        TEXT_CAN_DOWN
    }

    /**
     * Returns the preset that decides how the text is shaped.
     */
    PresetType getPresetType();

    /**
     * Returns the word art text, the text that is displayed
     */
    String getText();

    /**
     * Replaces the text that getText() returns.
     */
    void setText(String text);

    /**
     * @return the font
     */
    SFont getFont();

    /**
     * Gets the fill color in W3C CSS3 color representation 
     * @return a W3C CSS3 color representation
     */
    String getFillColor();

    /**
     * Gets the outline color in W3C CSS3 color representation
     * @return a W3C CSS3 color representation
     */
    String getOutlineColor();

    /**
     * Gets the word art size and position anchor 
     * 
     * @return a ViewAnchor object
     */
    ViewAnchor getAnchor();
}
