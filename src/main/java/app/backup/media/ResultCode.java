package app.backup.media;

/**
 * Fields are public and non-final, so they can change after construction. success has no getter.
 */
public final class ResultCode {
    public int code;
    public String text;
    public boolean success;

    public ResultCode(int code2, String text2, boolean success2) {
        this.code = code2;
        this.text = text2;
        this.success = success2;
    }

    public String getText() {
        return this.text;
    }

    public int getCode() {
        return this.code;
    }
}
