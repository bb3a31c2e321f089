/*
 * Builds a small sales table in A1:C7 and exercises pivot tables on it through the model API. The
 * tests check the cells the engine writes next to the source, including headers, totals, per-item
 * subtotals and a number format. They also check that invalid fields are rejected without changes
 * and that removing one pivot table leaves another working. The helpers fix the shared source
 * range and read back rows of values, so each test mostly states its expected grid.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.obrifen.model.CellRegion;
import io.obrifen.model.InvalidModelOpException;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell;
import io.obrifen.model.SPivotDataField.Subtotal;
import io.obrifen.model.SPivotField.Axis;
import io.obrifen.model.SPivotTable;
import io.obrifen.model.SSheet;
import io.obrifen.model.SubtotalFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Pivot tables on an engine-backed sheet: added, configured, rejected and removed as a library user would. */
class PivotJobTest {

    /**
     * The source has a header row and six records. By region and product, the sums are East A 13
     * (10 + 3), East B 20, West A 5, West B 7 and North A 4, for a total of 49.
     */
    private static SSheet salesSheet() {
        SSheet sheet = SBooks.createBook("pivots").createSheet("Sales");
        Object[][] rows = {{"region", "product", "amount"}, {"East", "A", 10}, {"East", "B", 20}, {"West", "A", 5},
                {"West", "B", 7}, {"East", "A", 3}, {"North", "A", 4}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 3; c++) sheet.getCell(r, c).setValue(rows[r][c]);
        return sheet;
    }

    private static PivotTableImpl pivot(SSheet sheet, String location, String name) {
        return (PivotTableImpl) sheet.addPivotTable(new CellRegion("A1:C7"), new CellRegion(location), name);
    }

    /**
     * cacheIndex is the source column: 0 for region, 1 for product and 2 for amount.
     */
    private static PivotFieldImpl field(String name, int cacheIndex, Axis axis) {
        PivotFieldImpl f = new PivotFieldImpl(name, cacheIndex);
        f.setAxis(axis);
        return f;
    }

    /**
     * Every data field built here summarizes column 2, amount.
     */
    private static PivotDataFieldImpl data(String caption, Subtotal subtotal) {
        PivotDataFieldImpl d = new PivotDataFieldImpl(caption, 2);
        d.setSubtotal(subtotal);
        return d;
    }

    private static List<Object> row(SSheet sheet, int r, int c, int n) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < n; i++) values.add(sheet.getCell(r, c + i).getValue());
        return values;
    }

    /**
     * Counts the cells the sheet's iterator yields for row r, which shows which cells the sheet
     * knows about.
     */
    private static int listed(SSheet sheet, int r) {
        int n = 0;
        for (Iterator<SCell> it = sheet.getCellIterator(r); it.hasNext(); it.next()) n++;
        return n;
    }

    @Test
    void pivotJob() {
        SSheet sheet = salesSheet();
        PivotTableImpl pt = pivot(sheet, "E1", "Sales by region");
        assertEquals("amount", pt.getCache().getField(2).getName());
        pt.addField(field("region", 0, Axis.ROW));
        pt.addField(field("product", 1, Axis.COLUMN));
        PivotDataFieldImpl sum = data("Sum of amount", Subtotal.SUM);
        sum.setNumberFormat("#,##0.00");
        pt.addDataField(sum);

        // The pivot starts at E1. Regions are listed East, North, West, and North has no B sale,
        // so its B cell is null. The column totals are A 13 + 4 + 5 = 22, B 20 + 7 = 27 and 49 in
        // all.
        assertEquals(Arrays.asList("region", "A", "B", "Grand Total"), row(sheet, 0, 4, 4));
        assertEquals(Arrays.asList("East", 13.0, 20.0, 33.0), row(sheet, 1, 4, 4));
        assertEquals(Arrays.asList("North", 4.0, null, 4.0), row(sheet, 2, 4, 4));
        assertEquals(Arrays.asList("West", 5.0, 7.0, 12.0), row(sheet, 3, 4, 4));
        assertEquals(Arrays.asList("Grand Total", 22.0, 27.0, 49.0), row(sheet, 4, 4, 4));
        assertEquals(3 + 4, listed(sheet, 4)); // the sheet lists what the engine wrote beside the source
        // F2 holds the East sum for product A and carries the data field's number format.
        assertEquals("#,##0.00", sheet.getCell(1, 5).getCellStyle().getDataFormat()); // a style the engine made

        // With two data fields, each product gets one column per field. The East counts are A 2
        // (10 and 3), B 1 and 3 in all, and the grand count is 6.
        pt.addDataField(data("Count of amount", Subtotal.COUNT));
        assertEquals(Arrays.asList("region", "A - Sum of amount", "A - Count of amount", "B - Sum of amount",
                "B - Count of amount", "Total Sum of amount", "Total Count of amount"), row(sheet, 0, 4, 7));
        assertEquals(Arrays.asList("East", 13.0, 2.0, 20.0, 1.0, 33.0, 3.0), row(sheet, 1, 4, 7));
        assertEquals(Arrays.asList("Grand Total", 22.0, 4.0, 27.0, 2.0, 49.0, 6.0), row(sheet, 4, 4, 7));

        pt.setShowGrandTotalRow(false);
        pt.setShowGrandTotalColumn(false);
        // Without grand totals, the two total columns and the whole grand total row become empty.
        // Row 4 then lists only its three source cells.
        assertEquals(Arrays.asList("region", "A - Sum of amount", "A - Count of amount", "B - Sum of amount",
                "B - Count of amount", null, null), row(sheet, 0, 4, 7));
        assertEquals(Arrays.asList(null, null, null, null, null), row(sheet, 4, 4, 5));
        assertEquals(3, listed(sheet, 4));
    }

    @Test
    void fieldThatIsNoHeaderIsRejectedAndChangesNothing() {
        SSheet sheet = salesSheet();
        PivotTableImpl pt = pivot(sheet, "E1", "p");
        pt.addField(field("region", 0, Axis.ROW));
        pt.addDataField(data("Sum of amount", Subtotal.SUM));
        List<Object> before = row(sheet, 1, 4, 3);

        // "colour" is not a source header, and the data field uses index -1. Both are refused, and
        // the table and its cells keep their earlier state.
        assertThrows(InvalidModelOpException.class, () -> pt.addField(field("colour", 0, Axis.COLUMN)));
        assertThrows(InvalidModelOpException.class, () -> pt.addDataField(new PivotDataFieldImpl("price", -1)));
        assertEquals(1, pt.getRowFields().size());
        assertTrue(pt.getColumnFields().isEmpty());
        assertEquals(1, pt.getDataFields().size());
        // With one row field and one sum, only E and F are filled in row 1, so G reads null.
        assertEquals(Arrays.asList("East", 33.0, null), before);
        assertEquals(before, row(sheet, 1, 4, 3));
    }

    @Test
    void removingThePivotBeforeKeepsTheNextWorking() {
        SSheet sheet = salesSheet();
        PivotTableImpl first = pivot(sheet, "E1", "first");
        first.addField(field("region", 0, Axis.ROW));
        first.addDataField(data("Sum of amount", Subtotal.SUM));
        PivotTableImpl second = pivot(sheet, "E10", "second");
        second.addField(field("product", 1, Axis.ROW));

        // Removing the first table clears its cells E2:F2, while the second table at E10 keeps
        // working.
        sheet.removePivotTable(first);
        assertEquals(Arrays.asList((SPivotTable) second), sheet.getPivotTables());
        assertEquals(Arrays.asList(null, null), row(sheet, 1, 4, 2));
        second.addDataField(data("Max of amount", Subtotal.MAX));
        assertEquals(Arrays.asList("product", "Max of amount"), row(sheet, 9, 4, 2));
        // Max per product: A is max(10, 5, 3, 4) = 10 and B is max(20, 7) = 20, so the grand max
        // is 20.
        assertEquals(Arrays.asList("A", 10.0), row(sheet, 10, 4, 2));
        assertEquals(Arrays.asList("B", 20.0), row(sheet, 11, 4, 2));
        assertEquals(Arrays.asList("Grand Total", 20.0), row(sheet, 12, 4, 2));
    }

    @Test
    void outerRowFieldGetsASubtotalLinePerItemWithTheFunctionsAsked() {
        SSheet sheet = salesSheet();
        PivotTableImpl pt = pivot(sheet, "E1", "Subtotals");
        PivotFieldImpl region = field("region", 0, Axis.ROW);
        region.setSubtotals(EnumSet.of(SubtotalFunction.AVERAGE, SubtotalFunction.MAX));
        pt.addField(region);
        pt.addField(field("product", 1, Axis.ROW));
        pt.addDataField(data("Sum of amount", Subtotal.SUM));

        // Each region item gets a header line with no value, then its products, then one line per
        // requested subtotal. North fills rows 6 to 9, and West fills rows 10 to 14.
        assertEquals(Arrays.asList("East", null), row(sheet, 1, 4, 2));
        assertEquals(Arrays.asList("A", 13.0), row(sheet, 2, 4, 2));
        assertEquals(Arrays.asList("B", 20.0), row(sheet, 3, 4, 2));
        // The average is taken over the raw records, not over the per-product sums 13 and 20,
        // which would give 16.5.
        assertEquals(Arrays.asList("East Average", 11.0), row(sheet, 4, 4, 2)); // (10 + 20 + 3) / 3
        assertEquals(Arrays.asList("East Max", 20.0), row(sheet, 5, 4, 2));
        assertEquals(Arrays.asList("West Average", 6.0), row(sheet, 13, 4, 2)); // (5 + 7) / 2
        assertEquals(Arrays.asList("West Max", 7.0), row(sheet, 14, 4, 2));
        assertEquals(Arrays.asList("Grand Total", 49.0), row(sheet, 15, 4, 2));
    }
}
