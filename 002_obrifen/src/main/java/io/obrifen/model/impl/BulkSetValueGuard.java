package io.obrifen.model.impl;

import io.obrifen.model.SBookSeries;
import io.obrifen.model.sys.dependency.Ref;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread-local guard for bulk {@code setValue} operations.
 *
 * While a scope is open ({@link #push}), callers register one Rust batch per
 * book via {@link #registerRustBatch} and record changed refs via
 * {@link #recordIfActive}. {@link #popAndFire} closes the scope: it closes
 * every registered batch, then coalesces the recorded refs by (book, sheet)
 * into one bounding box each and runs a single precedent update per group.
 */
public final class BulkSetValueGuard {

    private static final Logger logger = LoggerFactory.getLogger(BulkSetValueGuard.class);

    /**
     * Closes an open batch for a single book.
     *
     * Throws from {@link #close()} are caught by {@link #popAndFire} so one
     * book's error does not starve the others.
     */
    public interface RustBatchCloser {
        void close();
    }

    private static final class State {
        final Set<Ref> pendingRefs = new LinkedHashSet<>();
        // bookHandle → closer. Insertion-ordered so popAndFire closes batches
        // in the order they were registered.
        final LinkedHashMap<Long, RustBatchCloser> batchedBooks = new LinkedHashMap<>();
    }

    private static final ThreadLocal<State> _state = new ThreadLocal<>();

    private BulkSetValueGuard() {}

    public static void push() {
        _state.set(new State());
    }

    public static boolean isActive() {
        return _state.get() != null;
    }

    /**
     * Registers a batch closer for a book in the current scope.
     *
     * Idempotent per {@code bookHandle}: if a closer is already registered for
     * this handle in the current scope, the new closer is dropped.
     *
     * @param bookHandle Rust engine handle for the book being mutated
     * @param closer     closes the batch when the scope is popped
     * @return true if registered; false if no scope is active or a closer is
     *         already registered for this book
     */
    public static boolean registerRustBatch(long bookHandle, RustBatchCloser closer) {
        State s = _state.get();
        if (s == null) return false;
        if (s.batchedBooks.containsKey(bookHandle)) return false;
        s.batchedBooks.put(bookHandle, closer);
        return true;
    }

    /**
     * Records {@code ref} for the coalesced precedent update run by
     * {@link #popAndFire}.
     *
     * @return true if recorded; false if no scope is active
     */
    public static boolean recordIfActive(Ref ref) {
        State s = _state.get();
        if (s == null) return false;
        s.pendingRefs.add(ref);
        return true;
    }

    /**
     * Pops the current scope, closes every batch registered in it, then
     * coalesces all recorded refs by (book, sheet) and runs
     * {@link ModelUpdateUtil#handlePrecedentUpdate} once per group.
     * Closes and updates are best-effort: failures are logged and skipped.
     */
    public static void popAndFire(SBookSeries bs) {
        State s = _state.get();
        _state.remove();
        if (s == null) return;

        for (RustBatchCloser closer : s.batchedBooks.values()) {
            try {
                closer.close();
            } catch (Throwable t) {
                logger.debug("Rust batch closer failed during popAndFire", t);
            }
        }

        // Merge recorded refs into one bounding box per (book, sheet).
        Set<Ref> pending = s.pendingRefs;
        if (pending.isEmpty() || bs == null) return;

        Map<String, int[]> bboxByKey = new LinkedHashMap<>();
        Map<String, Ref> refByKey = new HashMap<>();
        for (Ref r : pending) {
            String key = r.getBookName() + "\u0000" + r.getSheetName();
            int[] box = bboxByKey.get(key);
            if (box == null) {
                bboxByKey.put(key, new int[] {
                    r.getRow(), r.getColumn(), r.getLastRow(), r.getLastColumn() });
                refByKey.put(key, r);
            } else {
                if (r.getRow() < box[0]) box[0] = r.getRow();
                if (r.getColumn() < box[1]) box[1] = r.getColumn();
                if (r.getLastRow() > box[2]) box[2] = r.getLastRow();
                if (r.getLastColumn() > box[3]) box[3] = r.getLastColumn();
            }
        }

        for (Map.Entry<String, int[]> e : bboxByKey.entrySet()) {
            int[] box = e.getValue();
            Ref sample = refByKey.get(e.getKey());
            Ref bbox = new RefImpl(sample.getBookName(), sample.getSheetName(),
                    box[0], box[1], box[2], box[3]);
            try {
                ModelUpdateUtil.handlePrecedentUpdate(bs, bbox);
            } catch (Throwable t) {
                logger.debug("handlePrecedentUpdate failed for ref {}", bbox, t);
            }
        }
    }
}
