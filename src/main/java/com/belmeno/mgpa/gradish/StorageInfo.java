/*
 * Reports free and total bytes of external storage and of the data partition through StatFs. The
 * class is an eagerly created singleton with no state; each of its four methods multiplies the
 * block size by a block count and returns -1 when the directory does not exist or any exception
 * occurs.
 */
package com.belmeno.mgpa.gradish;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final StorageInfo INSTANCE = new StorageInfo();

    private StorageInfo() {
    }

    public static StorageInfo getInstance() {
        return INSTANCE;
    }

    /**
     * 获取外部可用存储，单位为字节，为-1代表异常值
     */
    public long getExternalAvailableBytes() {
        try {
            File external = Environment.getExternalStorageDirectory();
            if (external.exists()) {
                StatFs statFs = new StatFs(external.getPath());
                // Both factors are long, so 4096-byte blocks times 1,000,000 available blocks
                // gives 4,096,000,000 bytes without int overflow.
                long blockSize = statFs.getBlockSizeLong();
                // Available blocks exclude those reserved for the system, so this can be lower
                // than the raw free count.
                long availableBlocks = statFs.getAvailableBlocksLong();

                return blockSize * availableBlocks;
            }
        } catch (Exception ex) {
            return -1;
        }


        // Reached when the directory does not exist.
        return -1;
    }

    /**
     * 获取当前系统的可用内部存储空间，单位为字节，为-1代表异常值
     */
    public long getInternalAvailableBytes() {
        try {
            File internal = Environment.getDataDirectory();
            if (internal.exists()) {
                StatFs statFs = new StatFs(internal.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long availableBlocks = statFs.getAvailableBlocksLong();

                return blockSize * availableBlocks;
            }
        } catch (Exception ex) {
            return -1;
        }

        return -1;
    }

    /**
     * 获取手机外部总空间大小,单位为字节，为-1代表异常值
     */
    public long getExternalTotalBytes() {
        try {
            File external = Environment.getExternalStorageDirectory();
            if (external.exists()) {
                StatFs statFs = new StatFs(external.getPath());
                long blockSize = statFs.getBlockSizeLong();
                // The block count covers the whole file system, used or free.
                long totalBlocks = statFs.getBlockCountLong();

                return blockSize * totalBlocks;
            }
        } catch (Exception ex) {
            return -1;
        }


        return -1;
    }

    /**
     * 获取手机内部总空间大小,单位为字节，为-1代表异常值
     */
    public long getInternalTotalBytes() {
        try {
            File internal = Environment.getDataDirectory();
            if (internal.exists()) {
                StatFs statFs = new StatFs(internal.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long totalBlocks = statFs.getBlockCountLong();

                return blockSize * totalBlocks;
            }
        } catch (Exception ex) {
            return -1;
        }

        return -1;
    }
}
