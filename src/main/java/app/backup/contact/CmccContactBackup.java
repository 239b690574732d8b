/*
 * Holds the lunar birthday flag and the Data column projection, and provides provider queries for
 * the contact backup classes built on it. queryLunarBirthdaySupport reads a feature row.
 * onBackupModulesDataItemTotal counts raw contacts of local accounts. buildContactHashSet groups
 * Data rows by raw contact id and reduces each group to one hash with computeContactHash.
 * buildContactHashSet uses whatever projection holds as its column list, which importVCard sets
 * just before calling it.
 */
package app.backup.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.backup.service.core.logic.utils.CursorValueUtils;
import app.log.BackupLog;

import com.huawei.android.backup.service.logic.BackupObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * CMCC backup and restore contact base class.
 */
public abstract class CmccContactBackup extends BackupObject {

    /**
     * The lunar birthday.
     */
    public boolean supportsLunarBirthday = false;

    /**
     * The contact hash projection.
     */
    public String[] projection = null;

    /**
     * Query current device support lunar calendar or not.
     *
     * @param context Context
     * @return isSupportLunarBirthday boolean
     */
    public static boolean queryLunarBirthdaySupport(Context context) {
        if (context == null) {
            return false;
        }

        Cursor cursor = null;
        // Any failure while reading the feature row, such as a missing column, is logged and
        // reported as unsupported.
        Uri contentUri = Uri.parse("content://com.android.contacts/feature");
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only the first row is read. Support means the is_support_lunar_birthday column
                // holds the string "1"; any other value gives false.
                if ("1".equals(cursor.getString(cursor.getColumnIndex("is_support_lunar_birthday")))) {
                    return true;
                }
            }
        } catch (IllegalArgumentException iae) {
            BackupLog.logWarn("CMCCBackupContact", "isSupportLunarBirthday: not support lunar birthday.",
                iae.getMessage());
        } catch (Exception e) {
            BackupLog.logWarn("CMCCBackupContact", "isSupportLunarBirthday: not support lunar birthday.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BackupLog.logInfo("CMCCBackupContact", "do not support lunar birthday.");
        return false;
    }

    /**
     * Get get supports lunar birthday attribute.
     *
     * @return boolean
     */
    public boolean getSupportsLunarBirthday() {
        return this.supportsLunarBirthday;
    }

    @Override
    public boolean isSupported(Context context) {
        // This base always reports unsupported and logs each check.
        BackupLog.logError("CMCCBackupContact", "cmcc in one isSupported");
        return false;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, boolean isFullBackup) {
        // Counts non-deleted raw contacts that have no account type or one of two listed account
        // types. A positive count goes to ContactSizeHelper.buildDataItemTotal together with
        // 102400 and the available space. A zero count gives a Bundle with contact set to 0. A
        // null cursor or a caught exception gives null.
        if (context == null) {
            return new Bundle();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactColumns.RawContactUris.contentUri,
                new String[] { ContactsContract.RawContacts._ID },
                " deleted = 0 AND (account_type is null or account_type in ('com.android.huawei.phone', 'com.huawei.hwid'))",
                null, null);
            if (cursor == null) {
                return null;
            }
            int count = 0;
            // getCount is read only after moveToFirst succeeds, so an empty cursor keeps count at
            // 0.
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }

            Bundle bun = new Bundle();
            if (count > 0) {
                bun = ContactSizeHelper.buildDataItemTotal(context, count, 102400L,
                        ContactSizeHelper.getAvailableSpace(context));
                return bun;
            } else {
                bun.putInt("contact", count);
                return bun;
            }
        } catch (IllegalArgumentException iae) {
            BackupLog.logError("CMCCBackupContact", "onBackupModulesDataItemTotal failed");
        } catch (Exception e) {
            BackupLog.logError("CMCCBackupContact", "Contact isn't exist");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets supports lunar birthday.
     *
     * @param supportsLunarBirthday boolean
     */
    public void setSupportsLunarBirthday(boolean supportsLunarBirthday) {
        this.supportsLunarBirthday = supportsLunarBirthday;
    }

    /**
     * Sets projection.
     *
     * @param projection String []
     */
    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    /**
     * Builds one hash code for each contact stored in the phone.
     *
     * @param context Context
     * @return a HashSet containing the hash codes of the contacts.
     */
    public HashSet<Integer> buildContactHashSet(Context context) {
        if (context == null) {
            return new HashSet<Integer>(0);
        }
        HashSet<Integer> digestSet = new HashSet<Integer>(16);
        Cursor cursor = null;
        try {
            // Rows are limited to five mimetypes of non-deleted raw contacts in local accounts and
            // sorted by raw contact id. The grouping below relies on this sort, because rows of
            // one contact must be adjacent.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                "mimetype in ('vnd.android.cursor.item/name', 'vnd.android.cursor.item/organization', 'vnd.android.cursor.item/email_v2', 'vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/website') AND raw_contact_id in (select _id from raw_contacts where account_id in (select _id from accounts where account_type is null or account_type in ('com.huawei.hwid', 'com.android.huawei.phone')) AND deleted=0)",
                null, ContactsContract.Data.RAW_CONTACT_ID);
            if (cursor.moveToFirst()) {
                List<ContentValues> list = new ArrayList<ContentValues>(10);
                ContentValues tempValue = CursorValueUtils.toContentValues(cursor, ContactColumns.ColumnMap.columnTypes);
                list.add(tempValue);

                // Holds the raw contact id of the group being collected; it stays -1 if the first
                // row converts to null.
                int fristContactID = -1;

                if (tempValue != null) {
                    fristContactID = tempValue.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID);
                }

                // Rows with the same raw contact id join the current group, and a new id closes
                // that group into one hash. For example, ids 4, 4, 7 give two hashes: one for both
                // rows of 4, then one for 7, which is added after the loop. Equal hashes from
                // different contacts collapse into one set entry.
                while (cursor.moveToNext()) {
                    ContentValues tempValueNest = CursorValueUtils.toContentValues(cursor,
                            ContactColumns.ColumnMap.columnTypes);
                    // Rows that fail to convert are skipped without closing the current group.
                    if (tempValueNest == null) {
                        BackupLog.logError("CMCCBackupContact", "tempValueNest is null.");
                        continue;
                    }
                    if (fristContactID == tempValueNest.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID)) {
                        list.add(tempValueNest);
                    } else {
                        digestSet.add(computeContactHash(list));
                        list.clear();
                        list.add(tempValueNest);
                        fristContactID = tempValueNest.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID);
                    }
                }
                // The last group is hashed here because no later id change triggers it.
                digestSet.add(computeContactHash(list));
            }
        } catch (IllegalArgumentException iae) {
            BackupLog.logError("CMCCBackupContact", "IllegalArgumentException");
        } catch (Exception e) {
            BackupLog.logError("CMCCBackupContact", "Exception happen");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return digestSet;
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long frontAllowBackupSize, int frontContactBackupNumber) {
        // This overload always returns null after logging.
        BackupLog.logError("CMCCBackupContact", "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * Combines the values of one contact into one hash code.
     */
    public final int computeContactHash(List<ContentValues> cntctValueList) {
        // All rows of one contact are merged into a single ContactData before one hash is taken
        // from ContactData.getHashSource.
        ContactData contact = new ContactData();
        for (ContentValues values : cntctValueList) {
            contact.addValues(values);
        }
        return CursorValueUtils.hashRecord(ContactData.getHashSource(contact));
    }
}
