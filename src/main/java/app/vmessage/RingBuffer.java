/*
 * Circular byte queue: read advances head and write advances tail, each wrapping to 0 at the array
 * end, and write grows a full array instead of failing.
 */
package app.vmessage;

public class RingBuffer {
	public int head;
	public int tail;
	public byte bytes[];

	/**
	 * Holds capacity bytes; the spare slot lets head == tail mean empty.
	 */
	public RingBuffer(int capacity) {
		if (capacity <= 0)
			throw new IllegalArgumentException(
					"The size must be greater than 0");
		bytes = new byte[capacity + 1]; // 总是始终一个空位
		head = 0;
		tail = 0;
	}

	public boolean write(byte value) {
		if (size() + 1 >= bytes.length) {
			// The spare slot survives growth: an array of 33 (capacity 32) becomes 65 (capacity
			// 64), with contents copied to start at index 0.
			byte grown[] = new byte[(bytes.length - 1) * 2 + 1];
			int i = 0;
			for (int j = head; j != tail;) {
				grown[i] = bytes[j];
				bytes[j] = 0; // 代表空字节
				i++;
				if (++j == bytes.length)
					j = 0;
			}

			bytes = grown;
			head = 0;
			tail = i;
		}
		bytes[tail] = value;
		if (++tail >= bytes.length)
			tail = 0;
		return true;
	}

	public byte read() {
		if (isEmpty())
			throw new IllegalStateException("The buffer is already empty");
		byte value = bytes[head]; // 返回首元素，并移动首元素指针
		if (++head >= bytes.length)
			head = 0;
		return value;
	}

	public int size() {
		// e.g. array length 33, head 30, tail 2 gives 33 - 30 + 2 = 5 bytes.
		return tail < head ? (bytes.length - head) + tail : tail - head;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public RingBuffer() {
		this(32);
	}
}
