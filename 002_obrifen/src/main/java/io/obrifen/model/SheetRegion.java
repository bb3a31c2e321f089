/*
 * Pairs a sheet with a CellRegion; the bound getters read straight from the region, and
 * getReferenceString puts the sheet name in front.
 */
package io.obrifen.model;

/** A region of cells in a given sheet. */
public class SheetRegion {
    private final SSheet sheet;
    private final CellRegion region;

    public SheetRegion(SSheet sheet, CellRegion region) {
        this.sheet = sheet;
        this.region = region;
    }

    public SSheet getSheet() {
        return sheet;
    }

    public CellRegion getRegion() {
        return region;
    }

    public int getRow() {
        return region.getRow();
    }

    public int getColumn() {
        return region.getColumn();
    }

    public int getLastRow() {
        return region.getLastRow();
    }

    public int getLastColumn() {
        return region.getLastColumn();
    }

    /** The region with its sheet, such as "Sheet1!A1:C10" or "'My Sheet'!B2". */
    public String getReferenceString() {
        String name = sheet.getSheetName();
        // A name that is not a letter or underscore followed by letters, digits, underscores or
        // dots is quoted, with each inner quote doubled: "Bob's" gives "'Bob''s'" and "1Q" gives
        // "'1Q'".
        if (!name.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            name = "'" + name.replace("'", "''") + "'";
        }
        return name + "!" + region.getReferenceString();
    }
}
