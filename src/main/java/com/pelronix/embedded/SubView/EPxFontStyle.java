/*
 * Slant of a canvas font: italic adds Typeface.ITALIC in PxCanvasFont.
 */
package com.pelronix.embedded.SubView;

public enum EPxFontStyle {
    EPxFontStyleNormal,
    EPxFontStyleItalic
}
