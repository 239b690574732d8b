/*
 * Handles backup commands. Each one opens the "info" store for the command's path and module name
 * through StoreHandler, reads or writes it, closes it, and reports back through
 * BackupCommandHandler.sendMessage with a numeric code. backupData writes the header and then
 * backs up each module in order, checking free space before each one. The info queries build
 * nested Bundles from the stored header and module info. registerCategories and newBackupObject
 * change or read the shared module maps in BackupConstant.
 */
package app.backup.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.backup.media2.MediaBranchFactory;
import app.backup.file2.ArrayUtils;
import app.backup.install.BackupInstallAppImp;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.SdCardUtil;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.util.EmptyStackException;
import java.util.Set;

/**
 * CMCC备份模块中对各个API进行处理的具体类
 */
public class ModuleBackupHandler extends BackupHandlerBase {
	@Override
	public void backupData(final BackupCommandHandler.BackupCommand cmd, boolean encodeOrNot) {
		String parentPath = cmd.path;

		StoreHandler backupFile = BackupFileHelper.openBackupWithCheck(parentPath, cmd.moduleName, "info",
				"storHandlerForInfo", cmd.callback);
		if (backupFile == null) {
			return;
		}

		BackupObject.setBackupDate(System.currentTimeMillis());
		BackupLog.logInfo("CmccControlBranchHap", "backupImp: backupTime = ", System.currentTimeMillis());
		// The early exit needs both conditions: the header write returned something other than 1
		// and the space check failed. When the header write returns 1, space is not checked here.
		if ((BackupObject.writeHeaderInfo(backupFile) != 1)
				&& (!BackupFileHelper.checkSpaceForDir(cmd.path, cmd.callback))) {
			backupFile.close();
			return;
		}
		BackupObject.prepare();

		int result = 0;

		for (String module : cmd.modules) {
			// 在每个模块处理前做空间检查
			if (!BackupFileHelper.checkSpaceForDir(cmd.path, cmd.callback)) {
				backupFile.close();
				return;
			}

			// A negative count skips the module without adding to the total, and it also skips the
			// abort check below. Example: counts 3, -1, 2 give a result of 5.
			int moduleCount = BackupCommandHandler.backupModule(cmd, parentPath, module, backupFile);
			if (moduleCount < 0) {
				continue;
			} else {
				result += moduleCount;
			}
			if (BackupCommandHandler.isAborted()) {
				// On abort, the module directory is deleted and no completion message is sent.
				backupFile.close();
				BackupFileHelper.deleteFilePath(parentPath + File.separator + cmd.moduleName);
				return;
			}
		}

		backupFile.close();
		// A total of zero, for example when every module returned 0 or a negative count, removes
		// the empty output directory. Message 4 is still sent afterwards.
		if (result <= 0) {
			BackupFileHelper.deleteFilePath(BackupFileHelper.joinPath(new String[]{cmd.path, cmd.moduleName}));
		}

		BackupCommandHandler.sendMessage(cmd.callback, 4);
	}

	@Override
	public void abortBackup(BackupCommandHandler.BackupCommand command) {
		BackupCommandHandler.sendMessage(command.callback, 1061);
	}

	@Override
	public void abortRestore(BackupCommandHandler.BackupCommand command) {
		BackupCommandHandler.sendMessage(command.callback, 1061);
	}

	@Override
	public void getBackupModulesInfoFast(BackupCommandHandler.BackupCommand cmd) {
		StoreHandler backupFile = null;
		Bundle bundle = null;
		try {
			// 读取备份目录下的数据备份头文件
			backupFile = BackupFileHelper
					.openBackupObject(cmd.path, cmd.moduleName, null, "info", "storHandlerForInfo", null);
			if (backupFile == null) {
				return;
			}

			BackupFileModuleInfo[] moduleInfo = BackupObject.readModuleInfoAll(backupFile);
			if (moduleInfo.length == 0) {
				return;
			}

			bundle = new Bundle();

			// getModuleSizeBundle runs before appendMediaInfo, which adds media counts to that
			// same bundle.
			Bundle cryptInfo = BackupFileHelper.getEncryptInfoBundle(backupFile, cmd.moduleName, cmd.path);
			Bundle backupFileHeaderInfo = BackupFileHelper.getBackupInfoBundle(backupFile, cmd.moduleName, cmd.path);
			Bundle getBackupFileModuleInfo = BackupFileHelper.getModuleSizeBundle(moduleInfo);

			appendMediaInfo(cmd, getBackupFileModuleInfo);

			Bundle getPhoneInfoBundle = BackupFileHelper.getPhoneInfoBundle(backupFile);
			if (cryptInfo != null) {
				bundle.putBundle("BackupFileEncryptInfo", cryptInfo);
			}

			if (backupFileHeaderInfo != null) {
				bundle.putBundle("BackupFileHeaderInfo", backupFileHeaderInfo);
			}

			if (getPhoneInfoBundle != null) {
				bundle.putBundle("BackupFilePhoneInfo", getPhoneInfoBundle);
			}

			bundle.putBundle("BackupFileModuleInfo", getBackupFileModuleInfo);
		} catch (EmptyStackException e) {
			BackupLog.logError("CmccControlBranchHap", "getBackupFileModulesInfoFast error, EmptyStackException");
		} catch (Exception e) {
			BackupLog.logError("CmccControlBranchHap", "getBackupFileModulesInfoFast error.");
		} finally {
			if (backupFile != null) {
				backupFile.close();
			}
			// Always sends 1060. The bundle is null when the store cannot be opened, when there is
			// no module info, or when an exception occurs before it is created; an exception after
			// that sends the partly filled bundle.
			BackupCommandHandler.sendMessage(cmd.callback, 1060, cmd.moduleName, bundle);
		}
	}

	@Override
	public void getBackupInfo(BackupCommandHandler.BackupCommand command) {
		String oldBackupPath = ArrayUtils.getOldBackupPath(command.path);
		String defaultPath = ArrayUtils.getDefaultPath(command.path);
		// The path is updated from the old location to the default one first, and file info is
		// then read from the old path's parent.
		BackupCommandHandler.updateBackupPath(command.context, oldBackupPath, defaultPath);

		Bundle info = BackupFileHelper.getFileInfoBundle(SdCardUtil.getParentPathOrDefault(oldBackupPath));
		BackupCommandHandler.sendMessage(command.callback, 34, command.path, info);
	}

	@Override
	public void getBackupPathInfo(Context ctx, String path, Handler.Callback callback) {
		boolean isOnlineTempPath = path.endsWith("/__online_temp__");
		Bundle backupPathInfo = null;
		// Online temp paths get message 32 with a null bundle.
		if (!isOnlineTempPath) {
			backupPathInfo = BackupFileHelper.getBackupRecord(SdCardUtil.getParentPathOrDefault(path));
		}
		BackupCommandHandler.sendMessage(callback, 32, path, backupPathInfo);
	}

	public final void appendMediaInfo(BackupCommandHandler.BackupCommand cmd, Bundle bundle) {
		// "doc" is skipped. Each other media module reports its item count under the path, and
		// only positive counts are stored, as strings: a count of 12 becomes "12".
		for (String moduleName : BackupConstant.BackupObject.BACKUP_MEDIA_SET) {
			if ("doc".equals(moduleName)) {
				continue;
			}
			int count = MediaBranchFactory.createBranch(moduleName).getBackupData(cmd.path, (Bundle) null);
			if (count > 0) {
				bundle.putString(moduleName, String.valueOf(count));
			}
		}

		BackupLog.logInfo("CmccControlBranchHap", "cmcc process appendMediaInfoToBundle");
	}

	@Override
	public void getBackupModulesInfo(BackupCommandHandler.BackupCommand cmd, String password, boolean detailed) {
		StoreHandler backupFile = null;
		Bundle moduleInfos = null;
		// Unlike the fast variant, no exception is caught here; the finally block still closes the
		// store and sends 33 before the exception propagates.
		try {
			backupFile = BackupFileHelper
					.openBackupObject(cmd.path, cmd.moduleName, password, "info", "storHandlerForInfo", null);
			if (backupFile == null) {
				return;
			}

			BackupFileModuleInfo[] moduleInfo = BackupObject.readModuleInfoAll(backupFile);

			if (moduleInfo.length == 0) {
				return;
			}
			// Runs before the module bundle is built, so the excluded set and package map reflect
			// call log and SMS support.
			registerCategories(cmd.context);
			moduleInfos = new Bundle();

			Bundle cryptInfo = BackupFileHelper.getEncryptInfoBundle(backupFile, cmd.moduleName, cmd.path);
			Bundle backupFileHeaderInfo = BackupFileHelper.getBackupInfoBundle(backupFile, cmd.moduleName, cmd.path);

			Bundle getPhoneInfoBundle = BackupFileHelper.getPhoneInfoBundle(backupFile);
			Bundle getBackupFileModuleInfo = BackupCommandHandler.getModuleInfoBundle(cmd, detailed, moduleInfo);

			if (cryptInfo != null) {
				moduleInfos.putBundle("BackupFileEncryptInfo", cryptInfo);
			}

			if (backupFileHeaderInfo != null) {
				moduleInfos.putBundle("BackupFileHeaderInfo", backupFileHeaderInfo);
			}
			if (getPhoneInfoBundle != null) {
				moduleInfos.putBundle("BackupFilePhoneInfo", getPhoneInfoBundle);
			}

			moduleInfos.putBundle("BackupFileModuleInfo", getBackupFileModuleInfo);
		} finally {
			if (backupFile != null) {
				backupFile.close();
			}
			BackupCommandHandler.sendMessage(cmd.callback, 33, cmd.moduleName, moduleInfos);
		}
	}

	public final void registerCategories(Context ctx) {
		// Changes the shared excluded set and the global MODULE_PACKAGE_MAP. A supported module is
		// mapped to its provider package, and an unsupported one is added to the excluded set. A
		// null set leaves both unchanged.
		Set<String> categories = ArrayUtils.getExcludedModules();
		if (categories == null) {
			return;
		}
		if (ArrayUtils.isCallLogSupported(ctx)) {
			BackupConstant.MODULE_PACKAGE_MAP.put("calllog", new String[] {"com.android.providers.contacts"});
		} else {
			categories.add("calllog");
		}
		if (ArrayUtils.isSmsSupported(ctx)) {
			BackupConstant.MODULE_PACKAGE_MAP.put("sms", new String[] {"com.android.providers.telephony"});
			if (BackupConstant.LocalPhoneInfo.IS_K_VERSION) {
				ArrayUtils.handleSmsOnKVersion(ctx);
			}
		} else {
			categories.add("sms");
		}
	}

	@Override
	public BackupObject newBackupObject(String name, Handler.Callback callback) {
		String impClassName = BackupConstant.MODULE_CLASS_MAP.get(name);
		// Names missing from MODULE_CLASS_MAP fall back to the app-install implementation, so
		// unknown modules are treated as apps.
		if (impClassName == null) {
			impClassName = BackupInstallAppImp.class.getName();
		}

		BackupObject result = null;
		try {
			// Reflective creation needs a public no-argument constructor.
			result = (BackupObject) Class.forName(impClassName).newInstance();
		} catch (ClassNotFoundException e) {
			BackupLog.logError("CmccControlBranchHap", "newBackupObject error, ClassNotFoundException");
		} catch (Exception e) {
			result = null;
			BackupLog.logError("CmccControlBranchHap", "newBackupObject error.");
		}

		// On failure the caller gets null, and message 14 carries the module name.
		if (result == null) {
			BackupCommandHandler.sendMessage(callback, 14, name);
		} else {
			result.setModuleName(name);
		}

		return result;
	}

	@Override
	public String[] getBackupModuleNames() {
		Set<String> keys = BackupConstant.MODULE_CLASS_MAP.keySet();
		// The order follows the map's key iteration order.
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public void deleteBackupDir(BackupCommandHandler.BackupCommand command) {
		boolean isOnlineTempPath = command.path.endsWith("/__online_temp__");
		// Online temp paths are skipped; for other paths, the parent directory of the path is
		// passed to scanMediaRecursive.
		if (!isOnlineTempPath) {
			BackupFileHelper.scanMediaRecursive(SdCardFileUtils.getSdCardFile(command.path).getParent(), command.context);
		}
	}
}
