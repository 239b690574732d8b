/*
 * Holds the settings of one content query: a Uri, a title, a map of counts, a path and excluded
 * paths. The excluded-path array is copied on the way in and on the way out. The counts map is
 * handed back as the same object.
 */
package app.backup.control;

import android.net.Uri;

import java.util.HashMap;

public class ContentQuery {
    public HashMap<String, Integer> counts;
    public String[] excludedPaths;
    public String path;

    public String title;

    public Uri uri;

    public ContentQuery(Uri uri, String title, HashMap<String, Integer> counts, String path, String[] excludedPaths) {
        this.uri = uri;
        this.title = title;
        this.counts = counts;
        this.path = path;
        setExcludedPaths(excludedPaths);
    }

    public String getTitle() {
        return this.title;
    }

    public HashMap<String, Integer> getCounts() {
        return this.counts;
    }

    public String[] getExcludedPaths() {
        String[] paths = this.excludedPaths;
        if (paths != null) {
            return paths.clone();
        }
        return null;
    }

    public String getPath() {
        return this.path;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * The constructor calls this too, so later edits to the caller's array never reach this
     * object. A null argument is stored as null.
     */
    public final void setExcludedPaths(String[] paths) {
        if (paths != null) {
            this.excludedPaths = paths.clone();
        } else {
            this.excludedPaths = null;
        }
    }
}
