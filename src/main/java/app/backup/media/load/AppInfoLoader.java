/*
 * Loads app information for a DataGridSelectOperation on its own thread. It builds a package-info
 * map and queries app sizes if the owner's apps are not loaded yet. Unless contacts are already
 * loaded or a loader has already been assigned, it then starts the owner's LoadInfoThread for type
 * 507 with the same map. It reads the owner's flags and writes the owner's extraLoader field.
 */
package app.backup.media.load;

import android.content.pm.PackageInfo;

import java.util.HashMap;

import app.log.BackupLog;

/**
 * It's used to get all info of backup apps
 */
public class AppInfoLoader extends Thread {
    public final DataGridSelectOperation owner;

    public AppInfoLoader(DataGridSelectOperation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HashMap<String, PackageInfo> appsPInfoMap = owner.createPackageInfoMap();
        if (!owner.appsLoaded) {
            owner.queryAppsSize(appsPInfoMap);
        }
        // The extraLoader null check stops a second LoadInfoThread from being created once one has
        // been assigned to the owner.
        if (!owner.contactsLoaded && owner.extraLoader == null) {
            BackupLog.logDebug("DataGridSelectOperation", "loadAllAppsInfo start");
            owner.extraLoader = owner.new LoadInfoThread(507, appsPInfoMap);
            owner.extraLoader.start();
        }
    }
}
