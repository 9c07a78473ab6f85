package com.itextpdf.kernel.geom;

/** Stand-in for iText's Rectangle (iText is AGPL, not used): a page's box in points. */
public class Rectangle {
    private final float x, y, width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }
}
