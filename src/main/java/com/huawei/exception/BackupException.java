/*
 * A checked exception that carries only a caller-supplied message, without a cause.
 */
package com.huawei.exception;

public class BackupException extends Exception {
    private static final long serialVersionUID = 121871724086170348L;

    public BackupException(String msg) {
        super(msg);
    }
}
