package io.obrifen.range;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import io.obrifen.model.SBook;

/** Reads a book from a stream, a file or a URL. */
public interface SImporter {

    SBook imports(InputStream is, String bookName) throws IOException;

    SBook imports(File file, String bookName) throws IOException;

    SBook imports(URL url, String bookName) throws IOException;
}
