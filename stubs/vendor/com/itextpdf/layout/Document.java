/*
 * Each line of the paragraph is stamped through a PDFBox content stream appended to the page,
 * always in Helvetica, with the paragraph's colour and opacity. Unlike iText's method, this one
 * declares the checked IOException that PDFBox writing can throw.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.IOException;

/**
 * Stand-in for iText's layout Document (iText is AGPL, not used), over PDFBox: showTextAligned stamps a
 * paragraph (one line per "\n") on a page, anchored at (x, y) and rotated by an angle in radians, as iText does.
 */
public class Document {
    private final PdfDocument pdfDocument;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    public Document showTextAligned(Paragraph paragraph, float x, float y, int pageNumber,
                                    TextAlignment textAlign, VerticalAlignment vertAlign, float radAngle) throws IOException {
        PDDocument document = pdfDocument.getPdfBoxDocument();
        PDPage page = document.getPage(pageNumber - 1);
        PDFont font = PDType1Font.HELVETICA;
        float size = paragraph.fontSize;
        float leading = size * 1.2f;
        String[] lines = paragraph.text.split("\n");
        float blockHeight = leading * lines.length;
        // y of the first baseline, relative to the anchor
        float top = vertAlign == VerticalAlignment.TOP ? -size
                : vertAlign == VerticalAlignment.BOTTOM ? blockHeight - size
                : blockHeight / 2f - size;
        try (PDPageContentStream stream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.setNonStrokingAlphaConstant(paragraph.opacity);
            stream.setGraphicsStateParameters(state);
            stream.setNonStrokingColor(paragraph.fontColor.red / 255f, paragraph.fontColor.green / 255f, paragraph.fontColor.blue / 255f);
            for (int i = 0; i < lines.length; i++) {
                float width = font.getStringWidth(lines[i]) / 1000f * size;
                float dx = textAlign == TextAlignment.LEFT ? 0f : textAlign == TextAlignment.RIGHT ? -width : -width / 2f;
                Matrix matrix = Matrix.getRotateInstance(radAngle, x, y);
                matrix.translate(dx, top - i * leading);
                stream.beginText();
                stream.setFont(font, size);
                stream.setTextMatrix(matrix);
                stream.showText(lines[i]);
                stream.endText();
            }
        }
        return this;
    }
}
