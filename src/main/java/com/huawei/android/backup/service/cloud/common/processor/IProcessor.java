/*
 * Cancellable cloud operation; process() returns its results in a Bundle or throws CloudException.
 */
package com.huawei.android.backup.service.cloud.common.processor;

import android.os.Bundle;

import backup.service.cloud.exception.CloudException;

public interface IProcessor {
    void cancel();
    
    Bundle process() throws CloudException;
}
