/*
 * Keeps the canvas fonts and images in two lists and gives each one an integer id. It answers size
 * and metric queries by looking up the record for an id and forwarding the call to it. Ptr lazily
 * creates the single instance and calls PxCanvas.InitCanvas on first use. Destroy clears the
 * static typeface cache, drops the instance and calls PxCanvas.UnitCavnas, so the next Ptr starts
 * with empty lists and a fresh id counter. Fonts and images draw from one shared id pool, so a
 * live id belongs to at most one font or image. Lookups for an unknown id log an error and return
 * 0, false or null.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxCanvasMgr {

	public static void Destroy(){
		if(g_InstanceCanvasMgr != null) {
			// ClearAll only empties the static typeface map. The font and image lists are released
			// together with the dropped instance.
			g_InstanceCanvasMgr.ClearAll();
			g_InstanceCanvasMgr = null;
		}
		PxCanvas.UnitCavnas();
	}

	public static PxCanvasMgr Ptr(){
		if(g_InstanceCanvasMgr == null){
			g_InstanceCanvasMgr = new PxCanvasMgr();
			PxCanvas.InitCanvas();
		}
		return g_InstanceCanvasMgr;
	}

	private List<PxCanvasImage>         mListImage = new ArrayList<>();
	private List<PxCanvasFont>          mListFont = new ArrayList<>();
	/**
	 * Id 0 is never produced by GetFreeId, because the counter pre-increments from 0. This default
	 * font is also not in mListFont, so GetFontById(0) returns null.
	 */
	private PxCanvasFont                mDefaultFont = new PxCanvasFont(0, "default", 16, 200, 0, EPxFontStyle.EPxFontStyleNormal);
	private String                      mStrDefaultFontName = "default";
	private int                         mIntDefaultFontSize = 16;
	private int                         mBaseId = 0;
	/**
	 * Released ids wait here and are reused first-in first-out before the counter grows.
	 */
	private List<Integer>               mListId = new ArrayList<>();
	private static Map<String, Typeface> g_LoadedFont = new HashMap<>();

	private void FreeId(int i_Id){
		mListId.add(i_Id);
	}

	/**
	 * Example: three creations get ids 1, 2 and 3. Deleting 2 and then 1 leaves the free list as
	 * [2, 1]. The next creations then get 2, then 1, then 4.
	 */
	private int GetFreeId(){
		if(mListId.size()>0){
			return mListId.remove(0);
		}
		return ++mBaseId;
	}

	private static PxCanvasMgr g_InstanceCanvasMgr = null;



	public void ClearAll() {
		g_LoadedFont.clear();
	}

	public int CreateFont(String i_StrFontFamily, int i_Size, int i_Weight, int i_Extra, EPxFontStyle i_Style) {
		PxCanvasFont i_Font = new PxCanvasFont(GetFreeId(), i_StrFontFamily, i_Size, i_Weight, i_Extra, i_Style);
		mListFont.add(i_Font);
		return i_Font.GetId();
	}

	public float PtToPix(int i_Pt){
		// Converts points to pixels at 0.75 points per pixel, so 12 pt becomes 16.0 px.
		return i_Pt / 0.75f;
	}

	public int CreateImage(String i_Path) {
		PxCanvasImage i_CImage = new PxCanvasImage(GetFreeId(), i_Path);
		mListImage.add(i_CImage);
		return i_CImage.GetId();
	}

	public String DefaultFontName() {
		return mStrDefaultFontName;
	}

	public int DefaultFontSize() {return  mIntDefaultFontSize;}

	public boolean DeleteFont(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			// The id goes back to the pool and the record is cleared before it leaves the list. A
			// later CreateFont or CreateImage may reuse that id.
			FreeId(iFont.GetId());
			iFont.Clear();
			mListFont.remove(iFont);
			return true;
		}else{
			PxLog.Error("GetImageHeight error not found font: " + i_FontId);
		}
		return false;
	}

	public boolean DeleteImage(int i_ImageId) {
		PxCanvasImage iImage = GetImageById(i_ImageId);
		if(iImage != null){
			FreeId(iImage.GetId());
			iImage.Clear();
			mListImage.remove(iImage);
			return true;
		}else{
			PxLog.Error("GetImageHeight error not found image: " + i_ImageId);
		}
		return false;
	}


	public boolean CheckSupport(EPxDrawCapabilitySupportType i_Type) {
		return false;
	}

	public List<PxCanvasFont> GetAllFont(){
		// Returns the live list itself, so callers that iterate it, such as the download task, see
		// later additions and removals.
		return mListFont;
	}

	public PxCanvasFont GetDefaultFont(){
		return mDefaultFont;
	}

	public int GetFontAscent(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.GetFontAscent();
		}else{
			PxLog.Error("GetFontAscent error not found font: " + i_FontId);
		}
		return 0;
	}

	public PxCanvasFont GetFontById(int i_FontId){
		// Linear scan that returns the first record whose id matches.
		for(PxCanvasFont iFont : mListFont){
			if(iFont.GetId() == i_FontId){
				return iFont;
			}
		}
		return null;
	}

	public int GetFontDescent(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.GetFontDescent();
		}else{
			PxLog.Error("GetFontDescent error not found font: " + i_FontId);
		}
		return 0;
	}

	public boolean GetFontDrawSpaces(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.GetFontDrawSpaces();
		}else{
			PxLog.Error("GetFontDrawSpaces error not found font: " + i_FontId);
		}
		return false;
	}

	public int GetFontHeight(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.GetFontHeight();
		}else{
			PxLog.Error("GetFontHeight error not found font: " + i_FontId);
		}
		return 0;
	}

	public int GetFontXHeight(int i_FontId) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.GetFontXHeight();
		}else{
			PxLog.Error("GetFontXHeight error not found font: " + i_FontId);
		}
		return 0;
	}

	public PxCanvasImage GetImageById(int i_ImageId){
		for(PxCanvasImage iImage : mListImage){
			if(iImage.GetId() == i_ImageId){return iImage;}
		}
		return null;
	}

	public int GetImageHeight(int i_ImageId) {
		PxCanvasImage iImage = GetImageById(i_ImageId);
		if(iImage != null){
			return iImage.GetImageHeight();
		}else{
			PxLog.Error("GetImageHeight error not found image: " + i_ImageId);
		}
		return 0;
	}

	public int GetImageWidth(int i_ImageId) {
		PxCanvasImage iImage = GetImageById(i_ImageId);
		if(iImage != null){
			return iImage.GetImageWidth();
		}else{
			PxLog.Error("GetImageWidth error not found image: " + i_ImageId);
		}
		return 0;
	}

	/**
	 * 外部图片检查
	 */
	public boolean IsImageExternal(int i_ImageId) {
		PxCanvasImage iImage = GetImageById(i_ImageId);
		if(iImage != null){
			return iImage.IsImageExternal();
		}else{
			PxLog.Error("IsImageExternal error not found image: " + i_ImageId);
		}
		return false;
	}

	public boolean RegFont(String i_Url, String i_StrFontFamily, String i_StrFontVariant, EPxFontStyle i_Style, IPxRegisterFontListener iCallback) {
		// The path is registered with PxEmbedMgr before loading starts. The load outcome reaches
		// the caller only through iCallback, because this method returns true in every case.
		PxEmbedMgr.AddFontByPath(i_StrFontFamily, i_Url, false);
		PxCanvasFont.LoadFont(i_Url, i_StrFontFamily, iCallback);
		return true;
	}

	public void SetDefaultFontName(String i_DefaultFontName) {
		mStrDefaultFontName = i_DefaultFontName;
	}

	public void SetDefaultFontSize(int i_Size) {
		mIntDefaultFontSize = i_Size;
	}

	public float TextWidth(int i_FontId, String i_Text) {
		PxCanvasFont iFont =  GetFontById(i_FontId);
		if(iFont != null){
			return iFont.TextWidth(i_Text);
		}else{
			PxLog.Error("TextWidth error not found font: " + i_FontId);
		}
		return 0;
	}

	public boolean UpdateImage(int i_ImageId, int i_Width, int i_Height, int i_Length, EPxPixelFormat i_Format, byte[] i_Data) {
		PxCanvasImage iImage =  GetImageById(i_ImageId);
		if(iImage != null){
			return iImage.UpdateImage(i_Width, i_Height, i_Length, i_Format, i_Data);
		}else{
			PxLog.Error("InitImageByRawData error not found image: " + i_ImageId);
		}
		return false;
	}

	public static void AddLoadedFont(String i_StrKey, Typeface i_Font){
		// The first typeface stored under a key wins, and later ones for the same key are ignored.
		if(!IsFontLoaded(i_StrKey)){
			g_LoadedFont.put(i_StrKey, i_Font);
		}
	}

	public static boolean IsFontLoaded(String i_StrKey){
		return g_LoadedFont.containsKey(i_StrKey);
	}

	public static Typeface GetLoadedFont(String i_StrKey){
		return g_LoadedFont.get(i_StrKey);
	}
}
