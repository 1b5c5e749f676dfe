/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package com.pelronix.embedded.SubView.Canvas;

public abstract class PxCanvasBase {
}
