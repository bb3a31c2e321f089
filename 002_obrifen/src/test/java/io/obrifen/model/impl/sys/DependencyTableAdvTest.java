/*
 * Checks DependencyTableAdv, which maps precedents to the cells that depend on them. add records
 * one dependent-precedent pair. getDependents follows those pairs transitively from a precedent
 * and matches areas that contain the asked cell. clearDependents drops a dependent's precedents,
 * either all of them or those of one kind.
 */
package io.obrifen.model.impl.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import io.obrifen.model.impl.NameRefImpl;
import io.obrifen.model.impl.RefImpl;
import io.obrifen.model.sys.dependency.Ref;

class DependencyTableAdvTest {

    /**
     * A single cell in book b; RefImpl takes the row and column of both corners.
     */
    private static Ref cell(String sheet, int row, int col) {
        return new RefImpl("b", sheet, row, col, row, col);
    }

    @Test
    void dependentsAreTransitiveThroughAreasAndCycles() {
        DependencyTableAdv t = new DependencyTableAdv();
        Ref b1 = cell("S", 0, 1), c1 = cell("S", 0, 2), a1 = cell("S", 0, 0);
        // The precedent's sheet is written "s", yet asking about sheet S below finds it, so sheet
        // names match without regard to case.
        t.add(b1, new RefImpl("b", "s", 0, 0, 9, 0)); // B1 = SUM(s!A1:A10)
        t.add(c1, b1);
        t.add(a1, c1); // cycle
        // A pair on other sheets, which must not appear in the results.
        t.add(cell("T", 0, 0), cell("X", 4, 0));
        // Row 4 of column A lies in A1:A10 and reaches B1, then C1 through B1, then A1 through C1.
        // The cycle back to B1 ends without repeating.
        assertEquals(Set.of(b1, c1, a1), t.getDependents(cell("S", 4, 0)));
        // Another book, or row 10 just past A10, reaches nothing.
        assertEquals(Set.of(), t.getDependents(new RefImpl("other", "S", 4, 0, 4, 0)));
        assertEquals(Set.of(), t.getDependents(cell("S", 10, 0)));
    }

    @Test
    void namesMatchOnlyTheSameName() {
        DependencyTableAdv t = new DependencyTableAdv();
        Ref d1 = cell("S", 0, 0), d2 = cell("S", 1, 0);
        t.add(d1, new NameRefImpl("b", null, "Rate"));
        t.add(d2, new NameRefImpl("b", null, "Tax"));
        // Name lookup ignores case, so RATE finds Rate, but Tax is a different name and stays out.
        assertEquals(Set.of(d1), t.getDependents(new NameRefImpl("b", null, "RATE")));
    }

    @Test
    void clearDependentsRemovesPrecedents() {
        DependencyTableAdv t = new DependencyTableAdv();
        Ref d = cell("S", 0, 0), p = cell("S", 5, 5);
        Ref name = new NameRefImpl("b", null, "Rate");
        t.add(d, p);
        t.add(d, name);
        // Dropping only the NAME precedents of d leaves its cell precedent p in place.
        t.clearDependents(d, Ref.RefType.NAME);
        assertEquals(Set.of(), t.getDependents(name));
        assertEquals(Set.of(d), t.getDependents(p));
        t.clearDependents(d);
        assertEquals(Set.of(), t.getDependents(p));
        t.add(d, p); // still usable after the sheet entry was dropped
        assertEquals(Set.of(d), t.getDependents(p));
    }
}
