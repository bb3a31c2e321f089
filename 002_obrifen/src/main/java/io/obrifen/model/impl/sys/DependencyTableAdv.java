package io.obrifen.model.impl.sys;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.obrifen.model.sys.dependency.DependencyTable;
import io.obrifen.model.sys.dependency.Ref;

/**
 * A dependency table kept in memory: for each dependent its precedents, and for each sheet the
 * precedents on it with their dependents, so a changed ref finds its dependents without a full scan.
 */
public class DependencyTableAdv implements DependencyTable {
    // dependent -> its precedents
    private final Map<Ref, Set<Ref>> _precedents = new LinkedHashMap<>();
    // book/sheet key -> precedent on that sheet -> its dependents
    private final Map<String, Map<Ref, Set<Ref>>> _bySheet = new HashMap<>();

    @Override
    public synchronized void add(Ref dependent, Ref precedent) {
        _precedents.computeIfAbsent(dependent, k -> new LinkedHashSet<>()).add(precedent);
        _bySheet.computeIfAbsent(sheetKey(precedent), k -> new LinkedHashMap<>())
                .computeIfAbsent(precedent, k -> new LinkedHashSet<>()).add(dependent);
    }

    /** Removes every precedent recorded for {@code dependent}. */
    public synchronized void clearDependents(Ref dependent) {
        Set<Ref> precs = _precedents.remove(dependent);
        if (precs != null) {
            for (Ref p : precs) {
                unlink(dependent, p);
            }
        }
    }

    /** Removes the precedents of the given type recorded for {@code dependent}. */
    public synchronized void clearDependents(Ref dependent, Ref.RefType precedentType) {
        Set<Ref> precs = _precedents.get(dependent);
        if (precs == null) {
            return;
        }
        for (Iterator<Ref> it = precs.iterator(); it.hasNext();) {
            Ref p = it.next();
            if (p.getType() == precedentType) {
                it.remove();
                unlink(dependent, p);
            }
        }
        if (precs.isEmpty()) {
            _precedents.remove(dependent);
        }
    }

    @Override
    public synchronized Set<Ref> getDependents(Ref precedent) {
        Set<Ref> result = new LinkedHashSet<>();
        Deque<Ref> queue = new ArrayDeque<>();
        queue.add(precedent);
        while (!queue.isEmpty()) {
            for (Ref dep : getDirectDependents(queue.poll())) {
                // A ref already reached is not walked again, so cycles end.
                if (result.add(dep)) {
                    queue.add(dep);
                }
            }
        }
        return result;
    }

    private Set<Ref> getDirectDependents(Ref precedent) {
        Set<Ref> result = new LinkedHashSet<>();
        Map<Ref, Set<Ref>> onSheet = _bySheet.get(sheetKey(precedent));
        if (onSheet != null) {
            for (Map.Entry<Ref, Set<Ref>> e : onSheet.entrySet()) {
                if (overlaps(e.getKey(), precedent)) {
                    result.addAll(e.getValue());
                }
            }
        }
        return result;
    }

    private void unlink(Ref dependent, Ref precedent) {
        String key = sheetKey(precedent);
        Map<Ref, Set<Ref>> onSheet = _bySheet.get(key);
        if (onSheet == null) {
            return;
        }
        Set<Ref> deps = onSheet.get(precedent);
        if (deps != null && deps.remove(dependent) && deps.isEmpty()) {
            onSheet.remove(precedent);
            if (onSheet.isEmpty()) {
                _bySheet.remove(key);
            }
        }
    }

    // Sheet names compare without case, as in formulas.
    private static String sheetKey(Ref ref) {
        String sheet = ref.getSheetName();
        return ref.getBookName() + "\u0000" + (sheet == null ? "" : sheet.toUpperCase(Locale.ROOT));
    }

    private static boolean overlaps(Ref a, Ref b) {
        if (a.getType() == Ref.RefType.NAME || b.getType() == Ref.RefType.NAME) {
            return a.getType() == b.getType() && a.equals(b);
        }
        return a.getRow() <= b.getLastRow() && b.getRow() <= a.getLastRow()
                && a.getColumn() <= b.getLastColumn() && b.getColumn() <= a.getLastColumn();
    }
}
