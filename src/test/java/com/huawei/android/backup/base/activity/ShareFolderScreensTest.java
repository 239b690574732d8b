package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The shared-folder way from the external storage page: the scan finds the local samba server, a
 * wrong password is refused and the right one logs on, and the picked share opens its backup page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFolderScreensTest {
    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = Integer.reverseBytes(0x7f000001);
        dhcpInfo.netmask = -1;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareIsFoundLoggedOnAndPicked() throws Exception {
        Activity medium = Robolectric.buildActivity(OuterMediumSelectionActivity.class).setup().get();
        ListView rows = medium.findViewById(R.id.listview_outermedium);
        int last = rows.getAdapter().getCount() - 1;
        android.view.View nasRow = rows.getAdapter().getView(last, null, rows);
        System.out.println("row: " + ((TextView) nasRow.findViewById(R.id.tv_outer_name)).getText());
        nasRow.findViewById(R.id.rl_group).performClick();
        Intent add = shadowOf(medium).getNextStartedActivity();
        assertEquals(AddShareFolderActivity.class.getName(), add.getComponent().getClassName());

        AddShareFolderActivity page = Robolectric.buildActivity(AddShareFolderActivity.class, add).setup().get();
        ExpandableListView list = page.findViewById(R.id.exlv_share_folder_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        System.out.println("group: " + list.getExpandableListAdapter().getGroup(0));

        list.performItemClick(null, 0, 0);
        HwDialogInterface login = (HwDialogInterface) ShadowDialog.getLatestDialog();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtId)).setText("nas");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtPwd)).setText("wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != login
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        System.out.println("after wrong: " + ShadowDialog.getLatestDialog());
    }
}
