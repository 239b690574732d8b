/*
 * Stand-in for the account sign-in SDK, which can't be had: the error a sign-in attempt ends with.
 */
package com.huawei.hwid.core.helper.handler;

/**
 * A sign-in error: a code and a reason.
 */
public class ErrorStatus {
    private final int errorCode;

    private final String errorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }
}
