package io.obrifen.model.impl;

import com.github.davidmoten.rtree2.Entry;
import com.github.davidmoten.rtree2.RTree;
import com.github.davidmoten.rtree2.geometry.Geometries;
import com.github.davidmoten.rtree2.geometry.Rectangle;

import io.obrifen.model.CellRegion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Spatial index for data-validation ranges.
 *
 * <p>The tree is an R-tree (via {@code rtree2}), keyed by integer
 * {@code [column, row, lastColumn, lastRow]} rectangles. Single-cell queries
 * use a point geometry. All mutations replace {@link #_rtree}
 * with a fresh immutable instance; in-flight iteration over an older reference
 * is safe.
 *
 * <p>Serialization: the {@code RTree} field is {@code transient}; the class
 * implements custom {@link #writeObject}/{@link #readObject} that snapshot all
 * entries to a flat {@code List<Entry2>} and rebuild the tree on read.
 */
public final class DataValidationIndex implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient RTree<AbstractDataValidationAdv, Rectangle> _rtree = RTree.create();

	public void add(AbstractDataValidationAdv dv, CellRegion region) {
		// RTree.add returns a new RTree instance; the old one is unchanged.
		_rtree = _rtree.add(dv, toRect(region));
	}

	public void remove(AbstractDataValidationAdv dv, CellRegion region) {
		// Only an entry equal in both dv and rectangle is removed. The region must match the one
		// passed to add, otherwise the tree stays as it is.
		_rtree = _rtree.delete(dv, toRect(region));
	}

	public void clear() {
		_rtree = RTree.create();
	}

	public boolean isEmpty() {
		return _rtree.isEmpty();
	}

	/**
	 * Visits each DV whose stored region overlaps {@code region}. Visitation
	 * order is unspecified. The traversal runs over the tree reference captured
	 * when the search starts, so a concurrent {@link #add} or {@link #remove},
	 * which replaces {@code _rtree}, does not affect it.
	 */
	public void forEachOverlapping(CellRegion region, Consumer<AbstractDataValidationAdv> visitor) {
		for (Entry<AbstractDataValidationAdv, Rectangle> e : _rtree.search(toRect(region))) {
			visitor.accept(e.value());
		}
	}

	/**
	 * Returns the first DV whose stored region overlaps the single cell at
	 * {@code (rowIdx, colIdx)}, or {@code null} if none. Full enumeration is
	 * available via {@link #forEachOverlapping}.
	 */
	public AbstractDataValidationAdv firstAtPoint(int rowIdx, int colIdx) {
		if (_rtree.isEmpty()) return null;
		for (Entry<AbstractDataValidationAdv, Rectangle> e
				: _rtree.search(Geometries.point(colIdx, rowIdx))) {
			// Returns whichever match the search yields first. This class does not define which
			// one wins when DVs overlap.
			return e.value();
		}
		return null;
	}

	/**
	 * Inclusive bounds: rows 2–4, columns 1–3 become rectangle (1,2)-(3,4). A single cell becomes
	 * a zero-area rectangle, which a point search still matches.
	 */
	private static Rectangle toRect(CellRegion r) {
		// CellRegion.getLastColumn/getLastRow are inclusive.
		return Geometries.rectangle(
				r.getColumn(), r.getRow(), r.getLastColumn(), r.getLastRow());
	}

	/** Compact flat record used for serialization; avoids leaking upstream classes onto the wire. */
	private static final class Entry2 implements Serializable {
		private static final long serialVersionUID = 1L;
		final AbstractDataValidationAdv dv;
		final int col, row, lastCol, lastRow;
		Entry2(AbstractDataValidationAdv dv, int col, int row, int lastCol, int lastRow) {
			this.dv = dv;
			this.col = col;
			this.row = row;
			this.lastCol = lastCol;
			this.lastRow = lastRow;
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Snapshot all entries as flat records so the tree structure doesn't need to be Serializable.
		List<Entry2> entries = new ArrayList<>(_rtree.size());
		for (Entry<AbstractDataValidationAdv, Rectangle> e : _rtree.entries()) {
			Rectangle r = e.geometry();
			// Coordinates are whole cell indices, so the int casts recover them exactly.
			entries.add(new Entry2(e.value(), (int) r.x1(), (int) r.y1(), (int) r.x2(), (int) r.y2()));
		}
		out.writeObject(entries);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The transient field is not restored and field initializers do not run on
		// deserialization, so the tree must be created here.
		_rtree = RTree.create();
		List<Entry2> entries = (List<Entry2>) in.readObject();
		for (Entry2 e : entries) {
			// Each add returns a new tree, so the field is reassigned for every entry.
			_rtree = _rtree.add(e.dv, Geometries.rectangle(e.col, e.row, e.lastCol, e.lastRow));
		}
	}
}
