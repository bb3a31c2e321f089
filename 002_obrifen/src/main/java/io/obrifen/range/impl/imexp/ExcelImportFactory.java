/*
 * Supplies importers by loading a fixed importer class by name and building it through its
 * no-argument constructor on each call.
 */
package io.obrifen.range.impl.imexp;

import io.obrifen.range.SImporter;
import io.obrifen.range.SImporterFactory;

public class ExcelImportFactory implements SImporterFactory {
    @Override
    public SImporter createImporter() {
        try {
            Class<?> rustClz = Class.forName("io.obrifen.native0.XlsxImporterRust");
            return (SImporter) rustClz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Rust XLSX importer (io.obrifen.native0.XlsxImporterRust) is not available on the "
                    + "classpath. obrifen-native must be a dependency.", e);
        }
    }
}
