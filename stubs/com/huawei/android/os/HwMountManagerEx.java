package com.huawei.android.os;

import android.os.IBinder;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the system's CIFS mount manager. The NAS here is a samba server on this machine,
 * so a share is mounted by checking the credentials against the server over SMB and then linking
 * the mount point to the folder that the local server shares under that name.
 */
public final class HwMountManagerEx {
    private static final File MOUNT_ROOT = new File(System.getProperty("java.io.tmpdir"), "cifs");

    private HwMountManagerEx() {
    }

    /**
     * @return 0 when the local samba configuration can be read, -1 otherwise
     */
    public static int isSupportedCifs() {
        try {
            sharedPath("global");
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @param source "//host/share"
     * @param option "username=...,password=...,domain=...", a comma inside a value doubled
     * @param binder the caller's token
     * @return the mount path, where the share's files are
     * @throws IOException when the server refuses the credentials or the share is not local
     */
    public static String mountCifs(String source, String option, IBinder binder) throws IOException {
        String[] parts = source.substring(2).split("/", 2);
        String user = "";
        String password = "";
        String domain = "";
        // As the CIFS option parser, ",," is a comma of the value and a single comma ends it.
        for (String pair : option.replace(",,", "\0").split(",")) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? keyValue[1].replace('\0', ',') : "";
            if ("username".equals(keyValue[0])) {
                user = value;
            } else if ("password".equals(keyValue[0])) {
                password = value;
            } else if ("domain".equals(keyValue[0])) {
                domain = value;
            }
        }
        NtlmPasswordAuthentication auth = user.isEmpty() && password.isEmpty()
                ? NtlmPasswordAuthentication.ANONYMOUS
                : new NtlmPasswordAuthentication(domain, user, password);
        new SmbFile("smb://" + parts[0] + "/" + parts[1] + "/", auth).list();
        InetAddress host = InetAddress.getByName(parts[0]);
        if (!host.isLoopbackAddress() && NetworkInterface.getByInetAddress(host) == null) {
            throw new IOException("Failed to connect: only shares of this machine can be mounted");
        }
        File target = new File(sharedPath(parts[1]));
        File mountPoint = new File(MOUNT_ROOT, parts[0] + "_" + parts[1]);
        Files.createDirectories(MOUNT_ROOT.toPath());
        if (!Files.isSymbolicLink(mountPoint.toPath()) && mountPoint.isDirectory()) {
            // A mount covers what the folder held: files left there after an unmount are dropped.
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(mountPoint.toPath())) {
                for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)
                        paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
        Files.deleteIfExists(mountPoint.toPath());
        Files.createSymbolicLink(mountPoint.toPath(), target.toPath());
        return mountPoint.getPath();
    }

    public static void unmountCifs(String mountPoint) throws IOException {
        Files.deleteIfExists(new File(mountPoint).toPath());
    }

    /**
     * Asks the local samba configuration for the folder of a share.
     */
    private static String sharedPath(String share) throws IOException {
        Process process = new ProcessBuilder("testparm", "-s", "--section-name=" + share,
                "--parameter-name=path").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String path = reader.readLine();
            if (process.waitFor() != 0 || path == null) {
                throw new IOException("The network name cannot be found: " + share);
            }
            return path.trim();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }
}
