/*
 * Binds message modules in a selectable list, where a module is usable only when it has at least
 * one entry and is visible. selectAll, isEnabled and bindSmsModule all apply that rule, so a row
 * that fails it is never picked by selectAll and shows the not-supported text instead of a count.
 */
package app.backup.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;

import app.backup.execute.SmsListAdapter;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;

public class MessageListAdapter extends SmsListAdapter {
    public MessageListAdapter(Bundle bundle, Activity activity) {
        super(activity);
    }

    @Override
    public void selectAll() {
        // The row index doubles as the selection id; the isSelected check keeps an already chosen
        // row from being added a second time.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            BaseModule module = getItem(i);
            long id = i;
            if ((module.getTotalNum() > 0 && module.isVisible()) && !isSelected(id)) {
                selectedIds.add(id);
            }
        }
        notifyDataSetChanged();
        notifyListener();
    }

    @Override
    public boolean isEnabled(int position) {
        BaseModule module = getItem(position);
        // A position with no module counts as disabled rather than failing.
        if (module == null) {
            return false;
        }
        return module.getTotalNum() > 0 && module.isVisible();
    }

    @Override
    public void bindSmsModule(SmsViewHolder holder, SortableModule bindModule) {
        if (holder == null || bindModule == null) {
            return;
        }
        int messageCount = bindModule.getTotalNum();
        long realSize = bindModule.getRealSize();
        String moduleName = bindModule.getLogicName();
        // The logic names sms and rcs are replaced by localized display names; any other logic
        // name is shown as it is.
        if ("sms".equals(moduleName)) {
            moduleName = activity.getResources().getString(StringIds2.sms_mms);
        } else if ("rcs".equals(moduleName)) {
            moduleName = activity.getResources().getString(StringIds2.chat_message);
        }
        holder.setName(moduleName);
        if (messageCount > 0 && bindModule.isVisible()) {
            setHolderEnabled(true, holder);
            holder.setNum(formatCountText(StringIds.grid_activity_unselected, messageCount, messageCount,
                    Formatter.formatFileSize(activity, realSize)));
        } else {
            // Rows that fail the entry and visibility rule are disabled and show the not-supported
            // text where the count would be.
            setHolderEnabled(false, holder);
            holder.setNum(resources.getString(StringIds2.not_supported));
        }
    }
}
