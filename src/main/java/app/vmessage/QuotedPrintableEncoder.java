package app.vmessage;

/**
 * Quoted-printable encoding of vMessage text. Printable ASCII stays as it is, other bytes become
 * =XX, and lines are cut with a soft break ("=" and a newline) before 76 characters.
 */
public final class QuotedPrintableEncoder {
    private static final int MAX_LINE = 75;

    /** How spaces are written. */
    public enum Mode {
        /** Spaces as '_', as in encoded words; '_' itself is escaped. */
        TEXT_TOKEN
    }

    private QuotedPrintableEncoder() {
    }

    public static String encode(byte[] data, Mode mode) {
        StringBuilder out = new StringBuilder();
        int lineLength = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            String piece;
            if (c == ' ' && mode == Mode.TEXT_TOKEN) {
                piece = "_";
            } else if (c > ' ' && c < 127 && c != '=' && c != '_' && c != '?') {
                piece = String.valueOf((char) c);
            } else {
                piece = String.format("=%02X", c);
            }
            if (lineLength + piece.length() > MAX_LINE) {
                out.append("=\n");
                lineLength = 0;
            }
            out.append(piece);
            lineLength += piece.length();
        }
        return out.toString();
    }
}
