/*
 * Computes MD5 checksums as uppercase hexadecimal text for a string, a whole file, or an inclusive
 * byte range of a file. Each entry point gathers bytes and feeds them to a MessageDigest, and
 * toHex turns the 16-byte digest into 32 characters. md5OfString, digestMd5 and md5OfFile log
 * failures and return null. readRange logs failures and still returns its buffer.
 */
package app.backup.file2;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

/**
 * MD5校验类
 */
@SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:EmptyLineSeparator", "checkstyle:LineLength",
        "checkstyle:HideUtilityClassConstructor"})
public class Md5Utils {
    private static final String TAG = "MD5Utils";

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F'};

    public static String toHex(byte[] digestBuf) {
        StringBuilder md5Uppercase = new StringBuilder();
        // Each byte becomes two digits, high nibble first. The mask after the shift drops the sign
        // bits of a negative byte, so 0xAF (-81) gives "AF" and 0x05 gives "05". An empty array
        // gives "".
        for (byte b : digestBuf) {
            md5Uppercase.append(HEX_DIGITS[(b >>> 4) & 0x0F]);
            md5Uppercase.append(HEX_DIGITS[b & 0x0F]);
        }
        return md5Uppercase.toString();
    }

    public static String digestMd5(byte[] inputBuf) {
        String result = null;
        try {
            // Any exception in these steps is logged and leaves result null.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(inputBuf);
            byte[] digestBuf = md5.digest();
            result = toHex(digestBuf);
        } catch (InvalidParameterException e) {
            BackupLog.logError(TAG, "check error.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "check error.");
        }
        return result;
    }

    /**
     * 计算一个字符串的md5校验值
     * @param inputStr 输入字符串
     * @return 字符串的md5校验值
     */
    public static String md5OfString(String inputStr) {
        if (inputStr == null) {
            return null;
        }
        byte[] inputBuf;
        try {
            // The hash covers the UTF-8 bytes, so a non-ASCII character such as "é" adds two bytes
            // to the input.
            inputBuf = inputStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return digestMd5(inputBuf);
    }

    /**
     * 计算指定文件指定字节范围内容的md5校验值
     * @param path 文件路径
     * @param begin 起始地址
     * @param end 结束地址
     * @return 文件 [begin - end] 段内容的md5校验值
     */
    public static String md5OfRange(String path, int begin, int end) {
        // Both ends are inclusive, so begin 100 and end 163 hash 64 bytes. Any byte readRange
        // could not read stays zero and is hashed as zero.
        byte[] inputBuf = readRange(path, begin, end);
        return digestMd5(inputBuf);
    }

    /**
     * 计算指定文件的md5校验值
     * @param file 文件
     * @return 文件的md5校验值返回值
     */
    public static String md5OfFile(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = SdCardFileUtils.getSdCardFileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 最大读取块大小(128kb)
            int maxBlockSize = 128 * 1024;
            // 每次读取到的字节数
            int lenRead = 0;
            // 字节块大小
            int blockSize = fis.available();
            // 循环读取 直到读完
            while (blockSize > 0) {
                // Each pass reads at most 128 KiB, sized by available(). With 300 KiB available
                // the passes read 128 KiB, 128 KiB and then a 44 KiB buffer. The loop stops once
                // available() reports 0, and only the lenRead bytes actually filled are hashed.
                if (blockSize > maxBlockSize) {
                    byte[] blockBuf = new byte[maxBlockSize];
                    lenRead = fis.read(blockBuf);
                    if (lenRead > 0) {
                        md.update(blockBuf, 0, lenRead);
                    }
                } else {
                    byte[] tempBuf = new byte[blockSize];
                    lenRead = fis.read(tempBuf);
                    if (lenRead > 0) {
                        md.update(tempBuf, 0, lenRead);
                    }
                }
                blockSize = fis.available();
            }
            // lenRead keeps only the count from the last pass. It stays 0 if the loop never ran,
            // as for an empty file, whose result is then the MD5 of no bytes.
            if (lenRead == -1) {
                BackupLog.logError(TAG, " lenRead is -1.");
            }
            result = toHex(md.digest());
        } catch (RuntimeException checkRuntimeFailed) {
            BackupLog.logError(TAG, "Runtime md5File is error.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "md5File is error.");
        } finally {
            // Once opened, the stream is closed on every path. A failure to close is only logged
            // and does not change result.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    BackupLog.logError(TAG, "md5File is error.");
                }
            }
        }
        return result;
    }

    /**
     * 工具方法，从path文件读取指定范围内容
     * @param path 文件路径
     * @param begin 读取起始地址
     * @param end 读取结束地址
     * @return 文件的 [begin - end] 段内容的数组
     */
    public static byte[] readRange(String path, int begin, int end) {
        RandomAccessFile raf = null;
        // 读取文件的byte范围
        int range;
        // 读取到的内容
        byte[] buf;
        // range counts both ends, so begin 0 and end 63 allocate 64 bytes. The buffer is created
        // before the try, so it can still be returned when opening or reading fails.
        range = end - begin + 1;
        buf = new byte[range];

        // 使用随机访问接口读取md5范围
        try {
            raf = new RandomAccessFile(path, "r");
            raf.seek(begin);
            // A single read may return fewer than range bytes, and the remaining slots keep their
            // zero value. Only a -1, meaning begin is at or past the end of the file, is logged.
            if (-1 == raf.read(buf, 0, range)) {
                BackupLog.logError(TAG, "end of the stream has been reached.");
            }
        } catch (IOException e) {
            BackupLog.logError(TAG, "io error.");
        } catch (Exception e) {
            BackupLog.logError(TAG, "getContentByRange is error.");
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    BackupLog.logError(TAG, "getContentByRange is error.");
                }
            }
        }
        return buf;
    }
}
