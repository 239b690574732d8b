/*
 * Stand-in for the app-store update SDK, which no registry serves: the description of an available
 * upgrade.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * One available upgrade: its version and what it brings.
 */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String version;

    private final String newFeatures;

    public ApkUpgradeInfo(String version, String newFeatures) {
        this.version = version;
        this.newFeatures = newFeatures;
    }

    public String getVersion() {
        return version;
    }

    public String getNewFeatures() {
        return newFeatures;
    }
}
