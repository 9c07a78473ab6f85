package com.itextpdf.kernel.colors;

/** Stand-in for iText's DeviceRgb (iText is AGPL, not used): an RGB colour, 0-255 a channel. */
public class DeviceRgb {
    public final int red, green, blue;

    public DeviceRgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
