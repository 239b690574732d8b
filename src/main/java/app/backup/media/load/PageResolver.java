/*
 * Matches a status message's text against backup items by package name and writes page and data
 * counts into the matched item. resolvePage takes the text out of msgData and passes it to
 * findAndSetPageInfo. That method first checks the caller's pageMap cache and otherwise scans
 * pageList with findPageByMessage, storing the result in the map.
 */
package app.backup.media.load;

import android.text.TextUtils;

import app.backup.client.common.model.BackupItemInfo;
import app.common.ui.DialogConfig;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.List;
import java.util.Map;

public class PageResolver {

    public BackupItemInfo resolvePage(int dbPages, int dateCount, BackupConstant.MsgData msgData, Map<String, BackupItemInfo> pageMap, List<BackupItemInfo> pageList) {

        BackupItemInfo backupItemInfo = null;
        if (msgData == null) {
            return backupItemInfo;
        }
        String message = msgData.getMessage();
        if (!TextUtils.isEmpty(message)) {
            backupItemInfo = findAndSetPageInfo(dbPages, dateCount, message, pageMap, pageList);
        }
        return backupItemInfo;

    }

    public final BackupItemInfo findAndSetPageInfo(int dbPages, int dateCount, String message, Map<String, BackupItemInfo> pageMap, List<BackupItemInfo> pageList) {
        BackupItemInfo info;
        // A miss is cached as a null value too, so on later calls containsKey returns true and the
        // list is not scanned again for that message.
        if (pageMap.containsKey(message)) {
            info = pageMap.get(message);
        } else {
            info = findPageByMessage(message, pageList);
            pageMap.put(message, info);
        }
        if (info != null) {
            // Zero counts leave the item unchanged, and an rcs item whose counts already match is
            // not overwritten. The second check sees the updated success count: with dataSize 10,
            // success 8 and dbPages 10, success becomes 10, so dateCount is then skipped.
            if ((dbPages != 0) && (!("rcs".equals(info.getPkgName()) && (info.getDataSize() == info.getSuccessCount())))) {
                info.setSuccessCount(dbPages);
            }
            if ((dateCount != 0) && (!("rcs".equals(info.getPkgName()) && (info.getDataSize() == info.getSuccessCount())))) {
                info.setDataSize(dateCount);
            }
            return info;
        }
        return null;
    }

    public List<BackupItemInfo> getPageList() {
        return DialogConfig.getInstance().getItemList();
    }

    /**
     * 在列表中查找包名与 message 相同的对象
     *
     * @param message  要匹配的包名
     * @param pageList 所有的页面列表
     * @return 匹配的对象，未找到时为 null
     */
    public final BackupItemInfo findPageByMessage(String message, List<BackupItemInfo> pageList) {
        BackupItemInfo itemInfo = null;
        if (message == null || pageList == null || pageList.isEmpty()) {
            return itemInfo;
        }
        for (BackupItemInfo info : pageList) {
            if (info != null && message.equals(info.getPkgName())) {
                itemInfo = info;
                break;
            }
        }
        return itemInfo;
    }
}
