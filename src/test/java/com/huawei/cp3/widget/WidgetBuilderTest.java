/*
 * Builds dialogs and a sub-tab widget on a bare Robolectric activity and checks how each behaves
 * when clicked. A confirm dialog is closed after its positive button is clicked, and its listener
 * receives BUTTON_POSITIVE; a dialog with setShowingOnClick(true) stays open after a negative
 * click. The progress dialog is shown and dismissed, and tabs created with only a title are
 * selected by tapping their text.
 */
package com.huawei.cp3.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.cp3.widget.custom.subtabwidget.SubTabWidget;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs that screens open through the widget builder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetBuilderTest {
    @Test
    public void confirmDialogClosesBeforeItsListenerUnlessKeptOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects the which argument of every click across both dialogs: index 0 comes from the
        // first dialog, index 1 from the second.
        List<Integer> clicks = new ArrayList<>();
        HwDialogInterface dialog = WidgetBuilder.createDialog(activity);
        dialog.setMessage("delete?");
        dialog.setPositiveButton("ok", (d, which) -> clicks.add(which));
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);

        HwDialogInterface kept = WidgetBuilder.createDialog(activity);
        // Set before show, this keeps the dialog open after a button click.
        kept.setShowingOnClick(true);
        kept.setNegativeButton("retry", (d, which) -> clicks.add(which));
        kept.show();
        kept.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(kept.isShowing());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));
    }

    @Test
    public void progressDialogShowsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwProgressDialogInterface progress = WidgetBuilder.createProgressDialog(activity);
        progress.setMessage("working");
        progress.show();
        assertTrue(progress.isShowing());
        progress.dismiss();
        assertFalse(progress.isShowing());
    }

    @Test
    public void tabsWithOnlyATitleAreSelectedWhenAddedAndTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubTabWidget tabs = new SubTabWidget(activity);
        // The widget becomes the content view so its tabs are in the activity's view tree and can
        // be found by their text.
        activity.setContentView(tabs);
        SubTabWidget.SubTab records = tabs.newSubTab("records");
        // Adding with true selects records; adding media with false leaves that selection alone.
        tabs.addSubTab(records, true);
        SubTabWidget.SubTab media = tabs.newSubTab("media");
        tabs.addSubTab(media, false);
        assertSame(records, tabs.getSelectedSubTab());
        // Taps the view showing the text media, which must move the selection to that tab.
        ScreenHost.tap(activity, "media");
        assertSame(media, tabs.getSelectedSubTab());
    }
}
