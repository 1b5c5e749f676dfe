package com.pelronix.embedded.SubView;

/**
 * Layout of raw pixels handed over by the engine, with the bytes each pixel takes.
 */
public enum EPxPixelFormat {
    EPxPixelFormatRGBA8888(4),
    EPxPixelFormatRGB565(2),
    EPxPixelFormatA8(1);

    public final int mBytesPerPixel;

    EPxPixelFormat(int nBytesPerPixel) {
        mBytesPerPixel = nBytesPerPixel;
    }
}
