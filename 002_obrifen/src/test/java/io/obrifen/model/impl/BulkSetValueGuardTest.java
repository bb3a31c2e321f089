/*
 * Checks BulkSetValueGuard's scope. push opens it; while it is open, registerRustBatch accepts one
 * closer per batch id and recordIfActive collects changed areas. popAndFire then runs the closers
 * and asks the book series' dependency table for dependents once per sheet, passing the merged
 * area.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import io.obrifen.model.SBook;
import io.obrifen.model.sys.dependency.DependencyTable;
import io.obrifen.model.sys.dependency.Ref;

class BulkSetValueGuardTest {

    @Test
    void popClosesEveryBatchAndFiresOneUpdatePerSheet() {
        List<Object> log = new ArrayList<>();
        // Logs each precedent it is asked about, so the log shows the order and content of the
        // updates popAndFire sends.
        DependencyTable table = new DependencyTable() {
            @Override public void add(Ref dependent, Ref precedent) { }
            @Override public Set<Ref> getDependents(Ref precedent) {
                log.add(precedent);
                return Set.of();
            }
        };
        AbstractBookSeriesAdv bs = new AbstractBookSeriesAdv() {
            @Override public SBook getBook(String name) { return null; }
            @Override public DependencyTable getDependencyTable() { return table; }
        };
        // There is no scope before push, so the batch is refused and its closer never runs.
        assertFalse(BulkSetValueGuard.registerRustBatch(1, () -> log.add("no scope")));
        BulkSetValueGuard.push();
        // A closer that throws must not stop the rest: the log still gets "close 2" and both
        // updates.
        assertTrue(BulkSetValueGuard.registerRustBatch(1, () -> { throw new IllegalStateException(); }));
        // A second registration of batch 1 is refused, and its closer never reaches the log.
        assertFalse(BulkSetValueGuard.registerRustBatch(1, () -> log.add("dup")));
        assertTrue(BulkSetValueGuard.registerRustBatch(2, () -> log.add("close 2")));
        BulkSetValueGuard.recordIfActive(new RefImpl("b", "S", 0, 3, 0, 3));
        BulkSetValueGuard.recordIfActive(new RefImpl("b", "T", 1, 1, 1, 1));
        BulkSetValueGuard.recordIfActive(new RefImpl("b", "S", 4, 0, 6, 1));
        BulkSetValueGuard.popAndFire(bs);
        // Sheet S's areas, row 0 col 3 and rows 4..6 cols 0..1, merge to their bounding box, rows
        // 0..6 cols 0..3. T keeps its one cell, and the closers run before the updates.
        assertEquals(List.of("close 2", new RefImpl("b", "S", 0, 0, 6, 3), new RefImpl("b", "T", 1, 1, 1, 1)), log);
        // Once popAndFire has run the scope is closed, so recording is refused again.
        assertFalse(BulkSetValueGuard.isActive());
        assertFalse(BulkSetValueGuard.recordIfActive(new RefImpl("b", "S", 0, 0, 0, 0)));
    }
}
