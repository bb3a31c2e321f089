/*
 * Exports books with XlsExporterRust and reads them back with Apache POI's HSSF classes. Values,
 * formulas with their results, fill, comment and link all survive, and a formula using a name
 * round-trips. Formulas calling LET are refused before any byte is written, and a book the engine
 * does not hold, or one with no sheets, gives an IOException.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.range.impl.imexp.ExcelImportFactory;
import io.obrifen.range.impl.imexp.ExportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Name;
import org.junit.jupiter.api.Test;

class XlsExportJobTest {

    /**
     * Writes to memory, reopens the bytes and returns sheet Data of the shared fixture.
     */
    static HSSFSheet export(SBook book) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new XlsExporterRust().export(book, os);
        return new HSSFWorkbook(new ByteArrayInputStream(os.toByteArray())).getSheet("Data");
    }

    @Test
    void exportsBiff8AndRefusesLetBeforeWriting() throws Exception {
        HSSFSheet s = export(XlsxExportJobTest.book("A1*4"));
        assertEquals(2.5, s.getRow(0).getCell(0).getNumericCellValue());
        assertEquals("apple", s.getRow(0).getCell(1).getStringCellValue());
        assertEquals("A1*4", s.getRow(1).getCell(0).getCellFormula());
        // The cached result is A1 (2.5) times 4.
        assertEquals(10.0, s.getRow(1).getCell(0).getNumericCellValue());
        assertEquals(FillPatternType.SOLID_FOREGROUND, s.getRow(0).getCell(1).getCellStyle().getFillPattern());
        assertEquals("check", s.getRow(0).getCell(1).getCellComment().getString().getString());
        assertEquals("https://example.org/", s.getRow(1).getCell(1).getHyperlink().getAddress());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SBook let = XlsxExportJobTest.book("LET(x,A1,x*4)");
        assertThrows(ExportException.class, () -> new XlsExporterRust().export(let, os));
        // Nothing reached the stream before the refusal.
        assertEquals(0, os.size());
    }

    @Test
    void letScanMatchesOnlyLetCallsOutsideStrings() throws Exception {
        // Lower case, the _xlfn. prefix and a nested call all count as LET calls.
        for (String f : new String[] {"let(x,1,x)", "_xlfn.LET(x,1,x)", "SUM(1,LET(x,1,x))"}) {
            SBook book = XlsxExportJobTest.book(f);
            assertThrows(ExportException.class, () -> new XlsExporterRust().export(book, new ByteArrayOutputStream()), f);
        }
        // None of these is a call: LET( inside a string literal, a longer name ending in LET, and
        // LET with a space before its parenthesis.
        for (String f : new String[] {"\"LET(\"&A1", "MYLET(1)", "LET (1)"}) {
            assertNotNull(export(XlsxExportJobTest.book(f)), f);
        }
        SBook text = XlsxExportJobTest.book("A1*4");
        // A text cell holding the same words is not a formula and does not block the export.
        text.getSheet(0).getCell(2, 0).setValue("LET(x,1,x)");
        assertNotNull(export(text));
    }

    @Test
    void keepsAFormulaThatUsesAName() throws Exception {
        SBook book = XlsxExportJobTest.book("A1*Rate");
        book.createName("Rate", null).setRefersToFormula("Data!$A$1");
        assertEquals("A1*Rate", export(book).getRow(1).getCell(0).getCellFormula());
    }

    @Test
    void importsAFormulaThatUsesAName() throws Exception {
        // Builds an .xls with POI and imports it through the factory; Rate points at Data!A1,
        // which holds 3, so B2 of Summary is 6.
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("Data").createRow(0).createCell(0).setCellValue(3.0);
        Name rate = wb.createName();
        rate.setNameName("Rate");
        rate.setRefersToFormula("Data!$A$1");
        wb.createSheet("Summary").createRow(1).createCell(1).setCellFormula("Rate*2");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        SBook book = new ExcelImportFactory().createImporter().imports(new ByteArrayInputStream(os.toByteArray()), "old.xls");
        assertEquals(6.0, book.getSheetByName("Summary").getCell(1, 1).getValue());
    }

    @Test
    void refusesBooksItCannotExport() {
        assertThrows(IOException.class, () -> new XlsExporterRust().export(XlsxExportJobTest.plainBook(), new ByteArrayOutputStream()));
        assertThrows(IOException.class, () -> new XlsExporterRust().export(SBooks.createBook("Empty"), new ByteArrayOutputStream()));
    }
}
