/*
 * Exports fixture books with XlsxExporterRust and reopens them with Apache POI to check values,
 * formula text with its cached result, fill colour, comment and links, including a link from a
 * custom SHyperlink class. The ExportOptions cases check a global values-only policy, skipping
 * comments or links independently, and a per-cell transform. The stream and file overloads must
 * write the same parts, and an empty or foreign book is refused with an IOException. The static
 * helpers are shared with XlsExportJobTest.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SHyperlink;
import io.obrifen.model.SSheet;
import io.obrifen.model.impl.CommentImpl;
import io.obrifen.model.impl.HyperlinkImpl;
import io.obrifen.range.ExportOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsxExportJobTest {

    /** Sheet "Data": A1 2.5, B1 "apple" (styled, with a comment), A2 =A1*4, B2 a link, B3 a link of a caller's own class. */
    static SBook book(String formula) {
        SBook book = SBooks.createBook("Report");
        SSheet sheet = book.createSheet("Data");
        sheet.getCell(0, 0).setValue(2.5);
        sheet.getCell(0, 1).setValue("apple");
        // The formula text comes from the caller, so the LET cases can reuse the same fixture.
        sheet.getCell(1, 0).setFormulaValue(formula);
        sheet.getCell(1, 1).setValue("site");
        // A back colour with a solid pattern; the check below finds it as the exported fill's
        // foreground colour.
        SCellStyle style = book.createCellStyleBuilder(null).backColor("#FFFF00").fillPattern(SFill.FillPattern.SOLID).build();
        sheet.getCell(0, 1).setCellStyle(style);
        CommentImpl comment = new CommentImpl();
        comment.setAuthor("ann");
        comment.setText("check");
        sheet.getCell(0, 1).setComment(comment);
        sheet.getCell(1, 1).setHyperlink(new HyperlinkImpl(SHyperlink.HyperlinkType.URL, "https://example.org/", "site"));
        sheet.getCell(2, 1).setHyperlink(new SHyperlink() { // a caller's own link class
            public HyperlinkType getType() { return HyperlinkType.EMAIL; }
            public String getAddress() { return "mailto:ann@example.org"; }
            public String getLabel() { return "ann"; }
        });
        return book;
    }

    /**
     * Options may be null, as the first export uses them; WorkbookFactory picks the reader from
     * the bytes.
     */
    static Workbook export(SBook book, ExportOptions options) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new XlsxExporterRust().export(book, os, options);
        return WorkbookFactory.create(new ByteArrayInputStream(os.toByteArray()));
    }

    @Test
    void exportsValuesFormulasCommentsAndLinksAndHonoursOptions(@TempDir File dir) throws Exception {
        SBook book = book("A1*4");
        Sheet s = export(book, null).getSheet("Data");
        assertEquals(2.5, s.getRow(0).getCell(0).getNumericCellValue());
        assertEquals("apple", s.getRow(0).getCell(1).getStringCellValue());
        Cell f = s.getRow(1).getCell(0);
        assertEquals("A1*4", f.getCellFormula());
        assertEquals(10.0, f.getNumericCellValue());
        // The ARGB hex starts with two alpha digits, which are dropped so only FFFF00 is compared.
        assertEquals("FFFF00", ((XSSFColor) s.getRow(0).getCell(1).getCellStyle().getFillForegroundColorColor()).getARGBHex().substring(2));
        assertEquals("check", s.getRow(0).getCell(1).getCellComment().getString().getString());
        assertEquals("https://example.org/", s.getRow(1).getCell(1).getHyperlink().getAddress());
        assertEquals("mailto:ann@example.org", s.getRow(2).getCell(1).getHyperlink().getAddress());

        // Values only: A2 is written as its numeric result, 10, instead of as a formula.
        Sheet v = export(book, new ExportOptions().formulaPolicy(ExportOptions.FormulaPolicy.VALUES_ONLY)).getSheet("Data");
        assertEquals(CellType.NUMERIC, v.getRow(1).getCell(0).getCellType());
        assertEquals(10.0, v.getRow(1).getCell(0).getNumericCellValue());
        // Each skip option removes only its own kind: skipping comments still leaves links, and
        // the reverse.
        Sheet noNotes = export(book, new ExportOptions().skipComments(true)).getSheet("Data");
        assertNull(noNotes.getRow(0).getCell(1).getCellComment());
        assertNotNull(noNotes.getRow(1).getCell(1).getHyperlink());
        Sheet noLinks = export(book, new ExportOptions().skipHyperlinks(true)).getSheet("Data");
        assertNull(noLinks.getRow(1).getCell(1).getHyperlink());
        assertNotNull(noLinks.getRow(0).getCell(1).getCellComment());
        // The transform decides per cell: B1 (row 0, column 1) becomes blank, and every other cell
        // keeps its formula.
        Sheet t = export(book, new ExportOptions().cellTransform(c -> c.getColumnIndex() == 1 && c.getRowIndex() == 0
                ? ExportOptions.FormulaPolicy.BLANK : ExportOptions.FormulaPolicy.KEEP)).getSheet("Data");
        assertEquals(CellType.BLANK, t.getRow(0).getCell(1).getCellType());
        assertEquals("A1*4", t.getRow(1).getCell(0).getCellFormula());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new XlsxExporterRust().export(book, os);
        File file = new File(dir, "r.xlsx");
        // The file overload must write the same parts and bytes as the stream overload.
        new XlsxExporterRust().export(book, file);
        assertEquals(entries(os.toByteArray()), entries(Files.readAllBytes(file.toPath())));
    }

    @Test
    void optionsJsonRules() throws Exception {
        SBook book = book("A1*4");
        ByteArrayOutputStream plain = new ByteArrayOutputStream(), dflt = new ByteArrayOutputStream();
        new XlsxExporterRust().export(book, plain);
        // Explicitly not skipping comments matches passing no options at all.
        new XlsxExporterRust().export(book, dflt, new ExportOptions().skipComments(false));
        assertEquals(entries(plain.toByteArray()), entries(dflt.toByteArray()));

        // A transform that returns VALUES_ONLY for every cell acts like the global policy.
        Sheet v = export(book, new ExportOptions().cellTransform(c -> ExportOptions.FormulaPolicy.VALUES_ONLY)).getSheet("Data");
        assertEquals(CellType.NUMERIC, v.getRow(1).getCell(0).getCellType());
        assertEquals(10.0, v.getRow(1).getCell(0).getNumericCellValue());
    }

    @Test
    void refusesBooksItCannotExport() {
        assertThrows(IOException.class, () -> new XlsxExporterRust().export(plainBook(), new ByteArrayOutputStream()));
        assertThrows(IOException.class, () -> new XlsxExporterRust().export(SBooks.createBook("Empty"), new ByteArrayOutputStream()));
    }

    /** A book the engine does not hold. */
    static SBook plainBook() {
        // Every method but getBookName returns null, so the engine finds no book of its own behind
        // the proxy.
        return (SBook) Proxy.newProxyInstance(SBook.class.getClassLoader(), new Class<?>[] {SBook.class},
                (p, m, a) -> m.getName().equals("getBookName") ? "Plain" : null);
    }

    /** The zip's parts and their bytes (entry times carry the clock, so whole files differ). */
    static Map<String, String> entries(byte[] zip) throws Exception {
        // Sorted by name so the comparison ignores entry order; Latin-1 maps each byte to one
        // char, which keeps any bytes comparable.
        Map<String, String> m = new TreeMap<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) m.put(e.getName(), new String(z.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        return m;
    }
}
