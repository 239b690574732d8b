/*
 * Parses the app control strategy XML with AppControlParser and pushes its blacklist, whitelist
 * and GMS app list into the AppControlManager singleton. When GMS is not installed, each GMS
 * package name is first copied into the blacklist. Nothing is applied when the context is null or
 * parsing fails.
 */
package com.huawei.android.backup.common.strategy;

import android.content.Context;

import com.huawei.android.backup.common.parser.AppControlParser;
import com.huawei.android.backup.common.parser.BlacklistParser;
import com.huawei.android.backup.common.parser.ParseListener;
import com.huawei.android.backup.common.parser.WhitelistParser;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.archive.tar.LogUtil;

import java.io.File;

/**
 * 加载应用控制策略的声明周期类 ，读取黑白名单等
 */
public class LoadAppControlStrategyTask implements Runnable {
    private Context context;

    /**
     * 构造方法
     * @param context 上下文信息
     */
    public LoadAppControlStrategyTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) {
            LogUtil.logError("LoadAppControlStrategyTask", "context is null.");
            return;
        }
        LogUtil.logInfo("LoadAppControlStrategyTask", "begin parse param.");
        // No cloud file is supplied here, so parseParam always reads the asset file.
        File cloudFile = null;
        ParseListener paramParser = new AppControlParser();
        boolean result = parseParam(paramParser, cloudFile, "configParam/control_strategy.xml");
        if (result) {
            applyAppControl((AppControlParser.AppControlConfig) paramParser.getResult());
        }
        LogUtil.logInfo("LoadAppControlStrategyTask", "end parse param, result is:", Boolean.valueOf(result));
    }

    private void applyAppControl(AppControlParser.AppControlConfig appControlConfig) {
        if (!BackupUtils.isGmsInstalled(context)) {
            LogUtil.logInfo("LoadAppControlStrategyTask", "gms is not install, need to add gmsApp to blackList.");
            addGmsToBlackList(appControlConfig);
        }
        // The three lists are applied in the order blacklist, whitelist, then GMS list.
        AppControlManager.getInstance().updateConfig(appControlConfig.blackList);
        AppControlManager.getInstance().updateConfig(appControlConfig.whiteList);
        AppControlManager.getInstance().updateConfig(appControlConfig.gmsAppList);
    }

    private void addGmsToBlackList(AppControlParser.AppControlConfig appControlConfig) {
        // Only each package name is copied, into a new entry appended to the blacklist's package
        // list.
        for (BlacklistParser.PackageEntry pkgEntry : appControlConfig.gmsAppList.packageList) {
            WhitelistParser.PackageEntry whitePkgEntry = new WhitelistParser.PackageEntry();
            whitePkgEntry.name = pkgEntry.name;
            appControlConfig.blackList.packageList.add(whitePkgEntry);
        }
    }

    /**
     * Tries the cloud file first, when one is given, then falls back to the asset file at
     * sourceFile under the context.
     */
    private boolean parseParam(ParseListener paramParser, File srcFile, String sourceFile)
    {
        LogUtil.logInfo("LoadAppControlStrategyTask", "begin parse param, assetsFilePath is:", sourceFile);
        boolean parseResult = false;
        if (srcFile != null) {
            LogUtil.logInfo("LoadAppControlStrategyTask", "parse param from cloud file.");
            parseResult = paramParser.checkFile(srcFile);
        }
        // The asset file is parsed when the cloud parse failed or was skipped, and also after a
        // cloud parse succeeds if the parser's error code is 1 or less.
        if (!parseResult || paramParser.getErrorCode() <= 1) {
            LogUtil.logInfo("LoadAppControlStrategyTask", "parse param from assets source file.");
            parseResult = paramParser.checkPackage(context, sourceFile);
        }
        LogUtil.logInfo("LoadAppControlStrategyTask", "parse param result is:", Boolean.valueOf(parseResult));
        return parseResult;
    }
}
