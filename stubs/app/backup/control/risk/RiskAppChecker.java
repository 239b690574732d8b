/*
 * Stand-in for the client of the package installer's app risk check. That service is part of
 * the system image; this host has none, so the checker is never available and finds no risk.
 */
package app.backup.control.risk;

import android.content.Context;

import com.android.packageinstaller.aidl.AppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiskAppChecker {
    private final Context context;

    public RiskAppChecker(Context context) {
        this.context = context;
    }

    /**
     * Whether the risk service answered; it never does here.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * The risk level of each package; empty, as no service rates them here.
     */
    public Map<String, Integer> checkRisk(List<AppInfo> apps) {
        return new HashMap<String, Integer>();
    }

    public void release() {
    }
}
