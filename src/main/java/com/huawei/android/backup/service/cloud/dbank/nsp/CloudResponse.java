package com.huawei.android.backup.service.cloud.dbank.nsp;

/**
 * A cloud service reply: the HTTP status, the service's own code (0 when it succeeded) and the
 * JSON body.
 */
public class CloudResponse {
    private final int httpStatus;
    private final int code;
    private final String body;

    public CloudResponse(int httpStatus, int code, String body) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.body = body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
