package app.report;

import app.sharefolder.UrlConfigUtils;

/**
 * report HiAnalytics constant
 */
public class ReportConstants {

    /**
     * Report Environment.
     */
    public static final String reportSource = UrlConfigUtils.getHianalyticsCollectUrl();

}
