/*
 * Holds mask settings in one shared instance reached through getInstance: four texts and three
 * flags. reset clears the texts and the enabled and visible flags. clearMaskConfig separately
 * writes zero for the stored mask size and position into the config_info preferences.
 */
package app.ui.util;

import android.content.Context;

import backup.prefs.BackupPrefs;

public class MaskConfig {

    /**
     * Created eagerly when the class loads; the field is public and non-final, so assigning it
     * changes what getInstance returns.
     */
    public static MaskConfig instance = new MaskConfig();

    public String bannerText;

    public String subtitleText;

    public String captionText;

    public String footerText;

    public boolean enabled = false;

    public boolean visible = false;

    public boolean active = false;

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getCaptionText() {
        return captionText;
    }

    public String getFooterText() {
        return footerText;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public static MaskConfig getInstance() {
        return instance;
    }

    /**
     * active is not touched here; only setActive changes it.
     */
    public void reset() {
        this.footerText = null;
        this.bannerText = null;
        this.enabled = false;
        this.visible = false;
        this.subtitleText = null;
        this.captionText = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null context is ignored; otherwise the width, height and left x and y keys are each
     * overwritten with 0 rather than removed.
     */
    public static void clearMaskConfig(Context context) {
        if (context == null) {
            return;
        }

        BackupPrefs prefs = new BackupPrefs(context, "config_info");
        prefs.putInt("mask_width", 0);
        prefs.putInt("mask_height", 0);
        prefs.putInt("mask_leftx", 0);
        prefs.putInt("mask_lefty", 0);
    }
}
