package io.obrifen.model;

/**
 * A custom property.
 */
public interface SCustomProperty {
	/** Get the property name. */
	String getName();
	/** Get the property value (type determined by {@link #getType}). */
	Object getValue();
	/** Get the property value type. */
	PropertyType getType();

	/**
	 * Code that switches on getType() to cast getValue() must handle any constant added here.
	 */
	enum PropertyType {
		/** String type. */
		STRING,
		/** Integer type. */
		INTEGER,
		/** Floating-point type. */
		DOUBLE,
		/** Boolean type. */
		BOOLEAN,
		/** Date/time type. */
		DATE
	}
}
