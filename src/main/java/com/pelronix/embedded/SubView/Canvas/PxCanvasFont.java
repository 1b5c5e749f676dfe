package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.util.List;

/**
 * A font of the canvas: family, size (px), weight and style, measured with a Paint. A family that was
 * registered (PxEmbedMgr.AddFontByPath) and whose file is loaded uses that typeface.
 */
public class PxCanvasFont {
	private int mId;
	private String mStrFontFamily;
	private int mTypefaceStyle;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PxCanvasFont(int i_Id, String i_StrFontFamily, int i_Size, int i_Weight, int i_Extra, EPxFontStyle i_Style) {
		mId = i_Id;
		mStrFontFamily = i_StrFontFamily;
		mTypefaceStyle = (i_Weight >= 600 ? Typeface.BOLD : Typeface.NORMAL)
				| (i_Style == EPxFontStyle.EPxFontStyleItalic ? Typeface.ITALIC : Typeface.NORMAL);
		mPaint.setTextSize(i_Size);
		String strPath = PxEmbedMgr.HasCustomFont(i_StrFontFamily) ? PxEmbedMgr.GetCustomFontPath(i_StrFontFamily) : null;
		if (strPath != null && PxCanvasMgr.IsFontLoaded(strPath)) {
			RefreshTypeFace(PxCanvasMgr.GetLoadedFont(strPath));
		} else {
			mPaint.setTypeface(Typeface.create(i_StrFontFamily, mTypefaceStyle));
		}
	}

	public int GetId() {
		return mId;
	}

	public String GetFontName() {
		return mStrFontFamily;
	}

	public void Clear() {
		mPaint.setTypeface(null);
	}

	public void RefreshTypeFace(Typeface i_Typeface) {
		mPaint.setTypeface(mTypefaceStyle == Typeface.NORMAL ? i_Typeface : Typeface.create(i_Typeface, mTypefaceStyle));
	}

	public int GetFontAscent() {
		return (int) Math.ceil(-mPaint.getFontMetrics().ascent);
	}

	public int GetFontDescent() {
		return (int) Math.ceil(mPaint.getFontMetrics().descent);
	}

	public int GetFontHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent + fm.leading);
	}

	public int GetFontXHeight() {
		Rect bounds = new Rect();
		mPaint.getTextBounds("x", 0, 1, bounds);
		return bounds.height();
	}

	/** Whether a space takes room when drawn. */
	public boolean GetFontDrawSpaces() {
		return mPaint.measureText(" ") > 0;
	}

	public float TextWidth(String i_Text) {
		return mPaint.measureText(i_Text);
	}

	/**
	 * http(s) URLs are downloaded (RemoteFileDownloadTask); other paths are loaded at once, "asset://x"
	 * from the app assets, else from the file system. The typeface is kept under the URL and given to the
	 * fonts of the family; the listener is told whether it loaded.
	 */
	public static void LoadFont(String i_Url, String i_StrFontFamily, IPxRegisterFontListener i_Callback) {
		if (i_Url.startsWith("http://") || i_Url.startsWith("https://")) {
			new RemoteFileDownloadTask(i_StrFontFamily, i_Callback).execute(i_Url);
			return;
		}
		boolean bOk = false;
		try {
			Typeface tf = PxCanvasMgr.GetLoadedFont(i_Url);
			if (tf == null) {
				tf = i_Url.startsWith("asset://")
						? Typeface.createFromAsset(PxEmbedMgr.GetMainContext().getAssets(), i_Url.substring(8))
						: Typeface.createFromFile(i_Url);
				PxCanvasMgr.AddLoadedFont(i_Url, tf);
			}
			List<PxCanvasFont> iListFonts = PxCanvasMgr.Ptr().GetAllFont();
			for (PxCanvasFont iFont : iListFonts) {
				if (iFont.GetFontName().equals(i_StrFontFamily)) {
					iFont.RefreshTypeFace(tf);
				}
			}
			bOk = true;
		} catch (Exception e) {
			PxLog.Error(String.format("LoadFont err: %s", e.getMessage()));
		}
		if (i_Callback != null) {
			i_Callback.OnRegisterCall(bOk);
		}
	}
}
