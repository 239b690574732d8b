/*
 * Keeps the list of backup or restore items for one operation and turns service progress messages
 * into BackupItemInfo results. Both constructors load items from PageResolver and then call
 * initItems, which fills logicNames and builds dataMap, a count of items per type. getModuleCounts
 * and getSameModeTypeTotal read dataMap, so they depend on initItems having run first. If no item
 * list is available and an activity was given, initItems starts the app's launcher activity and
 * finishes the current one. abortTask asks the remote service to stop the current task.
 */
package app.backup.media.load;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup.file2.BackupFileHelper;
import app.backup.client.common.model.BackupItemInfo;
import app.log.BackupLog;
import app.ui.util.DataSelectUtil;

/**
 * It's used to  do backup and restore operation
 */
public class ExecuteOperation extends OperationHolder {
    /**
     * Maps each item type to the number of items of that type, and stays null until buildDataMap
     * runs. For example, items of types 503, 503 and 507 give {503=2, 507=1}.
     */
    public HashMap<Integer, Integer> dataMap;

    public List<BackupItemInfo> items;

    public Activity activity;

    /**
     * Holds the package names of items whose error code is not 12, in list order; initItems fills
     * it.
     */
    public List<String> logicNames = new ArrayList<String>();

    /**
     * Passed to PageResolver.resolvePage together with items.
     */
    public Map<String, BackupItemInfo> itemsByName = new HashMap<String, BackupItemInfo>();

    /**
     * Without an activity, initItems cannot relaunch anything when items is null. It then leaves
     * logicNames empty and dataMap null.
     */
    public ExecuteOperation() {
        items = new PageResolver().getPageList();
        initItems();
    }

    public ExecuteOperation(Activity activity) {
        this.activity = activity;
        items = new PageResolver().getPageList();
        initItems();
    }

    @Override
    public void abortTask() {
        try {
            // remoteService and taskId come from OperationHolder. When no service is set, the
            // abort is skipped without any log entry.
            if (remoteService != null) {
                remoteService.abortDoing(taskId);
            }
        } catch (RemoteException e) {
            BackupLog.logError("ExecuteOperation", "updateFiles fail");
        }
    }

    /**
     * Builds the item for a progress message. When msg.obj carries a MsgData, arg1 and arg2 go to
     * resolvePage as the success and total counts. Code 0 then sets the step from
     * "backup_successnum", and code 1 sets the extra step from "restore_successnum", creating an
     * empty item if needed. Any "backupMediaFileName" becomes the label, and a result of type 507
     * is marked finished. The result is null when msg is null or when no branch produced an item.
     */
    public BackupItemInfo getModuleFromMessage(Message msg) {
        if (msg == null) {
            return null;
        }
        int success = msg.arg1;
        int total = msg.arg2;
        BackupItemInfo result = null;
        PageResolver resolver = new PageResolver();
        if (msg.obj != null) {
            result = resolver.resolvePage(success, total, (BackupConstant.MsgData) msg.obj, itemsByName, items);
        }
        if (msg.what == 1) {
            if (result == null) {
                result = new BackupItemInfo();
            }
            Bundle restore = msg.getData();
            if (restore != null) {
                int extra = restore.getInt("restore_successnum", 0);
                result.setExtraStep(extra);
            }
        }
        if (msg.what == 0) {
            if (result == null) {
                result = new BackupItemInfo();
            }
            Bundle backup = msg.getData();
            if (backup != null) {
                int extra = backup.getInt("backup_successnum", 0);
                result.setStep(extra);
            }
        }
        // '\004' is the char literal for 4, so this matches what == 4. Unlike the two branches
        // above, it never overwrites an item returned by resolvePage.
        if (result == null && msg.what == '\004') {
            result = new BackupItemInfo();
            Bundle data = msg.getData();
            if (data != null) {
                result.setProgress(data.getInt("successSum"));
            }
        }
        // This step runs for every message, so a label can be set on a result from any of the
        // branches above.
        if (msg.getData() != null) {
            String backupMediaFileName = (String) msg.getData().get("backupMediaFileName");
            if (backupMediaFileName != null && result != null) {
                result.setLabel(backupMediaFileName);
            }
        }
        if (result != null) {
            int type = result.getType();
            if (type == 507) {
                result.setFinished(true);
            }
        }
        return result;
    }

    public int getDifferentModeTypeTotal() {
        if (dataMap == null) {
            BackupLog.logInfo("ExecuteOperation", "getDifferentModeTypeTotal,map == null.");
            return 0;
        } else {
            return dataMap.size();
        }
    }

    public String[] getLogicNames() {
        return logicNames.toArray(new String[logicNames.size()]);
    }

    /**
     * Returns {finished, remaining}. finished counts the distinct item types that have at least
     * one complete item, as judged by isModuleComplete. remaining is the number of distinct types
     * in dataMap minus finished. For example, dataMap {503=2, 507=1} with one complete 503 item
     * gives {1, 1}. When items is null or empty, both entries stay null.
     */
    public Integer[] getModuleCounts() {
        Integer[] result = new Integer[2];
        List<BackupItemInfo> items = this.items;
        if (items != null && items.size() > 0) {
            HashMap<Integer, Boolean> moduleMap = new HashMap<Integer, Boolean>(
                    items.size());
            int finished = 0;
            int differentModeTypeTotal = getDifferentModeTypeTotal();
            for (BackupItemInfo item : items) {
                if (item == null) {
                    continue;
                }
                // moduleMap makes each type count only once, even when several items of that type
                // are complete.
                if (isModuleComplete(item)) {
                    int type = item.getType();
                    if (moduleMap.containsKey(type)) {
                        continue;
                    }
                    BackupLog.logInfo("ExecuteOperation", "containsKey moduleType", type);
                    moduleMap.put(type, true);
                    finished++;
                }
            }
            result[0] = finished;
            result[1] = differentModeTypeTotal - finished;
        }
        return result;
    }

    public List<BackupItemInfo> getItems() {
        return items;
    }

    public final void initItems() {
        // When no item list could be loaded and an activity is present, the app's own launcher
        // activity is started and the current activity is finished. The method then returns
        // without building dataMap or logicNames.
        if (items == null) {
            if (activity != null) {
                String packageName = activity.getPackageName();
                Intent launchIntentForPackage = buildLauncherIntent(activity, packageName);
                if (launchIntentForPackage != null) {
                    try {
                        activity.startActivity(launchIntentForPackage);
                    } catch (ActivityNotFoundException e) {
                        BackupLog.logError("ExecuteOperation", "initItemLogicNames, skip activity fail");
                    }
                }
                activity.finish();
                return;
            }
        }
        List<BackupItemInfo> items = this.items;
        if (items != null && items.size() > 0) {
            buildDataMap();
            String logicName;
            for (BackupItemInfo item : items) {
                if (item == null) {
                    continue;
                }
                // Items with error code 12 are not added to logicNames, though isModuleComplete
                // counts an enabled code-12 item as complete.
                if (item.getErrorCode() == 12) {
                    continue;
                }
                logicName = item.getPkgName();
                logicNames.add(logicName);
            }
        }
    }

    /**
     * Counts items per type. A null or empty list yields an empty map rather than null, so later
     * lookups see zero types.
     */
    public final void buildDataMap() {
        List<BackupItemInfo> items = this.items;
        if (items != null && items.size() > 0) {
            dataMap = new HashMap<Integer, Integer>(items.size());
            for (BackupItemInfo item : items) {
                if (item == null) {
                    continue;
                }
                if (dataMap.containsKey(item.getType())) {
                    int value = dataMap.get(item.getType());
                    dataMap.put(item.getType(), value + 1);
                } else {
                    dataMap.put(item.getType(), 1);
                }
            }
        } else {
            dataMap = new HashMap<Integer, Integer>(0);
        }
    }

    /**
     * Returns the count stored in dataMap for the item's type. It returns 0 when the item is null,
     * the map is null, or the type is absent. The key scan finds the same value a direct get
     * would.
     */
    public int getSameModeTypeTotal(BackupItemInfo progressModule) {
        if (progressModule == null) {
            BackupLog.logInfo("ExecuteOperation", "getSameModeTypeTotal,progressModule == null");
            return 0;
        }
        if (dataMap == null) {
            BackupLog.logInfo("ExecuteOperation", "getSameModeTypeTotal,mDataMap == null");
            return 0;
        }
        int value = 0;
        for (int key : dataMap.keySet()) {
            if (key == progressModule.getType()) {
                value = dataMap.get(key);
                break;
            }
        }
        return value;
    }

    /**
     * Queries launcher activities and returns an explicit intent for the first one whose package
     * matches packageName. When the query finds nothing, it returns the bare MAIN/LAUNCHER intent
     * with no component. When activities exist but none match, it returns null, and initItems then
     * only finishes the activity.
     */
    public final Intent buildLauncherIntent(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(268435456);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 1);
        if (apps == null || apps.size() <= 0) {
            return intent;
        }
        String launchClassName = null;
        for (ResolveInfo info : apps) {
            if (info == null) {
                continue;
            }
            if (info.activityInfo.packageName.equals(packageName)) {
                launchClassName = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(launchClassName)) {
            return null;
        } else {
            intent.setComponent(new ComponentName(packageName, launchClassName));
            return intent;
        }
    }

    /**
     * Returns the position of the first item whose package name equals logicName. It returns -1
     * when logicName or items is null or when nothing matches. A null item is compared as a null
     * name, which never equals a non-null logicName.
     */
    public int indexOfLogicName(String logicName) {
        int index = -1;
        if (logicName == null) {
            return index;
        }

        List<?> list = this.items;
        if (list == null) {
            return index;
        }

        int count = list.size();
        for (int i = 0; i < count; i++) {
            BackupItemInfo item = this.items.get(i);
            if (logicName.equals(item == null ? null : item.getPkgName())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getCurrentTag() {
        return BackupFileHelper.getAccountName();
    }

    /**
     * Runs the same search as indexOfLogicName but returns the matching item itself, or null.
     */
    public BackupItemInfo findItemByLogicName(String logicName) {
        BackupItemInfo result = null;
        if (logicName == null) {
            return result;
        }

        List<BackupItemInfo> currentItems = this.items;
        if (currentItems == null) {
            return result;
        }

        if (currentItems.size() > 0) {
            for (BackupItemInfo item : currentItems) {
                if (item == null) {
                    continue;
                }
                if (logicName.equals(item.getPkgName())) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns whether the item counts as complete; the item must not be null, because the debug
     * log reads it first. Media types count once progress is above zero. Other types count when
     * the error code is 12 and the item is enabled, or when the error code is 11 with 0 < progress
     * < data size. For example, with code 11 and size 10, progress 4 counts, but progress 10 does
     * not.
     */
    public final boolean isModuleComplete(BackupItemInfo progressModule) {
        boolean isBusyModule = false;
        BackupLog.logDebug("ExecuteOperation", "LogicName: ", progressModule.getPkgName(),
                " state: ", progressModule.getErrorCode(), " isNormal: ",
                progressModule.isEnabled(), " total: ", progressModule.getDataSize(),
                " success: ", progressModule.getProgress());
        if (DataSelectUtil.isMediaType(progressModule.getType())) {
            if (progressModule.getProgress() > 0) {
                isBusyModule = true;
            } else {
                BackupLog.logInfo("ExecuteOperation", "media module is not completed");
                isBusyModule = false;
            }
            return isBusyModule;
        }

        isBusyModule = (progressModule.getErrorCode() == 12 && progressModule.isEnabled());
        isBusyModule = isBusyModule || (progressModule.getErrorCode() == 11
                && progressModule.getDataSize() > 0
                && progressModule.getProgress() > 0
                && (progressModule.getDataSize() > progressModule
                .getProgress()));
        return isBusyModule;
    }

}
