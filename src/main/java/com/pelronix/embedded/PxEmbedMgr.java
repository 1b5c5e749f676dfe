/*
 * Static manager that starts and stops the native embedded engine and drives it from the Android
 * main thread. StartUp records the calling thread as the one thread allowed for font and shutdown
 * calls. It also hands the native side a listener for logs and asset loading. On success it starts
 * a repeating main-looper tick that first drains the runOnUiThread queue and then advances the
 * native frame. ShutDown must run on that same thread; it destroys the lazily created meta VM,
 * stops the tick and clears the shared static state. The MainThread* helpers post startup,
 * shutdown and view creation onto the main looper.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PxEmbedMgr
{
    public static void OnStarted(Activity act)
    {
        if (!IsStartUp()) {
            return;
        }
    }
    public static void OnStopped(Activity act)
    {
        if (!IsStartUp()) {
            return;
        }
    }
    public static void OnResumed(Activity act)
    {
        if (!IsStartUp()) {
            return;
        }
    }
    public static void OnPaused(Activity act)
    {
        if (!IsStartUp()) {
            return;
        }
    }
    /**
     * One tick of the loop that StartUp schedules on the main looper. When StartUp ran on the main
     * thread, IsSafeThread is true here and the full native frame tick runs. Otherwise only the
     * UI-side tick runs, and MainFrameTick is left to FrameTick calls on the StartUp thread.
     */
    private static void MainUIFrameTick()
    {
        if (!IsStartUp()) {
            return ;
        }

        if (IsSafeThread())
        {
            PxEmbedNative.MainFrameTick();
        }
        else
        {
            PxEmbedNative.MainUIFrameTick();
        }

        // ShutDown nulls the handler after removing callbacks. Without this check the loop would
        // repost itself forever. Read once: ShutDown may run on another thread.
        Handler mainTickTimer = gMainTickTimer;
        if (null!=mainTickTimer) {
            mainTickTimer.postDelayed(gMainRunnable, gIntervalMS);
        }
    }


    /**
     * Posts StartUp and then ThreadInit to the main looper and returns before either runs. The
     * main thread thus becomes the recorded StartUp thread, and the tick loop takes the
     * MainFrameTick path; if the engine is not started afterwards, ThreadInit only logs an error.
     */
    public static void MainThreadStartUp(final Activity mainContext, final int nInterval)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StartUp(mainContext, nInterval);
                ThreadInit();
            }});
    }

    /**
     * ThreadUnInit goes first because it only acts while IsStartUp is true. ShutDown then returns
     * -2 unless the main thread was the StartUp thread.
     */
    public static void MainThreadShutDown()
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ThreadUnInit();
                ShutDown();
            }});
    }


    /**
     * Runs on the main looper and does nothing unless the engine is started. A previous embedded
     * view is removed first, so only one is tracked in gPxEmbedView. The new one is sized nWidth
     * by nHeight and offset by margins nX and nY. It is initialised before it is attached, and
     * only then given strUrl to load.
     */
    public static void MainThreadCreatePxViewToMainUI(final Activity mainContext, final int nX, final int nY, final int nWidth, final int nHeight, final boolean bNativeView,final boolean bCoreAsync, final String strUrl)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!IsStartUp()) {
                    return;
                }

                FrameLayout rootLayout = (FrameLayout)mainContext.findViewById(android.R.id.content);

                if (null != gPxEmbedView) {
                    rootLayout.removeView(gPxEmbedView);
                    gPxEmbedView = null;
                }

                gPxEmbedView = new PxView(mainContext);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
                lp.setMargins(nX, nY, 0, 0);
                gPxEmbedView.setLayoutParams(lp);
                gPxEmbedView.InitPxView(bNativeView, bCoreAsync);
                rootLayout.addView(gPxEmbedView);

                gPxEmbedView.LoadUrl(strUrl);

            }});
    }

    /**
     * Removes the view created above on the main looper and is a no-op when none exists. The view
     * is removed from mainContext's content frame, so pass the same activity that was used to
     * create it.
     */
    public static void MainThreadDeletePxViewToMainUI(final Activity mainContext)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if(null!= gPxEmbedView )
                {
                    FrameLayout rootLayout = (FrameLayout)mainContext.findViewById(android.R.id.content);
                    rootLayout.removeView(gPxEmbedView);
                    gPxEmbedView = null;
                }
            }});
    }

    private static Handler gTickHandle;

    /**
     * Delay between main-thread ticks: StartUp's interval when above 0; 20 ms by default, about 50
     * ticks per second.
     */
    private static int gIntervalMS = 20;

    public static Context GetMainContext()
    {
        return gContext;
    }


    /**
     * Screen density divided by 72 with integer division, stored as a float by StartUp: 480 dpi
     * gives 6.0 and 160 dpi gives 2.0. Returns 1.0 before the first StartUp.
     */
    public static float GetDPIRatio()
    {
        return gNumDpiRatio;
    }

    public static String GetNativeDefaultFontPath()
    {
       return gStrDefaultFontPath;
    }

    public static String GetCachePath()
    {
       return gStrCachePath;
    }

    public static String Version() {
        // Returns an empty string, after a warning, when the engine is not started.
        if (IsStartUp()) {
            return PxEmbedNative.Version();
        }
        PxLog.Warn("PxEmbedMgr Get Version error not startup");
        return "";
    }

    // hot update through the meta VM
    public static String HotUpdate(String strPath, int nTimeout) {
        // Sends strPath as a message to the meta VM, creating the VM on first use, and returns its
        // reply. The result stays null when the engine is not started or the VM could not be
        // created.
        String strRet = null;
        if (IsStartUp()) {
            if( getMetaVM(null)!=null ) {
                strRet = gPxMetaVm.SendMessage(strPath, gPxMetaVm.VmId(), nTimeout);
            }
        } else {
            PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");
        }
        return strRet;
    }

    // is safe thread for operate instance
    public static boolean IsSafeThread() {
        // True only on the thread that last called StartUp. Java thread ids are positive and
        // gMgrStartTid is 0 before any StartUp, so no thread passes then.
        return gMgrStartTid == Thread.currentThread().getId();
    }

    // register custom font
    public static int AddFontByPath(String strName, String strPath, boolean bDefault)
    {
        // Returns -2 off the StartUp thread, otherwise the native result. The name-to-path entry
        // is stored before the native call whatever it returns, so HasCustomFont and
        // SetDefaultFont see the name even if the native side rejected it.
        int nRet = 0;
        if(!IsSafeThread())
        {
            PxLog.Error("PxEmbedMgr AddFontByPath must call same as StartUp thread");
            nRet =  -2;
        }
        else
        {
            gMapCustomFonts.put(strName,strPath);
            nRet = PxEmbedNative.AddInnerFontByPath(strName, strPath, bDefault);
        }
        return nRet;
    }

    public static int AddFontByBuffer(String strName, byte[] bufFonts)
    {
        int nRet = 0;
        if(!IsSafeThread())
        {
            PxLog.Error("PxEmbedMgr AddFontByBuffer must call same as StartUp thread");
            nRet =  -2;
        }
        else
        {
            // Buffer fonts are not put in gMapCustomFonts. HasCustomFont is therefore false for
            // them, and SetDefaultFont leaves gStrDefaultFontPath unchanged when one is chosen.
            nRet = PxEmbedNative.AddInnerFontByBuffer(strName, bufFonts);
        }
        return nRet;
    }

    public static boolean HasCustomFont(String strName)
    {
        // The map exists only after a successful StartUp; before that every name is reported as
        // absent.
        if( gMapCustomFonts==null ) {
            return false;
        }
        return gMapCustomFonts.containsKey(strName);
    }

    public static String GetCustomFontPath(String strName)
    {
       return gMapCustomFonts.get(strName);
    }

    // get default font name
    public static String GetDefaultFont() {
        String strRet = "";
        // Returns an empty string off the StartUp thread; an empty native answer falls back to the
        // canvas manager's default name.
        if(!IsSafeThread()) {
            PxLog.Error("PxEmbedMgr GetDefaultFont  must call same as StartUp thread");
            return strRet;
        }
        strRet = PxEmbedNative.GetInnerDefaultFont();
        if( strRet.length()<=0)
        {
            strRet = PxCanvasMgr.Ptr().DefaultFontName();
        }
        return strRet;
    }

    // get default font size
    public static int GetDefaultFontSize()
    {
        int nRet = 0;
        // Returns 0 off the StartUp thread. A native size of 0 or less falls back to the canvas
        // manager's size, so native 0 with a canvas size of 16 gives 16.
        if(!IsSafeThread()) {
            PxLog.Error("PxEmbedMgr GetDefaultFontSize  must call same as StartUp thread");
            return nRet;
        }
        nRet = PxEmbedNative.InnerGetDefaultFontSize();
        if( nRet<=0 )
        {
            nRet = PxCanvasMgr.Ptr().DefaultFontSize();
        }
        return nRet;
    }

    // set default font name
    public static int SetDefaultFont(String strName) {
        int nRet = 0;
        if(!IsSafeThread())
        {
            PxLog.Error("PxEmbedMgr SetDefaultFont  must call same as StartUp thread");
            nRet = -2;
            return nRet;
        }
        // Only fonts added by path carry a file path; for any other name the previous default path
        // is kept.
        if(HasCustomFont(strName))
        {
            gStrDefaultFontPath = gMapCustomFonts.get(strName);
        }
        nRet = PxEmbedNative.SetInnerDefaultFont(strName);
        // The canvas manager is updated whatever the native call returned, and only the native
        // result is returned.
        PxCanvasMgr.Ptr().SetDefaultFontName(strName);
        return nRet;
    }

    // set default font size
    public static int SetDefaultFontSize(int fontSize)
    {
        int nRet = 0;
        if(!IsSafeThread())
        {
            PxLog.Error("PxEmbedMgr v  must call same as StartUp thread");
            return -2;
        }
        // Both the native side and the canvas manager receive the size; only the native result is
        // returned.
        nRet = PxEmbedNative.SetInnerDefaultFontSize(fontSize);
        PxCanvasMgr.Ptr().SetDefaultFontSize(fontSize);
        return nRet;
    }

    public static boolean IsStartUp()
    {
        return PxEmbedNative.IsStartUp();
    }
    public static void FrameTick()
    {
        // Serves hosts whose StartUp ran off the main thread: on that thread it advances the
        // native frame, which MainUIFrameTick then leaves out. On any other thread, before
        // StartUp, or when the native side reports being on the main thread, it does nothing.
        if (IsSafeThread())
        {
            if ((!PxEmbedNative.IsInMainThread())&&(IsStartUp()))
            {
                PxEmbedNative.MainFrameTick();
            }
        }
    }

    public static void SetClipboard(String strContent) {
        // Replaces the primary clip with an unlabelled plain-text clip and needs the context set
        // by StartUp.
        ClipboardManager cmb = (ClipboardManager)GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb!=null)
        {
            cmb.setPrimaryClip(ClipData.newPlainText(null, strContent));
        }
    }

    public static String GetClipboard()
    {
        ClipboardManager cmb = (ClipboardManager)GetMainContext().getSystemService (Context.CLIPBOARD_SERVICE);
        // Returns the text of the first clip item. It returns an empty string when there is no
        // clip, the clip has no items, or the item has no text, as with a URI-only clip.
        if ((null!= cmb)&&(cmb.hasPrimaryClip())&&(cmb.getPrimaryClip().getItemCount()>0))
        {
            CharSequence text = cmb.getPrimaryClip().getItemAt(0).getText(); //获取第一个PrimaryClip的内容信息
            return (text != null) ? text.toString() : "";
        }
        return "";
    }

    public static void ThreadInit()
    {
        // Registers the calling thread with the native side; it only logs an error when the engine
        // is not started, so call it after StartUp.
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadInit();
        }
        else
        {
            PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");
        }
    }
    public static void ThreadUnInit()
    {
        // Skipped once the engine is no longer started, so it must run before ShutDown.
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadUnInit();
        }
        else
        {
            PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");
        }
    }

    // start up
    public static int StartUp(Activity mainActivity, final int nInterval)
    {
        // Same as the three-argument form with empty startup parameters.
        return StartUp(mainActivity, nInterval, "");
    }
    public static int StartUp(Activity activity, int nInterval, String startupParams) {
        int nRet = 0;
        // A second call returns 0, like a success, without touching the existing state or the
        // recorded thread.
        if (IsStartUp()) { // check didn't startup
            PxLog.Warn("PxEmbedMgr StartUp error already startup@!!!!!!!!!!!!!!!!!!!!");
            return nRet;
        }
        // Recorded before native Startup, so the id stays set even if Startup fails. Interval
        // values of 0 or less keep the current one, which is 20 ms by default.
        gMgrStartTid = Thread.currentThread().getId();
        if (nInterval > 0) {
            gIntervalMS = nInterval;
        }
        // Native callbacks: log lines go to PxLog and file requests are served from the app's
        // assets.
        gIPxNativeEmbedListener = new IPxNativeEmbedListener() {
            @Override
            public boolean OnJniLog(EPxLogGroupType eLogGroupType, EPxLogLevelType eLogLevelType, String strMsg) throws IOException {  //log
                return PxLog.OutPutLog(eLogGroupType, eLogLevelType, strMsg);
            }

            @Override
            public boolean StartLoadFile(int nFileType, String strFilePath, int nIndex, IPxNativeFileLoadListener iPxNativeFileLoadListener) throws IOException { // load the file from the app assets
                // Returns true only when bytes were handed to the callback. Paths starting with
                // http, paths over 2048 characters and empty assets report false. A missing or
                // unreadable asset is caught, logged and also reports false.
                boolean bRet = false;
                if( gContext!=null )
                {
                    InputStream inStream = null;
                    try {
                        if( strFilePath.startsWith("http")==true )
                        {
                            // do nothing;
                        }
                        else if( strFilePath.length()>2048 )
                        {
                            // do nothing;
                        }
                        else {

                            // check asset path
                            if( strFilePath.startsWith("asset://")==true )
                            {
                                strFilePath = strFilePath.substring(8);
                            }

                            inStream = PxEmbedMgr.GetMainContext().getAssets().open(strFilePath);
                            if( inStream!=null )
                            {
                                int nLen = inStream.available();
                                if( nLen>0 )
                                {
                                    byte[] buf = new byte[nLen];
                                    inStream.read(buf);
                                    iPxNativeFileLoadListener.OnLoadedCall(nFileType, strFilePath, nIndex, buf);
                                    bRet = true;
                                    inStream.close();
                                }
                            }
                        }

                    } catch (Exception e) {
                        PxLog.Error("PxEmbedMgr StartLoadFile error: " + e);
                    } finally {
                        if(inStream!=null)
                        {
                            inStream.close();
                        }
                    }
                }
               return  bRet;
            }

            @Override
            public boolean StopLoadFile(int nFileType, String strFilePath, int nIndex) throws IOException {
                // StartLoadFile completes its work before returning, and this always reports
                // false.
                return false;
            }

        };

        // set cache dir
        gStrCachePath = PxUtil.getCachePath(activity) + "/pelronix";
        File cacheDirFile = new File(gStrCachePath);
        if (!cacheDirFile.exists()){
            // mkdir creates only the last level, so the parent returned by PxUtil must already
            // exist.
            cacheDirFile.mkdir();
        }

        // get view size;
        int nWidth,nHeight = 0;
        {
            DisplayMetrics dm;
            // The full display size in pixels is passed to native Startup.
            dm = activity.getResources().getDisplayMetrics();
            nWidth = dm.widthPixels;
            nHeight = dm.heightPixels;

            // ratio of the screen density to 72 dpi (integer division)
            gNumDpiRatio= dm.densityDpi/72;
            // Set before native Startup, since StartLoadFile reports false while gContext is null.
            gContext = activity;
        }

        // startup
        nRet = PxEmbedNative.Startup(activity, gIPxNativeEmbedListener, gStrCachePath, gIntCoreLibVersionTag, nWidth, nHeight, true, false, startupParams);

        // The setup below happens only on return code 0. On failure the listener, context, DPI
        // ratio and cache path stay set, but the font map and the tick are not created.
        if (nRet == 0) {
            // main ui thread tick
            gMainTickTimer = new Handler(Looper.getMainLooper());
            // Each tick drains the runOnUiThread queue first and then advances the engine;
            // MainUIFrameTick reposts itself after gIntervalMS.
            gMainRunnable = new Runnable() {
                @Override
                public void run() {
                    executeUiRunnables();
                    MainUIFrameTick();
                }
            };
            gMainTickTimer.post(gMainRunnable);
            gMapCustomFonts = new HashMap<String, String>();
            // the input view is added on the UI thread (at once when StartUp runs there)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PxInputSystem.Init(activity);
                }
            });

            if ( !PxEmbedNative.IsInMainThread() ) {
                PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
            }
        } else {
            PxLog.Warn("PxEmbedMgr StartUp error Code: " + nRet);
        }
        return nRet;
    }

    // Shutdown
    public static int ShutDown() {
        // Returns -3 when not started, -2 off the StartUp thread, and otherwise the native
        // shutdown code.
        int nRet = 0;
        if (!IsStartUp()) { // check startup
            PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
            return -3;
        }
        if(!IsSafeThread())
        {
            PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
            return -2;
        }
        // unload meta vm
        if( null!= gPxMetaVm ) {
            // Nulled here so that getMetaVM creates a fresh VM after a later StartUp.
            gPxMetaVm.Destroy(-1); // destroy vm
            gPxMetaVm = null;
        }
        nRet = PxEmbedNative.Shutdown();
        // On a non-zero native code nothing is torn down: the tick, input view, fonts and context
        // stay as they were.
        if( nRet==0 ) { // shutdown success
            if ( null!= gMainTickTimer ) {
                // Nulling the handler lets a tick that is already running skip its repost.
                gMainTickTimer.removeCallbacks(gMainRunnable);
                gMainRunnable = null;
                gMainTickTimer = null;
            }
            PxCanvasMgr.Destroy();
            PxInputSystem.UnInit(gContext);
            // Cleared rather than nulled, so HasCustomFont still answers false after shutdown.
            gMapCustomFonts.clear();
            gIPxNativeEmbedListener = null;
            gContext = null;
        } else {
            PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:"+nRet);
        }
        return nRet;
    }

    public static void SetCoreLibVersionTag(int intCoreLibVersionTag)
    {
        // Passed to native Startup, so it only takes effect when set before StartUp; the default
        // is 3.
        gIntCoreLibVersionTag = intCoreLibVersionTag;
    }
    public static int GetCoreLibVersionTag()
    {
        return gIntCoreLibVersionTag;
    }
    private static Map<String, String> gMapCustomFonts;
    private static int  gIntCoreLibVersionTag = 3; // set default core Version 3
    private static Handler gMainTickTimer;
    private static Runnable gMainRunnable;
    private static Context gContext = null;
    private static long gMgrStartTid = 0;
    /**
     * The view made by MainThreadCreatePxViewToMainUI, read and replaced only inside main-looper
     * runnables.
     */
    static  PxView gPxEmbedView = null;
    private static float gNumDpiRatio = 1.00f;
    private static PxVm gPxMetaVm = null;
    private static IPxNativeEmbedListener gIPxNativeEmbedListener = null;
    private static String gStrDefaultFontPath = "";
    private static String gStrCachePath;


    public static void runOnUiThread(Runnable runnable) {
        synchronized (gRunnablesLock) {
            // Queues the runnable for the next main-looper tick. Nothing runs until a successful
            // StartUp starts the tick loop, and entries stay queued while the loop is stopped.
            // Callers on other threads block while a batch executes, since the batch runs under
            // this same lock.
            gRunnables.add(runnable);
        }
    }

    /**
     * Empties the queue, then runs the runnables it held in insertion order while holding the
     * lock. Null entries are skipped; runnables queued meanwhile run on the next tick.
     */
    public static void executeUiRunnables() {
        synchronized (gRunnablesLock) {
            // The copy means a runnable calling runOnUiThread on this thread, where the lock is
            // reentrant, does not change the list being iterated. Such entries land in the cleared
            // list for the next tick.
            ListIterator<Runnable> iterator = new LinkedList<Runnable>(gRunnables).listIterator();
            gRunnables.clear();
            while (iterator.hasNext()) {
                Runnable current = iterator.next();
                if (current != null) {
                    current.run();
                }
            }
        }
    }

    // Get or Create MetaVM
    public static PxVm getMetaVM(IPxVmListener iPxVmListener) {
        // The VM is created once and reused, and the listener is applied only at creation, so
        // later calls ignore their argument. A new VM runs the loader entrance script and must
        // answer "ready" with "ok" within 5000 ms. Otherwise it is destroyed and left null, so the
        // next call tries again.
        if (gPxMetaVm == null) {
            gPxMetaVm = new PxVm();
            gPxMetaVm.SetPxVmListener(iPxVmListener);
            gPxMetaVm.Init(true, -1);
            gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);
            String str = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5000);
            if (!str.equals("ok")) {
                gPxMetaVm.Destroy(-1);
                gPxMetaVm = null;
                PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed " + str);
            }
        }
        return gPxMetaVm;
    }

    //**********************UI线程消息 begin**********************//
    private static Object gRunnablesLock = new Object();
    private static List<Runnable> gRunnables = new LinkedList<Runnable>();
    //**********************UI线程消息 end**********************//




}
