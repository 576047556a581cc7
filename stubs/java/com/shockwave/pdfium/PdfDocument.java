package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for pdfium-android's document handle, whose native library loads on Android alone: it
 * holds the document that PDFBox opened for PdfiumCore. Only what the app calls is here.
 */
public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
