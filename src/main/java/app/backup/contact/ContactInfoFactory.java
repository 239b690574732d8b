/*
 * Turns a ContactRecord into a ContactBackupInfo and, when the record's state is 2 and its account
 * type appears in the authenticator map, fills in the authenticator's package, display label and a
 * PNG copy of its icon saved in the backup folder. The three public fields hold these values
 * between calls and change only when an authenticator is found. A record without one therefore
 * gets the values left by an earlier call.
 */
package app.backup.contact;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ContactInfoFactory {

    public String packageName = null;
    public String appName = null;
    public String iconFileName = null;

    public ContactBackupInfo createInfo(Context context, ContactRecord contactRecord,
            HashMap<String, AuthenticatorDescription> map, String backupContactLocalPath)
                    throws PackageManager.NameNotFoundException, Resources.NotFoundException, IOException {
        if (contactRecord == null) {
            return null;
        }
        String accountName = contactRecord.getPrimaryText();
        String accountType = contactRecord.getSecondaryText();
        if (contactRecord.getState() == 2 && map != null) {
            // The map is keyed by account type, which is the record's secondary text.
            AuthenticatorDescription accountDesc = map.get(contactRecord.getSecondaryText());
            if (null != accountDesc && context != null) {
                // A missing package makes createPackageContext throw NameNotFoundException, which
                // propagates to the caller.
                Context remoteContext = context.createPackageContext(accountDesc.packageName, 0);
                this.packageName = accountDesc.packageName;
                // A labelId of 0 means no label resource, so the package name stands in as the app
                // name.
                if (accountDesc.labelId != 0) {
                    this.appName = remoteContext.getResources().getString(accountDesc.labelId);
                } else {
                    this.appName = this.packageName;
                }
                this.iconFileName = saveIconFile(remoteContext, accountDesc, backupContactLocalPath);
            }
        }
        return new ContactBackupInfo(accountName, contactRecord.getUsageCount(),
                contactRecord.getState(), new ContactBackupInfo.AccountInfo(accountType,
                        this.packageName, this.appName, this.iconFileName));
    }

    public final String saveIconFile(Context remoteContext, AuthenticatorDescription accountDesc,
            String backupContactLocalPath) throws Resources.NotFoundException, IOException {
        // The file is named after the account type, e.g. type "a.b" gives "a.b.png", so accounts
        // of the same type share one icon file.
        File iconFile = SdCardFileUtils.getSdCardFile(backupContactLocalPath,
                String.valueOf(accountDesc.type) + ".png");
        // An existing file is kept as is and only its name is returned.
        if (!iconFile.exists()) {
            if (iconFile.createNewFile()) {
                Drawable iconDrawable;
                try {
                    iconDrawable = remoteContext.getResources()
                            .getDrawable(accountDesc.iconId);
                } catch (RuntimeException e) {
                    // Removing the empty file just created lets a later call try again instead of
                    // treating it as saved.
                    iconFile.delete();
                    throw e;
                }
                // With a null drawable, the empty file stays and its name is still returned.
                if (iconDrawable != null) {
                    BackupFileHelper.saveDrawableAsPng(iconDrawable, iconFile);
                }
            } else {
                BackupLog.logError("BackupContactUtil", "iconFile create fail!");
                return null;
            }
        }
        return iconFile.getName();
    }

}
