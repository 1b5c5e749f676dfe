package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxPixelFormat;

import java.io.InputStream;

/**
 * An image of the canvas: decoded from a path ("asset://x" or a file; an external image) or filled
 * with raw pixels by the engine (UpdateImage).
 */
public class PxCanvasImage {
	private int mId;
	private String mStrPath;
	Bitmap mBitmap;

	public PxCanvasImage(int i_Id, String i_Path) {
		mId = i_Id;
		mStrPath = i_Path;
		if (IsImageExternal()) {
			try {
				if (i_Path.startsWith("asset://")) {
					try (InputStream in = PxEmbedMgr.GetMainContext().getAssets().open(i_Path.substring(8))) {
						mBitmap = BitmapFactory.decodeStream(in);
					}
				} else {
					mBitmap = BitmapFactory.decodeFile(i_Path);
				}
			} catch (Exception e) {
				PxLog.Error(String.format("PxCanvasImage load err: %s %s", i_Path, e.getMessage()));
			}
		}
	}

	public int GetId() {
		return mId;
	}

	public void Clear() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public int GetImageWidth() {
		return mBitmap != null ? mBitmap.getWidth() : 0;
	}

	public int GetImageHeight() {
		return mBitmap != null ? mBitmap.getHeight() : 0;
	}

	public boolean IsImageExternal() {
		return mStrPath != null && mStrPath.length() > 0;
	}

	/**
	 * Replaces the pixels with i_Width x i_Height pixels of i_Data in the given format (RGB565 little
	 * endian). False when the sizes do not fit.
	 */
	public boolean UpdateImage(int i_Width, int i_Height, int i_Length, EPxPixelFormat i_Format, byte[] i_Data) {
		int nPixels = i_Width * i_Height;
		if (i_Width <= 0 || i_Height <= 0 || i_Format == null || i_Data == null
				|| i_Length < nPixels * i_Format.mBytesPerPixel || i_Data.length < i_Length) {
			PxLog.Error("PxCanvasImage UpdateImage bad size: " + i_Width + "x" + i_Height + " len " + i_Length);
			return false;
		}
		int[] colors = new int[nPixels];
		for (int i = 0; i < nPixels; i++) {
			int o = i * i_Format.mBytesPerPixel;
			switch (i_Format) {
				case EPxPixelFormatRGBA8888:
					colors[i] = PxDrawUtil.GetColor(i_Data[o], i_Data[o + 1], i_Data[o + 2], i_Data[o + 3]);
					break;
				case EPxPixelFormatRGB565:
					int v = (i_Data[o] & 0xff) | ((i_Data[o + 1] & 0xff) << 8);
					colors[i] = 0xff000000 | ((v >> 11) * 255 / 31) << 16 | (((v >> 5) & 0x3f) * 255 / 63) << 8 | (v & 0x1f) * 255 / 31;
					break;
				default:
					colors[i] = (i_Data[o] & 0xff) << 24;
					break;
			}
		}
		Clear();
		mBitmap = Bitmap.createBitmap(colors, i_Width, i_Height, Bitmap.Config.ARGB_8888);
		return true;
	}
}
