package app.backup.file2;

import c.c.c.b.backup.store.StoreHandler;

/**
 * 值访问器，针对StoreHandler值做了 封装
 */
public class ValueAccessor
{

    /**
     * 获取主值
     * 
     * @param handler 备份存储的句柄
     * @return String 主值
     */
    public static String getPrimary(StoreHandler handler)
    {
        if (handler == null) {
            return "";
        }
        return handler.getSuffix();
    }

    /**
     * 获取二级值
     * 
     * @param handler 备份存储的句柄
     * @return String 二级值
     */
    public static String getSecondary(StoreHandler handler)
    {
        if (handler == null) {
            return "";
        }
        return handler.getFilePath();
    }

    /**
     * 设置主值
     * 
     * @param handler 备份存储的句柄
     * @param value 主值
     */
    public static void setPrimary(StoreHandler handler, String value)
    {
        if (handler == null) {
            return;
        }
        handler.setName(value);
    }

    /**
     * 设置二级值
     * 
     * @param handler 备份存储的句柄
     * @param value 二级值
     */
    public static void setSecondary(StoreHandler handler, String value)
    {
        if (handler == null) {
            return;
        }
        handler.setFilePath(value);
    }

}
