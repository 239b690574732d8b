package app.log;

/**
 * Hands each thread its own StringBuilder for BackupLog.joinArgs.
 */
public class BuilderThreadLocal extends ThreadLocal<StringBuilder> {
    @Override
    protected StringBuilder initialValue() {
        return new StringBuilder();
    }
}
