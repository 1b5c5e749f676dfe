/*
 * Static helpers that load bytes from app assets or from filesystem paths, and write
 * Base64-decoded data to a path. Each method opens one stream, logs failures through MSDKLog
 * rather than throwing, and closes the stream in a finally block. Failure shows up in the return
 * value: an empty string, null, or false. readFile and writeFile both use Base64.DEFAULT, so text
 * produced by readFile can be passed to writeFile to recreate the bytes. No state is shared
 * between calls.
 */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import android.content.Context;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MSDKFile {
    /**
     * read file from assets
     * @param  context Android Context object  (Activity/Service)
     * @param  fileName file name in assets
     * @return file content, empty string on error
     */
    public static String readAsset(Context context,String fileName) {
        // Starts empty, so both early returns and any exception path yield "" rather than null.
        String text = "";

        // check param
        if (context == null){
            return text;
        }
        if (fileName == null || fileName.isEmpty()){
            return text;
        }

        InputStream in = null;
        byte[] buffer = null;

        try {
            in = context.getAssets().open(fileName);
            int len = in.available();
            buffer = new byte[len];

            if (-1 == in.read(buffer)) {
                MSDKLog.e("","read file error");
            }

        } catch (Exception e) {
            MSDKLog.e("","read file with error: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close(); // close IO
                } catch (IOException e) {
                    MSDKLog.e("","read file with close error: "+e.getMessage());
                }
            }
        }

        // Buffer stays null only when opening the asset or calling available() threw, and in that
        // case the method returns "".
        if (buffer != null) {
            text = new String(buffer);
        }

        return text;
    }

    /**
     * read file from path
     * @param path file path
     * @return file content as base64, empty string on error
     */
    public static String readFile(String path){
        String text = "";
        FileInputStream in = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try{
            // A null path makes the File constructor throw NullPointerException, which the catch
            // below turns into a logged error and an empty return.
            File file = new File(path);
            in = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte file
            // arrives as 4096, 4096 and 1808 bytes.
            while ((len = in.read(buff)) > 0) {
                byteArrayOutputStream.write(buff, 0, len);
            }

            // DEFAULT output is padded and line-wrapped, and writeFile's decode with the same flag
            // accepts it.
            text = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            MSDKLog.e("","read file with error: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close(); // close IO
                } catch (IOException e) {
                    MSDKLog.e("","read file with close error: "+e.getMessage());
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close(); // close IO
                } catch (IOException e) {
                    MSDKLog.e("","read file with close error: "+e.getMessage());
                }
            }
        }
        return text;
    }

    /**
     * 读文件，返回byte[]
     * @param path file path
     * @return file content, null if the path is empty or the file does not exist
     */
    public static byte[] readFileWithReturnByte(String path){
        byte[] resBytes = null;
        // Validation happens before any IO, so a null or empty path never reaches the stream code.
        if(path == null || path.isEmpty()){
            MSDKLog.e("","readFileWithReturnByte error: file path is empty, return null");
            return null;
        }
        File file = new File(path);
        // Missing paths and directories are both rejected with null.
        if(!file.exists() || !file.isFile()){
            MSDKLog.e("","readFileWithReturnByte error: file is not exist, return null");
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // For an empty file this allocates a zero-length array, and reading into it returns 0,
            // not -1, so the caller gets byte[0] instead of null. If the stream cannot be opened,
            // resBytes stays null.
            resBytes = new byte[fis.available()];
            int len = fis.read(resBytes);
            if (-1 == len) {
                MSDKLog.e("","read from file error");
            }
        } catch (Exception e) {
            MSDKLog.e("","readFileWithReturnByte error: "+e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    MSDKLog.e("","readFileWithReturnByte error: " + e.getMessage());
                }
            }
        }
        return resBytes;
    }

    /**
     * 将 base64 格式化的数据流写入文件
     * @param path file path
     * @param base64Data base64 encoded data
     * @return true on success
     */
    public static boolean writeFile(String path , String base64Data){
        // This runs outside the try, so a null path throws NullPointerException to the caller
        // instead of returning false.
        File file = new File(path);
        FileOutputStream out = null;
        try{
            // Opening the stream creates or truncates the file before decoding. Invalid Base64
            // then throws IllegalArgumentException, which is caught, and false is returned with
            // the file already emptied.
            out = new FileOutputStream(file);
            // Base64 解码
            byte[] b = Base64.decode(base64Data,Base64.DEFAULT);
            out.write(b);
            // The finally block's flush and close still run after this return, and a failure there
            // is only logged, so true is kept.
            return true;
        }catch (Exception e) {
            MSDKLog.e("","write file with error: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close(); // close IO
                } catch (IOException e) {
                    MSDKLog.e("","write file finally error : " + e.getMessage());
                }
            }
        }
        return false;
    }

}
