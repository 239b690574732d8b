package app.backup.media;

import android.content.Context;

import java.util.Set;

/**
 * The files of one media module to compare with those already on the device, and the folders
 * that place them: where the backup's tree starts, where to look and where the copies go.
 */
public class FileDiffParam {
    private final Context context;
    private final int moduleName;
    private final Set<String> fileSet;
    private final String headDir;
    private final String findDir;
    private final String baseDir;

    public FileDiffParam(Context context, int moduleName, Set<String> fileSet, String headDir, String findDir,
        String baseDir) {
        this.context = context;
        this.moduleName = moduleName;
        this.fileSet = fileSet;
        this.headDir = headDir;
        this.findDir = findDir;
        this.baseDir = baseDir;
    }

    public Context getContext() {
        return context;
    }

    public int getModuleName() {
        return moduleName;
    }

    public Set<String> getFileSet() {
        return fileSet;
    }

    public String getHeadDir() {
        return headDir;
    }

    public String getFindDir() {
        return findDir;
    }

    public String getBaseDir() {
        return baseDir;
    }
}
