package app.reader.mobile.android.core.library;

import ep.odyssey.PdfDocument;

/**
 * Gives the open PDF document that holds a page.
 */
public interface PdfDocumentProvider {
    PdfDocument getPdfDocument(int page);
}
