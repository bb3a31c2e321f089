/*
 * Checks PDF export. The output must start with the %PDF header and load with PDFBox, and its text
 * must hold the book name, the sheet names and each cell's shown value. Columns beyond the page
 * width must still be printed, and the document title can come from an options JSON. book builds
 * the fixture the HTML test also uses, and export checks the header before parsing.
 */
package io.obrifen.model.impl.pdf;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SSheet;
import io.obrifen.range.SExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class PdfExportJobTest {

    /** "Data": A1 2.5 shown as 2.50, B1 apple, A2 =A1*4; "Notes": A1 pear. */
    static SBook book(String name) {
        SBook book = SBooks.createBook(name);
        SSheet data = book.createSheet("Data");
        data.getCell(0, 0).setValue(2.5);
        data.getCell(0, 0).setCellStyle(book.createCellStyleBuilder(null).dataFormat("0.00").build());
        data.getCell(0, 1).setValue("apple");
        data.getCell(1, 0).setFormulaValue("A1*4");
        book.createSheet("Notes").getCell(0, 0).setValue("pear");
        return book;
    }

    static PDDocument export(SExporter exporter, SBook book) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        exporter.export(book, os);
        // ISO-8859-1 maps each byte to one char, so the first five bytes can be compared as text.
        assertTrue(new String(os.toByteArray(), 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        return Loader.loadPDF(os.toByteArray());
    }

    @SuppressWarnings("deprecation")
    @Test
    void documentHoldsTheCellTexts() throws Exception {
        SBook book = book("Report");
        String text = new PDFTextStripper().getText(export(new PdfExporterFactory().createExporter(), book));
        for (String t : new String[] {"Report", "Data", "2.50", "apple", "10", "Notes", "pear"}) assertTrue(text.contains(t), t);
        // The factory's exporter and a directly built PdfExporter must give the same text.
        assertEquals(text, new PDFTextStripper().getText(export(new PdfExporter(), book)));
    }

    @Test
    void columnsPastThePageWidthGoOnAFurtherPage() throws Exception {
        SBook book = SBooks.createBook("Wide");
        SSheet data = book.createSheet("Data");
        // Twelve columns on one row, wider than a page; col11 must still appear in the text.
        for (int c = 0; c < 12; c++) data.getCell(0, c).setValue("col" + c);
        assertTrue(new PDFTextStripper().getText(export(new PdfExporterFactory().createExporter(), book)).contains("col11"));
    }

    @Test
    void optionsJsonAndItsDefault() throws Exception {
        // The title from the options lands in the document information dictionary.
        assertEquals("Custom", export(new RustPdfExporter("{\"title\":\"Custom\"}"), book("Report")).getDocumentInformation().getTitle());
        // Empty options fall back to the book name, quote included.
        assertEquals("Q\"1", export(new RustPdfExporter(""), book("Q\"1")).getDocumentInformation().getTitle());
    }

    @Test
    void refusesBooksWithoutOutput() {
        SBook plain = (SBook) Proxy.newProxyInstance(SBook.class.getClassLoader(), new Class<?>[] {SBook.class},
                (p, m, a) -> m.getName().equals("getBookName") ? "Plain" : null);
        assertThrows(IOException.class, () -> export(new RustPdfExporter(), plain));
        // A real book with no sheets is refused too.
        assertThrows(IOException.class, () -> export(new RustPdfExporter(), SBooks.createBook("Empty")));
    }
}
