/*
 * Converts between VMessage objects and vMessage text. format writes one message as a block with
 * VCARD and VBODY sections, mapping stored index strings to names; parseAll splits text into lines
 * for parseLine, which fills the static current message and reports when END:VMSG completes it.
 * Parse state persists in static fields, so lines must arrive in order, starting with BEGIN:VMSG.
 */
package app.vmessage;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

public class VMessageHelper {
    /**
     * Positions are the stored box values: format looks names up by index and folderIndex returns
     * positions, so reordering changes what existing box strings mean.
     */
    public static final String[] BOX_NAMES = { "ALL", "INBOX", "SENDBOX",
                    "OUTBOX", "DRAFTBOX" }; // 消息所属的消息箱
    public static final String[] READ_NAMES = { "UNREAD", "READ" };
    public static final String[] LOCK_NAMES = { "UNLOCKED", "LOCKED" };

    /**
     * Message being filled by parseLine, replaced at each BEGIN:VMSG; parseAll adds this same
     * object when END:VMSG arrives.
     */
    public static VMessage current;
    /**
     * Set by a Subject line and cleared by BEGIN, TEL, X-BOX, X-LOCKED, X-READ and END lines, so
     * unrecognised lines in between are joined to the subject.
     */
    public static boolean inSubject = false;
    public static StringBuffer subjectBuffer = null;

    /**
     * 将VMsg消息字段组合成vMessage的格式
     */
	public static StringBuffer format(VMessage vmsg) {
		if (vmsg == null) {
			return null;
		}
		StringBuffer vMessageBuilder = new StringBuffer();
		vMessageBuilder.append("BEGIN:VMSG\n");
		vMessageBuilder.append("VERSION:1.1\n");
		
		vMessageBuilder.append("BEGIN:VCARD\n");
		String tel = vmsg.getTel();
		if (tel != null) {
			vMessageBuilder.append("TEL:" + tel + "\n");
		} else {
			vMessageBuilder.append("TEL:\n");
		}
		vMessageBuilder.append("END:VCARD\n");
		
		vMessageBuilder.append("BEGIN:VBODY\n");
		String box = vmsg.getBox();
		// box is a decimal index, e.g. "1" writes X-BOX:INBOX; a non-numeric value throws
		// NumberFormatException out of format.
		if (box != null)
			vMessageBuilder.append("X-BOX:" + BOX_NAMES[Integer.parseInt(box)] + "\n");
		else {
			vMessageBuilder.append("X-BOX:\n");
		}

		String read = vmsg.getRead();
		if (read != null)
			vMessageBuilder.append("X-READ:" + READ_NAMES[Integer.parseInt(read)] + "\n");
		else {
			vMessageBuilder.append("X-READ:READ\n");
		}

		String simId = vmsg.getSimId();
		if (simId != null)
			vMessageBuilder.append("X-SIMID:" + simId + "\n");
		else {
			vMessageBuilder.append("X-SIMID:0\n");
		}

		String locked = vmsg.getLocked();
		if (locked != null)
			vMessageBuilder.append("X-LOCKED:" + LOCK_NAMES[Integer.parseInt(locked)] + "\n");
		else {
			vMessageBuilder.append("X-LOCKED:UNLOCKED\n");
		}
		if (vmsg.getDate() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// date holds epoch milliseconds as text, printed in the default time zone with the
			// same pattern parseDateMillis splits.
			Date date = new Date(Long.parseLong(vmsg.getDate()));
			vMessageBuilder.append("Date:" + sdf.format(date) + "\n");
		} else {
			vMessageBuilder.append("Date:\n");
		}

		vMessageBuilder.append("X-TYPE:" + vmsg.getType() + "\n");
		if (vmsg.getSubject() != null) {
			vMessageBuilder.append("Subject");
			vMessageBuilder.append(";ENCODING=" + vmsg.getEncoding());
			vMessageBuilder.append(";CHARSET=" + vmsg.getCharset());

			String subject = "";
			try {
				subject = QuotedPrintableEncoder.encode(vmsg.getSubject().getBytes(vmsg.getCharset()),
						QuotedPrintableEncoder.Mode.TEXT_TOKEN);
			} catch (UnsupportedEncodingException e) {
				Log.e("VMessageHelper", "vMessageBuilder fail");
			}
			vMessageBuilder.append(":" + subject + "\n");
		} else {
			vMessageBuilder.append("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:\n");
		}
		vMessageBuilder.append("END:VBODY\n");
		vMessageBuilder.append("END:VMSG\n");

		return vMessageBuilder;
	}

    /**
     * Parses a date of the form yyyy/MM/dd HH:mm:ss into milliseconds;
     * returns 0 on failure.
     */
    public static long parseDateMillis(String date) {
        long timeInMillis = 0;
        try {
            // Splitting on slash, whitespace or colon yields year, month, day, hour, minute and
            // second in that order; fewer than six parts throws into the catch.
            String[] dateStr  = date.split("[/\\s:]"); 
            int year = Integer.parseInt(dateStr[0]); 
            int moth = Integer.parseInt(dateStr[1]);
            int day = Integer.parseInt(dateStr[2]);
            int hour = Integer.parseInt(dateStr[3]);
            int mint = Integer.parseInt(dateStr[4]);
            int sec = Integer.parseInt(dateStr[5]);
            Calendar c = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1; the default time zone applies, the same
            // one format prints in.
            c.set(year, moth-1, day, hour, mint, sec);
            c.set(Calendar.MILLISECOND, 0);
            timeInMillis = c.getTimeInMillis();
        } catch (Exception e) {
            Log.e("VMessageHelper", "getTimeInMillsFromDate fail");
        }

        return timeInMillis;
    }

    public static String normalizeNewlines(String value) {
        // CRLF is replaced before lone CR, so each "\r\n" becomes one "\n" rather than two.
        return value.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
    }

    /**
     * Parses one line into the current message.
     * @return true when the line ends a message (END:VMSG), otherwise false
     */
    public static boolean parseLine(String string) {
		boolean ret = false;
		string = string.trim();
		if (subjectBuffer == null)
			subjectBuffer = new StringBuffer();
		try {
			if (string.startsWith("BEGIN:VMSG")) {
				current = new VMessage();
				inSubject = false;
			} else if (string.startsWith("TEL")) {
				// substring skips the name plus one separator, e.g. "TEL:123" yields "123"; a bare
				// "TEL" throws StringIndexOutOfBoundsException, which parseAll catches.
				current.setTel(string.substring("TEL".length() + 1).replace("\n", ""));
				inSubject = false;
			} else if (string.startsWith("X-BOX")) {
				String box = string.substring("X-BOX".length() + 1).replace("\n", "");
				int boxIndex = folderIndex(box);
				current.setBox(boxIndex < 0 ? null : boxIndex + "");
				inSubject = false;
			} else if (string.startsWith("X-LOCKED")) {
				String lock = string.substring("X-LOCKED".length() + 1).replace("\n", "");
				if ("LOCKED".equals(lock))
					current.setLocked("1");
				else
					current.setLocked("0");
				inSubject = false;
			} else if (string.startsWith("X-READ")) {
				String read = string.substring("X-READ".length() + 1).replace("\n", "");
				if ("UNREAD".equals(read))
					current.setRead("0");
				else
					current.setRead("1");
				inSubject = false;
			} else if (string.startsWith("Date")) {
				String date = string.substring("Date".length() + 1).replace("\n", "");
				current.setDate(parseDateMillis(date)+"");
			} else if (string.startsWith("Subject")) {
				inSubject = true;
				subjectBuffer.append(subjectContent(string));
			} else if (string.startsWith("END:VBODY")) {
				// The subject is fixed here, joining the Subject value and any continuation lines
				// with newlines, undecoded.
				current.setSubject(new String(subjectBuffer));
				inSubject = false;
				subjectBuffer = null;
			} else if (string.startsWith("END:VMSG")) {
				inSubject = false;
				ret = true;
			} else if (string.startsWith("X-SIMID")) {
				String simId = string.substring("X-SIMID".length() + 1).replace("\n", "");
				current.setSimId(simId);
			} else if (inSubject){
				subjectBuffer.append("\n");
				subjectBuffer.append(string);
			}
		} catch (NullPointerException e) {
			// Reached when a field line comes before any BEGIN:VMSG and current is null; the line
			// is logged and ignored.
			Log.e("VMessageHelper", "parseStringToVMessage exception, NullPointerException");
		}
		return ret;
	}

    public static StringBuffer subjectContent(String line) {
        // Skips "Subject" and one separator, then keeps what follows the next colon, so
        // "Subject;CHARSET=UTF-8:Hi" gives "Hi"; with no colon left, substring(i + 1) throws.
        String sub = line.substring("Subject".length() + 1).replace("\n", "");
        StringBuffer content = new StringBuffer();
        int i = 0;
        for (; i < sub.length();) {
            if (':' == sub.charAt(i))
                break;
            i++;
        }
        return content.append(sub.substring(i + 1));
    }

    /**
     * @return <p>null for empty input
     *     <p>vmgs的信息列表
     */
    public static LinkedList<VMessage> parseAll(String vmsgs) {
		if (vmsgs == null || vmsgs.length() == 0) {
			// Empty input gives null, while text with no complete message gives an empty list.
			return null;
		}
		vmsgs = normalizeNewlines(vmsgs);
        String[] values = vmsgs.split("\n");
        LinkedList<VMessage> ret = new LinkedList<VMessage>();
        for (String string : values) {
			try {
				// Each failing line is logged and skipped, so one bad line does not stop later
				// messages.
				if (parseLine(string))
					ret.add(current);
			} catch (Exception e) {
				Log.e("VMessageHelper", "vMessageParser fail");
			}
		}
        return ret;
    }

    public static int folderIndex(String boxName){
        // SENTBOX is accepted as another name for SENDBOX at index 2; other names match BOX_NAMES
        // ignoring case, e.g. "inbox" gives 1, and unknown names give -1.
        if (boxName.equalsIgnoreCase("SENTBOX"))
            return 2;
        int index = -1;
        boolean found = false;
        for (int i = 0; i < BOX_NAMES.length; i++) {
            if (boxName.equalsIgnoreCase(BOX_NAMES[i])) {
                found = true;
                index = i;
                break;
            }
        }
        if (found)
            return index;
        return -1;
    }
}
