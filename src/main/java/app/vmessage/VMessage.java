/*
 * Mutable holder for one message's vMessage fields, all kept as strings: box, read and locked hold
 * numeric indexes that VMessageHelper maps to names, and date holds epoch milliseconds as text.
 */
package app.vmessage;

import android.text.TextUtils;

public final class VMessage {

	public String version = "1.1";

	public String read = null;

	public String simId = null;

	public String locked = null;

	public String type = "SMS";

	public String tel = null;

	public String box = null;

	public String date = null;

	public String subject = null;

	public String encoding = null;

	public String charset = null;

	public String getSubject() {
		return subject;
	}

	public String getBox() {
		return box;
	}

	public void setDate(String value) {
		date = value;
	}

	public String getDate() {
		return date;
	}

	public void setRead(String value) {
		read = value;
	}

	public void setSimId(String value) {
		simId = value;
	}

	public String getRead() {
		return read;
	}

	public String getSimId() {
		return simId;
	}

	public String getTel() {
		return tel;
	}

	public String getType() {
		return type;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public void setBox(String value) {
		box = value;
	}

	public String getCharset() {
		// A null or empty charset falls back to UTF-8, which both the CHARSET header and the
		// subject byte conversion in format then use.
		if (TextUtils.isEmpty(charset)) {
			return "UTF-8";
		}

		return charset;
	}

	public void setLocked(String value) {
		locked = value;
	}

	public String getEncoding() {
		// format encodes the subject as quoted-printable whatever this returns, so the fallback
		// names what is actually written.
		if (TextUtils.isEmpty(encoding)) {
			return "QUOTED-PRINTABLE";
		}

		return encoding;
	}

	public String getLocked() {
		return locked;
	}

	public void setTel(String value) {
		tel = value;
	}
}
