/*
 * Carries the three lists that BiReportUtils.summarizeSelectedItems reads for backup start and
 * auto backup list reports: backupItems as the modules to describe, restoreItems as the sub item
 * lookup list and selectedAppItems as the apps. Fields hold the caller's references.
 */
package app.report;

import app.cache.model.BaseModule;
import app.cache.model.SortableModule;

import java.util.List;

public class BackupReportInfo {
    public List<BaseModule> backupItems;
    public List<BaseModule> restoreItems;
    public List<SortableModule> selectedAppItems;

    public BackupReportInfo(List<BaseModule> backupItems, List<BaseModule> restoreItems, List<SortableModule> selectedAppItems) {
        this.backupItems = backupItems;
        this.restoreItems = restoreItems;
        this.selectedAppItems = selectedAppItems;
    }

    public List<BaseModule> getBackupItems() {
        return backupItems;
    }

    public List<BaseModule> getRestoreItems() {
        return restoreItems;
    }

    public List<SortableModule> getSelectedAppItems() {
        return selectedAppItems;
    }
}
