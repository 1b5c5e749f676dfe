// Stand-in for the Px engine's native library (the embedded renderer's JNI bridge), which is not rebuilt
// here. It starts and stops, keeps the fonts, views and VMs it is given, asks the host listener to load
// the files it is told to, counts ticks and logs input, and answers as a renderer that draws nothing.
// Its VMs run no script: "ready" is answered "ok" once a file has been loaded into the VM, any other
// message "".
package com.pelronix.embedded.Native;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PxEmbedNative {
    public static final int FILE_TYPE_SCRIPT = 0;
    public static final int FILE_TYPE_PAGE = 1;

    /** A view the engine was given. */
    public static class PxNativeView {
        public boolean bNativeView, bCoreAsync;
        public String strUrl;
        public byte[] data;
    }

    private static boolean sStarted;
    private static IPxNativeEmbedListener sListener;
    private static int sNextId;
    private static String sDefaultFont = "";
    private static int sDefaultFontSize;
    public static final Map<String, String> sFonts = new HashMap<>();
    public static final Map<Integer, PxNativeView> sViews = new HashMap<>();
    /** VM id to the bytes of the file it loaded (null until one is loaded). */
    public static final Map<Integer, byte[]> sVms = new HashMap<>();
    public static int sMainFrameTicks, sMainUIFrameTicks, sThreadInits;

    public static int Startup(Activity act, IPxNativeEmbedListener listener, String strCachePath, int nCoreLibVersionTag,
                              int nWidth, int nHeight, boolean b1, boolean b2, String strParams) {
        sListener = listener;
        sStarted = true;
        return 0;
    }

    public static int Shutdown() {
        sStarted = false;
        sListener = null;
        sFonts.clear();
        sViews.clear();
        sVms.clear();
        sDefaultFont = "";
        sDefaultFontSize = 0;
        return 0;
    }

    public static boolean IsStartUp() { return sStarted; }

    public static boolean IsInMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }

    public static String Version() { return "0.0.0-stand-in"; }

    public static void MainFrameTick() { sMainFrameTicks++; }

    public static void MainUIFrameTick() { sMainUIFrameTicks++; }

    public static void nativeThreadInit() { sThreadInits++; }

    public static void nativeThreadUnInit() { sThreadInits--; }

    public static int AddInnerFontByPath(String strName, String strPath, boolean bDefault) {
        sFonts.put(strName, strPath);
        if (bDefault) {
            sDefaultFont = strName;
        }
        return 0;
    }

    public static int AddInnerFontByBuffer(String strName, byte[] buf) {
        sFonts.put(strName, "");
        return 0;
    }

    public static String GetInnerDefaultFont() { return sDefaultFont; }

    public static int InnerGetDefaultFontSize() { return sDefaultFontSize; }

    public static int SetInnerDefaultFont(String strName) {
        sDefaultFont = strName;
        return 0;
    }

    public static int SetInnerDefaultFontSize(int nSize) {
        sDefaultFontSize = nSize;
        return 0;
    }

    public static void ViewKeyBoardInput(int nViewId, String strText, boolean bMarked, boolean bCommit, boolean bVoice) {
        record("ViewKeyBoardInput " + nViewId + " " + strText + " " + bMarked + " " + bCommit + " " + bVoice);
    }

    public static void ViewKeyEvent(int nViewId, int nKeyCode) {
        record("ViewKeyEvent " + nViewId + " " + nKeyCode);
    }

    /** Returns the new view's id, 0 when the engine is not started. */
    public static int CreateView(boolean bNativeView, boolean bCoreAsync) {
        if (!sStarted) {
            return 0;
        }
        PxNativeView v = new PxNativeView();
        v.bNativeView = bNativeView;
        v.bCoreAsync = bCoreAsync;
        sViews.put(++sNextId, v);
        return sNextId;
    }

    public static boolean ViewLoadUrl(int nViewId, String strUrl) {
        PxNativeView v = sViews.get(nViewId);
        if (v == null) {
            return false;
        }
        v.strUrl = strUrl;
        v.data = LoadFile(FILE_TYPE_PAGE, strUrl, nViewId);
        return v.data != null;
    }

    public static void DestroyView(int nViewId) { sViews.remove(nViewId); }

    public static int VmCreate(boolean bMeta, int nParentVmId) {
        sVms.put(++sNextId, null);
        return sNextId;
    }

    public static boolean VmDoFile(int nVmId, String strPath, int nIndex) {
        byte[] data = sVms.containsKey(nVmId) ? LoadFile(FILE_TYPE_SCRIPT, strPath, nIndex) : null;
        if (data != null) {
            sVms.put(nVmId, data);
        }
        return data != null;
    }

    public static String VmSendMessage(int nVmId, String strMsg, int nTimeoutMs) {
        record("VmSendMessage " + nVmId + " " + strMsg + " " + nTimeoutMs);
        return ("ready".equals(strMsg) && sVms.get(nVmId) != null) ? "ok" : "";
    }

    public static void VmDestroy(int nVmId) { sVms.remove(nVmId); }

    /** Logs an input or VM message as "ViewKeyEvent 5 66" etc. */
    private static void record(String strCall) {
        Log.i("PxEmbedNative", strCall);
    }

    /** Asks the host listener for a file, as the engine does; the bytes handed back, or null. */
    public static byte[] LoadFile(int nFileType, String strPath, int nIndex) {
        final byte[][] got = new byte[1][];
        try {
            if (sListener != null) {
                sListener.StartLoadFile(nFileType, strPath, nIndex, new IPxNativeFileLoadListener() {
                    @Override
                    public void OnLoadedCall(int t, String p, int i, byte[] data) {
                        got[0] = data;
                    }
                });
            }
        } catch (Exception e) {
            return null;
        }
        return got[0];
    }
}
