package com.itextpdf.kernel.pdf;

import java.io.File;

/** Stand-in for iText's PdfReader (iText is AGPL, not used): the PDF file a PdfDocument reads, over PDFBox. */
public class PdfReader {
    final File file;

    public PdfReader(File file) {
        this.file = file;
    }
}
