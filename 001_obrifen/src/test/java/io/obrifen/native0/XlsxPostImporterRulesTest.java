/*
 * Tests the XlsxPostImporter passes that read parts of an xlsx package directly: conditional
 * formatting ranges and font colours, sheet protection flags, and tables with their table styles.
 * Each test builds a book of sheets named S1, S2 and so on, packs minimal XML parts into an
 * in-memory zip with the helpers below, runs one importer method on the book and the bytes, then
 * checks the model. The theme palette is set by a separate call, enableThemePalette, and stays in
 * effect until clearThemePalette. So the theme test imports between those two calls and clears in
 * a finally, letting the later plain import see the default colours.
 */
package io.obrifen.native0;

import static org.junit.jupiter.api.Assertions.*;

import io.obrifen.model.SConditionalFormatting;
import io.obrifen.model.SExtraStyle;
import io.obrifen.model.SSheet;
import io.obrifen.model.STable;
import io.obrifen.model.impl.AbstractSheetAdv;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.model.impl.TableStyleImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class XlsxPostImporterRulesTest {

    /** A package of the given (entry name, xml) pairs. */
    static byte[] zip(String... entries) throws IOException {
        // The arguments alternate entry name and XML text, so the count must be even; with an odd
        // count, entries[i + 1] throws on the last name.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so toByteArray is called
        // only after the try block; bytes taken inside it would not form a complete zip.
        try (ZipOutputStream z = new ZipOutputStream(os)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return os.toByteArray();
    }

    /**
     * Declares the r prefix so that r:id attributes passed in afterData, such as those on
     * tablePart, are well-formed XML; the single empty row gives sheetData some content.
     */
    static String sheet(String afterData) {
        return "<worksheet xmlns:r=\"r\"><sheetData><row r=\"1\"/></sheetData>" + afterData + "</worksheet>";
    }

    /**
     * Sheets are named S1..Sn in order; the table test relies on this, because its workbook.xml
     * and the expected name formula both use S1.
     */
    static BookImplRustAdv book(int sheets) {
        BookImplRustAdv book = new BookImplRustAdv("b");
        for (int i = 0; i < sheets; i++) book.createSheet("S" + (i + 1));
        return book;
    }

    /**
     * One conditional formatting holding a single expression rule whose formula is TRUE, so it
     * always applies; dxfId picks the differential style by its 0-based position in styles.xml.
     */
    static String cf(String sqref, int dxfId) {
        return "<conditionalFormatting sqref=\"" + sqref + "\"><cfRule type=\"expression\" dxfId=\"" + dxfId
                + "\" priority=\"1\"><formula>TRUE</formula></cfRule></conditionalFormatting>";
    }

    /**
     * Each argument is raw attribute text placed inside the color element, such as theme="4"
     * tint="-0.5"; the dxf index equals the argument's position.
     */
    static String fontColorDxfs(String... colors) {
        StringBuilder sb = new StringBuilder("<styleSheet><dxfs>");
        for (String c : colors) sb.append("<dxf><font><color ").append(c).append("/></font></dxf>");
        return sb.append("</dxfs></styleSheet>").toString();
    }

    /**
     * Arguments are pairs of slot element name and hex value, written in the order given, so a
     * test controls the order of slots in the file.
     */
    static String theme(String... slots) {
        StringBuilder sb = new StringBuilder("<a:theme><a:themeElements><a:clrScheme>");
        for (int i = 0; i < slots.length; i += 2) {
            sb.append("<a:").append(slots[i]).append("><a:srgbClr val=\"").append(slots[i + 1]).append("\"/></a:").append(slots[i]).append('>');
        }
        return sb.append("</a:clrScheme></a:themeElements></a:theme>").toString();
    }

    /**
     * Returns one html font colour per conditional formatting of the first sheet, in the order the
     * sheet declares them, taken from each formatting's first rule.
     */
    static List<String> fontColors(BookImplRustAdv book) {
        List<String> out = new ArrayList<>();
        for (SConditionalFormatting cf : book.getSheet(0).getConditionalFormattings()) {
            SExtraStyle style = cf.getRules().get(0).getExtraStyle();
            out.add(style.getFont().getColor().getHtmlColor());
        }
        return out;
    }

    @Test
    void sqrefListsEveryRangeAndSingleCellWithoutDollarSigns() throws Exception {
        BookImplRustAdv book = book(1);
        // The sqref holds three space-separated areas; each area becomes one region, and the $
        // marks are dropped from every corner.
        XlsxPostImporter.importConditionalFormattings(book, zip("xl/worksheets/sheet1.xml",
                sheet(cf("A1:B2 $D$4 AA10:$AB$11", 0))));
        List<String> refs = new ArrayList<>();
        book.getSheet(0).getConditionalFormattings().get(0).getRegions().forEach(r -> refs.add(r.getReferenceString()));
        assertEquals(List.of("A1:B2", "D4", "AA10:AB11"), refs);
    }

    @Test
    void themeColoursComeFromTheFileInSpreadsheetOrderThenTakeTheTint() throws Exception {
        // Four dxfs: 0 is theme 4, the first accent, which is 808080 in the file; 1 darkens the
        // same colour by tint -0.5, so each channel 0x80 × (1 − 0.5) = 0x40, giving #404040; 2 is
        // theme 1; 3 is a fixed ARGB colour, read as #112233.
        String dxfs = fontColorDxfs("theme=\"4\"", "theme=\"4\" tint=\"-0.5\"", "theme=\"1\"", "rgb=\"FF112233\"");
        // Cells A1..A4 use dxfs 0..3 in turn, so the list returned by fontColors follows dxf
        // order.
        String sheet = sheet(cf("A1", 0) + cf("A2", 1) + cf("A3", 2) + cf("A4", 3));
        byte[] withTheme = zip("xl/styles.xml", dxfs, "xl/worksheets/sheet1.xml", sheet, "xl/theme/theme1.xml",
                theme("dk1", "111111", "lt1", "EEEEEE", "dk2", "222222", "lt2", "DDDDDD", "accent1", "808080", "accent2",
                        "A00002", "accent3", "A00003", "accent4", "A00004", "accent5", "A00005", "accent6", "A00006"));
        BookImplRustAdv book = book(1);
        // The palette is read from the same package bytes before the import, because
        // importConditionalFormattings resolves theme colours against it.
        XlsxPostImporter.enableThemePalette(withTheme);
        try {
            XlsxPostImporter.importConditionalFormattings(book, withTheme);
        } finally {
            // Cleared in finally so that this palette cannot affect later imports, including the
            // plain one below, even when the import throws.
            XlsxPostImporter.clearThemePalette();
        }
        // theme 1 is dk1: the spreadsheet order swaps the dark and light slots of the theme part
        assertEquals(List.of("#808080", "#404040", "#111111", "#112233"), fontColors(book));
        // Chart series colours are accent1 to accent6 in order, taken straight from the theme part
        // with no tint.
        assertEquals(List.of("#808080", "#A00002", "#A00003", "#A00004", "#A00005", "#A00006"),
                XlsxPostImporter.readChartSeriesAccentColors(withTheme));

        // without a theme part the default office colours stand in
        BookImplRustAdv plain = book(1);
        // The same styles and sheet, but with no theme part and with the palette already cleared,
        // so theme colours fall back to the defaults.
        XlsxPostImporter.importConditionalFormattings(plain, zip("xl/styles.xml", dxfs, "xl/worksheets/sheet1.xml", sheet));
        assertEquals(List.of("#4472C4", "#203864", "#000000", "#112233"), fontColors(plain));
        // a palette missing an accent gives no chart colours
        assertNull(XlsxPostImporter.readChartSeriesAccentColors(zip("xl/theme/theme1.xml", theme("accent1", "808080"))));
    }

    @Test
    void aSheetIsProtectedOnlyWhenItsProtectionSetsTheSheetFlag() throws Exception {
        // Four sheets, one for each sheetProtection variant below, matched by file names
        // sheet1.xml to sheet4.xml.
        BookImplRustAdv book = book(4);
        // Only the sheet attribute decides: "1" and "true" protect; a missing sheet attribute
        // (objects alone) or "0" leaves the sheet unprotected, whatever else the element carries.
        XlsxPostImporter.importSheetProtection(book, zip(
                "xl/worksheets/sheet1.xml", sheet("<sheetProtection password=\"CC3D\" sheet=\"1\" objects=\"1\"/>"),
                "xl/worksheets/sheet2.xml", sheet("<sheetProtection objects=\"1\"/>"),
                "xl/worksheets/sheet3.xml", sheet("<sheetProtection sheet=\"0\"/>"),
                "xl/worksheets/sheet4.xml", sheet("<sheetProtection sheet=\"true\"/>")));
        List<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < 4; i++) flags.add(book.getSheet(i).isProtected());
        assertEquals(List.of(true, false, false, true), flags);
    }

    @Test
    void tableTakesItsColumnNamesInOrderAndItsNameRefersToTheDataRows() throws Exception {
        BookImplRustAdv book = book(1);
        // The workbook relationship gives an absolute target, /xl/worksheets/data.xml, which must
        // resolve from the package root. The sheet's own rels give ../tables/t.xml, which resolves
        // against xl/worksheets to xl/tables/t.xml.
        XlsxPostImporter.importTablesAndStyles(book, zip(
                "xl/workbook.xml", "<workbook><sheets><sheet name=\"S1\" r:id=\"rId1\"/></sheets></workbook>",
                "xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"/xl/worksheets/data.xml\"/></Relationships>",
                "xl/worksheets/data.xml", sheet("<tableParts count=\"1\"><tablePart r:id=\"rId7\"/></tableParts>"),
                "xl/worksheets/_rels/data.xml.rels", "<Relationships><Relationship Id=\"rId7\" Target=\"../tables/t.xml\"/></Relationships>",
                "xl/tables/t.xml", "<table name=\"Sales\" displayName=\"Sales\" ref=\"B2:D6\" totalsRowCount=\"1\"><autoFilter ref=\"B2:D5\"/>"
                        + "<tableColumns count=\"3\"><tableColumn id=\"1\" name=\"Region\"/><tableColumn id=\"2\" name=\"Q1\"/>"
                        + "<tableColumn id=\"3\" name=\"Q2\"/></tableColumns><tableStyleInfo name=\"Mine\" showRowStripes=\"1\"/></table>",
                "xl/styles.xml", "<styleSheet><dxfs><dxf><font><b/></font></dxf></dxfs><tableStyles defaultTableStyle=\"Mine\">"
                        + "<tableStyle name=\"Mine\"><tableStyleElement type=\"headerRow\" dxfId=\"0\"/></tableStyle></tableStyles></styleSheet>"));
        SSheet sheet = book.getSheet(0);
        STable table = sheet.getTables().get(0);
        assertEquals("Sales", table.getName());
        // Column positions follow the 1-based tableColumn ids: 0 and anything past the last id
        // give null.
        assertNull(table.getColumnAt(0));
        assertEquals("Region", table.getColumnAt(1).getName());
        assertEquals("Q2", table.getColumnAt(3).getName());
        assertNull(table.getColumnAt(4));
        // The ref B2:D6 includes a header row and one totals row (totalsRowCount=1), so the
        // defined name covers only the data rows 3 to 5.
        assertEquals("S1!B3:D5", book.getNameByName("Sales").getRefersToFormula());
        // Row 5, column 2 (0-based) is C6, which lies in the totals row; the lookup still finds
        // the table, because it uses the full ref.
        assertSame(table, ((AbstractSheetAdv) sheet).getTableByRowCol(5, 2));
        assertEquals("Mine", book.getDefaultTableStyleName());
        TableStyleImpl style = (TableStyleImpl) book.getTableStyles().get(0);
        assertEquals("Mine", style.getName());
        // Mine defines only a headerRow element, so just the header style is set, and the
        // whole-table style stays null.
        assertNotNull(style.getHeaderRowStyle());
        assertNull(style.getWholeTableStyle());
    }
}
