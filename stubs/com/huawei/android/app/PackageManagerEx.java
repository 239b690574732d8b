/*
 * Stand-in for the framework extension's package manager backup sessions (no registry serves
 * it). It carries out the copy commands that the app sends, on local folders:
 *   backup file <file> <dir>        copy one file into dir
 *   backup dir <appDir> <workDir>   copy an app's data folder into workDir, under its own name
 *   backup tar <dir> <out.tar>      write a folder's contents into a tar file
 *   restore dir <workDir> <appDir>  copy workDir's folder named after the app into its data folder
 *   restore tar <file.tar> <dir>    unpack a tar file into dir
 * As on a device, /data/user/<current user> is the same folder as /data/data.
 * Each task runs on its own thread and reports 1 (begun), then 0 (done) or -1 (failed).
 */
package com.huawei.android.app;

import android.os.IBackupSessionCallback;
import android.os.UserHandle;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Package manager backup sessions.
 */
public class PackageManagerEx {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private static final Map<Integer, IBackupSessionCallback> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Opens a session that reports to the callback. Returns its id, or -1 without a callback.
     */
    public static int startBackupSession(IBackupSessionCallback callback) {
        if (callback == null) {
            return -1;
        }
        int id = NEXT_ID.getAndIncrement();
        SESSIONS.put(id, callback);
        return id;
    }

    /**
     * Starts one command in an open session. Returns the task id, -1 for a session that is not
     * open and -3 for a command that is not understood.
     */
    public static int executeBackupTask(int sessionId, String command) {
        IBackupSessionCallback callback = SESSIONS.get(sessionId);
        if (callback == null) {
            return -1;
        }
        String[] parts = command == null ? new String[0] : command.trim().split(" ");
        if (parts.length != 4) {
            return -3;
        }
        int taskId = NEXT_ID.getAndIncrement();
        new Thread(() -> {
            report(callback, sessionId, taskId, 1);
            boolean done;
            try {
                done = run(parts[0] + " " + parts[1], resolve(parts[2]), resolve(parts[3]));
            } catch (IOException e) {
                done = false;
            }
            report(callback, sessionId, taskId, done ? 0 : -1);
        }, "backup-session-" + sessionId).start();
        return taskId;
    }

    /**
     * Closes a session. Returns 0, or -1 when it is not open.
     */
    public static int finishBackupSession(int sessionId) {
        return SESSIONS.remove(sessionId) == null ? -1 : 0;
    }

    private static void report(IBackupSessionCallback callback, int sessionId, int taskId, int status) {
        try {
            callback.onTaskStatusChanged(sessionId, taskId, status, "");
        } catch (Exception e) {
            // The receiver's failure does not stop the task.
        }
    }

    private static boolean run(String action, File src, File dest) throws IOException {
        switch (action) {
            case "backup file":
                if (!src.isFile()) {
                    return false;
                }
                dest.mkdirs();
                Files.copy(src.toPath(), new File(dest, src.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return true;
            case "backup dir":
                return src.isDirectory() && copyTree(src, new File(dest, src.getName()));
            case "restore dir":
                File appCopy = new File(src, dest.getName());
                return appCopy.isDirectory() && copyTree(appCopy, dest);
            case "backup tar":
                return src.isDirectory() && writeTar(src, dest);
            case "restore tar":
                return src.isFile() && readTar(src, dest);
            default:
                return false;
        }
    }

    private static File resolve(String path) {
        String ownUser = "/data/user/" + UserHandle.myUserId() + "/";
        return new File(path.startsWith(ownUser) ? "/data/data/" + path.substring(ownUser.length()) : path);
    }

    private static boolean copyTree(File src, File dest) throws IOException {
        dest.mkdirs();
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyTree(child, target);
            } else {
                // The session keeps each file's mode, as the package manager does.
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        return true;
    }

    private static boolean writeTar(File dir, File tarFile) throws IOException {
        File parent = tarFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tarFile))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            addToTar(out, dir, "");
        }
        return true;
    }

    private static void addToTar(TarArchiveOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String entryName = prefix + child.getName();
            if (child.isDirectory()) {
                out.putArchiveEntry(new TarArchiveEntry(child, entryName + "/"));
                out.closeArchiveEntry();
                addToTar(out, child, entryName + "/");
            } else {
                out.putArchiveEntry(new TarArchiveEntry(child, entryName));
                try (InputStream in = new FileInputStream(child)) {
                    in.transferTo(out);
                }
                out.closeArchiveEntry();
            }
        }
    }

    private static boolean readTar(File tarFile, File dest) throws IOException {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tarFile))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    in.transferTo(out);
                }
            }
        }
        return true;
    }
}
