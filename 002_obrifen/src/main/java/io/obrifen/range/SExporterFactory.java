/*
 * Supplies an SExporter through its only method, createExporter.
 */
package io.obrifen.range;

/** Creates exporters. */
public interface SExporterFactory {

    SExporter createExporter();
}
