/*
 * Backs up and restores MMS messages as one PDU file per message plus an XML index. On backup,
 * prepareBackupDir sets mmsDir, then backupMessages queries the provider and passes each row to
 * backupOneMms, which loads the PDU, composes its bytes, writes them to a numbered file and fills
 * an MmsEntity. That entity is appended to the index, and saveIndex writes the index as
 * mms_backup.xml. On restore, initRestoreFileList parses that index into mmsRecords, and
 * restoreMessages persists each record not already found on the device through restoreOneMms. The
 * counters and mmsDir are shared state between these steps, so the directory-setting method must
 * run before the read or write loop.
 */
package app.backup.mms.cmcc;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import app.thirdparty.android.mms.backup.common.format.record.MmsEntity;
import app.thirdparty.android.mms.backup.common.format.record.MmsEntityParser;
import app.thirdparty.android.mms.backup.common.format.record.BackupRecordWriter;
import app.thirdparty.android.mms.backup.common.format.record.MmsException;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduComposer;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduParser;
import app.thirdparty.android.mms.backup.common.format.record.pdu.PduPersister;
import app.thirdparty.android.mms.backup.common.format.record.pdu.MmsInboxPdu;
import app.thirdparty.android.mms.backup.common.format.record.pdu.MmsSentPdu;
import c.c.b.a.d.c.sms.MmsColumns;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.NumberParseUtils;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BackupMmsCmccImp extends BackupObject {
	private static final String TAG = "BackupMmsCMCCImp";

	private static final String NUMBER_FORMAT_ERR = "number format error";

	private static final String ENCODING_ERR = "encoding err : ";

	private static final String IS_SHOULD_NOT_HAPPEN = "can not happen.";

	private static final String MMS_DEFAULT_SUBID = "0";

	// counter used to name the backed-up pdu files
	public int pduFileIndex;

	/**
	 * Denominator passed in every progress message; only setTotals assigns it here.
	 */
	public int totalCount;

	/**
	 * Chooses the sub_id column over phone_id when reading and writing the subscription;
	 * phoneIdSupported is only consulted when this is false.
	 */
	public boolean subIdSupported;

	public boolean phoneIdSupported;

	// use for restore
	public ArrayList<MmsEntity> mmsRecords;

	// the num backup success
	public int successCount = 0;

	/**
	 * Running count of handled restore records, including ones skipped as already present.
	 */
	public int restoredCount = 0;

	// directory holding the mms backup files
	public String mmsDir = "";

	public void setSubscriptionFlags(boolean subId, boolean phoneId) {
		subIdSupported = subId;
		phoneIdSupported = phoneId;
	}

	/**
	 * <br>功能简述: 初始化mms备份记录列表
	 */
	public final boolean initRestoreFileList(StoreHandler stdata) {
		boolean result = false;
		try {
			mmsDir = stdata.getBasePath() + File.separator + "Mms";

			byte[] xmlData = BackupFiles.readFileBytes(mmsDir, "mms_backup.xml");
			if (xmlData != null) {
				String xmls = new String(xmlData, "UTF-8");
				mmsRecords = MmsEntityParser.parse(xmls);
			} else {
				mmsRecords = new ArrayList<MmsEntity>(10);
			}
			result = true;
		} catch (UnsupportedEncodingException e) {
			BackupLog.logErrorWithCause(TAG, "encoding Err : ", e);
			result = false;
		} catch (RuntimeException e) {
			BackupLog.logErrorWithCause(TAG, "initRestoreFileList failure", e);
			result = false;
		} catch (Exception e) {
			BackupLog.logErrorWithCause(TAG, "initRestoreFileList failure", e);
			result = false;
		}
		BackupLog.logDebug(TAG, "initRestoreFileList():" + result);
		return result;
	}

	@Override
	public int onBackup(Context context, StoreHandler stdata, Handler.Callback handler, Object obj) {
		if (stdata == null) {
			return 2;
		}
		prepareBackupDir(stdata);

		int ret = backupMessages(context, handler, obj);
		if (successCount == 0) {
			BackupLog.logError(TAG, "No record backup sucess!");
			return 2;
		}
		BackupLog.logDebug(TAG, "onBackup:" + "totalNum = " + totalCount + "....sucessNum = " + successCount);
		backupFileModuleInfo.setRecordTotal(successCount);
		backupFileModuleInfo.setSdkSupport(8);
		return ret;
	}

	@Override
	public Bundle onBackupModulesDataItemTotal(Context context, boolean canAbort) {
		BackupLog.logError(TAG, "cmcc in one onBackupModulesDataItemTotal");
		return null;
	}

	@Override
	public int onRestore(Context context, StoreHandler stdata, Handler.Callback handler, Object obj) {
		if (!initRestoreFileList(stdata)) {
			return 5;
		}

		return restoreMessages(context, handler, obj);
	}

	/**
	 * Seeds both progress counters with the same offset, so numbering in sendMsg continues from
	 * progress rather than zero.
	 */
	public void setTotals(int num, int progress) {
		successCount = progress;
		restoredCount = progress;
		totalCount = num;

	}

	/**
	 * The empty piece file marks the module's location, and its parent becomes mmsDir, where the
	 * PDU files and the index are written.
	 */
	public final void prepareBackupDir(StoreHandler storeHandler) {
		String pieceFile = storeHandler.getBasePath() + BackupFiles.mmsFileSuffix;
		File file = SdCardFileUtils.getSdCardFile(pieceFile);
		BackupFileHelper.recreateDir(file.getParentFile());
		BackupFileHelper.createEmptyFile(file);
		mmsDir = file.getParent();
	}

	/**
	 * 恢复mms接口
	 */
	public final int restoreMessages(Context context, Handler.Callback handler, Object obj) {
		ContentValues values = new ContentValues();
		// These two columns are both the key used to build the device snapshot and the values
		// checked against it per record.
		String[] COMPARE_CLOUMS = { "msg_box", "date" };
		HashSet<Integer> hashSet = buildCurrHashSet(context, MmsColumns.mmsUri, MmsColumns.columnTypes, null, COMPARE_CLOUMS);

		PduPersister mPduPersister = PduPersister.getInstance(context);
		for (MmsEntity mmsRecord : mmsRecords) {
			if (isAbort()) {
				break;
			}
			if (mmsRecord == null) {
				continue;
			}

			// values is reused across records: msg_box and date are set here, and restoreOneMms
			// adds the remaining columns and clears them after a successful persist.
			values.put("msg_box", NumberParseUtils.parseInt(mmsRecord.getMsgBox(), TAG + "restoreMmsEntity:"));
			values.put("date", NumberParseUtils.parseLong(mmsRecord.getDate(), TAG + "restoreMmsEntity:"));
			// Records whose msg_box and date are matched by containsKeys are not inserted but
			// still advance restoredCount and send progress.
			if (!containsKeys(values, COMPARE_CLOUMS, hashSet)) {
				if (5 == restoreOneMms(values, mmsRecord, mPduPersister)) {
					return 5;
				}
			} else {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					BackupLog.logErrorWithCause(TAG, "", e);
				}
			}
			restoredCount++;
			sendMsg(3, restoredCount, totalCount, handler, obj);
		}
		return 4;
	}

	/**
	 * 获取Mms消息数量
	 * @param context 上下文
	 * @return 返回mms备份总数
	 */
	public int countMessages(Context context) {
		if (context == null)
			return 0;
		int count = 0;
		Cursor cursor = null;
		String[] projection = new String[] { "_id" };
		try {
			cursor = context.getContentResolver().query(MmsColumns.mmsUri, projection,
					"(msg_box=1 AND m_type=132) OR (msg_box=2)", null, null);
			if (cursor != null) {
				count += cursor.getCount();
			}
		} catch (RuntimeException e) {
			BackupLog.logErrorWithCause(TAG, "", e);
		} catch (Exception e) {
			BackupLog.logErrorWithCause(TAG, "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 备份mms接口
	 */
	public final int backupMessages(Context context, Handler.Callback handler, Object obj) {
		BackupRecordWriter mxmlWriter = null;

		Cursor cursor = null;
		try {
			mxmlWriter = new BackupRecordWriter();
			PduPersister persister = PduPersister.getInstance(context);
			MmsEntity mmsEntity = new MmsEntity();

			mxmlWriter.begin();
			cursor = context.getContentResolver().query(MmsColumns.mmsUri, null,
					"(msg_box=1 AND m_type=132) OR (msg_box=2)", null, null);

			if (cursor != null && cursor.moveToFirst()) {
				HashMap<String, Integer> columnIndexMap = buildColumnIndexMap(cursor);
				do {
					if (isAbort()) {
						return 2;
					}

					// Fills mmsEntity only when a PDU was composed; a null file name afterwards
					// marks this row as failed.
					backupOneMms(context, mmsEntity, cursor, columnIndexMap, persister);

					if (mmsEntity.getFileName() == null) { // backup failed
						sendMsg(2, successCount, totalCount, handler, obj);
					} else {
						mxmlWriter.write(mmsEntity);
						// Reset after writing so the next row's null file name check is not fooled
						// by the previous row's data.
						mmsEntity.reset(); // reused
						successCount++;
						sendMsg(0, successCount, totalCount, handler, obj);
					}
				} while (cursor.moveToNext());
			}

			return 1;
		} catch (RuntimeException e) {
			BackupLog.logErrorWithCause(TAG, "backup mms failure :", e);
			return 2;
		} catch (Exception e) {
			BackupLog.logErrorWithCause(TAG, "backup mms failure :", e);

			return 2;
		} finally {
			// Runs on every exit path, so the index lists every entity written before an abort or
			// exception.
			saveIndex(mxmlWriter);
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * The cursor must already be positioned on the row; load or compose errors propagate to
	 * backupMessages.
	 */
	public final void backupOneMms(Context context, MmsEntity mmsEntity, Cursor cursor, HashMap<String, Integer> columnIndexMap,
			PduPersister persister) throws MmsException, IOException {
		int id = cursor.getInt(columnIndexMap.get("_id"));
		int msgBox = cursor.getInt(columnIndexMap.get("msg_box"));
		Uri uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);

		byte[] pb = null;
		// Box 1 loads as an inbox PDU; any other box, in practice 2 given the query, loads as a
		// sent PDU.
		if (msgBox == 1) {
			MmsInboxPdu recd = (MmsInboxPdu) persister.load(uri);
			pb = (new PduComposer(context, recd)).compose();
		} else {
			MmsSentPdu sent = (MmsSentPdu) persister.load(uri);
			pb = (new PduComposer(context, sent)).compose();
		}

		if (pb != null) {
			// Files are numbered from pduFileIndex, so the first two saved messages become 0.pdu
			// and 1.pdu.
			String fileName = Integer.toString(pduFileIndex++) + ".pdu";
			BackupFiles.writeBytesToDir(pb, fileName, mmsDir);

			// Holds -1 when neither subscription column is available, in which case the default
			// "0" is stored.
			int subScription = columnIndexMap.get("sub_id");
			String subId = MMS_DEFAULT_SUBID;
			if (-1 != subScription) {
				try {
					// Stored one above the column value so "0" can mean no subscription; for
					// example sub_id "1" is saved as "2", and restore subtracts one again.
					subId = String.valueOf(Integer.valueOf(cursor.getString(subScription)) + 1);
				} catch (NumberFormatException e) {
					BackupLog.logError(TAG, NUMBER_FORMAT_ERR);
				}
			}

			String date = cursor.getString(columnIndexMap.get("date"));
			String box = cursor.getString(columnIndexMap.get("msg_box"));
			String read = cursor.getString(columnIndexMap.get("read"));
			String lock = cursor.getString(columnIndexMap.get("locked"));

			mmsEntity.setFileName(fileName);
			mmsEntity.setRead(read);
			mmsEntity.setMsgBox(box);
			mmsEntity.setDate(date);
			mmsEntity.setSize(Integer.toString(pb.length));
			mmsEntity.setSubId(subId);
			mmsEntity.setLocked(lock);
		}
	}

	/**
	 * getColumnIndex yields -1 for a missing column; the "sub_id" key holds the index of sub_id,
	 * of phone_id, or -1, depending on the two flags.
	 */
	public final HashMap<String, Integer> buildColumnIndexMap(Cursor cursor) {
		HashMap<String, Integer> columnIndexMap = new HashMap<String, Integer>(4);
		columnIndexMap.put("_id", cursor.getColumnIndex("_id"));
		columnIndexMap.put("date", cursor.getColumnIndex("date"));
		columnIndexMap.put("msg_box", cursor.getColumnIndex("msg_box"));
		columnIndexMap.put("read", cursor.getColumnIndex("read"));
		columnIndexMap.put("locked", cursor.getColumnIndex("locked"));
		columnIndexMap.put("m_type", cursor.getColumnIndex("m_type"));

		int subScription = -1;
		if (subIdSupported) {
			subScription = cursor.getColumnIndex("sub_id");
		} else if (phoneIdSupported) { // find phone_id instead
			subScription = cursor.getColumnIndex("phone_id");
		} else {
			BackupLog.logError(TAG, IS_SHOULD_NOT_HAPPEN);
		}
		columnIndexMap.put("sub_id", subScription);

		return columnIndexMap;
	}

	/**
	 * Does nothing if the writer was never created; otherwise finishes it before reading its
	 * content and closes it even if encoding fails.
	 */
	public final void saveIndex(BackupRecordWriter mxmlWriter) {
		if (mxmlWriter == null) {
			return;
		}
		mxmlWriter.finish();

		String xmlString = mxmlWriter.getContent();
		if (xmlString != null) {
			try {
				byte[] xmlData = xmlString.getBytes("UTF-8");

				BackupFiles.writeBytesToDir(xmlData, "mms_backup.xml", mmsDir);
			} catch (UnsupportedEncodingException e) {
				BackupLog.logErrorWithCause(TAG, ENCODING_ERR, e);
			}
		}
		mxmlWriter.close();
	}

	/**
	 * Returns 5 when parsing or persisting throws, and 3 otherwise, including when the PDU file
	 * could not be read, which only skips the insert.
	 */
	public final int restoreOneMms(ContentValues values, MmsEntity mmsEntity, PduPersister persister) {

		values.put("read", NumberParseUtils.parseInt(mmsEntity.getRead(), TAG + "restoreMmsProcessPuid"));

		values.put("locked", NumberParseUtils.parseInt(mmsEntity.getLocked(), TAG + "restoreMmsProcessPuid"));

		int subId = NumberParseUtils.parseInt(mmsEntity.getSubId(), TAG + "restoreMmsProcessPuid");
		putSubscriptionValues(values, subId, subIdSupported, mmsEntity);

		Uri uri = getMsgBoxUri(mmsEntity); // inbox, sent or outbox
		String fileName = mmsEntity.getFileName();
		byte[] mms = null;
		// Only names resolving inside mmsDir are read; a name like "../x.pdu" resolves outside and
		// leaves mms null.
		if (fileName == null || isInsideDir(mmsDir, fileName)) {
			mms = BackupFiles.readFileBytes(mmsDir, fileName);
		} else {
			BackupLog.logError(TAG, "mms file name out of backup directory");
		}
		try {
			if (mms != null) {
				// The identity comparison relies on getMsgBoxUri returning these exact constants;
				// outbox records reach the else branch and are not persisted.
				if (uri == Telephony.Mms.Inbox.CONTENT_URI) {
					MmsInboxPdu inpdu = (MmsInboxPdu) new PduParser(mms).parse();
					persister.persist(inpdu, uri, values);
				} else if (uri == Telephony.Mms.Sent.CONTENT_URI) {
					MmsSentPdu sent = (MmsSentPdu) new PduParser(mms).parse();
					persister.persist(sent, uri, values);
				} else {
					BackupLog.logInfo(TAG, "should not happen.");
				}
			}
			// Cleared only after success, so values starts empty for the next record's msg_box and
			// date.
			values.clear();
		} catch (RuntimeException e) {
			BackupLog.logErrorWithCause(TAG, "RuntimeException: mms persist failure : ", e);
			return 5;
		} catch (Exception e) {
			BackupLog.logErrorWithCause(TAG, "Exception: mms persist failure : ", e);
			return 5;
		}
		return 3;
	}

	/**
	 * Compares canonical paths, which resolve "..", with a trailing separator on the base so a
	 * sibling directory such as "Mms2" does not match the prefix "Mms".
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			BackupLog.logErrorWithCause(TAG, "resolve mms file path failure", e);
			return false;
		}
	}

	/**
	 * A subId of 0 means no subscription was saved, so no column is written; otherwise the
	 * backup's offset of one is undone, e.g. 2 becomes sub_id 1.
	 */
	public final void putSubscriptionValues(ContentValues values, int subId, boolean subScription, MmsEntity mmsEntity) {
		// Sub-ID or Phone-ID (i.e 0,1,2...)
		if (subId != 0) {
			if (subScription) {
				values.put("sub_id", subId - 1);
			} else if (phoneIdSupported) { // find phone_id instead
				values.put("phone_id", subId - 1);
			} else {
				BackupLog.logInfo(TAG, IS_SHOULD_NOT_HAPPEN);
			}
		}

		// m_size is set only when the index recorded a size, which backupOneMms sets to the PDU
		// byte length.
		if (!TextUtils.isEmpty(mmsEntity.getSize())) {
			values.put("m_size", NumberParseUtils.parseLong(mmsEntity.getSize(), "procRestoreMMS:"));
		}
	}

	/**
	 * Inbox and sent values map to their folders; any other number, or a value that is not a
	 * number, falls back to the outbox.
	 */
	public final Uri getMsgBoxUri(MmsEntity mmsEntity) {
		String msgBox = mmsEntity.getMsgBox();
		try {
			int box = Integer.parseInt(msgBox);
			switch (box) {
			case Telephony.BaseMmsColumns.MESSAGE_BOX_INBOX:
				return Telephony.Mms.Inbox.CONTENT_URI;
			case Telephony.BaseMmsColumns.MESSAGE_BOX_SENT:
				return Telephony.Mms.Sent.CONTENT_URI;
			default:
				return Telephony.Mms.Outbox.CONTENT_URI;
			}
		} catch (NumberFormatException e) {
			BackupLog.logErrorWithCause(TAG, "getMsgBoxUri error, NumberFormatException ", e);
			return Telephony.Mms.Outbox.CONTENT_URI;
		}
	}

	@Override
	public boolean isSupported(Context context) {
		return false;
	}

	@Override
	public Bundle onBackupModulesDataItemTotal(Context context, long size, int count) {
		return null;
	}
}
