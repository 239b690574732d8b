package app.backup.file2;

/**
 * 备份 异常 类
 *
 */
public class BackupException extends Exception
{
    public static final long serialVersionUID = 5722185375468880411L;

    /**
     * 构造函数
     *
     * @param code 异常信息
     */
    public BackupException (String code) {
        super (code);
    }
}
