package app.backup.control;

import app.backup.control.BackupCommandHandler.BackupCommand;

/**
 * ControlBranch factory class.
 */
public class ControlBranchFactory {

    /**
     * create backup handler.
     * @param command the input command
     * @return backup backup data handler
     */
    public static ControlBranch createHandler(BackupCommand command) {
        // A null command or null extras falls back to HapBranchController.
        if (command == null || command.extras == null) {
            return new HapBranchController();
        }
        // A missing ActionFlag stays -1 and is handled like flags 1 and 9, by backup file type.
        int actionFlag = -1;
        if (command.extras.containsKey("ActionFlag")) {
            actionFlag = command.extras.getInt("ActionFlag", -1);
        }
        if (actionFlag < 0) {
            return createHandlerForPath(command.dataPath);
        } else if (actionFlag == 0) {
            return new HapBranchController();
        } else if (actionFlag == 1 || actionFlag == 9) {
            return createHandlerForPath(command.dataPath);
        } else if (actionFlag == 8) {
            return new CmccBranchController();
        } else if (actionFlag == 6
                || actionFlag == 7) {
            return new MediaInfoBackupHandler();
        } else {
            return new HapBranchController();
        }
    }

    /**
     * create control branch for a backup file.
     * @param path restore file path
     * @return backup backup data handler
     */
    public static ControlBranch createHandlerForPath(String path) {
        // Backup file type 1 selects CmccBranchController; any other type selects
        // HapBranchController.
        switch (ControlBranch.getBackupFileType(path)){
        case 1:
            return new CmccBranchController();
        case 0:
            return new HapBranchController();
        default:
            return new HapBranchController();
        }
    }

    /**
     * create file backup handler.
     * @param path restore file path
     * @param password not used here
     * @return file handler
     */
    public static BackupHandlerBase createFileHandler(String path, String password) {
        // Type 1 yields CmccBackupHandler here, not CmccBranchController.
        switch (ControlBranch.getBackupFileType(path)) {
        case 1:
            return new CmccBackupHandler();
        case 0:
            return new ModuleBackupHandler();
        default:
            return new ModuleBackupHandler();
        }
    }
}
