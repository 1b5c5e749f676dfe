/*
 * Static helpers for the bridge layer: converting Bundles, maps and URI query strings to JSON or
 * Bundles, checking whether a package is installed, and reading content-URI files into bytes.
 * getDatasFromUri lists the files under a content URI through ContentFileQuery and keeps those
 * whose name contains "guest". It reads each one with readParcelFile and returns the non-empty
 * contents as Base64 strings. Errors are logged rather than thrown, so callers receive an empty
 * Bundle, "{}" or null instead of an exception.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import docfile.ContentFileQuery;

public class CommonTools {

    public static void addStringToArray(String pStr, ArrayList<String> pArray) {
        pArray.add(pStr);
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            Iterator<String> iterator = bundle.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();

                try {
                    // bundle.get returns the raw value and JSONObject decides how to serialize it;
                    // a key that JSONObject rejects, such as a NaN double, is logged and skipped
                    // while the other keys are still added.
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", "bundleToJson with error: " + e.getMessage());
                }
            }
        }
        // A null bundle yields "{}".
        return json.toString();
    }

    public static String convertMapToString(Map<String, String> dict) {
        // Each entry becomes a string member, e.g. {a=1} turns into {"a":"1"}.
        return new JSONObject(dict).toString();
    }

    public static ArrayList<String> getDatasFromUri(Context pContext, String pUri) {
        ArrayList<String> results = new ArrayList<>();
        ContentFileQuery query = ContentFileQuery.query(pContext, Uri.parse(pUri));
        for (ContentFileQuery file : query.getFiles()) {
            // The null check on the name comes first so contains is never called on null; files
            // failing isValid are skipped as well.
            if (file.getName() != null && file.isValid() && file.getName().contains("guest")) {
                // 当前文件名含有guest字段才读取该文件的数据
                MSDKLog.d("", "found guest file:" + file.getUri().toString());
                byte[] datas = readParcelFile(pContext, file.getUri());
                if (datas != null && datas.length > 0) {
                    // Base64.DEFAULT wraps output with a newline every 76 characters, so long
                    // results contain line breaks.
                    String base64Str = Base64.encodeToString(datas, Base64.DEFAULT);
                    results.add(base64Str);
                }
            }
        }
        return results;
    }

    public static ArrayList<String> getEmptyStringArray() {
        return new ArrayList<String>();
    }

    public static Object getNull() {
        return null;
    }

    public static String getIntentExtra(Intent pIntent) {
        // pIntent must be non-null; an intent without extras has a null Bundle, which bundleToJson
        // turns into "{}".
        return bundleToJson(pIntent.getExtras());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks only for basic package info; an unknown package throws
            // NameNotFoundException, which leaves packageInfo null and yields false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    public static boolean isNull(Object pObject) {
        return pObject == null;
    }

    public static Bundle parseUriQuery2Bundle(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri == null) {
            return bundle;
        }
        try {
            // The encoded form is split first and each piece decoded afterwards, so an escaped &
            // or = inside a value does not break it apart.
            String query = uri.getEncodedQuery();//获取URI参数部分字符串
            if (TextUtils.isEmpty(query)) {//URI如果没有参数
                MSDKLog.e("", "url has no params");
                return bundle;
            }
            //切割query字符串以&为分隔符切割，可以切割出key=value格式多个字符串
            String[] keySet = query.split("[&]");
            for (String valueKeyStr : keySet) {
                // Limit 2 keeps any further = in the value, e.g. "a=b=c" gives key a and value
                // "b=c", while a bare "flag" gets the value ""; for a repeated key, the later
                // putString overwrites the earlier one.
                String[] temp = valueKeyStr.split("[=]", 2);
                //temp数组中应包含两个元素，第一个是key,第二个是value
                if (temp.length > 1) {
                    bundle.putString(Uri.decode(temp[0]), Uri.decode(temp[1]));
                } else {
                    bundle.putString(Uri.decode(temp[0]), "");
                }
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }

        return bundle;
    }

    /**
     * Uses the same splitting rules as parseUriQuery2Bundle but returns a JSON string, e.g. ?a=1&b
     * gives {"a":"1","b":""}, and returns "{}" for a null URI, an empty query or any exception.
     */
    public static String parseUriQuery2Json(Uri uri) {
        if (uri == null) {
            return "{}";
        }
        try {
            String query = uri.getEncodedQuery();//获取URI参数部分字符串
            if (TextUtils.isEmpty(query)) {//URI如果没有参数
                MSDKLog.e("", "url has no params");
                return "{}";
            }
            //切割query字符串以&为分隔符切割，可以切割出key=value格式多个字符串
            String[] keySet = query.split("[&]");
            JSONObject json = new JSONObject();
            for (String valueKeyStr : keySet) {
                String[] temp = valueKeyStr.split("[=]", 2);
                //temp数组中应包含两个元素，第一个是key,第二个是value
                if (temp.length > 1) {
                    json.put(Uri.decode(temp[0]), Uri.decode(temp[1]));
                } else {
                    json.put(Uri.decode(temp[0]), "");
                }
            }
            return json.toString();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            return "{}";
        }
    }

    /**
     * 根据 uri 读取文件数据
     */
    public static byte[] readParcelFile(Context context, Uri uri) {
        // Null inputs return null without touching the content resolver.
        if (context == null || uri == null) {
            return null;
        }
        byte[] datas = null;
        FileInputStream is = null;
        try {
            // openFileDescriptor throws FileNotFoundException when the provider cannot open the
            // URI; the catch turns that into a null result.
            ParcelFileDescriptor fileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            is = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
            // The stream is read to its end, since available() may count fewer bytes than the
            // file holds. Any exception makes the method return null.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Chunk size only sets the number of reads: a 10000-byte file takes reads of 4096,
            // 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int readCount;
            while ((readCount = is.read(buffer)) != -1) {
                out.write(buffer, 0, readCount);
            }
            datas = out.toByteArray();
            fileDescriptor.close();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            datas = null;
        } finally {
            // Closing the AutoCloseInputStream also closes the descriptor it wraps; this block
            // runs on both the success and failure paths.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return datas;
    }
}
