package io.obrifen.model;

/** A threshold value of a color scale, data bar or icon set. */
public interface SCFValueObject {
    enum CFValueObjectType {
        NUM("num"), MIN("min"), MAX("max"), PERCENT("percent"), PERCENTILE("percentile"),
        FORMULA("formula"), AUTO_MIN("autoMin"), AUTO_MAX("autoMax");

        /** The type name as written in the file. */
        public final String name;

        CFValueObjectType(String name) {
            this.name = name;
        }
    }
}
