package io.obrifen.util;

import java.util.Objects;

/** A cell or an area of a sheet by 0-based column (left, right) and row (top, bottom) indexes. */
public class Ref {
	/** Rows and columns of a sheet: 1048576 rows, 16384 columns (A to XFD). */
	public static final int MAX_ROW = 1048576;
	public static final int MAX_COL = 16384;

	private final int left;
	private final int top;
	private final int right;
	private final int bottom;

	/** A single cell. */
	public Ref(int left, int top) {
		this(left, top, left, top);
	}

	public Ref(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

	/** Whether this refers to one cell. */
	public boolean isCell() {
		return left == right && top == bottom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Ref))
			return false;
		Ref r = (Ref) o;
		return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, top, right, bottom);
	}
}
