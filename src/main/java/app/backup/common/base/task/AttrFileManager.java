package app.backup.common.base.task;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import c.c.c.b.backup.model.BackupRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * The attributes of an app's data files in a working folder: each record holds the file's path
 * under /data/data as key and its mode, in decimal as the tar entries give it, as value. Reading
 * lists the copied files; writing gives the restored copies their modes before they go back into
 * place.
 */
public class AttrFileManager {
    private static final String DATA_ROOT = "/data/data";

    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ
    };

    private final String pkgName;

    private final String workDir;

    public AttrFileManager(String pkgName, String workDir) {
        this.pkgName = pkgName;
        this.workDir = workDir;
    }

    /**
     * The records of the app's files in the working folder; null when the folder is missing.
     */
    public ArrayList<BackupRecord> readAttrFileInfo() {
        File root = SdCardFileUtils.getSdCardFile(workDir, pkgName);
        if (!root.isDirectory()) {
            return null;
        }
        ArrayList<BackupRecord> records = new ArrayList<>();
        addRecords(root, records);
        return records;
    }

    private void addRecords(File dir, ArrayList<BackupRecord> records) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                addRecords(children[i], records);
                continue;
            }
            try {
                Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(children[i].toPath());
                int mode = 0;
                for (int bit = 0; bit < BITS.length; bit++) {
                    mode |= permissions.contains(BITS[bit]) ? 1 << bit : 0;
                }
                BackupRecord record = new BackupRecord();
                record.setKey(DATA_ROOT + children[i].getPath().substring(workDir.length()));
                record.setValue(Integer.toString(mode));
                records.add(record);
            } catch (IOException | UnsupportedOperationException e) {
                BackupLog.logError("AttrFileManager", "read mode failed");
            }
        }
    }

    /**
     * The working folder's copy of a file named by its path under /data/data.
     */
    public String getTarEntryName(String dataPath) {
        return workDir + dataPath.substring(DATA_ROOT.length());
    }

    /**
     * Gives each restored copy the mode of its record; false when one could not be set.
     */
    public boolean writeAttrFileInfo(ArrayList<BackupRecord> records) {
        boolean isAllSet = true;
        for (BackupRecord record : records) {
            int mode = Integer.parseInt(record.getValue());
            Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
            for (int bit = 0; bit < BITS.length; bit++) {
                if ((mode & (1 << bit)) != 0) {
                    permissions.add(BITS[bit]);
                }
            }
            try {
                File copy = SdCardFileUtils.getSdCardFile(getTarEntryName(record.getKey()));
                Files.setPosixFilePermissions(copy.toPath(), permissions);
            } catch (IOException | UnsupportedOperationException e) {
                isAllSet = false;
            }
        }
        return isAllSet;
    }
}
