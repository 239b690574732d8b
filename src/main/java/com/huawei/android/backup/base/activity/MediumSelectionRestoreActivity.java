/*
 * Builds the list of media for the screen chosen by the intent's key_action, and turns the checked
 * item into mediumCode. onCreate reads actionType and isDbankVersion; initData then clears and
 * refills items, adding the type-1 item only when isHiCloudRestore holds and choosing
 * addBackupItems for action 113 or addRestoreItems for any other value, before sorting. initView
 * builds the list, a footer that depends on the same flags, and the next button. The list adapter
 * and listeners call back through applyFooterLayout and onRadioChecked, which lay out the footer
 * views, enable the button and record mediumCode.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.account.BaseAccountManager;
import com.huawei.android.backup.base.model.MediumItem;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.backup.logic.utils.PcUtil;
import com.huawei.backup.filelogic.utils.LogUtil;
import com.huawei.backup.filelogic.utils.StorageVolumeUtilHelper;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.Collections;

public class MediumSelectionRestoreActivity extends MediumSelectionBaseActivity {

    protected Button nextButton;

    Handler handler = new Handler();

    protected int actionType;

    /**
     * Set in initData; isHiCloudRestore reads it, so it is false until initData runs.
     */
    protected boolean isHicloudAvailable;

    private boolean isDbankVersion;

    private TextView dbankLink;

    /**
     * Code for the checked medium, written only by onRadioChecked; it stays 0 until a mapped type
     * is checked and keeps its last value when an unmapped type is checked.
     */
    protected int mediumCode;

    protected TextView summaryView;

    RadioButton selectedRadio;

    TextView warningView;

    TextView tipView;

    protected ExpandableListAdapter adapter = new RestoreMediumListAdapter(this);

    /**
     * Lets the list adapter apply the footer layout of an item.
     */
    static void applyFooterLayout(MediumSelectionRestoreActivity activity, TextView tipView, TextView summaryView,
            int itemType) {
        activity.updateFooterLayout(tipView, summaryView, itemType);
    }

    // 确定按钮触发
    protected View.OnClickListener createNextClickListener() {
        // Overridable hook: initView attaches whatever listener this returns to nextButton.
        return new RestoreNextClickListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so actionType and isDbankVersion already hold
        // their values for any override the base class calls during creation. Without an intent
        // they keep 0 and false, so the title, items and button label follow the paths for neither
        // action 113 nor 114.
        Intent intent = getIntent();
        if (intent != null) {
            // A missing key_action extra gives 114.
            actionType = intent.getIntExtra("key_action", 114);
            isDbankVersion = intent.getBooleanExtra("key_is_dbank_version", false);
        } else {
            LogUtil.logError("MediumSelectionRestoreActivity", "getIntent is null");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(AppResources.layout.medium_selection_restore_activity);
        listView = (ExpandableListView) ViewUtils.findView(this, AppResources.id.expandableListview);
        listView.setGroupIndicator(null);

        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setDivider(null);

        // On cp3 layouts no footer is added. Otherwise the dbank footer, selectable and clicked
        // through this activity, appears only for action 114 with isDbankVersion; every other case
        // gets the exe footer, added as not selectable.
        if (!LayoutUtil.isCp3()) {
            if (isDbankVersion && (114 == actionType)) {
                final View v = View.inflate(getApplicationContext(), AppResources.layout.restore_from_dbank_footer, null);
                listView.addFooterView(v, null, true);
                dbankLink = (TextView) v.findViewById(AppResources.id.tv_restore_from_dbank);
                dbankLink.setOnClickListener(this);
            } else {
                listView.addFooterView(View.inflate(getApplicationContext(), AppResources.layout.exe_footer_view, null), null, false);
            }
        }

        nextButton = (Button) ViewUtils.findView(this, AppResources.id.next_button_medium);
        if (!LayoutUtil.isSplitMode(this)) {
            int width = LayoutUtil.getScreenWidth(this);
            int height = LayoutUtil.getScreenHeight(this);
            // Same sizing as MediumSelectionActivity.initNextButton: the shorter screen side minus
            // the margin, with the layout's width kept in split mode.
            width = (width > height) ? height : width;
            int margin = LayoutUtil.dpToPx(this, 32.0F);
            ViewGroup.LayoutParams vgl = nextButton.getLayoutParams();
            if (vgl != null) {
                vgl.width = width - margin;
                nextButton.setLayoutParams(vgl);
            }
        }
        nextButton.setOnClickListener(createNextClickListener());

        // Must follow the nextButton lookup, since updateNextButton sets its text.
        updateNextButton();
        listView.setOnGroupClickListener(new RestoreMediumClickListener(this));
        listView.setOnGroupExpandListener(new RestoreMediumExpandListener(this));

    }

    @Override
    protected String getTitleStr() {
        String title;
        // Action 113 gets backup_management_activity_title; 114, 0 and any other value get
        // restore_btn_up.
        if (113 == actionType) {
            title = getString(AppResources.string.backup_management_activity_title);
        } else {
            title = this.getString(AppResources.string.restore_btn_up);
        }
        return title;
    }

    @Override
    protected void initTitleView() {
        // The action bar is fetched again on every call, unlike MediumSelectionActivity.
        mActionBar = this.getActionBar();

        String title = this.getTitleStr();
        if (title != null && null != mActionBar) {
            mActionBar.setTitle(title);
        }
    }

    protected void updateNextButton() {
        // Expands the selected group, or position 0 when nothing is selected, since
        // findPositionByType falls back to 0.
        int index = findPositionByType(selectedType);
        listView.expandGroup(index);
        MediumItem item = items.get(index);
        if ((isHiCloudRestore()) && (item != null) && (item.getType() == 1)) {
            nextButton.setText(AppResources.string.button_GoHiCloud);
        } else {
            // For action 113 and any other value but 114 the label is left as it was, from the
            // layout or an earlier call.
            if (114 == actionType) {
                nextButton.setText(AppResources.string.next_btn);
            }
        }
    }

    @Override
    protected void initData() {
        items.clear();
        // Must be set before addHiCloudItem, which checks it through isHiCloudRestore.
        isHicloudAvailable = hasHicloudApk("com.huawei.android.intent.action.otherapp.HICLOUD_ENTTRANCE");
        addHiCloudItem();

        // The two branches insert in different orders, but the sort below decides the final
        // positions.
        if (113 == actionType) {
            addBackupItems();
        } else {
            addRestoreItems();
        }

        Collections.sort(items);
    }

    /**
     * Adds type 2 when PcUtil reports support, types 3 and 5 in every case, and type 4 only when
     * paths[1] is set; each item uses one string for both description and tip.
     */
    private void addRestoreItems() {
        String[] paths = StorageVolumeUtilHelper.getStoragePath(this);

        if (PcUtil.isPcSupported(this)) {
            MediumItem item = new MediumItem(2, this
                    .getString(AppResources.string.list_restore_computer),
                    new String[] {this.getString(AppResources.string.list_restore_computer_textdescription1)},
                    new String[] {this.getString(AppResources.string.list_restore_computer_textdescription1)},
                    AppResources.drawable.icon_backup_to_pc);
            addItem(item);
        }

        MediumItem item1 = new MediumItem(3, this
                .getString(AppResources.string.local_restore_intra), new String[] {this.getString(AppResources.string.sd_disable_new)},
                new String[] {this.getString(AppResources.string.sd_disable_new)}, AppResources.drawable.icon_backup_internal);
        addItem(item1);

        if (paths[1] != null) {
            MediumItem item2 = new MediumItem(4, this
                    .getString(AppResources.string.local_restore_btn_new), new String[] {this.getString(AppResources.string.sd_disable_new)},
                    new String[] {this.getString(AppResources.string.sd_disable_new)}, AppResources.drawable.icon_backup_to_sdcard);
            addItem(item2);
        }

        // add usb device
        MediumItem item3 = new MediumItem(5, this
                .getString(AppResources.string.otg_restore_btn),
                new String[] {this.getString(AppResources.string.usb_disable)}, new String[] {this.getString(AppResources.string.usb_disable)},
                AppResources.drawable.icon_backup_otg);
        addItem(item3);
    }

    /**
     * Adds type 4 when paths[1] is set, types 3 and 5 in every case, and type 6 only with
     * isDbankVersion. Type 2 is never added here, and neither is type 1, because isHiCloudRestore
     * needs action 114.
     */
    private void addBackupItems() {
        String[] paths = StorageVolumeUtilHelper.getStoragePath(this);

        if (paths[1] != null) {
            MediumItem item2 = new MediumItem(4, this
                    .getString(AppResources.string.medium_type_sdcard_new), new String[] {this.getString(AppResources.string.sd_disable_new)},
                    new String[] {this.getString(AppResources.string.sd_disable_new)}, AppResources.drawable.icon_backup_to_sdcard);
            addItem(item2);
        }

        MediumItem item1 = new MediumItem(3, this
                .getString(AppResources.string.internal_storage), new String[] {this.getString(AppResources.string.sd_disable_new)},
                new String[] {this.getString(AppResources.string.sd_disable_new)}, AppResources.drawable.icon_backup_internal);
        addItem(item1);

        // add usb device
        MediumItem item3 = new MediumItem(5, this
                .getString(AppResources.string.medium_type_usb),
                new String[] {this.getString(AppResources.string.usb_disable)}, new String[] {this.getString(AppResources.string.usb_disable)},
                AppResources.drawable.icon_backup_otg);
        addItem(item3);

        if (isDbankVersion) {
            String name = BaseAccountManager.getInstance().getAccountName();
            String accountName = name;
            String cont = this.getString(AppResources.string.tip_dbank_restore, accountName);
            // Signed in, the type-6 description names the account through tip_dbank_restore;
            // signed out, both texts are the unlogin string.
            if (BaseAccountManager.getInstance().isLogin()) {
                MediumItem item4 = new MediumItem(6, this
                        .getString(AppResources.string.text_Dbankrecords), new String[] {cont},
                        new String[] {this.getString(AppResources.string.tip_dbank_restore)}, AppResources.drawable.icon_backup_to_cloud);
                addItem(item4);
            } else {
                MediumItem item4 = new MediumItem(6, this
                        .getString(AppResources.string.text_Dbankrecords), new String[] {this.getString(AppResources.string.unlogin)},
                        new String[] {this.getString(AppResources.string.unlogin)}, AppResources.drawable.icon_backup_to_cloud);
                addItem(item4);
            }
        }
    }

    final boolean isHiCloudRestore() {
        // Needs the intent flag, the installed-app check, action 114 and WidgetBuilder.isEmui50();
        // because 114 is the default, an intent without key_action passes the action test.
        return isDbankVersion && isHicloudAvailable && (114 == actionType) && WidgetBuilder.isEmui50();
    }

    private void addHiCloudItem() {
        if (isHiCloudRestore()) {
            MediumItem item = new MediumItem(1,
                    this.getString(AppResources.string.list_restore_HiCloud), new String[] {
                        this.getString(AppResources.string.list_backup_HiCloud_textdescription)
                    }, new String[] {
                this.getString(AppResources.string.list_backup_HiCloud_textdescription)
            }, AppResources.drawable.icon_backup_to_hicloud);
            addItem(item);
        }
    }

    @Override
    protected void setAttribute() {
    }

    protected void addItem(MediumItem item) {
        items.add(item);
    }

    /**
     * Shows or hides the tip and adjusts the summary padding for the selected medium.
     */
    private void updateFooterLayout(TextView tipView, TextView summaryView, int itemType) {
        // The next button is enabled whichever branch below runs.
        nextButton.setEnabled(true);

        // Type 6 under action 113 and type 2 under any action show the tip, with 9 dp padding at
        // the top and none at the bottom; every other case hides the tip and pads 14 dp at top and
        // bottom.
        if ((113 == actionType) && (itemType == 6)) {
            tipView.setVisibility(View.VISIBLE);
            int paddingTop = LayoutUtil.dpToPxPadding(getApplicationContext(), 9.0f);
            summaryView.setPadding(0, paddingTop, 0, 0);
        } else if ((itemType == 2)) {
            int paddingTop = LayoutUtil.dpToPxPadding(getApplicationContext(), 9.0f);
            tipView.setVisibility(View.VISIBLE);
            summaryView.setPadding(0, paddingTop, 0, 0);
        } else {
            tipView.setVisibility(View.GONE);
            int paddingTop = LayoutUtil.dpToPxPadding(getApplicationContext(), 14.0f);
            int paddingBottom = LayoutUtil.dpToPxPadding(getApplicationContext(), 14.0f);

            summaryView.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }

    /**
     * Receives a list position, not a type; getItemType turns it into the item's type, or returns
     * the position itself when past the end.
     */
    protected void onRadioChecked(final int itemIndex, final boolean checked, final RadioButton radio) {
        if (checked) {
            selectedRadio = radio;
            // When isEmui5 is set, the check is posted through handler 50 ms later instead of
            // being set at once.
            if (!isEmui5) {
                radio.setChecked(true);
            } else {
                handler.postDelayed(new CheckRadioRunnable(radio), 50L);
            }

            // Maps the checked type to mediumCode: type 1 with isHiCloudRestore gives 6, type 6
            // under action 113 gives 5, 4 gives 3, 3 gives 2, 5 gives 4 and 2 gives 7. Checking
            // the type-5 item labelled medium_type_usb or otg_restore_btn therefore sets 4, and
            // any other type leaves mediumCode unchanged.
            if (isHiCloudRestore() && (getItemType(itemIndex) == 1)) {
                mediumCode = 6;
            } else if (113 == actionType && (getItemType(itemIndex) == 6)) {
                mediumCode = 5;
            } else if (getItemType(itemIndex) == 4) {
                mediumCode = 3;
            } else if (getItemType(itemIndex) == 3) {
                mediumCode = 2;
            } else if (getItemType(itemIndex) == 5) {
                mediumCode = 4;
            } else if (getItemType(itemIndex) == 2) {
                mediumCode = 7;
            }
        } else {
            // Unchecking clears only the radio; selectedRadio and mediumCode keep their values.
            radio.setChecked(false);
        }
    }

    /**
     * As a static nested class it holds the radio button but no reference to the activity.
     */
    private static final class CheckRadioRunnable implements Runnable {
        private RadioButton radioButton;

        public CheckRadioRunnable(final RadioButton radioButton) {
            this.radioButton = radioButton;
        }

        @Override
        public void run() {
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds after a rotation in split mode; initView adds the footer again and recomputes
        // the button width.
        if (isOrientation && LayoutUtil.isSplitMode(this)) {
            initView();
        }
    }
}
