/*
 * Holds up to four event records, one per stage of a backup flow. Gson serializes the whole object
 * into a JSON log file and reads it back the same way. Fields left null are not written, so the
 * file only contains the stages recorded so far.
 */
package com.huawei.android.bi.bopd;

import java.io.Serializable;

public class BoPDBIData implements Serializable {

    public static final long serialVersionUID = 99990L;

    /**
     * Each key string equals the name of the matching field below, which is the key Gson writes.
     * The reading side looks sections up by these strings, so renaming a field without changing
     * its key breaks reporting.
     */
    public static final String TAG_EnterBoPDBIData = "enterBoPDBIData";

    public static final String TAG_StartBoPDBackupBIData = "startBoPDBackupBIData";

    public static final String TAG_CancleBoPDBackupBIData = "cancleBoPDBackupBIData";

    public static final String TAG_CompleteBoPDBackupBIData = "completeBoPDBackupBIData";

    /**
     * 进入BoPD
     */
    public EnterBoPDBIData enterBoPDBIData;

    /**
     * 开始BoPD备份
     */
    public StartBopdBackupBiData startBoPDBackupBIData;

    /**
     * 取消BoPD备份
     */
    public CancleBoPDBackupBIData cancleBoPDBackupBIData;

    /**
     * BoPD备份完成
     */
    public CompleteBoPDBackupBIData completeBoPDBackupBIData;

    /**
     * @return cancleBoPDBackupBIData object
     */
    public CancleBoPDBackupBIData getCancleBoPDBackupBIData() {
        return cancleBoPDBackupBIData;
    }

    /**
     * @return completeBoPDBackupBIData object
     */
    public CompleteBoPDBackupBIData getCompleteBoPDBackupBIData() {
        return completeBoPDBackupBIData;
    }

    /**
     * @return enterBoPDBIData object
     */
    public EnterBoPDBIData getEnterBoPDBIData() {
        return enterBoPDBIData;
    }

    /**
     * @return startBoPDBackupBIData object
     */
    public StartBopdBackupBiData getStartBoPDBackupBIData() {
        return startBoPDBackupBIData;
    }

    /**
     * @param cancleBoPDBackupBIData cancleBoPDBackupBIData
     */
    public void setCancleBoPDBackupBIData(CancleBoPDBackupBIData cancleBoPDBackupBIData) {
        this.cancleBoPDBackupBIData = cancleBoPDBackupBIData;
    }

    /**
     * @param completeBoPDBackupBIData completeBoPDBackupBIData
     */
    public void setCompleteBoPDBackupBIData(CompleteBoPDBackupBIData completeBoPDBackupBIData) {
        this.completeBoPDBackupBIData = completeBoPDBackupBIData;
    }

    /**
     * @param enterBoPDBIData enterBoPDBIData
     */
    public void setEnterBoPDBIData(EnterBoPDBIData enterBoPDBIData) {
        this.enterBoPDBIData = enterBoPDBIData;
    }

    /**
     * @param startBoPDBackupBIData startBoPDBackupBIData
     */
    public void setStartBoPDBackupBIData(StartBopdBackupBiData startBoPDBackupBIData) {
        this.startBoPDBackupBIData = startBoPDBackupBIData;
    }
}
