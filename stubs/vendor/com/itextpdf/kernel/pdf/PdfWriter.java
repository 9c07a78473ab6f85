package com.itextpdf.kernel.pdf;

import java.io.File;

/** Stand-in for iText's PdfWriter (iText is AGPL, not used): the file a PdfDocument is saved to on close, over PDFBox. */
public class PdfWriter {
    final File file;

    public PdfWriter(File file) {
        this.file = file;
    }
}
