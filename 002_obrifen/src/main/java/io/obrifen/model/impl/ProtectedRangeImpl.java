/*
 * Immutable record of one protected cell range: a name, the region, a stored password hash and an
 * optional security descriptor. The three-argument constructor leaves the descriptor null.
 * Equality and hashing use only the name and range, so two instances that differ just in hash or
 * descriptor count as equal, and both methods must keep using the same two fields.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.SProtectedRange;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable implementation of {@link SProtectedRange}.
 */
public class ProtectedRangeImpl implements SProtectedRange, Serializable {

	private static final long serialVersionUID = 1L;

	private final String _name;
	private final CellRegion _range;
	private final String _passwordHash;
	private final String _securityDescriptor;

	public ProtectedRangeImpl(String name, CellRegion range, String passwordHash, String securityDescriptor) {
		_name = name;
		_range = range;
		_passwordHash = passwordHash;
		_securityDescriptor = securityDescriptor;
	}

	public ProtectedRangeImpl(String name, CellRegion range, String passwordHash) {
		this(name, range, passwordHash, null);
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public CellRegion getRange() {
		return _range;
	}

	@Override
	public String getPasswordHash() {
		return _passwordHash;
	}

	@Override
	public String getSecurityDescriptor() {
		return _securityDescriptor;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares getClass rather than using instanceof, so a subclass instance never equals a
		// base instance.
		if (o == null || getClass() != o.getClass()) return false;
		ProtectedRangeImpl that = (ProtectedRangeImpl) o;
		return Objects.equals(_name, that._name) && Objects.equals(_range, that._range);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_name, _range);
	}

	@Override
	public String toString() {
		return "ProtectedRange[" + _name + " " + _range + "]";
	}
}
