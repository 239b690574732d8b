package com.huawei.android.backup.service.cloud.dbank.cloudservice.util;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.model.CloudFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The local copies of cloud records: a listing is written to a cache folder beside the online
 * folder, then moved over it.
 */
public class CacheFileUtil {
    /**
     * Picks the contact icons of a record.
     */
    public static final FilenameFilter pngFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".png");
        }
    };

    public static String getBackupCachePath(String onlinePath) {
        return onlinePath + "_cache";
    }

    /**
     * Replaces the online folder with the cache folder. An empty listing leaves an empty online
     * folder.
     */
    public static boolean moveToOnlineDir(String onlinePath, String cachePath) {
        File online = new File(onlinePath);
        File cache = new File(cachePath);
        if (online.exists() && !BackupFileHelper.deleteFilePath(onlinePath)) {
            BackupLog.logError("CacheFileUtil", "moveToOnlineDir: delete old online dir failed");
            return false;
        }
        if (!cache.exists()) {
            return online.mkdirs();
        }
        return cache.renameTo(online);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean createPath(String path) {
        File file = new File(path);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean createOnlineDir(String path) {
        File file = new File(path);
        return file.isDirectory() || file.mkdir();
    }

    /**
     * Makes the online folder with any missing parents.
     */
    public static boolean createOnlineFile(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Writes the record's info attribute as its info.xml.
     */
    public static void writeFileInfo(CloudFileInfo fileInfo, String cachePath) throws IOException {
        File dir = new File(cachePath, fileInfo.getName());
        if (!createPath(dir.getPath())) {
            throw new IOException("create record dir failed");
        }
        writeBytes(new File(dir, "info.xml"), fileInfo.getInfo().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the icon kept in the file's attribute, stored one byte a character.
     */
    public static void saveIconData(CloudFileInfo fileInfo, String path) throws IOException {
        if (!createPath(path)) {
            throw new IOException("create icon dir failed");
        }
        byte[] icon = fileInfo.getIconData().getBytes(StandardCharsets.ISO_8859_1);
        writeBytes(new File(path, fileInfo.getName()), icon);
    }

    public static String readFileAsString(String path) {
        byte[] bytes = readFileBytes(new File(path));
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readFileBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            BackupLog.logError("CacheFileUtil", "readFileBytes IOException");
            return null;
        }
    }

    private static void writeBytes(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
