/*
 * Extends the base module with a ModuleInfo record and active and pinned flags, and orders modules
 * by that record's file count. The record holds a name, path, extension, icon, order, file count,
 * summary, account details, label and a supported flag. The module and account-info accessors
 * share the single module field, so setting one replaces what the other returns. compareTo treats
 * a module without a record as equal to any other, and otherwise sorts in ascending order of
 * fileCount.
 */
package app.cache.model;

import android.graphics.drawable.Drawable;

public class SortableModule extends BaseModule implements Comparable<SortableModule> {
    
    public ModuleInfo module;
    
    /**
     * Starts true, while pinned starts false; neither is read by compareTo.
     */
    public boolean active = true;

    public boolean pinned;
    
    /**
     * Runs the four-argument base constructor, so a type of 517 makes this module non-editable.
     */
    public SortableModule(String logicName, int titleResId, int iconResId, int type) {
        super(logicName, titleResId, iconResId, type);
    }
    
    public SortableModule(int type) {
        super(type);
        
    }


    /**
     * 
     * 模块名类
     * 
     */
    public static class ModuleInfo {
        /**
         * Every field is public and set on its own; visible starts false here, unlike BaseModule's
         * visible, which starts true.
         */
        public String name;
        public String path;
        public String extension;
        public Drawable icon;
        public int order;
        public boolean visible;
        public int fileCount;
        public String summary;
        public String accountName;
        public String accountType;
        public int contactType;
        public String label;
        public int labelResId;
        public boolean supported;

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public int getContactType() {
            return contactType;
        }

        public void setContactType(int contactType) {
            this.contactType = contactType;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLabelResId(int labelResId) {
            this.labelResId = labelResId;
        }

        public void setSupported(boolean supported) {
            this.supported = supported;
        }
        
        /**
         * Reads the field directly, so a null argument throws NullPointerException; compareTo
         * checks both records for null before calling it.
         */
        public static int fileCountOf(ModuleInfo moduleInfo) {
            return moduleInfo.fileCount;
        }
        public String getPath() {
            return path;
        }
        public String getName() {
            return name;
        }
        public int getOrder() {
            return order;
        }
        public boolean isVisible() {
            return visible;
        }
        public int getFileCount() {
            return fileCount;
        }
        public void setVisible(boolean moduleVisible) {
            this.visible = moduleVisible;
        }
        public String getSummary() {
            return summary;
        }
        public void setName(String moduleName) {
            this.name = moduleName;
        }
        public void setSummary(String summary) {
            this.summary = summary;
        }
        
        public void setExtension(String moduleExtension) {
            this.extension = moduleExtension;
        }
        
        public void setFileCount(int fileCount) {
            this.fileCount = fileCount;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
        public void setOrder(int moduleOrder) {
            this.order = moduleOrder;
        }
        public Drawable getIcon() {
            return icon;
        }
        public String getExtension() {
            return extension;
        }
    }
    
    public void setModule(ModuleInfo module) {
        this.module = module;
    }
    public ModuleInfo getModule() {
        return module;
    }

    /**
     * A contact module's account; it is kept as the module's ModuleInfo.
     */
    public ModuleInfo getAccountInfo() {
        // Returns the same object as getModule.
        return module;
    }

    public void setAccountInfo(ModuleInfo accountInfo) {
        // Overwrites the module record, so setModule and setAccountInfo replace each other.
        this.module = accountInfo;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    public boolean isActive() {
        return active;
    }
    public void setPinned(boolean pinned) {
    	this.pinned = pinned;
    }
    @Override
    public boolean equals(Object obj) {
        // Uses Object identity, so modules that compare as 0 are still unequal.
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    @Override
    public int compareTo(SortableModule other) {
        if (this.module == null || other.module == null) {
            return 0;
        }
        
        // For example, 12 files against 5 returns 1 and 5 against 12 returns -1, so sorting puts
        // smaller counts first.
        if (ModuleInfo.fileCountOf(this.module) > ModuleInfo.fileCountOf(other.module)) {
            return 1;
        } else if (ModuleInfo.fileCountOf(this.module) == ModuleInfo.fileCountOf(other.module)) {
            return 0;
        } else {
            return -1;
        }
    }
}
