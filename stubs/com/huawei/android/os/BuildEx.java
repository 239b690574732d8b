/*
 * Stand-in for the framework extension's build facts: the vendor SDK level of the system. The
 * host has no vendor layer, so its level is 0.
 */
package com.huawei.android.os;

public final class BuildEx {
    private BuildEx() {
    }

    public static final class VERSION {
        public static final int EMUI_SDK_INT = 0;

        private VERSION() {
        }
    }
}
