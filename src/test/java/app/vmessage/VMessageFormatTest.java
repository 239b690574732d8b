/*
 * Round-trips SMS records through VMessageHelper. The message helper builds VMessage objects with
 * the setters, format renders them, and the text goes back through parseAll with CRLF line ends
 * before the fields are compared. Subjects are compared only after decode undoes the
 * quoted-printable encoding, so the tests check both the field mapping and the subject encoding.
 * The second test checks that a null box survives format, parse and format again as an empty X-BOX
 * line.
 */
package app.vmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The vMessage rules that SMS backups rest on: the fields written by format come back from
 * parseAll, and the quoted-printable subject decodes to the original text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VMessageFormatTest {
    @Test
    public void formattedMessagesParseBack() throws Exception {
        // The text mixes characters that quoted-printable treats specially ('_', '=', '?', spaces)
        // with twelve repeats of a two-character greeting. In UTF-8 each repeat is six escaped
        // bytes plus a space, so the encoded form runs to over 200 characters, far past one
        // quoted-printable line.
        String text = "Hello_world = 1? " + "\u4f60\u597d ".repeat(12);
        VMessage sent = message("+10086", "2", "0", "1", "1700000123000", text);
        VMessage received = message("12345", "1", "1", "0", "1600000000000", "plain");
        // Two formatted messages are joined into one string, so parseAll has to split records
        // rather than read a single one.
        String file = VMessageHelper.format(sent).toString() + VMessageHelper.format(received);

        // The sent message's box "2" and read "0" appear as the words SENDBOX and UNREAD. The
        // assertions on "2" and "0" below therefore also check that parseAll maps the words back
        // to codes.
        assertTrue(file.contains("X-BOX:SENDBOX\n") && file.contains("X-READ:UNREAD\n"));
        // format writes bare LF line ends; the replace gives parseAll CRLF input instead.
        LinkedList<VMessage> parsed = VMessageHelper.parseAll(file.replace("\n", "\r\n"));
        assertEquals(2, parsed.size());
        VMessage back = parsed.get(0);
        assertEquals("+10086", back.getTel());
        assertEquals("2", back.getBox());
        assertEquals("0", back.getRead());
        assertEquals("1", back.getLocked());
        assertEquals("1700000123000", back.getDate());
        // The parsed subject is still encoded, so it goes through decode before it is compared
        // with the original text.
        assertEquals(text, decode(back.getSubject()));
        assertEquals("1", parsed.get(1).getBox());
        assertEquals("plain", decode(parsed.get(1).getSubject()));
    }

    @Test
    public void messageWithoutBoxParsesBackAndFormatsAgain() throws Exception {
        // A null box is the case under test; the other fields only need to be present.
        VMessage draft = message("10010", null, "0", "0", "1700000000000", "draft");
        String file = VMessageHelper.format(draft).toString();

        assertTrue(file.contains("X-BOX:\n"));
        VMessage back = VMessageHelper.parseAll(file.replace("\n", "\r\n")).get(0);
        assertNull(back.getBox());
        // format writes an empty X-BOX value for null, and parseAll turns the empty value back
        // into null. Formatting that result yields the same empty line, so the round trip is
        // stable.
        assertTrue(VMessageHelper.format(back).toString().contains("X-BOX:\n"));
    }

    private static VMessage message(String tel, String box, String read, String locked, String date,
            String subject) {
        VMessage msg = new VMessage();
        msg.setTel(tel);
        msg.setBox(box);
        msg.setRead(read);
        msg.setLocked(locked);
        msg.setDate(date);
        msg.setSubject(subject);
        return msg;
    }

    /** Decodes as the SMS restore does: soft breaks joined, '_' read as a space. */
    private static String decode(String encoded) throws Exception {
        // Soft line breaks '=\n' are dropped to join the lines, and each '_' becomes '=20', which
        // the stream reads as a space. A literal '_' in the text must therefore reach this method
        // as an escaped byte, or 'Hello_world' in the first test would decode to 'Hello world' and
        // fail.
        String joined = encoded.replace("=\n", "").replace("_", "=20");
        QuotedPrintableInputStream in = new QuotedPrintableInputStream(
                new ByteArrayInputStream(joined.getBytes(StandardCharsets.US_ASCII)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected until read returns -1 and only then turned into a UTF-8 String,
        // because one character can take several bytes.
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
