/*
 * Stand-in for the route service SDK's request info: the app name and country of a URL lookup.
 */
package com.huawei.hms.framework.network.grs;

/**
 * Who asks the route service, and for which country.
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

    public String getAppName() {
        return appName;
    }

    public String getIssueCountry() {
        return issueCountry;
    }
}
