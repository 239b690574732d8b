/*
 * Decodes quoted-printable input lazily: read calls decodeAvailable, which takes bytes from
 * lineBuffer, refilled from the source by fillLineBuffer, and advances the state machine held in
 * state, queuing results in decoded. "=XY" yields one byte, "=" CR LF is a soft break that yields
 * nothing, and malformed escapes are copied through literally.
 */
package app.vmessage;

import java.io.IOException;
import java.io.InputStream;

public class QuotedPrintableInputStream extends InputStream {

	public InputStream source;
	public DecodeBuffer lineBuffer;
	public DecodeBuffer decoded;
	public byte state;
	private static final byte CHECKING_FOR_ESCAPE = 0;
	private static final byte CHECKING_FOR_CRLF = 1;
	private static final byte CHECKING_FOR_HEX1 = 3;
	private static final byte CHECKING_FOR_HEX2 = 2;

	public QuotedPrintableInputStream(InputStream inputstream) {
		lineBuffer = new DecodeBuffer();
		decoded = new DecodeBuffer();
		state = 0;
		source = inputstream;
	}

	/**
	 * decodeAvailable calls this only after checking for 0-9, A-F or a-f, so results stay within 0
	 * to 15; e.g. 'c' gives 99 - 97 + 10 = 12.
	 */
	public final byte hexValue(byte digit) {
		if (digit >= 48 && digit <= 57) {
			return (byte) (digit - 48);
		}
		if (digit >= 65 && digit <= 90) {
			return (byte) ((digit - 65) + 10);
		}
		if (digit >= 97 && digit <= 122) {
			return (byte) ((digit - 97) + 10);
		} else {
			throw new IllegalArgumentException((new StringBuilder()).append(
					(char) digit).append(" is not a hexadecimal digit")
					.toString());
		}
	}

	/**
	 * Reads from the source until a line break or a non-blank byte has been
	 * buffered; a line break resets the buffer first.
	 */
	public final void fillLineBuffer() throws IOException {
		if (lineBuffer.available() != 0)
			return;
		do {
			int i;
			if ((i = source.read()) == -1)
				break;
			switch (i) {
			case 13: // '\r'
			case 10: // '\n'
				// Resetting discards the spaces and tabs buffered just before the break, so
				// trailing whitespace on a line is dropped from the output.
				lineBuffer.reset();
				lineBuffer.writeByte((byte) i);
				return;

			case 9: // '\t'
			case 32: // ' '
				lineBuffer.writeByte((byte) i);
				break;

			default:
				lineBuffer.writeByte((byte) i);
				return;
			}
		} while (true);
		// Blanks buffered before the end of the source are dropped too, and the empty buffer tells
		// decodeAvailable the input is finished.
		lineBuffer.reset();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public int read() throws IOException {
		decodeAvailable();
		int i;
		if (decoded.available() == 0)
			return -1;
		// Bytes are signed, so a decoded 0xE9 arrives as -23 and is masked to 233, keeping -1 free
		// to mean end of stream.
		if ((i = decoded.readByte()) < 0)
			return i & 255;
		else
			return i;
	}

	public final void decodeAvailable() throws IOException {
		byte firstDigit;
		for (firstDigit = 0; decoded.available() == 0;) {
			if (lineBuffer.available() == 0) {
				fillLineBuffer();
				if (lineBuffer.available() == 0)
					return;
			}
			byte current;
			switch (state) {
			case CHECKING_FOR_ESCAPE:
				current = lineBuffer.readByte();
				switch (current) {
				case 61: // '='
					state = CHECKING_FOR_CRLF;
					break;

				default:
					decoded.writeByte(current);
					break;
				}
				break;

			case CHECKING_FOR_CRLF:
				current = lineBuffer.readByte();
				switch (current) {
				case 13: // '\r'
					state = CHECKING_FOR_HEX2;
					break;

				default:
					if (current >= 48 && current <= 57 || current >= 65
							&& current <= 70 || current >= 97 && current <= 102) {
						firstDigit = current;
						state = CHECKING_FOR_HEX1;
					} else if (current == 61) {
						// A doubled "=" writes one literal "=" and stays in this state, so "==41"
						// decodes to "=A".
						decoded.writeByte((byte) 61);
					} else {
						state = CHECKING_FOR_ESCAPE;
						decoded.writeByte((byte) 61);
						decoded.writeByte(current);
					}
					break;
				}
				break;

			case CHECKING_FOR_HEX1:
				current = lineBuffer.readByte();
				if (current >= 48 && current <= 57 || current >= 65 && current <= 70
						|| current >= 97 && current <= 102) {
					byte high = hexValue(firstDigit);
					byte low = hexValue(current);
					state = CHECKING_FOR_ESCAPE;
					// e.g. "=3D" gives high 3 and low 13, written as 3 << 4 | 13 = 0x3D.
					decoded.writeByte((byte) (high << 4 | low));
				} else {
					// A non-hex second digit restores all three bytes, so "=4G" decodes to "=4G".
					state = CHECKING_FOR_ESCAPE;
					decoded.writeByte((byte) 61);
					decoded.writeByte(firstDigit);
					decoded.writeByte(current);
				}
				break;

			case CHECKING_FOR_HEX2:
				current = lineBuffer.readByte();
				// Only "=" CR LF is swallowed as a soft break; "=" CR followed by any other byte
				// is emitted unchanged.
				if (current == 10) {
					state = CHECKING_FOR_ESCAPE;
				} else {
					state = CHECKING_FOR_ESCAPE;
					decoded.writeByte((byte) 61);
					decoded.writeByte((byte) 13);
					decoded.writeByte(current);
				}
				break;

			default:
				current = lineBuffer.readByte();
				state = CHECKING_FOR_ESCAPE;
				decoded.writeByte(current);
				break;
			}
		}

	}
}
