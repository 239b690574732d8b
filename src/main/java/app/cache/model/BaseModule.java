package app.cache.model;

import app.backup.file2.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared fields for cached modules. New instances start visible and editable, with every other
 * flag false and the start and end times at 0.
 */
public class BaseModule {
    
    public String logicName;
    
    public long timestamp;
    
    public long startTime = 0;
    
    public long endTime = 0;
    
    public int totalNum;
    
    public long realSize;
    
    public long fileSize;
    
    public boolean deleted = false;
    
    public boolean readOnly = false;
    
    public boolean dirty = false;
    
    public Map<String, List<String>> fileIndex;
    
    public boolean cached = false;
    
    public boolean visible = true;
    
    public int priority;
    
    public boolean locked = false;
    
    public boolean editable = true;
    
    public boolean expanded = false;
    
    public boolean loaded = false;
    
    public int index;
    
    public int version;
    
    public int type;
    
    /**
     * Only this constructor applies the type rule below. The other constructors leave editable
     * true whatever the type, and setEditable can change it later.
     */
    public BaseModule(String logicName, int index, int version, int type) {
        this.type = type;
        this.version = version;
        this.index = index;
        this.logicName = logicName;
        // modules of type 517 are not editable
        if (type == 517) {
            this.editable = false;
        }
    }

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

    public void setTimestamp(long timestamp) {
        this.timestamp = ArrayUtils.safeValue(timestamp);
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = ArrayUtils.safeValue(totalNum);
    }

    /**
     * Negative sizes are stored as 0, so a value set through this setter is never below zero.
     */
    public void setRealSize(long realSize) {
        if (realSize < 0) {
            this.realSize = 0L;
        } else {
            this.realSize = realSize;
        }
    }

    public void setFileIndex(Map<String, List<String>> fileIndex) {
        this.fileIndex = fileIndex;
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

    /**
     * Same clamp as setRealSize: a negative size becomes 0.
     */
    public void setFileSize(long fileSize) {
        if (fileSize < 0) {
            this.fileSize = 0L;
        } else {
            this.fileSize = fileSize;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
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

    public Map<String, List<String>> getFileIndex() {
        return fileIndex;
    }

    /**
     * Returns a new list with every path from every key's list, in the map's key iteration order,
     * keeping duplicates. The result is empty when fileIndex is null. Each mapped list must be
     * non-null, because addAll throws on null.
     */
    public List<String> getAllFiles() {
        List<String> list = new ArrayList<String>();
        if (fileIndex != null) {
            Iterator<String> ite = fileIndex.keySet().iterator();
            while (ite.hasNext()) {
                List<String> ls = fileIndex.get(ite.next());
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

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getVersion() {
        return version;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("BaseModule [");
        buf.append("logicName=").append(logicName);
        buf.append(", totalNum=").append(totalNum);
        buf.append(", realSize=").append(realSize);
        buf.append(", type=").append(type);
        return buf.toString();
    }
}
