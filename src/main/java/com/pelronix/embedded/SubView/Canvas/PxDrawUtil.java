/*
 * Decodes little-endian ints and floats from byte buffers and packs colour channels into an ARGB
 * int. It also fills Android Matrix, Point and Rect objects from runs of 4-byte floats at a given
 * offset. SetMatrix writes into one static scratch array shared by all its calls before copying it
 * into the target matrix.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class PxDrawUtil {
    public static int GetColor(byte r, byte g, byte b, byte a)
    {
        // Each byte is masked with 0xff to undo sign extension. For example, a=0xFF, r=0x10,
        // g=0x20, b=0x30 gives 0xFF102030.
        return (0) | ((a & 0xff)<<24) | ((r & 0xff)<<16) | ((g & 0xff)<<8) | (b & 0xff);
    }

    public static float GetFloat(byte[] buffer, int offset)
    {
        // Reads bytes offset through offset+3, with the byte at offset as the least significant.
        int value = (buffer[offset] & 0xff)|((buffer[offset+1] & 0xff)<<8)|((buffer[offset+2] & 0xff)<<16)|((buffer[offset+3] & 0xff)<<24);
        return Float.intBitsToFloat(value);
    }

    public static int GetInt(byte[] buffer, int offset)
    {
        return ((buffer[offset] & 0xff)|((buffer[offset+1] & 0xff)<<8)|((buffer[offset+2] & 0xff)<<16)|((buffer[offset+3] & 0xff)<<24));
    }

    /**
     * Returns true as soon as any two of the first i_Length values differ. It returns false when
     * all are equal or when i_Length is 0 or 1.
     */
    public static boolean HasDiffElement(int[] a, int i_Length)
    {
        for (int i = 0; i < i_Length; i++)
        {
            int v = a[i];
            for (int j = i+1; j < i_Length; j++)
            {
                if (v != a[j])
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when any value appears twice among the first i_Length entries. It compares
     * every pair, so the cost grows with the square of the length.
     */
    public static boolean HasSameElement(int[] a, int i_Length)
    {
        for (int i = 0; i < i_Length; i++)
        {
            int v = a[i];
            for (int j = i+1; j < i_Length; j++)
            {
                if (v == a[j])
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static void SetMatrix(Matrix i_mt, byte[] i_Data, int i_Offset){
        // The 24 input bytes hold six floats taken column by column: scaleX, skewY, skewX, scaleY,
        // transX, transY. They are placed into the row-major 3x3 layout, and the last row is fixed
        // at 0, 0, 1.
        sMatrix[0] = GetFloat(i_Data, i_Offset);
        sMatrix[3] = GetFloat(i_Data, i_Offset+4);
        sMatrix[1] = GetFloat(i_Data, i_Offset+8);
        sMatrix[4] = GetFloat(i_Data, i_Offset+12);
        sMatrix[2] = GetFloat(i_Data, i_Offset+16);
        sMatrix[5] = GetFloat(i_Data, i_Offset+20);
        sMatrix[6]=0; sMatrix[7]=0;sMatrix[8]=1;
        i_mt.setValues(sMatrix);
    }

    public static void SetPoint(Point i_Point, byte[] i_Data, int i_Offset){
        // The int casts truncate toward zero, so 3.9 becomes 3 and -1.5 becomes -1.
        int iX = (int)GetFloat(i_Data, i_Offset);
        int iY = (int)GetFloat(i_Data, i_Offset+4);
        i_Point.set(iX,iY);
    }

    public static void SetRect(Rect i_Rect, byte[] i_Data, int i_Offset){
        int iLeft = (int)GetFloat(i_Data, i_Offset);
        int iTop = (int)GetFloat(i_Data, i_Offset+4);
        // The third and fourth floats are width and height added to left and top. For example, 10,
        // 20, 30, 40 gives the rect (10, 20, 40, 60).
        int iRight = iLeft + (int)GetFloat(i_Data, i_Offset+8);
        int iBottom = iTop + (int)GetFloat(i_Data, i_Offset+12);
        i_Rect.set(iLeft, iTop, iRight, iBottom);
    }

    static float[] sMatrix = new float[9];
}
