/*
 * Supplies an SImporter, which reads a book from a stream, file or URL.
 */
package io.obrifen.range;

/** Creates importers. */
public interface SImporterFactory {

    SImporter createImporter();
}
