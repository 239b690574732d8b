/*
 * Stand-in for the framework extension that sets vendor flags on an intent. The host's
 * intents carry no vendor flags, so the intent is left as it is.
 */
package com.huawei.android.content;

import android.content.Intent;

public final class IntentExEx {
    private IntentExEx() {
    }

    public static void addHwFlags(Intent intent, int flags) {
    }
}
