/*
 * Feeds hand-built service replies into ModuleMessageRouter, which fills a
 * DataGridSelectOperation, then checks the module grid and the items it hands on. The router needs
 * the grid through setConfig before it handles any message. Checked modules become items in
 * DialogConfig's shared single instance, and a new ExecuteOperation reads their logic names from
 * there. Separate tests cover system modules, apps without their data, and media modules.
 */
package app.backup.media.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import app.backup.client.common.model.BackupItemInfo;
import app.cache.model.BaseModule;
import app.common.ui.DialogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The module grid's rules between the service's counts and the execute page: counts reach the
 * grid modules, a chosen module takes its entries and size, and only chosen modules with entries
 * become execute items, named by their logic name.
 */
@RunWith(RobolectricTestRunner.class)
public class GridSelectionRulesTest {
    /**
     * Builds one module's entry in the reply, with its count under ModuleCount and its size under
     * ModuleSize.
     */
    private static Bundle module(int count, long size) {
        Bundle bundle = new Bundle();
        bundle.putInt("ModuleCount", count);
        bundle.putLong("ModuleSize", size);
        return bundle;
    }

    @Test
    public void chosenModulesWithEntriesBecomeTheExecuteItems() {
        DataGridSelectOperation grid = new DataGridSelectOperation();
        Bundle counts = new Bundle();
        // The reply names its module list as "systemmodule" and holds one bundle per module, keyed
        // by module name.
        counts.putString("getbackupmoduleinfo", "systemmodule");
        counts.putBundle("calllog", module(12, 3000L));
        counts.putBundle("Memo", module(0, 0L));
        Message reply = Message.obtain(null, 1061);
        reply.setData(counts);
        ModuleMessageRouter router = new ModuleMessageRouter();
        router.setConfig(grid);
        // Message 1061 delivers the counts to the grid through the router.
        router.handleOtherMessage(reply);

        BaseModule calllog = grid.getGridModuleByName("calllog");
        BaseModule memo = grid.getGridModuleByName("Memo");
        assertEquals(12, calllog.getTotalCount());
        // calllog's count of 12 reaches the grid and marks it loaded.
        assertTrue(calllog.isDataLoaded());

        grid.setModuleChecked(calllog, true);
        // Memo is checked as well, even though its count is 0.
        grid.setModuleChecked(memo, true);
        assertTrue(calllog.isChecked());
        assertEquals(12, calllog.getCheckedCount());
        assertEquals(3000L, calllog.getCheckedSize());
        grid.saveGridItems();

        List<BackupItemInfo> items = DialogConfig.getInstance().getItemList();
        // Only calllog comes out: Memo was checked but has no entries, so it is dropped.
        assertEquals(1, items.size());
        assertEquals("calllog", items.get(0).getPkgName());
        // The item's timestamp field carries the checked size, 3000.
        assertEquals(3000L, items.get(0).getTimestamp());
        // A fresh ExecuteOperation already returns calllog, so its names come from the state saved
        // above rather than from this grid object.
        assertArrayEquals(new String[] {"calllog"}, new ExecuteOperation().getLogicNames());

        grid.setModuleChecked(calllog, false);
        assertFalse(calllog.isChecked());
        // Unchecking brings the checked count back to 0.
        assertEquals(0, calllog.getCheckedCount());
    }

    @Test
    public void appsWithoutTheirDataAreBackedUpAsApkOnly() {
        DataGridSelectOperation grid = new DataGridSelectOperation();
        ModuleMessageRouter router = new ModuleMessageRouter();
        router.setConfig(grid);
        Bundle app = new Bundle();
        app.putStringArrayList("AppPackageList", new ArrayList<>(Arrays.asList("org.example.notes")));
        // The app list reply carries APPDataFlag 0 for the package.
        app.putInt("APPDataFlag", 0);
        Bundle apps = new Bundle();
        apps.putString("getbackupmoduleinfo", "appmodule");
        apps.putBundle("app", app);
        Message list = Message.obtain(null, 1061);
        list.setData(apps);
        router.handleOtherMessage(list);
        Bundle sizes = new Bundle();
        sizes.putLong("apkSize", 700L);
        sizes.putLong("dataSize", 5000L);
        // Message 1068 names the package in its MsgData and carries the apk and data sizes in its
        // bundle.
        Message size = Message.obtain(null, 1068, new BackupConstant.MsgData("org.example.notes", null));
        size.setData(sizes);
        router.handleOtherMessage(size);

        grid.setAppsChecked(true);
        List<BackupItemInfo> items = grid.buildAppExeItems();
        assertEquals(1, items.size());
        assertEquals("org.example.notes", items.get(0).getPkgName());
        assertEquals(1, items.get(0).appCheckType);
        // The item's size is 700, the apk size alone without the 5000 of data, and appCheckType is
        // expected to be 1.
        assertEquals(700L, items.get(0).getTimestamp());
    }

    @Test
    public void mediaModulesAfterOneWithoutCountsStillLoad() {
        DataGridSelectOperation grid = new DataGridSelectOperation();
        Bundle counts = new Bundle();
        counts.putString("getbackupmoduleinfo", "mediamodule");
        // Only video has counts in this media reply.
        counts.putBundle("video", module(5, 900L));
        Message reply = Message.obtain(null, 1061);
        reply.setData(counts);
        ModuleMessageRouter router = new ModuleMessageRouter();
        router.setConfig(grid);
        router.handleOtherMessage(reply);

        // photo and doc get no bundle in the reply yet both count as loaded, while video keeps its
        // count of 5.
        assertTrue(grid.getGridModuleByName("photo").isDataLoaded());
        assertEquals(5, grid.getGridModuleByName("video").getTotalCount());
        assertTrue(grid.getGridModuleByName("doc").isDataLoaded());
    }
}
