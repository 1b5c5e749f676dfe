/*
 * Finds a value by id in an APK's signing block. It finds the End of Central Directory through
 * ZipEndRecord, reads the Central Directory offset and checks the footer just before it. It then
 * reads the whole block and walks its id-value pairs. A Zip64 archive or any size that does not
 * fit gives null, and an I/O error is logged and also gives null.
 */
package com.belmeno.mgpa.gradish;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads an entry of the APK Signing Block, the block that sits right before the Central
 * Directory: size (8 bytes), id-value pairs (8-byte length, 4-byte id, value), size again, magic.
 */
public final class FileHashUtil {
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    /**
     * The footer is the trailing size copy (8 bytes) plus the two magic longs (16 bytes).
     */
    private static final int FOOTER_SIZE = 24;

    /**
     * The value of entry id as UTF-8 text; null when the file has no signing block or no such entry.
     */
    public static String findHash(File apk, int id) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            Pair<ByteBuffer, Long> eocd = ZipEndRecord.findEndOfCentralDirectory(file);
            if (eocd == null || ZipEndRecord.hasZip64Locator(file, eocd.getSecond())) {
                return null;
            }
            long cdOffset = ZipEndRecord.getCentralDirectoryOffset(eocd.getFirst());
            // The footer must fit between the start of the file and the Central Directory.
            if (cdOffset < FOOTER_SIZE) {
                return null;
            }
            ByteBuffer footer = read(file, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
            if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size field counts everything after the leading size field, so the block spans
            // blockSize + 8 bytes ending at cdOffset: cdOffset 10000 and blockSize 4088 give
            // blockStart 5904 and a 4096-byte read.
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < FOOTER_SIZE || blockSize > Integer.MAX_VALUE || blockStart < 0) {
                return null;
            }
            ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
            // The leading size copy must match the one in the footer.
            if (block.getLong(0) != blockSize) {
                return null;
            }
            int pos = 8;
            // Pairs end where the footer begins.
            int end = block.capacity() - FOOTER_SIZE;
            while (pos + 12 <= end) {
                long len = block.getLong(pos);
                // len covers the 4-byte id plus the value, so it must be at least 4, and the pair
                // must end before the footer.
                if (len < 4 || len > end - pos - 8) {
                    return null;
                }
                if (block.getInt(pos + 8) == id) {
                    // Example: len 36 at pos 8 gives a 32-byte value starting at 20, and the next
                    // pair starts at 52.
                    return new String(block.array(), pos + 12, (int) len - 4, StandardCharsets.UTF_8);
                }
                pos += 8 + (int) len;
            }
        } catch (Exception e) {
            TimzLogger.log("read signing block of %s failed: %s", apk, e);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws java.io.IOException {
        // Little-endian, the byte order the block's size and id fields are read in.
        ByteBuffer buf = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(offset);
        file.readFully(buf.array());
        return buf;
    }
}
