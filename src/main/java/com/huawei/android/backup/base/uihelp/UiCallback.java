/*
 * Empty interface with no methods for implementers to provide.
 */
package com.huawei.android.backup.base.uihelp;

public interface UiCallback {

}
