/*
 * Checks the order in which a cell's visible style is resolved: a style set on the cell wins over
 * its row's, the row's wins over its column's, and with none of these the book default shows.
 * Building an equal style a second time returns the same shared object.
 */
package io.obrifen.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SSheet;

import org.junit.jupiter.api.Test;

/** A cell shows its own style, else its row's, else its column's, else the book default. */
class StyleFallbackTest {

    /**
     * Lower-cases the fill's HTML colour so the checks hold whatever letter case the colour comes
     * back in.
     */
    private static String fill(SCellStyle style) {
        return style.getFillColor().getHtmlColor().toLowerCase();
    }

    @Test
    void cellThenRowThenColumnThenDefault() {
        SBook book = SBooks.createBook("styles");
        SSheet sheet = book.createSheet("S");
        SCellStyle cellStyle = book.createCellStyleBuilder(null).fillColor("#ff0000").fillPattern(SFill.FillPattern.SOLID).build();
        SCellStyle rowStyle = book.createCellStyleBuilder(cellStyle).fillColor("#00ff00").build();
        SCellStyle colStyle = book.createCellStyleBuilder(cellStyle).fillColor("#0000ff").build();
        // Taken from an untouched cell before any row or column style is set, so it is the default
        // that cell (2,2) must later return by identity.
        SCellStyle plain = sheet.getCell(9, 9).getCellStyle();
        // equal looks share one style of the book
        assertSame(cellStyle, book.createCellStyleBuilder(null).fillColor("#ff0000").fillPattern(SFill.FillPattern.SOLID).build());

        sheet.getColumn(1).setCellStyle(colStyle);
        sheet.getRow(1).setCellStyle(rowStyle);
        sheet.getCell(1, 1).setCellStyle(cellStyle);
        assertEquals("#ff0000", fill(sheet.getCell(1, 1).getCellStyle()));
        assertEquals("#00ff00", fill(sheet.getCell(1, 2).getCellStyle()));
        assertEquals("#0000ff", fill(sheet.getCell(2, 1).getCellStyle()));
        assertSame(plain, sheet.getCell(2, 2).getCellStyle());

        // removing the cell's own style lets the row's show again
        sheet.getCell(1, 1).setCellStyle(null);
        assertEquals("#00ff00", fill(sheet.getCell(1, 1).getCellStyle()));
    }
}
