/*
 * Fixed-capacity binary min-heap of Ordered items kept in an array, where slot i has its parent at
 * (i-1)/2. add places the item last and sifts it up. poll takes the root, moves the last item to
 * the root and sifts it down, so poll needs a non-empty heap.
 */
package cn.braverex.topology;

final class BinaryHeap {
	private int capacity, count;

	private Ordered[] items;

	public BinaryHeap(int capacity) {
		this.capacity = capacity;
		count = 0;
		items = new Ordered[this.capacity];
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public boolean add(Ordered item) {
		// A full heap rejects the item instead of growing.
		if (count == capacity)
			return false;

		items[count++] = item;

		int i = count - 1;
		int c = (i - 1) / 2;
		Ordered temp = items[i];
		while (i > 0 && temp.isBefore(items[c])) {
			items[i] = items[c];
			i = c;
			c = (i - 1) / 2;
		}

		items[i] = temp;

		return true;
	}

	public void clear() {
		count = 0;
	}

	public int size() {
		return count;
	}

	public Ordered poll() {
		Ordered top = items[0];
		items[0] = items[--count];

		int i = 0;
		Ordered temp = items[i];
		// Only slots below count/2 have a child; for example, with count 5 only slots 0 and 1 are
		// parents.
		while (i < count / 2) {
			int c = (i << 1) + 1;
			int r = c + 1;

			if ((r < count) && items[r].isBefore(items[c]))
				c = r;

			if (temp.isBefore(items[c]))
				break;

			items[i] = items[c];
			i = c;
		}

		items[i] = temp;

		return top;
	}
}
