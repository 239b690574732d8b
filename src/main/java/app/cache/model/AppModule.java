package app.cache.model;

import android.graphics.drawable.Drawable;

/**
 * A module entry with display fields. All fields are public, so only values set through the
 * setters get any checking.
 */
public class AppModule extends BaseModule {
    public String name;
    public int offset;
    public int size;
    public int weight;
    public int depth;
    public int rank;
    public int progress;
    public boolean hidden;
    public String description;
    public int position;
    public long duration;
    public Drawable icon;
    public boolean enabled;
    public boolean checked;
    public boolean selected;
    public String tag;
    public String title;
    public String subtitle;
    public String url;
    public String label;

    
    /**
     * The one-argument constructor leaves name null.
     */
    public AppModule(int type, String name) {
        super(type);
        this.name = name;
    }

    public AppModule(int type) {
        super(type);
    }
    
    
    public void setTitle(String title) {
        this.title = title;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Negative durations are stored as 0. This is the only setter here that clamps its value.
     */
    public void setDuration(long duration) {
        if (duration < 0) {
            this.duration = 0;
        } else {
            this.duration = duration;
        }
    }


    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }


    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getSize() {
        return size;
    }

    public int getDepth() {
        return depth;
    }

    public int getRank() {
        return rank;
    }

    public int getWeight() {
        return weight;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    public String getLabel() {
        return label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    
    
}
