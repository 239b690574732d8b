/*
 * Holds the running values of an MD5 computation: a 64-byte block buffer, a byte counter and four
 * state words. The no-argument constructor loads the standard MD5 starting state. The copy
 * constructor clones buffer and state element by element into fresh arrays, so the copy can
 * advance separately from its source.
 */
package app.backup.file2;

/**
 * md5计算的中间值
 */
@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public class Md5Context {
    /**
     * input buffer
     */
    public byte[] buffer = new byte[64];

    /**
     * processed length counter
     */
    public long count = 0;

    /**
     * state words of the MD5 computation
     */
    public int[] state;

    public Md5Context() {
        state = new int[4];
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    public void setState(int[] stateN) {
        state = stateN;
    }

    public long getCount() {
        return count;
    }

    public int[] getState() {
        return state;
    }

    public void setCount(long countLong) {
        count = countLong;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] bufferByte) {
        buffer = bufferByte;
    }

    public Md5Context(Md5Context context) {
        // this() allocates the 64-byte buffer and 4-word state that the loops below fill, so only
        // that many elements are copied.
        this();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = context.buffer[i];
        }
        for (int j = 0; j < state.length; j++) {
            state[j] = context.state[j];
        }
        count = context.count;
    }
}
