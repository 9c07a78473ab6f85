package com.itextpdf.layout.properties;

/** Stand-in for iText's VerticalAlignment (iText is AGPL, not used): where y falls on the text block. */
public enum VerticalAlignment {
    TOP, MIDDLE, BOTTOM
}
