/*
 * Carries one app entry's display and selection data: package and version, sizes, risk and
 * check-type codes, labels, icon and status flags, all read and written through plain accessors.
 * It extends BaseModule for the type code and the shared size and status state. The checked and
 * enabled fields here hide the base fields of the same names, and the accessors here override the
 * base ones. So base methods such as isDisabled read this class's enabled, and checking an app
 * never touches the base readOnly flag.
 */
package app.cache.model;

import android.graphics.drawable.Drawable;

public class AppModule extends BaseModule {
    public String packageName;
    public int versionCode;
    public int size;
    public int weight;
    public int versionStatus;
    public int appCheckType;
    public int progress;
    /**
     * Written by both setHidden and setShowBundleTip, so whichever of the two calls comes last
     * decides the value.
     */
    public boolean hidden;
    public String description;
    public int appRisk;
    public long apkSize;
    public Drawable icon;
    /**
     * Hides BaseModule.enabled; because setEnabled and isEnabled are overridden here, the base
     * field is reached only by direct field access through a BaseModule reference.
     */
    public boolean enabled;
    /**
     * Kept apart from BaseModule's readOnly, which the base isChecked uses; the overrides here
     * read and write this field instead.
     */
    public boolean checked;
    public boolean installed;
    public String appName;
    public String title;
    public String subtitle;
    public String versionName;
    public String label;
    public boolean defaultModule;

    
    /**
     * The one-argument constructor leaves packageName null.
     */
    public AppModule(int type, String packageName) {
        // Passes only the type up, so editable stays true for every type, since the base check on
        // type 517 runs only in the four-argument base constructor.
        super(type);
        this.packageName = packageName;
    }

    public AppModule(int type) {
        super(type);
    }
    
    
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Overrides the base setChecked, which would set readOnly; for an AppModule, checking sets
     * only this class's checked field.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Overrides the base setter, so the base isDisabled, which calls isEnabled, reports the
     * negation of this field.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setAppRisk(int appRisk) {
        this.appRisk = appRisk;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Negative sizes are stored as 0. This is the only setter here that clamps its value.
     */
    public void setApkSize(long apkSize) {
        if (apkSize < 0) {
            this.apkSize = 0;
        } else {
            this.apkSize = apkSize;
        }
    }


    public void setAppCheckType(int appCheckType) {
        this.appCheckType = appCheckType;
    }

    public void setVersionStatus(int versionStatus) {
        this.versionStatus = versionStatus;
    }


    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getSize() {
        return size;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    /**
     * The check type: 1 apk only, 3 apk and data, -1 unchecked.
     */
    public int getAppCheckType() {
        return appCheckType;
    }

    public int getWeight() {
        return weight;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Installed apps sort after the not-installed ones.
     */
    public boolean isInstalled() {
        return installed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Execute type 1 adds the apk's size instead of the real size.
     */
    public long getApkSize() {
        return apkSize;
    }

    public String getLabel() {
        return label;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    
    

    /**
     * The app's label.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * An app that shows the bundle tip can't be chosen, like a hidden one.
     */
    public void setShowBundleTip(boolean showBundleTip) {
        // There is no separate bundle-tip field; a later setHidden(false) clears the effect of
        // setShowBundleTip(true).
        setHidden(showBundleTip);
    }

    public int getAppRisk() {
        return appRisk;
    }

    public boolean isDefaultModule() {
        return defaultModule;
    }

    public void setCheckedFlag(boolean checked) {
        // Dispatches to the setChecked override here, so it writes checked, not readOnly.
        setChecked(checked);
    }

    /**
     * Type 509 rows are section titles; all others are apps.
     */
    public int getViewType() {
        // Returns the type code given at construction, or whatever was later written to the public
        // type field.
        return getType();
    }
}
