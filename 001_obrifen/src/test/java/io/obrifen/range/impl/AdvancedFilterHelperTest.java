/*
 * Runs AdvancedFilterHelper on a five-row Name/Qty table with a criteria range in column E. The
 * test first filters in place and then copies the unique matching rows to G1. Last, it checks that
 * a formula typed into the sheet afterwards still evaluates against the data.
 */
package io.obrifen.range.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.obrifen.model.AdvancedFilterAction;
import io.obrifen.model.CellRegion;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCell.CellType;
import io.obrifen.model.SSheet;
import io.obrifen.range.SRanges;

import org.junit.jupiter.api.Test;

class AdvancedFilterHelperTest {

    @Test
    void filterInPlaceAndCopyUnique() {
        SSheet sheet = SBooks.createBook("filter").createSheet("Data");
        Object[][] data = {{"Name", "Qty"}, {"apple", 10}, {"pear", 5}, {"apple", 10}, {"plum", 20}};
        for (int r = 0; r < data.length; r++) {
            for (int c = 0; c < 2; c++) {
                sheet.getCell(r, c).setValue(data[r][c]);
            }
        }
        // criteria typed as a user would: "10" stays text and still matches the number 10
        String[] criteriaText = {"qty", "10", ">15"};
        // The header qty matches the data column Qty in a different case. The two criteria rows
        // are alternatives, so a row passes when Qty equals 10 or exceeds 15, and only pear (5)
        // fails.
        for (int r = 0; r < criteriaText.length; r++) {
            SRanges.range(sheet, r, 4).setEditText(criteriaText[r]);
        }
        CellRegion dataRange = new CellRegion("A1:B5");
        CellRegion criteria = new CellRegion("E1:E3");

        // There is no copy target and unique is off, so the filter only hides rows; row 2 (pear)
        // is the only one hidden.
        AdvancedFilterHelper.applyAdvancedFilter(sheet, dataRange, criteria, null, false, AdvancedFilterAction.FILTER_IN_PLACE);
        for (int r = 1; r <= 4; r++) {
            assertEquals(r == 2, sheet.getRow(r).isHidden(), "row " + r);
        }

        // With unique on, the second apple/10 row duplicates the first and is dropped; header,
        // apple and plum land in G1:H3, and G4 stays empty.
        AdvancedFilterHelper.applyAdvancedFilter(sheet, dataRange, criteria, new CellRegion("G1"), true,
                AdvancedFilterAction.COPY_TO_ANOTHER_LOCATION);
        assertEquals(CellType.STRING, sheet.getCell(0, 6).getType());
        assertEquals("Name", sheet.getCell(0, 6).getValue());
        assertEquals("Qty", sheet.getCell(0, 7).getValue());
        assertEquals("apple", sheet.getCell(1, 6).getValue());
        // Numbers copied from the data read back as Double values.
        assertEquals(10.0, sheet.getCell(1, 7).getValue());
        assertEquals("plum", sheet.getCell(2, 6).getValue());
        assertEquals(20.0, sheet.getCell(2, 7).getValue());
        assertTrue(sheet.getCell(3, 6).isNull());

        // Edit text beginning with = is stored as a formula; B5 holds 20, so =B5*2 evaluates to
        // 40.
        SRanges.range(sheet, 9, 0).setEditText("=B5*2");
        assertEquals(CellType.FORMULA, sheet.getCell(9, 0).getType());
        assertEquals(40.0, sheet.getCell(9, 0).getNumberValue());
    }
}
