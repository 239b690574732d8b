/*
 * Walks the directory tree under the second configured backup location and collects nested
 * "/backup/Data" paths into the caller's list. scanBackupDirs must run first, because it resets
 * depth and sets the two paths that isBackupDataPath compares against during the recursion.
 */
package app.backup.control;

import app.log.SdCardFileUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.DirectoryFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class BackupDirScanner {
	public static final FileFilter dirFilter = new DirectoryFilter();

	public String excludedPath;

	public String backupDataPath;

	public int depth;

	public void scanBackupDirs(String excludedPath, ArrayList<String> destDirs) {
		String parentPath = BackupFileHelper.getLocations()[1];
		backupDataPath = parentPath + "/backup/Data";
		depth = 0;
		this.excludedPath = excludedPath;
		scanDirectory(SdCardFileUtils.getSdCardFile(parentPath), destDirs);
	}

	public final void scanDirectory(File file, ArrayList<String> destDirs) {
		depth++;

		File[] subFiles = file.listFiles(dirFilter);
		if ((subFiles != null) && (subFiles.length > 0)) {
			for (File subFile : subFiles) {
				if (BackupCommandHandler.isAborted()) {
					return;
				}

				// 限制递归深度
				if (depth <= 20) {
					// depth counts the calls still active, so only calls 1 to 20 recurse; entries
					// 21 levels below the root are still matched but not entered.
					scanDirectory(subFile, destDirs);
				}

				String subPath = subFile.getPath();
				if (isBackupDataPath(subPath)) {
					// A match is added after its own subtree, so deeper matches come before it in
					// the list.
					destDirs.add(subPath);
				}
			}
		}

		depth--;
	}

	public final boolean isBackupDataPath(String path) {
		return (path.endsWith("/backup/Data")) && (!path.equals(excludedPath)) && (!path.equals(backupDataPath));
	}
}
