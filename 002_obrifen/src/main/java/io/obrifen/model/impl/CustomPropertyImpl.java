/*
 * Immutable property made of a name, a value and a type. The constructor rejects a null or empty
 * name and a null type. The of factory infers the type from the value's runtime class. Date values
 * are copied on the way in and out, and equality and hashing use all three fields together.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SCustomProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class CustomPropertyImpl implements SCustomProperty, Serializable {
	private static final long serialVersionUID = 20260408L;
	private final String _name;
	private final Object _value;
	private final PropertyType _type;

	public CustomPropertyImpl(String name, Object value, PropertyType type) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name must not be null or empty");
		}
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}
		_name = name;
		// Copying here means a caller's later setTime on its own Date does not change the stored
		// value.
		_value = value instanceof Date ? new Date(((Date) value).getTime()) : value;
		_type = type;
	}

	/**
	 * Convenience factory that infers {@link PropertyType} from the runtime class of {@code value}.
	 */
	public static CustomPropertyImpl of(String name, Object value) {
		final PropertyType type;
		// Long maps to INTEGER and Float to DOUBLE, while any other class falls through to STRING.
		// For example, of("n", 3L) gives INTEGER, and of("n", null) gives STRING with a null
		// value.
		if (value instanceof Integer || value instanceof Long) {
			type = PropertyType.INTEGER;
		} else if (value instanceof Double || value instanceof Float) {
			type = PropertyType.DOUBLE;
		} else if (value instanceof Boolean) {
			type = PropertyType.BOOLEAN;
		} else if (value instanceof Date) {
			type = PropertyType.DATE;
		} else {
			type = PropertyType.STRING;
		}
		return new CustomPropertyImpl(name, value, type);
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public Object getValue() {
		// Returns a fresh copy on each call, so two gets of a Date property give equal but
		// distinct objects.
		return _value instanceof Date ? new Date(((Date) _value).getTime()) : _value;
	}

	@Override
	public PropertyType getType() {
		return _type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CustomPropertyImpl)) return false;
		CustomPropertyImpl that = (CustomPropertyImpl) o;
		// Values compare with their own equals, so Integer 1 and Long 1 under the same name and
		// INTEGER type are not equal.
		return Objects.equals(_name, that._name) && Objects.equals(_type, that._type)
				&& Objects.equals(_value, that._value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_name, _type, _value);
	}
}
