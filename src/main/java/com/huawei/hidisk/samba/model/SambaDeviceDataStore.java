/*
 * Stores Samba server records in server_info_table, encrypting every field except serverkey. Each
 * save in buildContentValues draws a fresh random key and encrypts each field with it. It then
 * stores that key, wrapped by KeyStoreCipher, in the randomkey column. searchDevice reverses this:
 * it unwraps randomkey and decrypts each column. insertDevice first looks up the serverkey and
 * routes to updateDevice when a row already exists, so serverkey is the record's identity. The
 * entry points are static synchronized on this class, so they never run at the same time as each
 * other.
 */
package com.huawei.hidisk.samba.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.huawei.hidisk.crypto.CfbCipher;
import com.huawei.hidisk.crypto.KeyStoreCipher;
import com.huawei.hidisk.network.NetworkUtils;
import app.log.BackupLog;

import java.io.UnsupportedEncodingException;

/**
 * Samba server 信息DB helper
 */

public class SambaDeviceDataStore {

    /**
     * 获取当前记录中最大的id.
     *
     * @return -1 : fail >=0 : 当前记录的最大id
     */
    private static synchronized int getMaxDeviceId(Context context) {
        // Stays -1 when either the database or the cursor could not be obtained.
        int ret = -1;
        SQLiteDatabase db = SambaDeviceSQLiteHelper.getInstance(context)
                .getReadableDatabase();
        if (db == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "getStoreCount fail for : db == null");
        } else {
            // An aggregate query returns one row even on an empty table, so moveToFirst below has
            // a row to land on.
            Cursor cursor = db.rawQuery("select MAX(id) from server_info_table", null);// 执行查询
            if (cursor == null) {
                BackupLog.error("SambaDeviceDataStore",
                        "getStoreCount fail for : cursor == null");
            } else {
                cursor.moveToFirst();
                ret = cursor.getInt(0);
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 插入单个server的信息
     *
     * @param context
     *            : context from the activity
     * @param server
     *            : the server info
     * @return 插入成功返回1, 失败返回-1
     */
    public static synchronized int insertDevice(Context context,
                                                SambaDevice server) {
        int ret = -1;
        BackupLog.info("SambaDeviceDataStore", "insertSQLite into the Lite");
        // The serverkey is required because search, update and delete all match rows on it.
        if (context == null || server == null || server.getServerKey() == null) {
            BackupLog
                    .error("SambaDeviceDataStore",
                            "insertSQLite fail for : context == null || server == null || server.getServerKey() == null");
            return -1;
        }
        // The key is logged only through NetworkUtils.getMacSecondHalf, not in full.
        BackupLog.info("SambaDeviceDataStore", "insertSQLite server:" + NetworkUtils.getMacSecondHalf(server.getServerKey()));
        // An existing row with this key is rewritten instead of inserted again, which keeps one
        // row per serverkey. The update rewrites every column, including a new randomkey.
        if (searchDevice(context, server.getServerKey()) != null) {
            BackupLog.debug("SambaDeviceDataStore", "insertSQLite to update");
            ret = updateDevice(context, server);
        } else {
            SQLiteDatabase db = SambaDeviceSQLiteHelper
                    .getInstance(context).getWritableDatabase();
            // A null result means encryption or UTF-8 encoding failed in buildContentValues, and
            // nothing is written.
            ContentValues cv = buildContentValues(server);
            if (cv == null || db == null) {
                BackupLog
                        .error("SambaDeviceDataStore",
                                "insertSQLite fail for : cv == null || db == null");
            } else {
                // "serverkey" is the null-column hack SQLite uses only if cv were empty, which
                // cannot happen here because every column is always put.
                db.insert("server_info_table", "serverkey", cv);
                cv.clear();
                db.close();
                BackupLog.debug("SambaDeviceDataStore", "insertSQLite finished");
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * 生成需要存储的服务器信息
     *
     * @param server
     *            : the server info
     * @return 生成的content内容
     */
    private static ContentValues buildContentValues(SambaDevice server) {
        // Holds one row's columns: serverkey in clear, randomkey wrapped by the keystore, and the
        // six device fields, each encrypted with the raw random key and then Base64-encoded.
        ContentValues ret = new ContentValues();

        // A new salt is drawn on every call, so every insert or update of a server re-encrypts it
        // under a different key.
        byte[] randomKey = CfbCipher.generateSalt();

        // The Base64 text of the key is what gets wrapped, so searchDevice must Base64-decode
        // after unwrapping to recover the raw bytes.
        String secRandomKey = Base64.encodeToString(randomKey, Base64.DEFAULT);
        // 通过KeyStoreCipher对randomkey进行加密后存储到数据库
        String priRandomKey = KeyStoreCipher.getInstance().encryptString(
                secRandomKey, KeyStoreCipher.getDefaultAlias());

        // Null fields become "", so getBytes never sees null. For example, a server with no domain
        // is stored as an encrypted empty string and comes back from searchDevice as "", not null.
        String serverName = "";
        String macAddress = "";
        String userName = "";
        String pwd = "";
        String domain = "";
        String ip = "";
        if (server.getServerName() != null) {
            serverName = server.getServerName();
        }
        if (server.getMacAddress() != null) {
            macAddress = server.getMacAddress();
        }
        if (server.getUserName() != null) {
            userName = server.getUserName();
        }
        if (server.getPwd() != null) {
            pwd = server.getPwd();
        }
        if (server.getDomain() != null) {
            domain = server.getDomain();
        }
        if (server.getIp() != null) {
            ip = server.getIp();
        }
        // serverkey is kept unencrypted because it is the WHERE value for search, update and
        // delete.
        String serverKey = server.getServerKey();
        try {
            // Each field goes from UTF-8 bytes through encryptDerived with randomKey to Base64
            // text. searchDevice undoes these steps in reverse order, so the two methods must
            // change together.
            ret.put("serverkey", serverKey);
            ret.put("randomkey", priRandomKey);
            ret.put("servername", Base64.encodeToString(
                    CfbCipher.encryptDerived(serverName.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
            ret.put("macaddress", Base64.encodeToString(
                    CfbCipher.encryptDerived(macAddress.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
            ret.put("username", Base64.encodeToString(
                    CfbCipher.encryptDerived(userName.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
            ret.put("userpwd", Base64.encodeToString(
                    CfbCipher.encryptDerived(pwd.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
            ret.put("domain", Base64.encodeToString(
                    CfbCipher.encryptDerived(domain.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
            ret.put("serverip", Base64.encodeToString(
                    CfbCipher.encryptDerived(ip.getBytes("UTF-8"), randomKey),
                    Base64.DEFAULT));
        } catch (CfbCipher.CipherException e) {
            // Any failure returns null rather than a partly filled set. Both callers treat null as
            // failure and write nothing.
            BackupLog.error("SambaDeviceDataStore", "EncryptCfbFailException");
            return null;
        } catch (UnsupportedEncodingException e) {
            BackupLog.error("SambaDeviceDataStore", "UnsupportedEncodingException");
            return null;
        }
        return ret;
    }

    /**
     * 根据key信息搜索对应的server
     *
     * @param context
     *            : context from the activity
     * @param keySearch
     *            : the server info to search
     * @return 搜索到的server
     */
    public static synchronized SambaDevice searchDevice(Context context,
                                                        String keySearch) {
        BackupLog.info("SambaDeviceDataStore", "searchSQLite into the Lite:" + NetworkUtils.getMacSecondHalf(keySearch));
        // getMaxDeviceId is called here only to produce this log value.
        BackupLog.verbose("SambaDeviceDataStore",
                "getStoreCount(context):"
                        + getMaxDeviceId(context));
        // Remains null when no row matches keySearch.
        SambaDevice ret = null;

        if (context == null || keySearch == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "context == null || keySearch == null");
            return ret;
        }
        SQLiteDatabase db = SambaDeviceSQLiteHelper.getInstance(context)

                .getReadableDatabase();

        if (db == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "searchSQLite fail for : db == null");
            return ret;
        }
        // Matches the serverkey exactly through a bound argument.
        Cursor cursor = db.query("server_info_table",
                new String[]{"id", "serverkey", "randomkey", "servername", "macaddress", "username", "userpwd",
                        "domain", "serverip"}, "serverkey=?",
                new String[]{keySearch}, null, null, null);
        if (cursor == null) {
            BackupLog.error("SambaDeviceDataStore", "cursor == null");
            db.close();
            return ret;
        }

        // Each matching row builds a fresh SambaDevice, so if several rows share a key, the last
        // one read is returned.
        while (cursor.moveToNext()) {
            BackupLog.debug("SambaDeviceDataStore", "cursor.moveToNext()");
            ret = new SambaDevice();
            String randomKey = cursor.getString(
                    cursor.getColumnIndex("randomkey"));


            // The stored randomkey is unwrapped first. Every other column of this row was
            // encrypted with it, so without it none of them can be read.
            String secRandomKey = KeyStoreCipher.getInstance().decryptString(
                    randomKey, KeyStoreCipher.getDefaultAlias());

            byte[] realRandomKey = null;
            try {
                if (secRandomKey != null) {
                    realRandomKey = Base64.decode(secRandomKey,
                            Base64.DEFAULT);
                }
            } catch (IllegalArgumentException e) {
                BackupLog.error("SambaDeviceDataStore", "IllegalArgumentException");
            }
            // A missing or malformed key makes the whole lookup return null instead of a device
            // with unreadable fields. The cursor and database are closed first, because this
            // return skips the cleanup at the end.
            if (realRandomKey == null) {
                cursor.close();
                db.close();
                return null;
            }

            // Each column is Base64-decoded, decrypted with the row's realRandomKey and read as
            // UTF-8, mirroring buildContentValues step for step.
            try {
                ret.setServerName(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("servername")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
                ret.setMacAddress(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("macaddress")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
                ret.setUserName(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("username")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
                ret.setPwd(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("userpwd")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
                ret.setDomain(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("domain")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
                ret.setIp(new String(CfbCipher.decryptDerived(Base64.decode(
                        cursor.getString(cursor
                                .getColumnIndex("serverip")),
                        Base64.DEFAULT), realRandomKey), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                BackupLog.error("SambaDeviceDataStore",
                        "UnsupportedEncodingException");
                // On an encoding or cipher failure the loop stops, and the device built up to that
                // point is what gets returned.
                break;
            } catch (CfbCipher.CipherException e) {
                BackupLog.error("SambaDeviceDataStore", "EncryptCfbFailException");
                break;
            }
        }
        cursor.close();
        db.close();
        BackupLog.debug("SambaDeviceDataStore", "searchSQLite finished-- serverInfo:"
                + ret);
        return ret;
    }

    /**
     * 更新server数据信息
     *
     * @param context
     *            : context from the activity
     * @param server
     *            : the server info to update
     * @return 更新成功返回1, 失败返回-1
     */
    private static synchronized int updateDevice(Context context,
                                                 SambaDevice server) {
        int ret = -1;
        if (context == null || server == null || server.getServerKey() == null) {
            BackupLog
                    .error("SambaDeviceDataStore",
                            "updateSQLite fail for : context == null || server == null || server.getServerKey() == null");
            return ret;
        }
        BackupLog.info("SambaDeviceDataStore", "updateSQLite into the Lite:" + NetworkUtils.getMacSecondHalf(server
                .getServerKey()));
        SQLiteDatabase db = SambaDeviceSQLiteHelper.getInstance(context)
                .getWritableDatabase();
        if (db == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "updateSQLite fail for : db == null");
            return ret;
        }
        // A fresh ContentValues carries a new randomkey together with all fields re-encrypted
        // under it. Replacing them together matters, because a row's fields decrypt only with that
        // same row's randomkey.
        ContentValues cv = buildContentValues(server);
        if (cv == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "updateSQLite fail for : cv == null");
            // The writable database is closed on this early return as well.
            db.close();
            return ret;
        }
        // Every row with this serverkey is overwritten in place, and its id is kept.
        db.update("server_info_table", cv,
                "serverkey=?",
                new String[]{server.getServerKey()});
        cv.clear();
        db.close();
        BackupLog.debug("SambaDeviceDataStore", "updateSQLite finished");
        ret = 1;
        return ret;
    }

    /**
     * 根据key值删除数据库中对应server
     *
     * @param context
     *            : context from the activity
     * @param keyDel
     *            : the server key
     * @return 删除成功返回1, 失败返回-1
     */
    public static synchronized int deleteDevice(Context context,
                                                String keyDel) {
        int ret = -1;
        BackupLog.info("SambaDeviceDataStore", "deleteSQLite into the Lite:" + NetworkUtils.getMacSecondHalf(keyDel));
        if (context == null || keyDel == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "deleteSQLite fail for : context == null || keyDel == null");
            return ret;
        }
        SQLiteDatabase db = SambaDeviceSQLiteHelper.getInstance(context)
                .getWritableDatabase();
        if (db == null) {
            BackupLog.error("SambaDeviceDataStore",
                    "deleteSQLite fail for : db == null");
            return ret;
        }
        // Removes every row with this serverkey. A result of 1 means the delete ran, not that a
        // matching row existed.
        db.delete("server_info_table",
                "serverkey=?",
                new String[]{keyDel});
        db.close();
        BackupLog.debug("SambaDeviceDataStore", "deleteSQLite finished");
        ret = 1;
        return ret;
    }
}
