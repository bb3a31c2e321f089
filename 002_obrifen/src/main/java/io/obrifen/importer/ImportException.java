package io.obrifen.importer;

/**
 * Indicate program cannot continue to import with unspecified reason
 */
public class ImportException extends RuntimeException {

  public ImportException(String message, Throwable cause) {
    super(message, cause);
  }

}
