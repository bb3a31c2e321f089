package io.obrifen.model;

/** The icon set of a conditional formatting rule. */
public interface SIconSet {
    enum IconSetType {
        X_3_ARROWS("3Arrows"), X_3_ARROWS_GRAY("3ArrowsGray"), X_3_FLAGS("3Flags"),
        X_3_TRAFFIC_LIGHTS_1("3TrafficLights1"), X_3_TRAFFIC_LIGHTS_2("3TrafficLights2"),
        X_3_SIGNS("3Signs"), X_3_SYMBOLS("3Symbols"), X_3_SYMBOLS_2("3Symbols2"),
        X_4_ARROWS("4Arrows"), X_4_ARROWS_GRAY("4ArrowsGray"), X_4_RED_TO_BLACK("4RedToBlack"),
        X_4_RATING("4Rating"), X_4_TRAFFIC_LIGHTS("4TrafficLights"), X_5_ARROWS("5Arrows"),
        X_5_ARROWS_GRAY("5ArrowsGray"), X_5_RATING("5Rating"), X_5_QUARTERS("5Quarters"),
        X_3_STARS("3Stars"), X_3_TRIANGLES("3Triangles"), X_5_BOXES("5Boxes"), NO_ICONS("NoIcons");

        /** The icon set name as written in the file. */
        public final String name;

        IconSetType(String name) {
            this.name = name;
        }
    }
}
