/*
 * Checks PxDrawUtil's readers of little-endian byte buffers: colour packing, ints, floats, a 2 by
 * 3 matrix, a point and a rect, plus two helpers that compare the leading elements of an int
 * array. floats() builds the input with a 4-byte filler and then each float in little-endian
 * order, so every read starts at offset 4 and proves the offset is honoured.
 */
package com.pelronix.embedded.SubView.Canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class PxDrawUtilTest {
    private static byte[] floats(float... values) {
        ByteBuffer buf = ByteBuffer.allocate(4 + values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0x7f7f7f7f);
        for (float v : values) {
            buf.putFloat(v);
        }
        return buf.array();
    }

    // F12
    @Test
    public void decodesColoursLittleEndianValuesAndGeometry() {
        // Arguments go in as red, green, blue, alpha and come out as ARGB: (1, 2, 3, 4) gives
        // 0x04010203.
        assertEquals(0x04010203, PxDrawUtil.GetColor((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        assertEquals(0xff80ff00, PxDrawUtil.GetColor((byte) 0x80, (byte) 0xff, (byte) 0, (byte) 0xff));
        byte[] le = {0, 0x78, 0x56, 0x34, 0x12, (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        assertEquals(0x12345678, PxDrawUtil.GetInt(le, 1));
        // fe ff ff ff read little-endian is 0xfffffffe, which is -2.
        assertEquals(-2, PxDrawUtil.GetInt(le, 5));
        assertEquals(1.5f, PxDrawUtil.GetFloat(floats(1.5f), 4), 0f);

        Matrix m = new Matrix();
        PxDrawUtil.SetMatrix(m, floats(1, 2, 3, 4, 5, 6), 4);
        float[] v = new float[9];
        m.getValues(v);
        // The six floats fill the matrix column by column: (1, 2) and (3, 4) are the linear part,
        // and (5, 6) is the translation.
        assertArrayEquals(new float[] {1, 3, 5, 2, 4, 6, 0, 0, 1}, v, 0f);

        Point p = new Point();
        PxDrawUtil.SetPoint(p, floats(7.9f, -3f), 4);
        // Coordinates are truncated, so 7.9 becomes 7.
        assertEquals(new Point(7, -3), p);
        Rect r = new Rect();
        PxDrawUtil.SetRect(r, floats(10, 20, 30, 40), 4);
        // Read as x, y, width, height: 10, 20, 30, 40 becomes right 40 and bottom 60.
        assertEquals(new Rect(10, 20, 40, 60), r);

        // The second argument limits the check to that many leading elements. The first two of {1,
        // 1, 2} are equal, while the first three of {1, 2, 1} hold a repeat.
        assertTrue(PxDrawUtil.HasDiffElement(new int[] {1, 1, 2}, 3));
        assertFalse(PxDrawUtil.HasDiffElement(new int[] {1, 1, 2}, 2));
        assertTrue(PxDrawUtil.HasSameElement(new int[] {1, 2, 1}, 3));
        assertFalse(PxDrawUtil.HasSameElement(new int[] {1, 2, 1}, 2));
    }
}
