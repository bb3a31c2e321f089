/*
 * Builds a one-sheet book of items and amounts with SUM and AVERAGE formulas below them, and
 * prints the two results. It then writes the book as .xlsx, .xls, HTML and PDF files into a folder
 * and reads the .xlsx back to print its total. The import reads the file written just before, so
 * the export has to run first.
 */
package io.obrifen.example;

import io.obrifen.model.SBook;
import io.obrifen.model.SBooks;
import io.obrifen.model.SSheet;
import io.obrifen.model.impl.html.HtmlExporterFactory;
import io.obrifen.model.impl.pdf.PdfExporterFactory;
import io.obrifen.native0.XlsExporterRust;
import io.obrifen.native0.XlsxExporterRust;
import io.obrifen.range.impl.imexp.ExcelImportFactory;

import java.io.File;

/**
 * Creates a book, computes a few formulas, exports it to .xlsx, .xls, HTML and PDF in the folder given as the
 * first argument, and imports the .xlsx back. The native cell engine is the stand-in from stubs/.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The folder is the first argument, else example-out in the working directory; mkdirs also
        // creates any missing parents.
        File dir = new File(args.length > 0 ? args[0] : "example-out");
        dir.mkdirs();
        System.out.println("Running on the native engine's stand-in from stubs/ (Apache POI), not the real engine.");

        SBook book = SBooks.createBook("Sales");
        SSheet sheet = book.createSheet("Q1");
        String[] items = {"Apples", "Pears", "Plums"};
        double[] amounts = {120, 80.5, 42};
        // getCell takes the row, then the column: items go to A1:A3 and amounts to B1:B3.
        for (int i = 0; i < items.length; i++) {
            sheet.getCell(i, 0).setValue(items[i]);
            sheet.getCell(i, 1).setValue(amounts[i]);
        }
        sheet.getCell(3, 0).setValue("Total");
        // Row 3 is the fourth row, so the total sits in B4 under the amounts: 120 + 80.5 + 42 =
        // 242.5.
        sheet.getCell(3, 1).setFormulaValue("SUM(B1:B3)");
        sheet.getCell(4, 0).setValue("Average");
        // The average of the same three amounts: 242.5 / 3 ≈ 80.83.
        sheet.getCell(4, 1).setFormulaValue("AVERAGE(B1:B3)");
        System.out.println("Total   = " + sheet.getCell(3, 1).getValue());
        System.out.println("Average = " + sheet.getCell(4, 1).getValue());

        File xlsx = new File(dir, "sales.xlsx");
        new XlsxExporterRust().export(book, xlsx);
        new XlsExporterRust().export(book, new File(dir, "sales.xls"));
        new HtmlExporterFactory().createExporter().export(book, new File(dir, "sales.html"));
        new PdfExporterFactory().createExporter().export(book, new File(dir, "sales.pdf"));
        System.out.println("Exported sales.xlsx, sales.xls, sales.html and sales.pdf to " + dir.getAbsolutePath());

        // "imported" names the new book, which is read from the .xlsx written above.
        SBook imported = new ExcelImportFactory().createImporter().imports(xlsx, "imported");
        // Cell (3, 1) is B4, the total.
        System.out.println("Imported back: " + imported.getSheet(0).getSheetName() + "!B4 = "
                + imported.getSheet(0).getCell(3, 1).getValue());
    }
}
