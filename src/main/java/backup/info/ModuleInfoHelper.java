package backup.info;

import app.log.SdCardFileUtils;

import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.File;
import java.util.HashMap;

public class ModuleInfoHelper {
    public static String getModuleName(BackupFileModuleInfo moduleInfo) {
        // A null module gives an empty name here, and -1 for type and record total below.
        return moduleInfo == null ? "" : moduleInfo.name;
    }

    public static int getModuleType(BackupFileModuleInfo moduleInfo) {
        return moduleInfo == null ? -1 : moduleInfo.type;
    }

    public static int getRecordTotal(BackupFileModuleInfo moduleInfo) {
        return moduleInfo == null ? -1 : moduleInfo.recordTotal;
    }

    public static void appendCheckMsg(String msg, String path, BackupFileModuleInfo moduleInfo) {
        File f = SdCardFileUtils.getFile(path);
        if (msg != null && moduleInfo != null) {
            String fileName = f.getName();
            StringBuilder checkMsg = new StringBuilder();
            // The first entry has no separator and later ones are prefixed with **, e.g. h1_a.tar,
            // then h1_a.tar**h2_b.tar.
            if (moduleInfo.getCheckMsgV3() == null) {
                checkMsg.append(msg).append("_").append(fileName);
            } else {
                checkMsg.append(moduleInfo.getCheckMsgV3()).append("**").append(msg).append("_").append(fileName);
            }

            moduleInfo.setCheckMsgV3(checkMsg.toString());
        }
    }

    public static String lookupCheckMsg(String fileName, BackupFileModuleInfo moduleInfo) {
        if (moduleInfo != null && moduleInfo.getCheckMsgV3() != null && fileName != null) {
            String checkMsgV3 = moduleInfo.checkMsgV3;
            String[] cmList = checkMsgV3.split("\\*\\*");
            HashMap cmMap = new HashMap();
            int len = cmList.length;

            for(int i = 0; i < len; ++i) {
                String pair = cmList[i];
                // Splits at the first underscore, so file names may hold underscores but msg must
                // not, nor may it contain **.
                int index = pair.indexOf("_");
                if (index >= 0) {
                    String key = pair.substring(0, index);
                    String value = pair.substring(index + 1);
                    // A file name seen twice keeps the msg of its last entry.
                    cmMap.put(value, key);
                }
            }

            if (cmMap.containsKey(fileName)) {
                return (String)cmMap.get(fileName);
            }
        }

        // Returns an empty string when any input is null or the file has no entry.
        return "";
    }
}
