/*
 * List adapter for message modules built on BackupGridBaseAdapter. Each row shows a module's
 * display name, a count-and-size line and a check box that mirrors the inherited selection.
 * getView inflates a row once, keeps an SmsViewHolder in the tag, and binds the module at that
 * index through bindSmsModule when the index is in range. bindSmsModule maps the logic names sms
 * and rcs to resource strings and enables the row only when its total count is positive. The check
 * box is made non-clickable, so it does not react to taps itself.
 */
package app.backup.execute;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.cache.model.SortableModule;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

public class SmsListAdapter extends BackupGridBaseAdapter {

    public SmsListAdapter(Activity contextIn) {
        super(contextIn);
    }
    /**
     * setEnabledState skips any child view that was not found, so a layout missing one still
     * binds.
     */
    public static class SmsViewHolder {
        private CheckBox checkBox;
        private TextView nameText;
        private TextView numText;

        private CheckBox getCheckBox() {
            return checkBox;
        }

        private TextView getNumText() {
            return numText;
        }

        private void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        private void setNumText(TextView numText) {
            this.numText = numText;
        }

        private void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public void setNum(String countText) {
            ViewUtils.setTextSafely(this.numText, countText);
        }

        public void setName(String name) {
            ViewUtils.setTextSafely(this.nameText, name);
        }

        public void setEnabledState(boolean enabled) {
            TextView numView = this.numText;
            if (numView != null) {
                numView.setEnabled(enabled);
            }
            TextView nameView = this.nameText;
            if (nameView != null) {
                nameView.setEnabled(enabled);
            }
            CheckBox box = this.checkBox;
            if (box != null) {
                box.setEnabled(enabled);
            }
        }
    }
    /**
     * Logic names other than sms and rcs are shown unchanged. With a total of 0 the row is
     * disabled and the size is forced to 0, so an empty module reads as zero items with a zero
     * size even if getRealSize returns more.
     */
    public void bindSmsModule(SmsViewHolder smsViewHolder, SortableModule module) {
        if (module == null) {
            BackupLog.logInfo("SmsDbModuleMultiChoiceAdapter", "module is null");
            return;
        }
        String name = module.getLogicName();
        if ("sms".equals(name)) {
            name = this.activity.getResources().getString(StringIds2.sms_mms);
        }
        else if ("rcs".equals(name)) {
            name = this.activity.getResources().getString(StringIds2.chat_message);
        }
        else {
            BackupLog.logDebug("SmsDbModuleMultiChoiceAdapter", "do nothing");
        }
        if (smsViewHolder == null) {
            BackupLog.logInfo("SmsDbModuleMultiChoiceAdapter", "holder is null");
            return;
        }
        smsViewHolder.setName(name);
        int moduleCount = module.getTotalNum();
        long dataSize =  module.getRealSize();
        if (moduleCount > 0) {
            setHolderEnabled(true, smsViewHolder);
        } else {
            setHolderEnabled(false, smsViewHolder);
            dataSize = 0L;
        }
        // Quantity and count are both moduleCount, so the plural form matches the number shown.
        smsViewHolder.setNum(formatCountText(StringIds.grid_activity_unselected, moduleCount, moduleCount, Formatter.formatFileSize(this.activity, dataSize)));
    }


    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        SmsViewHolder smsViewHolder;
        if(view == null){
            view = LayoutInflater.from(this.activity).inflate(LayoutRes.frag_sms_item, null);
            smsViewHolder = new SmsViewHolder();
            smsViewHolder.setCheckBox((CheckBox) ViewUtils.findView(view, IdRes.expend_cb));
            smsViewHolder.setNameText((TextView) ViewUtils.findView(view, IdRes.module_name));
            smsViewHolder.setNumText((TextView) ViewUtils.findView(view, IdRes.module_num));
            UiUtil.fixTextDirection(smsViewHolder.getNumText());
            UiUtil.setCheckBoxIcon(this.activity, smsViewHolder.getCheckBox());
            view.setTag(smsViewHolder);
        }else {
            smsViewHolder = (SmsViewHolder) view.getTag();
        }
        // The check state comes from the inherited selection, not from the module.
        if(isSelected(index)){
            smsViewHolder.getCheckBox().setChecked(true);
        }else{
            smsViewHolder.getCheckBox().setChecked(false);
        }
        smsViewHolder.getCheckBox().setClickable(false);
        // A recycled row whose index falls outside items keeps the name and count from its
        // previous use.
        if(this.items != null && index >= 0 && index < this.items.size()){
            bindSmsModule(smsViewHolder, this.items.get(index));
        }
        return view;
    }

    /**
     * Returns null when the activity is unset. pluralsId is a plurals id, quantity picks the plural
     * form, and count and size fill the format.
     */
    public String formatCountText(int pluralsId, int quantity, int count, String size) {
        Activity activity = this.activity;
        return activity != null ? activity.getResources().getQuantityString(pluralsId, quantity,
            Integer.valueOf(count), size) : null;
    }

    /**
     * A null holder is ignored.
     */
    public void setHolderEnabled(boolean enabled, SmsViewHolder smsViewHolder) {
        if (smsViewHolder != null) {
            smsViewHolder.setEnabledState(enabled);
        }
    }
}
