package com.itextpdf.layout.properties;

/** Stand-in for iText's TextAlignment (iText is AGPL, not used): where x falls on the text line. */
public enum TextAlignment {
    LEFT, CENTER, RIGHT
}
