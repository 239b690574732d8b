/*
 * Byte queue over a RingBuffer; reset throws away all queued bytes by swapping in a new buffer,
 * sized by capacity unless that is -1.
 */
package app.vmessage;

public class DecodeBuffer {
	public RingBuffer buffer = new RingBuffer();
	public int capacity = -1;

	public DecodeBuffer() {
	}

	public void reset() {
		if (capacity != -1)
			buffer = new RingBuffer(capacity);
		else
			buffer = new RingBuffer();
	}

	public int available() {
		return buffer.size();
	}

	public byte readByte() {
		return buffer.read();
	}

	public void writeByte(byte b) {
		buffer.write(b);
	}
}
