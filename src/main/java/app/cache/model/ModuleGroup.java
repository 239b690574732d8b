/*
 * Groups file entries under a root path with a name, an extension set, item and checked counts,
 * total size and free space, and orders groups by priority, then by name. compareTo puts lower
 * priority numbers first; on a tie it compares the lowercased names with a collator for the
 * default locale, and a null name counts as empty. The total size passes through
 * ArrayUtils.safeValue when it is set and when it is read.
 */
package app.cache.model;

import app.backup.file2.ArrayUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ModuleGroup implements Comparable<ModuleGroup> {
    
    public Set<String> extensions;
    
    public String rootPath;
    
    /**
     * setFiles stores the caller's list itself, so later changes to that list show through
     * getFiles.
     */
    public ArrayList<FileModule> files;

    public String groupName;
    
    public int itemCount;
    
    public long totalSize;

    public long freeSpace;
    
    public int moduleType;
    
    /**
     * Groups that are never given a priority tie at 4 and fall through to name order; a group set
     * to 3 sorts before them and one set to 5 after.
     */
    public int priority = 4;

    public static Collator collator = Collator.getInstance(Locale.getDefault());
    
    public int checkedCount;
    

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    
    public void setItemCount(int count) {
        this.itemCount = count;
    }
    
    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setExtensions(Set<String> extensions) {
        this.extensions = extensions;
    }
    
    public void setTotalSize(long totalSize) {
        this.totalSize = ArrayUtils.safeValue(totalSize);
    }
    
    public void setFiles(ArrayList<FileModule> files) {
        this.files = files;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Set<String> getExtensions() {
        return extensions;
    }
    public String getGroupName() {
        return groupName;
    }
    
    public long getTotalSize() {
        return ArrayUtils.safeValue(totalSize);
    }
    
    public ArrayList<FileModule> getFiles() {
        return files;
    }
    
    public int getItemCount() {
        return itemCount;
    }
    
    public int getModuleType() {
        return moduleType;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(ModuleGroup another) {
        if (another == null) {
            return -1;
        }
        // For example, this group at priority 2 against another at 4 returns -1, and the names are
        // compared only when both priorities match.
        int priority = another.getPriority();
        if (this.priority < priority) {
            return -1;
        } else if (this.priority > priority) {
            return 1;
        }

        String name = this.getGroupName();
        String otherName = another.getGroupName();
        name = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
        otherName = otherName != null ? otherName.toLowerCase(Locale.ENGLISH) : "";
        return collator.compare(name, otherName);
    }

    
    public String getRootPath() {
        return rootPath;
    }
}
