/*
 * Computes MD5 digests of a string or of a file's contents and returns them as 32-character
 * lowercase hex strings. Any failure is logged and returns null.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class Md5 {
    /**
     * 计算字符串的md5
     */
    public static String md5(String string) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");//md5算法
            // getBytes uses the platform default charset. A null string throws, which is caught,
            // and null is returned.
            algorithm.update(string.getBytes());//产生摘要信息
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so a
            // digest starting with byte 0x0f gives 31 characters and the loop adds one "0" back.
            BigInteger bi = new BigInteger(1, algorithm.digest());
            StringBuilder build = new StringBuilder(bi.toString(16));
            while(build.length() < 32 ) {
                build.insert(0,"0");
            }
            return build.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("md5File err: " + e.toString());
        }
        return null;
    }

    /**
     * 计算文件的md5
     */
    public static String md5File(File file) {
        //MD5加密算法
        MessageDigest algorithm = null;
        RandomAccessFile rdfile = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            rdfile = new RandomAccessFile(file, "r");
            // Reads in 2 MiB chunks until read returns -1, so memory use stays at the buffer size
            // whatever the file's length.
            byte[] bytes = new byte[2*1024*1024];
            int len;
            while((len = rdfile.read(bytes)) != -1){
                algorithm.update(bytes, 0, len);
            }
            //BigInteger表示大数据，16表示转换为16进制
            BigInteger bi = new BigInteger(1, algorithm.digest());
            StringBuilder build = new StringBuilder(bi.toString(16));
            while(build.length() < 32 ) {
                build.insert(0,"0");
            }
            return build.toString();
        }catch(Exception e){
            MSDKPopupLog.e("md5File err: " + e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(rdfile);
            }catch (IOException e) {
                MSDKPopupLog.e("md5File closeIO err: " + e.toString());
            }
        }
        return null;
    }
}
