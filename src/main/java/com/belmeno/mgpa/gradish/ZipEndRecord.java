package com.belmeno.mgpa.gradish;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helpers for finding the End of Central Directory record of a Zip file. Every buffer passed in
 * must be little-endian.
 */
public abstract class ZipEndRecord {
  /**
   * The Zip magic number.
   */
  static final int ZIP_EOCD_REC_SIG = 0x06054b50;

  /**
   * The minimum size of the end of central directory structure at the end of Zip files.
   */
  private static final int ZIP_EOCD_REC_MIN_SIZE = 22;

  /**
   * The Central Directory offset field position in the EoCD record.
   */
  private static final int CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;

  /**
   * The Central Directory size field position in the EoCD record.
   */
  private static final int CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;

  /**
   * The maximum length of the ZIP file comment.
   */
  private static final int ZIP_MAX_COMMENT_SIZE = 65535;

  /**
   * Returns the offset of the Central Directory in the Zip. This is valid for Zips without
   * ZIP64 support only.
   */
  public static long getCentralDirectoryOffset(ByteBuffer eocdBuf) {
    // The field offset is added to the buffer position, so the buffer must be positioned at the
    // record start.
    checkLittleEndian(eocdBuf);
    return readUnsignedInt(eocdBuf, eocdBuf.position() + CENTRAL_DIR_OFFSET_FIELD_OFFSET);
  }

  /**
   * Returns the size of the Central Directory. This is valid for Zips without ZIP64 support only.
   */
  public static long getCentralDirectorySize(ByteBuffer eocdBuf) {
    checkLittleEndian(eocdBuf);
    return readUnsignedInt(eocdBuf, eocdBuf.position() + CENTRAL_DIR_SIZE_FIELD_OFFSET);
  }

  /** Reads an unsigned int into a Long. */
  public static long readUnsignedInt(ByteBuffer bb, int offset) {
    // The mask keeps the high bit as magnitude. A field of all ones reads as -1 from getInt and
    // returns 4294967295.
    return bb.getInt(offset) & 0x0ffffffffL; // Convert signed into unsigned
  }

  /** Reads an unsigned short into an Integer. */
  public static int readUnsignedShort(ByteBuffer bb, int offset) {
    // A stored 0xFFFF reads as -1 from getShort and returns 65535.
    return bb.getShort(offset) & 0x0ffff;
  }

  /**
   * Find the EoCD structure at the end of the Zip and return its byte offset (starting from zero)
   * from the start of the Zip.
   *
   * @param eocd ByteBuffer containing the Zip (or a portion of it shifted so its first byte is at
   * position 0).
   * @return the offset of the End Of Central Directory, or -1 if not found.
   */
  private static int findEocdOffset(ByteBuffer eocd) {
    checkLittleEndian(eocd);
    int capacity = eocd.capacity();
    if (capacity < ZIP_EOCD_REC_MIN_SIZE) {
      return -1;
    }

    int maxCommentLength = Math.min(
        capacity - ZIP_EOCD_REC_MIN_SIZE, ZIP_MAX_COMMENT_SIZE);
    // With an empty comment the record starts 22 bytes before the end. A 100-byte buffer gives
    // position 78.
    int eocdWithEmptyCommentStartPosition = capacity - ZIP_EOCD_REC_MIN_SIZE;

    for (int expectedCommentLength = 0; expectedCommentLength <= maxCommentLength;
        expectedCommentLength++) {
      int eocdStartPos = eocdWithEmptyCommentStartPosition - expectedCommentLength;
      // The signature bytes can also occur inside a comment. A match counts only if its comment
      // length field, the last 2 of the 22 bytes, equals the bytes that follow the record.
      if (eocd.getInt(eocdStartPos) == ZIP_EOCD_REC_SIG) {
        int actualCommentLength =
            readUnsignedShort(eocd, eocdStartPos + ZIP_EOCD_REC_MIN_SIZE - 2);
        if (actualCommentLength == expectedCommentLength) {
          return eocdStartPos;
        }
      }
    }

    return -1;
  }

  public static void checkLittleEndian(ByteBuffer eocd) {
    if (eocd.order() != ByteOrder.LITTLE_ENDIAN) {
      throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
    }
  }

  /**
   * Locate and return the EoCD in the supplied file as a {@code <ByteBuffer, Long>} pair, the
   * Long representing the offset of the EoCD from the beginning of the file.
   *
   * @param file The raw file to be zip-processed.
   */
  static Pair<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile file)
      throws IOException {
    // The first pass reads only 22 bytes, for the usual comment-free file. The full search reads
    // up to 65535 + 22 bytes. Returns null when no record is found.
    if (file.length() < ZIP_EOCD_REC_MIN_SIZE) {
      return null;
    }

    Pair<ByteBuffer, Long> result =
        findEocdWithComment(file, 0);
    if (result != null) {
      return result;
    }

    result = findEocdWithComment(
        file, ZIP_MAX_COMMENT_SIZE);
    return result;
  }

  /**
   * Locate and return the EoCD in the supplied file as a {@code <ByteBuffer, Long>} pair by
   * searching the last ({@code maxCommentSize} + 22) bytes of the file,
   * the Long representing the offset of the EoCD from the beginning of the file.
   *
   * @param file The raw file to be zip-processed.
   * @param maxCommentSize The maximum value for the variable-size comment, if set to 0 only an
   *     EoCD without comment is found.
   */
  private static Pair<ByteBuffer, Long> findEocdWithComment(
      RandomAccessFile file, int maxCommentSize) throws IOException {
    if ((maxCommentSize < 0) || (maxCommentSize > ZIP_MAX_COMMENT_SIZE)) {
      throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
    }

    long fileSize = file.length();
    if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
      return null;
    }

    // Clamped to the file size. A 1000-byte file gives a comment length of 978 and a buffer
    // covering the whole file.
    int expectedCommentLength = (int) Math.min(maxCommentSize, fileSize - ZIP_EOCD_REC_MIN_SIZE);
    ByteBuffer footer = ByteBuffer.allocate(ZIP_EOCD_REC_MIN_SIZE + expectedCommentLength);
    footer.order(ByteOrder.LITTLE_ENDIAN);

    // seek to the start of the footer
    long eocdPosition = fileSize - footer.capacity();
    // eocdPosition is the start of the footer, and the record's file offset adds eocdOffset to it.
    file.seek(eocdPosition);

    // read the footer into the buffer
    file.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
    int eocdOffset = findEocdOffset(footer);
    if (eocdOffset == -1) {
      return null;
    }

    ((Buffer) footer).position(eocdOffset);
    // slice makes the record start position 0. A slice is big-endian by default, so the order has
    // to be set again.
    ByteBuffer eocdBuf = footer.slice();
    eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
    return Pair.of(eocdBuf, eocdPosition + eocdOffset);
  }

  public static final boolean hasZip64Locator(RandomAccessFile file, long eocdPosition)
          throws IOException {
    // The locator is the 20 bytes just before the record. A file with too few bytes there has
    // none.
    long zip64LocOffset = eocdPosition - ZIP64_LOC_SIZE;
    if(zip64LocOffset < 0) {
      return false;
    }
    file.seek(zip64LocOffset);
    // Check if zip64 locator exists.
    if (file.readInt() == ZIP64_LOCSIG) {
      return true;
    }
    return false;
  }

  static final int ZIP64_LOC_SIZE = 20;

  static final int ZIP64_LOCSIG = 0x504b0607;

}
