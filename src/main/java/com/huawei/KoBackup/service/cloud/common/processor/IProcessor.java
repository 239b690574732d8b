package com.huawei.KoBackup.service.cloud.common.processor;

import android.os.Bundle;

import com.huawei.KoBackup.service.cloud.common.CloudException;

/**
 * One cloud operation: process runs it and returns a result Bundle or throws CloudException.
 */
public interface IProcessor {
    void cancel();
    
    Bundle process() throws CloudException;
}
