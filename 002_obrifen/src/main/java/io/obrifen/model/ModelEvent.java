package io.obrifen.model;

/** An event of a book, such as "onCellChange", about a region of cells. */
public class ModelEvent {
    private final String name;
    private final CellRegion region;

    public ModelEvent(String name, CellRegion region) {
        this.name = name;
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public CellRegion getRegion() {
        return region;
    }
}
