package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.pdf.PdfPage;

/** Stand-in for iText's PdfCanvas (iText is AGPL, not used): made by the app but not drawn on. */
public class PdfCanvas {
    public PdfCanvas(PdfPage page) {
    }
}
