/*
 * Static helpers that open a read or write stream on a content URI given as a string, or issue an
 * update against it, through the context's content resolver. Each returns null or does nothing
 * when the context or its resolver is missing, and logs instead of throwing when the resolver call
 * fails.
 */
package backup.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.log.BackupLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentStreams
{
  public static InputStream openAttachmentInputStream(Context context, String uriString)
  {
    // A missing context or resolver yields null rather than an exception, so callers must check
    // the result.
    if ((context == null) || (context.getContentResolver() == null)) {
      return null;
    }
    Uri uri = Uri.parse(uriString);
    try
    {
      return context.getContentResolver().openInputStream(uri);
    }
    catch (IOException e)
    {
      BackupLog.logError("ModuleProtocol", "openAttachmentInputStream error.");
    }
    return null;
  }
  
  public static OutputStream openAttachmentOutputStream(Context context, String uriString)
  {
    if ((context == null) || (context.getContentResolver() == null)) {
      return null;
    }
    Uri uri = Uri.parse(uriString);
    try
    {
      return context.getContentResolver().openOutputStream(uri);
    }
    catch (IOException e)
    {
      BackupLog.logError("ModuleProtocol", "openAttachmentOutputStream error.");
    }
    return null;
  }
  
  public static void updateAttachment(Context context, String uriString)
  {
    if ((context == null) || (context.getContentResolver() == null)) {
      return;
    }
    Uri uri = Uri.parse(uriString);
    try
    {
      // With empty ContentValues, the provider gets an update carrying no column changes, and the
      // returned row count is discarded.
      context.getContentResolver().update(uri, new ContentValues(), null, null);
      return;
    }
    catch (SQLiteException e)
    {
      BackupLog.logError("ModuleProtocol", "updateAttachment error.");
    }
  }
}
