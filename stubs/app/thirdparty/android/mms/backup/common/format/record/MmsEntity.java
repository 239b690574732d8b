/*
 * Stand-in for the MMS library that the message modules name (no registry serves it): one entry
 * of the MMS backup index, naming the PDU file of a message and the provider values it had.
 */
package app.thirdparty.android.mms.backup.common.format.record;

public class MmsEntity {
    private String fileName;
    private String read;
    private String msgBox;
    private String date;
    private String size;
    private String subId;
    private String locked;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getMsgBox() {
        return msgBox;
    }

    public void setMsgBox(String msgBox) {
        this.msgBox = msgBox;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    /** Empties the entry so that it can hold the next message. */
    public void reset() {
        fileName = null;
        read = null;
        msgBox = null;
        date = null;
        size = null;
        subId = null;
        locked = null;
    }
}
