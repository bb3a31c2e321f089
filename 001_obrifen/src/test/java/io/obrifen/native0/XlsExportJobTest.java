package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.range.impl.imexp.ExportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.junit.jupiter.api.Test;

class XlsExportJobTest {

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
        assertEquals(10.0, s.getRow(1).getCell(0).getNumericCellValue());
        assertEquals(FillPatternType.SOLID_FOREGROUND, s.getRow(0).getCell(1).getCellStyle().getFillPattern());
        assertEquals("check", s.getRow(0).getCell(1).getCellComment().getString().getString());
        assertEquals("https://example.org/", s.getRow(1).getCell(1).getHyperlink().getAddress());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SBook let = XlsxExportJobTest.book("LET(x,A1,x*4)");
        assertThrows(ExportException.class, () -> new XlsExporterRust().export(let, os));
        assertEquals(0, os.size());
    }

    @Test
    void letScanMatchesOnlyLetCallsOutsideStrings() throws Exception {
        for (String f : new String[] {"let(x,1,x)", "_xlfn.LET(x,1,x)", "SUM(1,LET(x,1,x))"}) {
            SBook book = XlsxExportJobTest.book(f);
            assertThrows(ExportException.class, () -> new XlsExporterRust().export(book, new ByteArrayOutputStream()), f);
        }
        for (String f : new String[] {"\"LET(\"&A1", "MYLET(1)", "LET (1)"}) {
            assertNotNull(export(XlsxExportJobTest.book(f)), f);
        }
        SBook text = XlsxExportJobTest.book("A1*4");
        text.getSheet(0).getCell(2, 0).setValue("LET(x,1,x)");
        assertNotNull(export(text));
    }

    @Test
    void refusesBooksItCannotExport() {
        assertThrows(IOException.class, () -> new XlsExporterRust().export(XlsxExportJobTest.plainBook(), new ByteArrayOutputStream()));
        assertThrows(IOException.class, () -> new XlsExporterRust().export(SBooks.createBook("Empty"), new ByteArrayOutputStream()));
    }
}
