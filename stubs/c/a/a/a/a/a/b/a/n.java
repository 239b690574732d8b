/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): reads vCard 2.1 and 3.0 text card by card (folded lines, quoted-printable values
 * in their charset, ';' lists with '\' escapes) and tells its handlers what it finds. Cards
 * whose contact is among the given hashes (already on the device) are skipped.
 */
package c.a.a.a.a.a.b.a;

import android.os.Bundle;

import app.vcard.ContactEntry;
import app.vcard.VCardProperty;

import c.a.a.a.a.a.b.a.a.a_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class n {
    private final HashSet<Integer> knownHashes;

    private final List<k> handlers = new ArrayList<>();

    private BufferedReader reader;

    private String pending;

    public n(int vcardType, Bundle configuration, HashSet<Integer> knownHashes) {
        this.knownHashes = knownHashes == null ? new HashSet<Integer>() : knownHashes;
    }

    public void a(k handler) {
        handlers.add(handler);
    }

    /**
     * Starts reading the text (UTF-8); the handlers are told that it starts.
     */
    public void a(InputStream input) {
        reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        pending = null;
        for (k handler : handlers) {
            handler.onStart();
        }
    }

    /**
     * Reads the next card and hands it on. Returns false when the text has no more card.
     *
     * @throws a_2 when a card has no END line or a line has no ':'
     */
    public boolean b() throws IOException, a_2 {
        String line;
        do {
            line = nextLine();
            if (line == null) {
                return false;
            }
        } while (!line.trim().equalsIgnoreCase("BEGIN:VCARD"));
        List<VCardProperty> properties = new ArrayList<>();
        while (true) {
            line = nextLine();
            if (line == null) {
                throw new a_2("card without END");
            }
            if (line.trim().equalsIgnoreCase("END:VCARD")) {
                break;
            }
            if (line.trim().isEmpty()) {
                continue;
            }
            VCardProperty property = parseLine(line);
            if (!"VERSION".equals(property.name)) {
                properties.add(property);
            }
        }
        if (knownHashes.contains(ContactEntry.hashSource(ContactEntry.fromProperties(null, properties).getRows())
            .hashCode())) {
            return true;
        }
        for (k handler : handlers) {
            handler.onEntryStarted();
            for (VCardProperty property : properties) {
                handler.onProperty(property.name, property.parameters, property.values);
            }
            handler.onEntryEnded();
        }
        return true;
    }

    /**
     * Ends the reading; the handlers are told that it ends.
     */
    public void a() throws IOException {
        for (k handler : handlers) {
            handler.onEnd();
        }
        if (reader != null) {
            reader.close();
        }
    }

    /** One logical line: folded lines (starting with a blank) and soft breaks ('=' at the end) joined. */
    private String nextLine() throws IOException {
        String line = pending != null ? pending : reader.readLine();
        pending = null;
        if (line == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(line);
        boolean quoted = line.toUpperCase(Locale.ENGLISH).contains("QUOTED-PRINTABLE");
        while (true) {
            if (quoted && builder.length() > 0 && builder.charAt(builder.length() - 1) == '=') {
                String next = reader.readLine();
                if (next == null) {
                    break;
                }
                builder.setLength(builder.length() - 1);
                builder.append(next);
                continue;
            }
            String next = reader.readLine();
            if (next != null && !next.isEmpty() && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
                builder.append(next.substring(1));
                continue;
            }
            pending = next;
            break;
        }
        return builder.toString();
    }

    private static VCardProperty parseLine(String line) throws a_2 {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            throw new a_2("line without ':'");
        }
        String[] head = line.substring(0, colon).split(";");
        String name = head[0];
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        for (int i = 1; i < head.length; i++) {
            int eq = head[i].indexOf('=');
            String key = eq < 0 ? "TYPE" : head[i].substring(0, eq).trim().toUpperCase(Locale.ENGLISH);
            String value = eq < 0 ? head[i].trim() : head[i].substring(eq + 1).trim();
            if (eq < 0 && value.equalsIgnoreCase("QUOTED-PRINTABLE")) {
                key = "ENCODING";
            }
            List<String> list = parameters.get(key);
            if (list == null) {
                list = new ArrayList<>();
                parameters.put(key, list);
            }
            for (String piece : value.split(",")) {
                list.add(piece);
            }
        }
        String raw = line.substring(colon + 1);
        List<String> encoding = parameters.get("ENCODING");
        if (encoding != null && encoding.get(0).equalsIgnoreCase("QUOTED-PRINTABLE")) {
            List<String> charset = parameters.get("CHARSET");
            raw = decodeQuotedPrintable(raw,
                charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset.get(0)));
        }
        return new VCardProperty(name, parameters, splitValues(raw));
    }

    private static String decodeQuotedPrintable(String text, Charset charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                && Character.digit(text.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), charset);
    }

    /** Splits at ';' that has no '\' before it, and undoes the escapes. */
    private static List<String> splitValues(String raw) {
        List<String> values = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char next = raw.charAt(++i);
                current.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        values.add(current.toString());
        return values;
    }
}
