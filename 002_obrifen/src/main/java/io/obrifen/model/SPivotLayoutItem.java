package io.obrifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A pivot table row/column layout item: the item type, the data-field reference, the repeat
 * count and the item index path.
 */
public class SPivotLayoutItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _itemType;
    /**
     * Boxed, so null can stand for a value that was not given.
     */
    private final Integer _dataFieldIndex;
    private final Integer _repeated;
    private final List<Integer> _xs;         // item indices

    public SPivotLayoutItem(String itemType, Integer dataFieldIndex, Integer repeated, List<Integer> xs) {
        _itemType = itemType;
        _dataFieldIndex = dataFieldIndex;
        _repeated = repeated;
        // The list is copied, so later changes to the caller's list don't reach this item. Null
        // becomes an empty list, so getXs never returns null.
        _xs = xs == null ? Collections.emptyList() : new ArrayList<>(xs);
    }

    public String getItemType() { return _itemType; }
    public Integer getDataFieldIndex() { return _dataFieldIndex; }
    public Integer getRepeated() { return _repeated; }
    /**
     * Read-only view; the list cannot be changed through the getter.
     */
    public List<Integer> getXs() { return Collections.unmodifiableList(_xs); }
}
