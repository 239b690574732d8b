/*
 * Opens the USB backup screen with an explicit intent to BackupToUsbActivity carrying device type
 * 4, the localized USB medium name and a false backup-mate flag, started from the fragment.
 */
package app.backup.ui.callback;

import android.content.Intent;
import android.view.View;

import app.resource.drawable.StringIds2;

import com.huawei.android.backup.base.activity.peripheral.BackupToUsbActivity;
import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainUsbClickListener implements View.OnClickListener {
    public final MainBackupFragment fragment;

    public MainUsbClickListener(MainBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("outside_device_type", 4);
        intent.putExtra("outside_device_name", fragment.getString(StringIds2.medium_type_usb));
        intent.putExtra("key_is_backup_mate_type", false);
        // The class is bound through the fragment's activity field, so that field must be set
        // before a click arrives.
        intent.setClass(fragment.activity, BackupToUsbActivity.class);
        fragment.startActivity(intent);
    }
}
