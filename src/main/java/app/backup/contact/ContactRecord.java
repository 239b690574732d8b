package app.backup.contact;

/**
 * A contact entry with two text values, a state and a usage count.
 */
public class ContactRecord {
    public String primaryText;

    public String secondaryText;

    public int state;

    /**
     * Starts at 0 and changes only through incrementUsageCount.
     */
    public int usageCount = 0;

    /**
     * No constructor or method here sets timestamp, so it stays 0 unless assigned directly.
     */
    public long timestamp = 0L;

    /**
     * Constructor.
     *
     * @param primaryText first value
     * @param secondaryText second value
     */
    public ContactRecord(String primaryText, String secondaryText) {
        // With this constructor, state stays 0.
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * Constructor.
     *
     * @param primaryText first value
     * @param secondaryText second value
     * @param state state
     */
    public ContactRecord(String primaryText, String secondaryText, int state) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.state = state;
    }

    /**
     * Set state.
     *
     * @param state state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * getPrimaryText of a contact
     *
     * @return primaryText of a contact
     */
    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * getSecondaryText of a contact
     *
     * @return secondaryText of a contact
     */
    public String getSecondaryText() {
        return secondaryText;
    }

    /**
     * getState of a contact
     *
     * @return state of a contact
     */
    public int getState() {
        return state;
    }

    /**
     * getUsageCount for a contact
     *
     * @return usageCount for a contact
     */
    public int getUsageCount() {
        return usageCount;
    }

    /**
     * incrementUsageCount for a contact
     */
    public void incrementUsageCount() {
        usageCount++;
    }
}
