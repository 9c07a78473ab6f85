package com.itextpdf.kernel.pdf;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/**
 * Stand-in for iText's PdfDocument (iText is AGPL, not used), over PDFBox (com.tom-roush:pdfbox-android):
 * reads the reader's file, lets pages be stamped, and writes the writer's file on close.
 */
public class PdfDocument {
    private final PDDocument document;
    private final PdfWriter writer;

    public PdfDocument(PdfReader reader, PdfWriter writer) throws IOException {
        this.document = PDDocument.load(reader.file);
        this.writer = writer;
    }

    public PDDocument getPdfBoxDocument() {
        return document;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** The page numbered from 1, as iText numbers them. */
    public PdfPage getPage(int pageNumber) {
        return new PdfPage(document.getPage(pageNumber - 1));
    }

    public void close() throws IOException {
        try {
            document.save(writer.file);
        } finally {
            document.close();
        }
    }
}
