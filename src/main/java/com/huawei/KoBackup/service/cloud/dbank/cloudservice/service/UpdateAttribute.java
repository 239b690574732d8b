package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import com.a.a.g;
import com.huawei.KoBackup.service.cloud.dbank.api.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.api.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.helper.CacheDirHelper;
import com.huawei.KoBackup.service.cloud.dbank.config.BackupPathConfig;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that set attributes on a backup directory or its files; each call builds its own
 * client from the sid and secret stored in UserInfo.
 */
public class UpdateAttribute extends CloudServiceBase {
	@Override
	protected HashMap getDataMap() {
		// No request map is built here; the static helpers assemble their own attribute maps.
		return null;
	}

	/**
	 * setattr dir info attribute.
	 * 
	 * @param rootPath
	 *            :root path of dir
	 * @param subPath
	 *            :dir name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @return if success return true else return false
	 */
	public static boolean appendInfo2DirAttr(String rootPath, String subPath,
			boolean isEncrypted) {
		return appendInfo2DirAttr(rootPath, subPath, isEncrypted, null);
	}

	/**
	 * setattr dir info and dir size.
	 * 
	 * @param rootPath
	 *            :root path of dir
	 * @param subPath
	 *            :dir name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @param fileSize
	 *            :the dir size, may be null
	 * @return if success return true else return false
	 */
	public static boolean appendInfo2DirAttr(String rootPath, String subPath,
			boolean isEncrypted, String fileSize) {
		DBankResponse response = null;
		StringBuilder sb = new StringBuilder(60);

		// set info
		sb.append(rootPath).append(File.separator).append(subPath)
				.append(File.separator).append("info.xml");
		String infoName = sb.toString();
		// rootPath only locates the local info.xml; the remote target is always the configured
		// backup path plus subPath.
		String info = CacheDirHelper.buildInfoValue(infoName);
		String value = "1.0";

		Map map = new HashMap();
		map.put("info", info);
		map.put("infoVersion", value);
		// When the size is unknown the dirSize key is left out entirely rather than sent empty.
		if (fileSize != null) {
			map.put("dirSize", fileSize);
		}

		try {
			VFS vfs = new VFS(new DbankClient(UserInfo.getSid(),
					UserInfo.getSecret()));
			String path = isEncrypted ? BackupPathConfig.getEncryptedBackupPath()
					: BackupPathConfig.getBackupPath();
			response = vfs.setattr(path + File.separator + subPath, map);
		} catch (Exception e) {
			LogUtil.error("CloudServiceBase", "appendInfo2DirAttr Exception");
		}

		// Only the HTTP status is checked here; the result code is not.
		if (response != null && response.getStatusCode() == 200) {
			LogUtil.info("CloudServiceBase", "setattr dir attribute success!");
			return true;
		}

		return false;

	}

	/**
	 * setattr dir size
	 * 
	 * @param rootPath
	 *            :root path of dir
	 * @param subPath
	 *            :dir name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @param dirSize
	 *            :the dir size
	 * @return if success return true else return false
	 */
	public static boolean appendDirSize2DirAttr(String rootPath,
			String subPath, boolean isEncrypted, String dirSize) {
		DBankResponse response = null;
		Map map = new HashMap();
		map.put("dirSize", dirSize);

		try {
			VFS vfs = new VFS(new DbankClient(UserInfo.getSid(),
					UserInfo.getSecret()));
			String path = isEncrypted ? BackupPathConfig.getEncryptedBackupPath()
					: BackupPathConfig.getBackupPath();
			response = vfs.setattr(path + File.separator + subPath, map);
		} catch (Exception e) {
			LogUtil.error("CloudServiceBase", "appendDirSize2DirAttr Exception");
		}

		if (response != null && response.getStatusCode() == 200) {
			return true;
		}

		return false;

	}

	/**
	 * count the dir size that had back up
	 * 
	 * @param rootPath
	 *            :root path of dir
	 * @param subPath
	 *            :dir name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @return fileSize
	 */
	public static String countBackupDirSize(String rootPath, String subPath,
			boolean isEncrypted) {
		DBankResponse response = null;
		g gson = new g();

		try {

			VFS vfs = new VFS(new DbankClient(UserInfo.getSid(),
					UserInfo.getSecret()));
			String path = isEncrypted ? BackupPathConfig.getEncryptedBackupPath()
					: BackupPathConfig.getBackupPath();
			response = vfs.lsdir(path + File.separator + subPath, new String[] {
					"name", "size" }, 1);
		} catch (Exception e) {
			LogUtil.error("CloudServiceBase", "countBackupDirSize Exception");
		}

		try {
			// Listing counts only with HTTP 200 and result code 0; anything else yields null, not
			// "0".
			if (response == null || response.getStatusCode() != 200 || response.getResultCode() != 0) {
				return null;
			}

			VFS.LsResult result;
			result = (VFS.LsResult) gson.a(response.getContent(), VFS.LsResult.class);
			if (result == null) {
				return null;
			}

			VFS.FileMap[] fileMaps = result.getChildList();
			// An empty directory also returns null, so callers cannot tell it apart from a failed
			// listing.
			if (fileMaps == null || fileMaps.length == 0) {
				return null;
			}

			long fileSize = 0L;
			// Null entries are skipped and sizes are summed in a long; children of 1024 and 2048
			// give "3072".
			for (int i = 0; i < fileMaps.length; i++) {
				if (fileMaps[i] == null) {
					continue;
				}
				fileSize += fileMaps[i].getSize();
			}

			return String.valueOf(fileSize);

		} catch (Exception e) {
			LogUtil.debug("CloudServiceBase", "countBackupDirSize Exception");
		}
		return null;
	}

	/**
	 * set the icon attribute of every png file in the dir
	 * 
	 * @param rootPath
	 *            :root path of dir
	 * @param subPath
	 *            :dir name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @return always true
	 */
	public static boolean appendAllPngFileAttr(String rootPath, String subPath,
			boolean isEncrypted) {
		// listFiles returns null when the path is not a directory or cannot be read; then nothing
		// is sent.
		File[] fa = new File(rootPath, subPath).listFiles(CacheDirHelper.pngFilter);
		String tmp;
		
		if (fa != null && fa.length > 0 ) {
			for (File f : fa) {
				tmp = f.getName();
				byte[] buffer = CacheDirHelper.readFileBytes(f);
				// Per-file results are ignored, so this method returns true even when every upload
				// fails.
				appendIcon2FileAttr(subPath, tmp, isEncrypted, buffer);
			}
		}
		return true;
	}

	/**
	 * setattr icon
	 * 
	 * @param subPath
	 *            :dir name
	 * @param dirName
	 *            :file name
	 * @param isEncrypted
	 *            :whether the dir lies under the encrypted backup path
	 * @param buffer
	 *            :icon data, may be null
	 * @return if success return true else return false
	 */
	public static boolean appendIcon2FileAttr(String subPath, String dirName,
			boolean isEncrypted, byte[] buffer) {
		DBankResponse response = null;

		Map map = new HashMap();
		if (buffer != null) {
			try {
				// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the raw bytes
				// survive as a String; byte 0xFF becomes U+00FF.
				map.put("iconData", new String(buffer, "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				LogUtil.info("CloudServiceBase", "appendIcon2FileAttr UnsupportedEncodingException");
			}
		}

		StringBuilder sb = new StringBuilder(60);
		if (isEncrypted) {
			sb.append(BackupPathConfig.getEncryptedBackupPath());
		} else {
			sb.append(BackupPathConfig.getBackupPath());
		}
		// Remote file path is the backup path, then subPath, then the file name, joined by the
		// platform separator.
		sb.append(File.separator).append(subPath).append(File.separator)
				.append(dirName);

		try {
			VFS vfs = new VFS(new DbankClient(UserInfo.getSid(),
					UserInfo.getSecret()));
			response = vfs.setattr(sb.toString(), map);
		} catch (Exception e) {
			LogUtil.error("CloudServiceBase", "appendIcon2FileAttr Exception");
		}

		if (response != null && response.getStatusCode() == 200) {
			LogUtil.info("CloudServiceBase", "setattr png attribute success!");
			return true;
		}

		return false;
	}
}
