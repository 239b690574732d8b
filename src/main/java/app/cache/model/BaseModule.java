/*
 * Holds the shared state of a module: identity (logic name, type code, title and icon resource
 * ids), counts and sizes, a map of file paths, and many status flags. Setters for logic name,
 * checked size and total count pass values through ArrayUtils.safeValue, and the real and file
 * size setters turn negative values into 0. Several methods are aliases that delegate to other
 * members, so a subclass that overrides the target changes the alias as well. The type code
 * decides editability at construction and the result of hasSubItems.
 */
package app.cache.model;

import app.backup.file2.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared fields for cached modules. New instances start visible and editable, with every other
 * flag false and the total and checked files' sizes at 0.
 */
public class BaseModule {
    
    public String logicName;
    
    /**
     * Unlike totalSize and checkedFilesSize, this has no explicit initializer, though Java still
     * starts it at 0.
     */
    public long checkedSize;
    
    public long totalSize = 0;
    
    public long checkedFilesSize = 0;
    
    public int totalNum;
    
    public long realSize;
    
    public long fileSize;
    
    public boolean deleted = false;
    
    /**
     * Also serves as the checked state, since isChecked and setChecked read and write this field.
     */
    public boolean readOnly = false;
    
    public boolean dirty = false;
    
    /**
     * Maps each key to a list of paths; getAllFiles flattens it, so every mapped list must be
     * non-null.
     */
    public Map<String, List<String>> filePaths;
    
    public boolean cached = false;
    
    public boolean visible = true;
    
    public int checkedCount;
    
    public boolean dataLoaded = false;
    
    public boolean editable = true;
    
    public boolean appLocked = false;
    
    public boolean loaded = false;
    
    public int titleResId;
    
    public int iconResId;
    
    public int type;

    /**
     * Starts false, unlike visible, editable and moduleSupported; isDisabled is its negation.
     */
    public boolean enabled;

    public boolean marked;

    public boolean allSelected;

    public boolean supportBackup;

    public boolean moduleSupported = true;

    public boolean sizeReady;

    public boolean parsed;

    public boolean showCount = true;

    public long backupSize;

    public String extraInfo;

    /**
     * Only this constructor sets the logic name and the resource ids; the other two leave them
     * null and 0 and skip the editability check below.
     */
    public BaseModule(String logicName, int titleResId, int iconResId, int type) {
        this.type = type;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.logicName = logicName;
        // modules of type 517 are not editable
        if (type == 517) {
            this.editable = false;
        }
    }

    /**
     * Leaves editable true even when the type is 517, because that check exists only in the
     * four-argument constructor.
     */
    public BaseModule(int type) {
        this.type = type;
    }
    
    public BaseModule() {
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLogicName(String logicName) {
        this.logicName = ArrayUtils.safeValue(logicName);
    }

    public void setCheckedSize(long checkedSize) {
        this.checkedSize = ArrayUtils.safeValue(checkedSize);
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = ArrayUtils.safeValue(totalNum);
    }

    public void setRealSize(long realSize) {
        // For example, -1 is stored as 0 and 2048 as 2048, so realSize never holds a negative
        // value through this setter.
        if (realSize < 0) {
            this.realSize = 0L;
        } else {
            this.realSize = realSize;
        }
    }

    public void setFilePaths(Map<String, List<String>> filePaths) {
        this.filePaths = filePaths;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFileSize(long fileSize) {
        // Same clamping as setRealSize: -10 becomes 0, and 0 and above are kept.
        if (fileSize < 0) {
            this.fileSize = 0L;
        } else {
            this.fileSize = fileSize;
        }
    }

    public long getCheckedSize() {
        return this.checkedSize;
    }

    public String getLogicName() {
        return logicName;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public long getFileSize() {
        return ArrayUtils.safeValue(this.fileSize);
    }

    public Map<String, List<String>> getFilePaths() {
        return filePaths;
    }

    /**
     * Returns a new list with every path from every key's list, in the map's key iteration order,
     * keeping duplicates. The result is empty when filePaths is null. Each mapped list must be
     * non-null, because addAll throws on null.
     */
    public List<String> getAllFiles() {
        List<String> list = new ArrayList<String>();
        if (filePaths != null) {
            Iterator<String> ite = filePaths.keySet().iterator();
            while (ite.hasNext()) {
                List<String> ls = filePaths.get(ite.next());
                list.addAll(ls);
            }
        }
        return list;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getTotalNum() {
        return ArrayUtils.safeValue(totalNum);
    }

    public long getRealSize() {
        return ArrayUtils.safeValue(realSize);
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * True once the module's counts have arrived; the grid rows show sizes only for those.
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAppLocked(boolean appLocked) {
        this.appLocked = appLocked;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isAppLocked() {
        return appLocked;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    /**
     * The checked entry count, which the grid sums for its total.
     */
    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCheckedFilesSize() {
        return checkedFilesSize;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setCheckedFilesSize(long checkedFilesSize) {
        this.checkedFilesSize = checkedFilesSize;
    }

    public int getTotalCount() {
        // Goes through getTotalNum, so it returns the safeValue-filtered count rather than the raw
        // field.
        return getTotalNum();
    }

    public void setTotalCount(int totalCount) {
        setTotalNum(totalCount);
    }

    public List<String> getFileList() {
        return getAllFiles();
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getDataSize() {
        return getRealSize();
    }

    /**
     * Modules with a leaf list of their own (media, apps and system data) open a second page.
     */
    public boolean hasSubItems() {
        // Both ranges are inclusive, so ten type codes qualify (503 to 508 and 512 to 515); for
        // example, 509 to 511 and 516 return false.
        return (type >= 503 && type <= 508) || (type >= 512 && type <= 515);
    }

    public boolean isMediaModule() {
        // Gives the same answer as hasSubItems for every type.
        return hasSubItems();
    }

    /**
     * A module counts as picked once it is marked (select all, or a pick in its leaf list).
     */
    public boolean isMarked() {
        return marked;
    }

    public boolean isDisabled() {
        // Calls isEnabled through dynamic dispatch, so a subclass that overrides isEnabled changes
        // this result too.
        return !isEnabled();
    }

    /**
     * A checked module is kept as read-only, the flag the grid rows are drawn from.
     */
    public boolean isChecked() {
        return isReadOnly();
    }

    public void setChecked(boolean checked) {
        // Because checked and read-only share one field, setChecked(true) also makes isReadOnly
        // return true, and setReadOnly(false) unchecks the module.
        setReadOnly(checked);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isSupportBackup() {
        return supportBackup;
    }

    public void setSupportBackup(boolean supportBackup) {
        this.supportBackup = supportBackup;
    }

    public boolean isModuleSupported() {
        return moduleSupported;
    }

    public void setModuleSupported(boolean moduleSupported) {
        this.moduleSupported = moduleSupported;
    }

    public void setSizeReady(boolean sizeReady) {
        this.sizeReady = sizeReady;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public long getBackupSize() {
        return backupSize;
    }

    public void setBackupSize(long backupSize) {
        this.backupSize = backupSize;
    }

    /**
     * True when the module holds entries or, for modules the service backs up whole, bytes.
     */
    public boolean hasBackupData() {
        // For example, a module with a total count of 0 and a backupSize of 100 returns true only
        // when supportBackup is set; any positive count returns true on its own.
        return getTotalCount() > 0 || (supportBackup && backupSize > 0);
    }

    @Override
    public String toString() {
        // Reads totalNum and realSize directly rather than through their safeValue getters, and
        // includes only four fields.
        StringBuilder buf = new StringBuilder();
        buf.append("BaseModule [");
        buf.append("logicName=").append(logicName);
        buf.append(", totalNum=").append(totalNum);
        buf.append(", realSize=").append(realSize);
        buf.append(", type=").append(type);
        return buf.toString();
    }
}
