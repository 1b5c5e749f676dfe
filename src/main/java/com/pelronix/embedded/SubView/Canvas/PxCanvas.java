package com.pelronix.embedded.SubView.Canvas;

/**
 * Canvas subsystem state: brought up with the canvas manager (Ptr) and taken down with it (Destroy).
 */
public class PxCanvas extends PxCanvasBase {
    private static boolean g_Inited = false;

    public static void InitCanvas() {
        g_Inited = true;
    }

    public static void UnitCavnas() {
        g_Inited = false;
    }
}
