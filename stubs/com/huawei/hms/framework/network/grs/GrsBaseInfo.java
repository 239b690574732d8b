/*
 * Stand-in for the service-address SDK, which no registry serves: who is asking.
 */
package com.huawei.hms.framework.network.grs;

/**
 * The app name and issue country of a lookup.
 */
public class GrsBaseInfo {
    private String appName;

    private String issueCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }
}
