/*
 * Holds one backed-up contact account's summary (account name, account type, package, app label,
 * icon file name, contact count and type) and moves it to and from ContentValues rows stored
 * through a StoreHandler. loadInfos reads every row from the "BackupFileModuleInfo_Contact" table,
 * or from "BackupFileModuleInfo_ContactNet" when the first yields nothing. It drops three account
 * types and builds one instance per remaining row. save writes a single row into the first table.
 * AccountInfo only carries the four account descriptor fields into the constructor.
 */
package app.backup.contact;

import android.content.ContentValues;

import c.c.c.b.backup.store.StoreHandler;

import java.util.ArrayList;
import java.util.List;

public class ContactBackupInfo {

    public String accountName;
    public int count;
    public String accountType;
    public String packageName;
    public String appName;
    public String iconFileName;
    public int type;

    public static class AccountInfo {
        public String accountType;
        public String packageName;
        public String appName;
        public String iconFileName;

        public AccountInfo(String accountType, String packageName,
                String appName, String iconFileName) {
            super();
            this.accountType = accountType;
            this.packageName = packageName;
            this.appName = appName;
            this.iconFileName = iconFileName;
        }

        public String getAccountType() {
            return this.accountType;
        }

        public String getAppName() {
            return this.appName;
        }

        public String getIconFileName() {
            return this.iconFileName;
        }

        public String getPackageName() {
            return this.packageName;
        }

    }

    /**
     * When accountInfo is null, the four account fields stay null and toContentValues later stores
     * nulls for them.
     */
    public ContactBackupInfo(String accountName, int count, int type, AccountInfo accountInfo) {
        super();
        this.accountName = accountName;
        this.count = count;
        this.type = type;
        if (accountInfo != null) {
            this.accountType = accountInfo.getAccountType();
            this.appName = accountInfo.getAppName();
            this.iconFileName = accountInfo.getIconFileName();
            this.packageName = accountInfo.getPackageName();
        }
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * The keys are the same ones loadInfos reads back, so a saved row can be reloaded; count and
     * type are boxed as Integer.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("accountName", this.accountName);
        values.put("accountType", this.accountType);
        values.put("packageName", this.packageName);
        values.put("appName", this.appName);
        values.put("iconFileName", this.iconFileName);
        values.put("count", Integer.valueOf(this.count));
        values.put("type", Integer.valueOf(this.type));
        return values;
    }

    public int getCount() {
        return this.count;
    }

    public String getIconFileName() {
        return this.iconFileName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The second table is tried only when the first returns null or an empty array. Its result is
     * returned unchecked, so it may also be null or empty.
     */
    public static ContentValues[] queryContactValues(StoreHandler handler) {
        ContentValues[] resultArray = handler.queryAll("BackupFileModuleInfo_Contact");
        if (resultArray == null || resultArray.length == 0) {
            resultArray = handler.queryAll("BackupFileModuleInfo_ContactNet");
        }
        return resultArray;
    }

    public static ContactBackupInfo[] loadInfos(StoreHandler handler) {
        // Shared empty result for a null handler or no rows, so callers always get an array and
        // never null.
        ContactBackupInfo[] backupInfos = new ContactBackupInfo[0];
        if (handler == null) {
            return backupInfos;
        }
        ContentValues[] contentValuesArray = queryContactValues(handler);
        if (contentValuesArray == null || contentValuesArray.length == 0) {
            return backupInfos;
        }
        // The row count is only an upper bound on capacity, because filtered rows are skipped.
        List<ContactBackupInfo> contactBackupInfoList = new ArrayList<ContactBackupInfo>(
                contentValuesArray.length);
        for (ContentValues values : contentValuesArray) {
            String accountType = values.getAsString("accountType");
            // Accounts of these messaging apps are left out
            if (!"com.tencent.mm.account".equals(accountType)
                    && !"com.tencent.mobileqq.account".equals(accountType)
                    && !"com.whatsapp".equals(accountType)) {
                String accountName = values.getAsString("accountName");
                String packageName = values.getAsString("packageName");
                String name = values.getAsString("appName");
                String iconName = values.getAsString("iconFileName");
                // Every row must carry an integer "count"; if it is missing, getAsInteger returns
                // null and the unboxing throws.
                int count = values.getAsInteger("count").intValue();
                // Rows written without a "type" column load with type 2.
                int type = 2;
                if (values.containsKey("type")) {
                    type = values.getAsInteger("type").intValue();
                }
                contactBackupInfoList.add(new ContactBackupInfo(accountName, count, type,
                        new AccountInfo(accountType, packageName, name, iconName)));
            }
        }
        return contactBackupInfoList
                .toArray(new ContactBackupInfo[contactBackupInfoList.size()]);
    }

    /**
     * Returns 2 without writing when handler is null; otherwise the result of insertRecord is
     * passed through.
     */
    public int save(StoreHandler handler) {
        if (handler == null) {
            return 2;
        }
        return handler.insertRecord("BackupFileModuleInfo_Contact", toContentValues());
    }

}
