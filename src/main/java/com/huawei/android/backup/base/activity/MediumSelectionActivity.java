/*
 * Builds and shows the list of backup destinations, one MediumItem per medium, and keeps the
 * expanded group and the next-button label in step with the current selection. initData fills and
 * sorts items from the intent flag, an installed-app check, PC support and the storage paths.
 * initView then lays out the ExpandableListView, the optional footer row and the next button, and
 * calls refreshSelection. Clicking the footer lifts the reduced itemCount and hides the footer,
 * and later rebuilds keep that choice because showOtherMedium stays false. A storage mount or
 * eject, handled in the base class, reruns initData and initView, and so does a rotation in split
 * mode.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.model.MediumItem;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.backup.logic.utils.PcUtil;
import com.huawei.android.backup.logic.utils.StorageUtil;
import com.huawei.backup.filelogic.utils.LogUtil;
import com.huawei.backup.filelogic.utils.StorageVolumeUtilHelper;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.Collections;

public class MediumSelectionActivity extends MediumSelectionBaseActivity {

    TextView tipView;

    RadioButton otherMediumRadio;

    ExpandableListAdapter adapter = new BackupMediumListAdapter(this);

    TextView titleView;

    /**
     * Count of items the list is meant to expose: initView trims it by one or two while the footer
     * row is offered, and onClick restores it to items.size().
     */
    int itemCount;

    protected Button nextButton;

    Handler handler = new Handler();

    protected int selectedMediumType;

    protected int defaultMediumType;

    private RelativeLayout otherMediumLayout;

    /**
     * Starts true, so the first initView adds the footer row; onClick clears it, after which every
     * later initView skips the footer and counts all items.
     */
    private boolean showOtherMedium = true;

    private boolean isDbankVersion;

    private boolean hasHicloud;

    @Override
    protected void initView() {

        // With the footer in use, one item is left out of the count when paths[1] is null and two
        // when it is set; for example five items with an SD path give itemCount 3.
        if (LayoutUtil.isCp3() || !showOtherMedium) {
            itemCount = items.size();
        } else {
            itemCount = StorageVolumeUtilHelper.getStoragePath(this)[1] == null ? items.size() - 1 : items.size() - 2;
        }

        setContentView(AppResources.layout.medium_selection_activity);
        listView = (ExpandableListView) ViewUtils.findView(this, AppResources.id.expandableListview);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setDivider(null);

        // The footer and its click listener exist only on this branch, so otherMediumLayout stays
        // null on cp3 layouts.
        if (!LayoutUtil.isCp3() && showOtherMedium) {
            final View v = View.inflate(getApplicationContext(), AppResources.layout.backup_meduim_select_footer, null);
            listView.addFooterView(v, null, true);
            otherMediumLayout = (RelativeLayout) v.findViewById(AppResources.id.ly_other_medium);
            otherMediumLayout.setOnClickListener(this);
        }

        // initNextButton must come before refreshSelection, which calls setText on nextButton.
        initNextButton();

        refreshSelection();

        listView.setOnGroupExpandListener(new BackupMediumExpandListener(this));
        listView.setOnGroupClickListener(new BackupMediumClickListener(this));

    }

    /**
     * All three must hold: the intent flag and the app check, both set in initData, and
     * WidgetBuilder.isEmui50(); before initData runs this is false.
     */
    private boolean isHiCloudEnabled() {
        return isDbankVersion && hasHicloud && WidgetBuilder.isEmui50();
    }

    /**
     * True only for type 1, the item addMediumItems builds from the list_backup_Hicloud strings,
     * and only while isHiCloudEnabled holds.
     */
    final boolean isHiCloudType(int type) {
        return isHiCloudEnabled() && type == 1;
    }

    private void initNextButton() {
        nextButton = (Button) ViewUtils.findView(this, AppResources.id.next_button_medium);
        if (!LayoutUtil.isSplitMode(this)) {
            int width = LayoutUtil.getScreenWidth(this);
            int height = LayoutUtil.getScreenHeight(this);
            // Width becomes the shorter screen side minus the margin, so the button has the same
            // width in portrait and landscape; a 1080 by 2340 screen with a 96 px margin gives
            // 984. In split mode the layout's own width is kept.
            width = (width > height) ? height : width;
            int margin = LayoutUtil.dpToPx(this, 32.0F);
            ViewGroup.LayoutParams vgl = nextButton.getLayoutParams();
            if (vgl != null) {
                vgl.width = width - margin;
                nextButton.setLayoutParams(vgl);
            }
        }
        nextButton.setOnClickListener(new BackupNextClickListener(this));
    }

    @Override
    public void onClick(View view) {
        // Only the footer row is handled here; every click, this one included, still reaches
        // super.onClick.
        if (view.getId() == AppResources.id.ly_other_medium) {
            showOtherMedium = false;
            itemCount = items.size();
            otherMediumLayout.setVisibility(View.GONE);
            // Setting the adapter again makes the list rebuild its groups, and refreshSelection
            // then expands the selected one again.
            listView.setAdapter(adapter);
            refreshSelection();
        }
        super.onClick(view);
    }

    protected void refreshSelection() {
        // findPositionByType falls back to position 0, so with no selection (selectedType -1) the
        // first item after sorting is expanded.
        int index = findPositionByType(selectedType);

        listView.expandGroup(index);
        MediumItem item = items.get(index);
        // The type-1 item gets the button_GoHiCloud label; any other item, or type 1 while
        // isHiCloudEnabled is false, gets next_btn.
        if ((isHiCloudEnabled()) && (item != null) && (item.getType() == 1)) {
            nextButton.setText(AppResources.string.button_GoHiCloud);
        } else {
            nextButton.setText(AppResources.string.next_btn);
        }
    }

    @Override
    protected String getTitleStr() {
        return this.getString(AppResources.string.app_name_backup);
    }

    @Override
    protected void initTitleView() {
        // An action bar fetched earlier is reused rather than fetched again.
        if (null == mActionBar) {
            mActionBar = this.getActionBar();
        }

        String title = getTitleStr();
        if (title != null && null != mActionBar) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void initData() {
        // Clearing first keeps repeated calls, such as the rebuild after a mount or eject, from
        // stacking duplicate items.
        items.clear();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or a null intent leaves isDbankVersion false, which keeps the type-1
            // item out.
            isDbankVersion = intent.getBooleanExtra("key_is_dbank_version", false);
        } else {
            LogUtil.logError("MediumSelectionActivity", "getIntent is null");
        }
        // hasHicloud has to be set before addMediumItems, because isHiCloudEnabled decides there
        // whether type 1 is added.
        hasHicloud = hasHicloudApk("com.huawei.android.intent.action.otherapp.HICLOUD_ENTTRANCE");
        addMediumItems();

        // Sorting uses MediumItem's own ordering, so positions do not follow insertion order;
        // callers find items by type through findPositionByType.
        Collections.sort(items);
    }

    /**
     * Adds type 1 when isHiCloudEnabled, type 2 when PcUtil reports PC support, type 4 when
     * paths[1] is set, and type 5 in every case.
     */
    private void addMediumItems() {

        if (isHiCloudEnabled()) {
            MediumItem item = new MediumItem(1,
                    this.getString(AppResources.string.list_backup_Hicloud), new String[] {
                        this.getString(AppResources.string.list_backup_HiCloud_textdescription)
                    }, new String[] {
                this.getString(AppResources.string.list_backup_HiCloud_textdescription)
            }, AppResources.drawable.icon_backup_to_hicloud);
            addItem(item);
        }

        if (PcUtil.isPcSupported(this)) {
            MediumItem item = new MediumItem(2, this
                    .getString(AppResources.string.backup_pc_new),
                    new String[] {this.getString(AppResources.string.available_space)},
                    new String[] {String.format(this.getString(AppResources.string.tip_pc), this.getString(AppResources.string.hisuite))},
                    AppResources.drawable.icon_backup_to_pc);
            addItem(item);
        }

        String[] paths = StorageVolumeUtilHelper.getStoragePath(this);

        // paths[1] gates the type-4 item, whose description carries that path's free space as
        // formatted by Formatter.formatFileSize.
        if (paths[1] != null) {
            String avail = Formatter.formatFileSize(this, StorageUtil.getAvailableSize(paths[1]));
            String sdcardMsg = this.getString(AppResources.string.available_space, avail);
            MediumItem item = new MediumItem(4, this
                    .getString(AppResources.string.medium_type_sdcard_new),
                    new String[] {sdcardMsg}, new String[] {this.getString(AppResources.string.tip_sd)}, AppResources.drawable.icon_backup_to_sdcard);
            addItem(item);
        }

        // add usb device
        if (paths[2] != null) {
            String avail = Formatter.formatFileSize(this, StorageUtil.getAvailableSize(paths[2]));
            String sdcardMsg = this.getString(AppResources.string.available_space, avail);
            MediumItem item = new MediumItem(5, this
                    .getString(AppResources.string.medium_type_usb),
                    new String[] {sdcardMsg}, new String[] {this.getString(AppResources.string.tip_usb)}, AppResources.drawable.icon_backup_otg);
            addItem(item);
        } else {
            MediumItem item = new MediumItem(5,
                    this.getString(AppResources.string.medium_type_usb),
                    new String[] {this.getString(AppResources.string.usb_disable)}, new String[] {this.getString(AppResources.string.tip_usb)},
                    AppResources.drawable.icon_backup_otg);
            addItem(item);
        }

    }

    @Override
    protected void setAttribute() {

    }

    /**
     * Type 3 reads paths[0], type 4 reads paths[1] and every other type reads paths[2]; that
     * path's formatted free space is then colored red inside the available_space_lack message.
     */
    protected SpannableString getSpaceLackText(int type) {
        String avail;
        String externalMsg;
        SpannableString mSpannableString;
        int start;
        int end;
        String[] paths = StorageVolumeUtilHelper.getStoragePath(this);
        if (type == 3) {
            avail = Formatter.formatFileSize(this, StorageUtil.getAvailableSize(paths[0]));
        } else if (type == 4) {
            avail = Formatter.formatFileSize(this, StorageUtil.getAvailableSize(paths[1]));
        } else {
            avail = Formatter.formatFileSize(this, StorageUtil.getAvailableSize(paths[2]));
        }

        externalMsg = this.getString(AppResources.string.available_space_lack, avail);
        mSpannableString = new SpannableString(externalMsg);
        // indexOf takes the first occurrence of the formatted size, so a message holding "1.20 GB"
        // gets a span over exactly those seven characters.
        start = mSpannableString.toString().indexOf(avail);
        end = start + avail.length();
        mSpannableString.setSpan(new ForegroundColorSpan(this.getResources().getColor(AppResources.color.delete_red)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    /**
     * Single point where items are appended; subclasses can override it to change how items enter
     * the list.
     */
    protected void addItem(MediumItem item) {
        items.add(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole view only when the base class's isOrientation flag is set and split
        // mode is on; a dismissed footer stays dismissed because showOtherMedium keeps its value.
        if (isOrientation && LayoutUtil.isSplitMode(this)) {
            initView();
        }
    }
}
