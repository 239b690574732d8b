/*
 * Persists event records for a backup flow into a per-storage JSON log file and later turns that
 * file into analytics events. writeBopdData merges one record into the BoPDBIData stored at the
 * path for a storage type. reportBopdBiData reads the file found for a storage type and flattens
 * each present section into a string map. It logs and sends that map under the section's own event
 * id, then deletes the file in the background. The ByThread and reportAll variants run the same
 * work off the calling thread.
 */
package com.huawei.android.bi.bopd;

import android.content.Context;

import app.backup.storage.StorageVolumeUtil;
import app.cache.task.TaskExecutor;
import app.log.BackupLog;
import app.report.BiReportUtils;
import app.ui.util.UiUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BopdBiDateUtils {

    public static final String TAG = "BopdBiDateUtils";

    /**
     * A null context or path is a no-op. Otherwise the delete is queued on TaskExecutor and this
     * returns at once, so the file can still exist when the caller continues.
     */
    public static void deleteBopdLog(final Context context, final String bopdLogPath) {
        if (context == null || bopdLogPath == null) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackupLog.logInfo(TAG, "begin deleteBopdLog.");
                RxFileUtils.deleteFile(bopdLogPath);
            }
        });
    }

    /**
     * Round-trips the record through Gson into a JSONObject so jsonToHashMap can be reused.
     * Returns null if the Gson output cannot be parsed.
     */
    public static LinkedHashMap<String, String> getCompleteBoPDRestoreBIDataMap(
        CompleteBoPDRestoreBIData completeBoPDRestoreBIData) {
        String completeBoPDRestoreBIDataStr = new Gson().toJson(completeBoPDRestoreBIData);
        LinkedHashMap<String, String> completeBoPDRestoreBIDataMap = null;
        try {
            completeBoPDRestoreBIDataMap = jsonToHashMap(new JSONObject(completeBoPDRestoreBIDataStr));
        } catch (JSONException e) {
            BackupLog.logError(TAG, "getCompleteBoPDRestoreBIDataMap fail, JSONException");
        }
        return completeBoPDRestoreBIDataMap;
    }

    /**
     * Flattens only the top level: each key maps to optString of its value, so a nested object or
     * array becomes its JSON text. Key order follows jsonObject.keys(), which the LinkedHashMap
     * preserves. Null input returns null rather than an empty map.
     */
    public static LinkedHashMap<String, String>
        jsonToHashMap(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());

            map.put(key, jsonObject.optString(key));
        }
        return map;
    }

    /**
     * @param context context
     */
    public static void reportAllBopdBiData(final Context context) {
        // Reports stored data for storage types 4 then 3, one after the other on a single new thread.
        // Skipped when context is null or on TV devices.
        if (context == null) {
            return;
        }

        if (UiUtil.isTvCharacteristic()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                reportBopdBiData(context, 4);
                reportBopdBiData(context, 3);
            }
        }).start();
    }

    /**
     * Does nothing when no log file path is found or the file cannot be read. Sections are checked
     * in a fixed order, and each present one is logged and sent under its own id: enter 362, start
     * 363, cancel 365, complete 364. A missing section is simply skipped.
     */
    public static void reportBopdBiData(Context context, int storageType) {
        String bopdLogPath = StorageVolumeUtil.findBoPDLogPath(context, storageType);

        if (context == null || bopdLogPath == null) {
            BackupLog.logError(TAG, "bopdPathPath is null");
            return;
        }

        String bopdData = RxFileUtils.readFile2String(bopdLogPath, "UTF-8");
        LinkedHashMap<String, String> keyValueMap = null;

        if (bopdData == null) {
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(bopdData);

            // getJSONObject throws if the key holds a non-object value. That jumps to the catch
            // and skips the remaining sections and the delete.
            if (jsonData.has(BoPDBIData.TAG_EnterBoPDBIData)) {
                keyValueMap =
                    jsonToHashMap(jsonData.getJSONObject(BoPDBIData.TAG_EnterBoPDBIData));
                BiReportUtils.logEvent(362, keyValueMap,
                    true);

                BiReportUtils.sendToAnalytics(362,
                    keyValueMap);
            }

            if (jsonData.has(BoPDBIData.TAG_StartBoPDBackupBIData)) {
                keyValueMap =
                    jsonToHashMap(jsonData.getJSONObject(BoPDBIData.TAG_StartBoPDBackupBIData));
                BiReportUtils.logEvent(363, keyValueMap, true);

                BiReportUtils.sendToAnalytics(363, keyValueMap);
            }

            if (jsonData.has(BoPDBIData.TAG_CancleBoPDBackupBIData)) {
                keyValueMap =
                    jsonToHashMap(jsonData.getJSONObject(BoPDBIData.TAG_CancleBoPDBackupBIData));
                BiReportUtils.logEvent(365, keyValueMap, true);

                BiReportUtils.sendToAnalytics(365, keyValueMap);
            }

            if (jsonData.has(BoPDBIData.TAG_CompleteBoPDBackupBIData)) {
                keyValueMap =
                    jsonToHashMap(jsonData.getJSONObject(BoPDBIData.TAG_CompleteBoPDBackupBIData));
                BiReportUtils.logEvent(364, keyValueMap, true);

                BiReportUtils.sendToAnalytics(364, keyValueMap);
            }

            // Deletion happens only after every present section was reported. If a JSONException
            // occurs, the file is kept and will be read again on the next report.
            deleteBopdLog(context, bopdLogPath);
        } catch (JSONException e) {
            BackupLog.logErrorWithCause(TAG, "JSONException -> ", e);
        }
    }

    /**
     * Merges one record into the stored data and rewrites the whole file. An EnterBoPDBIData
     * record skips reading and starts a fresh object, so a new flow discards earlier stages. Any
     * other type is added to what the file already holds: for example, a file with enter and start
     * sections plus a cancel record yields all three. Returns false on null input or a missing
     * path, otherwise the write result.
     */
    public static boolean writeBopdData(Context context, int storageType, Serializable record) {
        String bopdLogPath = StorageVolumeUtil.getBoPDLogPath(context, storageType);

        if (context == null || bopdLogPath == null || record == null) {
            return false;
        }

        String oldFileRead = RxFileUtils.readFile2String(bopdLogPath, "UTF-8");
        BoPDBIData bopdData = null;
        if ((oldFileRead != null) && !(record instanceof EnterBoPDBIData)) {
            BackupLog.logInfo(TAG, "read filecontent is " + oldFileRead);
            bopdData = new Gson().fromJson(oldFileRead, BoPDBIData.class);
        }
        // Covers a missing file, an enter record, and a null result from fromJson.
        if (bopdData == null) {
            bopdData = new BoPDBIData();
        }
        // A record of any other Serializable type sets nothing, but the existing data is still
        // written back.
        if (record instanceof EnterBoPDBIData) {
            BackupLog.logInfo(TAG, "EnterBoPDBIData");
            bopdData.setEnterBoPDBIData((EnterBoPDBIData) record);
        } else if (record instanceof StartBopdBackupBiData) {
            BackupLog.logInfo(TAG, "StartBopdBackupBiData");
            bopdData.setStartBoPDBackupBIData((StartBopdBackupBiData) record);
        } else if (record instanceof CancleBoPDBackupBIData) {
            BackupLog.logInfo(TAG, "CancleBoPDBackupBIData");
            bopdData.setCancleBoPDBackupBIData((CancleBoPDBackupBIData) record);
        } else if (record instanceof CompleteBoPDBackupBIData) {
            BackupLog.logInfo(TAG, "CompleteBoPDBackupBIData");
            bopdData.setCompleteBoPDBackupBIData((CompleteBoPDBackupBIData) record);
        }

        boolean isWriteSuccess = RxFileUtils.writeFileFromString(bopdLogPath, new Gson().toJson(bopdData),
            false);

        BackupLog.logInfo(TAG, isWriteSuccess + "write content is "
            + new Gson().toJson(bopdData));

        return isWriteSuccess;
    }

    /**
     * @param context context
     * @param storageType storageType
     * @param record record
     */
    public static void writeBopdDataByThread(final Context context, final int storageType,
                                             final Serializable record) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeBopdData(context, storageType, record);
            }
        });
    }

}
