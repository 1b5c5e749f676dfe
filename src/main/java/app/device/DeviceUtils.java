/*
 * Static helpers that read device and app facts and perform small platform actions such as opening
 * a store page, showing a toast or encoding a bitmap as JPEG. Many getters wrap one Android call,
 * catch its exceptions and return a fallback such as null, "", -1 or 0 instead of throwing. Two
 * values are memoized in static state shared by every caller: the WebView user agent in userAgent
 * and non-blank system properties in systemPropertyCache, which getDeviceModel reads through. The
 * bitmap helpers can recycle the caller's bitmap when asked, so callers must not use it
 * afterwards. Several identifier getters depend on API level and READ_PHONE_STATE and return empty
 * results when either rules them out.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.permission.model.ResultMessages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public abstract class DeviceUtils {

    private static final String TAG = "NSDK.Util";

    /**
     * Maps property name to value; getSystemProperty is its only writer and stores only non-blank
     * values, so a property that reads blank is fetched again on every call.
     */
    private static Hashtable<String, String> systemPropertyCache = new Hashtable();

    public static String getUserAgent(Activity activity) {
        // The cached agent is reused only when non-blank, so a null or blank result stays uncached
        // and the next call asks WebSettings again.
        if (!isBlank(userAgent)) {
            return userAgent;
        }

        try {
            // Any exception here leaves userAgent as it was, so the method then returns null or a
            // blank value.
            userAgent = WebSettings.getDefaultUserAgent(activity);
        } catch (Exception e) {
            Log.e(TAG, "getUserAgent Exception");
            e.printStackTrace();
        }

        Log.d(TAG, "getUserAgent " + (userAgent != null ? userAgent : "null"));

        return userAgent;
    }


    /**
     * 查询应用程序是否处于调试(Debug)模式。
     *
     * @param context Context的对象
     * @return 可调试 返回true
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of this app's own flags; any exception leaves the
            // result false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup throws NameNotFoundException matters; the returned info is
            // discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank: "  " trims to "" and gives true.
        return (str == null) || (str.trim().length() == 0);
    }

    public static void openMarketPage(Context context, String marketPkg, String targetPkg) {
        try {
            // An empty market package starts nothing; any failure to start the activity, such as
            // no app handling the market scheme, is caught and printed.
            if (TextUtils.isEmpty(marketPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + marketPkg);//id为包名
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A non-empty targetPkg pins which installed app must handle the intent; when it is
            // empty the system picks any handler.
            if (!TextUtils.isEmpty(targetPkg)) {
                intent.setPackage(targetPkg); // google play :com.android.vending
            }
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readAssetFile(Context context, String fileName) {
        String readResult = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            int available = is.available();
            // The whole asset is taken to be available() bytes long. A missing asset or any failure
            // returns null; an empty asset returns "".
            byte[] buffer = new byte[available];
            is.read(buffer);
            readResult = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return readResult;
    }

    public static String readTextFile(String path) {
        try {
            File f = new File(path);
            // Directories and missing paths return null, as does any exception while reading.
            if (f.isFile() && f.exists()) {
                InputStreamReader read = new InputStreamReader(new FileInputStream(f));
                BufferedReader reader = new BufferedReader(read);
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so lines are joined with no separator:
                    // "a\nb" becomes "ab".
                    sb.append(line);
                }
                reader.close();
                read.close();
                return sb.toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static void showToast(Activity activity, String toastText, int length) {
        // The toast is posted to the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toastText, length).show();
            }
        });
    }

    public static void openUrl(Context context, String url) {
        // Unlike openMarketPage, no NEW_TASK flag is added and nothing is caught, so the context
        // must be able to start an activity directly.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent); // 启动浏览器
    }

    public static byte[] toSquareJpegBytes(Bitmap bitmap, boolean needRecycled) {
        int width, height;
        // The square side is the shorter dimension: 1080x1920 gives 1080x1080.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
        // RGB_565 has no alpha channel, so the JPEG keeps no transparency.
        Bitmap compressedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(compressedBitmap);
        // The same rectangle is used as source and destination, so the square is cut from the
        // top-left corner without scaling; portrait images lose their bottom, landscape ones their
        // right side.
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
        // When needRecycled is true the caller's bitmap is recycled as soon as it has been drawn.
        if (needRecycled) {
            bitmap.recycle();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        compressedBitmap.recycle();

        byte[] bitmapBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {

        }
        return bitmapBytes;
    }

    public static byte[] compressBitmapToSize(Bitmap bitmap, int maxByteSize, boolean needRecycled) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // First try at quality 85 at full size; if it fits, it is returned unscaled and the
            // caller's bitmap is not recycled even when needRecycled is true.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            bytes = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            Log.e(TAG, "compressImage exception:" + e.getMessage());
        }
        if (bytes != null && bytes.length <= maxByteSize) return bytes;
        Bitmap outCompressed = bitmap;
        // The loop compares the raw pixel byte count, not the JPEG size, so scaling stops once
        // pixel memory fits maxByteSize.
        while (outCompressed.getByteCount() > maxByteSize) {
            // Example: a byte count of 4,000,000 with a limit of 1,000,000 gives sqrt(4) = 2,
            // halving each side and quartering the count to fit in one pass. The 1.1 floor forces
            // real shrinking near the limit: 1,050,000 gives about 1.025, so 1.1 is used.
            double ratio = Math.max(Math.sqrt(outCompressed.getByteCount() * 1.0d / maxByteSize), 1.1);
            Bitmap newSizeBitmap = Bitmap.createScaledBitmap(outCompressed,
                    (int) (outCompressed.getWidth() / ratio),
                    (int) (outCompressed.getHeight() / ratio),
                    true);
            // With needRecycled, every bitmap replaced here is recycled, starting with the
            // caller's; without it, neither the caller's bitmap nor intermediate ones are recycled
            // here.
            if (needRecycled) {
                outCompressed.recycle();
            }
            outCompressed = newSizeBitmap;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // After scaling, the final encode uses full quality 100.
            outCompressed.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            Log.e(TAG, "compressImage exception2:" + e.getMessage());
        } finally {
            // The identity check keeps the caller's bitmap from being recycled here when the loop
            // never replaced it.
            if (needRecycled && (outCompressed != bitmap)) {
                outCompressed.recycle();
            }
            // If the final encode throws, bytes still holds the quality-85 result from the first
            // attempt, or null if that failed too.
            return bytes;
        }

    }

    public static void exitApp() {
        // Ends the whole process with status 0 immediately.
        System.exit(0);
    }

    public static String getAndroidId(Activity activity) {
        String androidId = "";
        try {
            androidId = android.provider.Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null and empty both collapse to "", so callers never get null.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        // -1 signals that the package info could not be read.
        int versionCode = -1;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * get system property value through reflection; non-blank values are cached.
     *
     * @param property property key
     * @return property value
     */
    public static String getSystemProperty(String property) {
        if (systemPropertyCache.containsKey(property)) {
            return systemPropertyCache.get(property);
        }
        String result = null;
        try {
            // android.os.SystemProperties is reached by reflection; any Throwable, including the
            // class or method being unavailable, returns null.
            Method system = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            result = (String) system.invoke(null, property);
        } catch (Throwable e) {
            return null;
        } finally {
            // The finally block also runs after the early return null, but result is still null
            // then, so nothing is cached.
            if (!DeviceUtils.isBlank(result) && !systemPropertyCache.containsKey(property)) {
                systemPropertyCache.put(property, result);
            }
        }
        return result;
    }

    public static String getDeviceModel() {
        // Goes through the property cache, so after the first non-blank value the model is served
        // without reflection.
        return DeviceUtils.getSystemProperty("ro.product.model");
    }

    public static String getExternalFilesPath(Context context) {
        // External storage is used when it is built in, or if removable only while mounted;
        // otherwise, or when getExternalFilesDir gives null, the result is null.
        if (!Environment.isExternalStorageRemovable() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getPath();
            }
        }
        return null;
    }

    public static String getExternalCachePath(Context context) {
        // Same storage rule as getExternalFilesPath, applied to the external cache directory.
        if (!Environment.isExternalStorageRemovable() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalCacheDir();
            if (external != null) {
                return external.getPath();
            }
        }
        return null;
    }

    public static String getImei(Activity activity) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The identifier is read only below API 29, with a telephony manager and
            // READ_PHONE_STATE granted; in every other case the result is "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    telephonyManager != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    imei = telephonyManager.getDeviceId();
                } else {
                    try {
                        // On API 26 to 28 getImei is called by reflection, and any failure there
                        // yields "".
                        Method method = telephonyManager.getClass().getMethod("getImei");
                        method.setAccessible(true);
                        imei = (String) method.invoke(telephonyManager);
                    } catch (Exception e) {
                        imei = "";
                    }
                }
            }
            // A null from getDeviceId also falls through to "".
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress(Activity activity) {
        byte[] mac;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, counts; if none exists the
                // loop ends and null is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                mac = nif.getHardwareAddress();
                if (mac == null) {
                    // An interface without a hardware address returns null at once instead of
                    // searching further.
                    return null;
                }
                StringBuilder macaddress = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is then removed: {0x0A, 0xB1} gives "0A:B1:" then "0A:B1".
                    macaddress.append(String.format("%02X:", b));
                }
                if (macaddress.length() > 0) {
                    macaddress.deleteCharAt(macaddress.length() - 1);
                }
                return macaddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null && ai.metaData.containsKey(key)) {
                // Concatenation turns any meta-data type into text: integer 5 becomes "5", boolean
                // true becomes "true". A missing key logs and returns null, as does a failed
                // lookup.
                return ai.metaData.get(key) + "";
            }
            Log.e(TAG, "meta-data key not exists:" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, -1 未知
     */
    public static int getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not available, reports 0.
        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            return 0;
        }
        // Wi-Fi counts as 1 whenever it is connected or still connecting, and is checked before
        // any cellular type.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            NetworkInfo.State state = wifi.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return 1;
                }
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int network_type;
        try {
            network_type = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            // From Android 11 the type needs READ_PHONE_STATE; without it the type is unknown.
            return -1;
        }
        // Each listed radio type maps to its generation; any type not listed, including
        // NETWORK_TYPE_UNKNOWN, falls through to -1.
        switch (network_type) {

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;

            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reported as 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 4;

            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;

        }
        return -1;
    }

    /**
     * Memoized default user agent, written only by getUserAgent and shared by every caller in the
     * process.
     */
    private static String userAgent;


    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when the app's own package cannot be found; getVersionCode, getVersionName
        // and getPackageName turn that into their fallbacks.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }


    public static String getPackageName(Context context) {
        String packageName = "";
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            packageName = info.packageName;
        }
        return packageName;
    }

    /**
     * context.getFilesDir().getPath()
     */
    public static String getFilesPath(Context context) {
        return context.getFilesDir().getPath();
    }

    public static float getScreenRatio(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas taken by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Height over width in the current orientation: 2400x1080 gives about 2.222, while
        // landscape gives a value below 1.
        return (height * 1.0f) / width;
    }

    public static String getSimOperator(Activity activity) {
        String simOp = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony manager or READ_PHONE_STATE, the operator stays null.
            if (telephonyManager != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                simOp = telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simOp;
    }

    public static String getEncodedSimOperator(Activity activity) {
        String simOp = getSimOperator(activity);
        // A null operator from getSimOperator is passed on unchanged.
        return ResultMessages.getCarrierName(simOp);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * context.getCacheDir().getPath()
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getPath();
    }


    public static float getTotalMemory(Context context) {

        // 系统内存信息文件
        String memInfoPath = "/proc/meminfo";
        String availableMemStr;

        String initial_memory = "0";
        String[] arrayOfString;
        long memory_mb;

        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            availableMemStr = localBufferedReader.readLine();// meminfo的第一行是系统内存大小，单位是KB

            // Example: "MemTotal:       3882180 kB" splits into "MemTotal:", "3882180" and "kB";
            // index 1 is kilobytes, and 3882180 / 1024 gives 3791 MB by integer division.
            arrayOfString = availableMemStr.split("\\s+");

            initial_memory = arrayOfString[1];
            memory_mb = Integer.valueOf(initial_memory).intValue() / 1024;// 转换为MB
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException yields 0 here; any other exception leaves the method.
            memory_mb = 0;
        }
        Log.d(TAG, "getTotalMemory " + memory_mb);
        // The whole-megabyte long is widened to float, so the result has no fractional part.
        return memory_mb;
    }

    public static String getUuid(Activity activity) {
        String uuid = "";
        int version = Build.VERSION.SDK_INT;
        Log.d(TAG, "getUUID " + version);
        // From API 29 on, the result is always "".
        if (version >= Build.VERSION_CODES.Q) {
            return uuid;
        }
        if (version >= Build.VERSION_CODES.O) {
            // API 26 to 28 return the fixed text "unknown"; older versions return Build.SERIAL.
            uuid = "unknown";
        } else {
            uuid = Build.SERIAL;
        }

        return uuid;
    }
}
