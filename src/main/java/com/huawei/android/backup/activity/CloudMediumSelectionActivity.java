/*
 * Builds the screen for choosing a backup destination as an expandable list, one group per medium,
 * each holding one status line and one tip. initViews inflates the layout, binds the adapter made
 * in the constructor and attaches the click and expand listeners. initData fills groupTitles,
 * childTexts and childTips through addGroup in a fixed order: SD card, internal storage and USB
 * first, then a cloud group and a PC group only when available. Because of that order, the cloud
 * and PC groups land at different positions depending on which of them is present.
 */
package com.huawei.android.backup.activity;

import android.text.format.Formatter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.activity.MediumSelectionActivity;
import com.huawei.android.backup.base.ui.UiUtil;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.backup.permission.StorageUtils;

import java.util.ArrayList;

public class CloudMediumSelectionActivity extends MediumSelectionActivity {

    /**
     * Created in the constructor, before any views exist; initViews later hands it to the list.
     */
    ExpandableListAdapter expandAdapter;

    /**
     * Stays false until initData checks whether the package is installed, and decides whether the
     * cloud group is added.
     */
    boolean cloudInstalled = false;

    public CloudMediumSelectionActivity() {
        this.expandAdapter = new CloudMediumSelectionAdapter(this);
    }

    @Override
    protected void initViews() {
        this.setContentView(R.layout.medium_selection_activity);

        this.expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListview);
        // A null indicator removes the default expand arrow from each group row.
        this.expandableListView.setGroupIndicator(null);
        this.expandableListView.setAdapter(expandAdapter);
        // A hint of 0 is transparent, so the list background stays visible while scrolling.
        this.expandableListView.setCacheColorHint(0);
        this.expandableListView.setDivider(null);

        this.nextButton = (Button) this.findViewById(R.id.next_button_medium);

        this.nextButton.setOnClickListener(new CloudMediumSelectionClickListener(this));
        this.onLoginCancelled();

        this.expandableListView.setOnGroupExpandListener(new CloudMediumGroupExpandListener(this));
        this.expandableListView.setOnGroupClickListener(new CloudMediumGroupClickListener(this));
    }

    @Override
    protected void initData() {
        // Fresh lists on each call, so running initData again rebuilds the groups instead of
        // appending duplicates.
        this.groupTitles = new ArrayList();
        this.childTexts = new ArrayList();
        this.childTips = new ArrayList();

        cloudInstalled = UiUtil.isPackageInstalled(getApplicationContext(), "com.huawei.android.ds");

        final String[] storagePathArray = StorageUtils.getStoragePaths(this);

        // Index 1 is read as the SD card path. The group is added either way, with free space or a
        // disabled message, so the SD card is always group 0.
        if (null != storagePathArray[1]) {
            // formatFileSize turns the byte count into readable text, such as "1.50 GB", before it
            // goes into the available_space string.
            String tmpSdAvailableSize = this.getString(R.string.available_space, Formatter.formatFileSize(this,
                    StorageUtils.getAvailableSize(storagePathArray[1])));
            String[] childTextsTmp = new String[] {
                tmpSdAvailableSize
            };
            String[] childTipsTmp = new String[] {
                this.getString(R.string.tip_sd)
            };
            this.addGroup(this.getString(R.string.medium_type_sdcard), childTextsTmp, childTipsTmp);
        } else {
            String[] childTextsTmp = new String[] {
                this.getString(R.string.sd_disable)
            };
            String[] childTipsTmp = new String[] {
                this.getString(R.string.tip_sd)
            };
            this.addGroup(this.getString(R.string.medium_type_sdcard), childTextsTmp, childTipsTmp);
        }

        // Index 0, the internal storage path, is used without a null check and always becomes
        // group 1.
        String tmpStorageAvailableSize = this.getString(R.string.available_space, Formatter
                .formatFileSize(this, StorageUtils.getAvailableSize(storagePathArray[0])));
        String[] childTextsTmp = new String[] {
                tmpStorageAvailableSize
        };
        String[] childTipsTmp = new String[] {
                this.getString(R.string.tip_storage)
        };
        this.addGroup(this.getString(R.string.internal_storage), childTextsTmp, childTipsTmp);

        // Index 2 is read as the USB path. The group is always added, so USB is always group 2.
        if (null != storagePathArray[2]) {
            String tmpUsbAvailableSize = this.getString(R.string.available_space, Formatter.formatFileSize(this,
                    StorageUtils.getAvailableSize(storagePathArray[2])));
            childTextsTmp = new String[] {
                tmpUsbAvailableSize
            };
            childTipsTmp = new String[] {
                this.getString(R.string.tip_usb)
            };
            this.addGroup(this.getString(R.string.medium_type_usb), childTextsTmp, childTipsTmp);
        } else {
            childTextsTmp = new String[] {
                this.getString(R.string.usb_disable)
            };
            childTipsTmp = new String[] {
                this.getString(R.string.tip_usb)
            };
            this.addGroup(this.getString(R.string.medium_type_usb), childTextsTmp, childTipsTmp);
        }

        // When present, the cloud group sits at position 3, right after the three storage groups.
        if (cloudInstalled) {
            childTextsTmp = new String[] {
                this.getString(R.string.unlogin)
            };
            childTipsTmp = new String[] {
                this.getString(R.string.tip_cloud)
            };
            this.addGroup(this.getString(R.string.about_homepage), childTextsTmp, childTipsTmp);
        }

        // The PC group takes position 4 with the cloud group present and position 3 without it.
        if (BackupUtils.isPcBackupAvailable(this)) {
            childTextsTmp = new String[] {
                this.getString(R.string.unlogin)
            };
            // The hisuite string is placed into the tip_pc format template.
            childTipsTmp = new String[] { String.format(this.getString(R.string.tip_pc),
                    this.getString(R.string.hisuite)) };
            this.addGroup(this.getString(R.string.backup_pc_new), childTextsTmp, childTipsTmp);
        }

    }

}
