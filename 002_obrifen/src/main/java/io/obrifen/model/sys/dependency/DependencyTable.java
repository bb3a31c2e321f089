package io.obrifen.model.sys.dependency;

import java.util.Set;

/** Records which refs (dependents) depend on which refs (precedents). */
public interface DependencyTable {

    /** Records that {@code dependent} depends on {@code precedent}. */
    void add(Ref dependent, Ref precedent);

    /** All dependents, direct or indirect, of a ref overlapping {@code precedent}. */
    Set<Ref> getDependents(Ref precedent);
}
