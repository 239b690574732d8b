package com.huawei.android.backup.service.cloud.dbank.nsp;

/**
 * A cloud service call that could not be made.
 */
public class NSPException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSPException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
