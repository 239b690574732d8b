package ui.kit.shared.tv.dialogpattern;

import com.huawei.KoBackup.R;

/**
 * View ids of the widget kit.
 */
public final class Id {
    public static final int hwdialogpattern_radiobutton = R.id.hwdialogpattern_radiobutton;

    private Id() {
    }
}
