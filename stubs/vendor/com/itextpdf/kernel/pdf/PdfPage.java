package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

/** Stand-in for iText's PdfPage (iText is AGPL, not used): one page of a PdfDocument, over PDFBox's PDPage. */
public class PdfPage {
    final PDPage page;

    PdfPage(PDPage page) {
        this.page = page;
    }

    /** The page's media box. */
    public Rectangle getPageSize() {
        PDRectangle box = page.getMediaBox();
        return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
    }
}
