package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;

/** Stand-in for iText's Paragraph (iText is AGPL, not used): text with its size, colour and opacity. */
public class Paragraph {
    public final String text;
    public float fontSize = 12f;
    public DeviceRgb fontColor = new DeviceRgb(0, 0, 0);
    public float opacity = 1f;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Paragraph setOpacity(Float opacity) {
        this.opacity = opacity;
        return this;
    }
}
