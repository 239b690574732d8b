/*
 * Represents one file entry of a module, holding its name, path, full path and a sort mode, and
 * orders entries by file name. compareTo lowercases both names with the English locale and
 * compares them with a collator shared by all instances, built for the default locale when the
 * class loads; a null name counts as the empty string.
 */
package app.cache.model;

import app.backup.file2.ArrayUtils;

import java.text.Collator;
import java.util.Locale;

public class FileModule extends BaseModule implements Comparable<FileModule> {
    
    public String fileName;

    public static Collator collator = Collator.getInstance(Locale.getDefault());
    public String fullPath;

    /**
     * Starts at 2; compareTo does not read it.
     */
    public int sortMode = 2;
    public String filePath;

    public FileModule(int type) {
        super(type);
    }

    public void setFilePath(String filePath) {
        this.filePath = ArrayUtils.safeValue(filePath);
    }

    public void setFileName(String name) {
        this.fileName = ArrayUtils.safeValue(name);
    }

    public void setFullPath(String fullPath) {
        this.fullPath = ArrayUtils.safeValue(fullPath);
    }

    public void setSortMode(int sortMode) {
        this.sortMode = ArrayUtils.safeValue(sortMode);
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFullPath() {
        return ArrayUtils.safeValue(this.fullPath);
    }

    public int getSortMode() {
        return sortMode;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object obj) {
        // BaseModule does not override equals or hashCode, so identity is used: two entries whose
        // names compare as 0 are still unequal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int compareTo(FileModule other) {
        if (other == null) {
            // A null other makes this entry sort before it.
            return -1;
        }
        String name = this.getFileName() == null ? "" : this.getFileName().toLowerCase(Locale.ENGLISH);
        String otherName = other.getFileName() != null ? other.getFileName().toLowerCase(Locale.ENGLISH) : "";
        return collator.compare(name, otherName);
    }

}
