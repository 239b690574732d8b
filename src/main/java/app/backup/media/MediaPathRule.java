/*
 * Holds a numeric code, a text and a success flag, all set by the constructor; only code and text
 * have getters.
 */
package app.backup.media;

public final class MediaPathRule {
    public int code;
    public String text;
    public boolean success;

    public MediaPathRule(int code, String text, boolean success) {
        this.code = code;
        this.text = text;
        this.success = success;
    }

    public String getText() {
        return this.text;
    }

    public int getCode() {
        return this.code;
    }
}
