package cn.braverex.gridgis.util;

/**
 * A first-in first-out queue. The capacity is where it starts; it grows when full.
 */
public final class Queue
{
	private Object[] items;
	private int head, size;

	public Queue(int capacity)
	{
		items = new Object[capacity > 0 ? capacity : 16];
	}

	public synchronized void insert(Object o)
	{
		if (size == items.length)
		{
			Object[] bigger = new Object[items.length << 1];
			for (int i = 0; i < size; i++)
				bigger[i] = items[(head + i) % items.length];
			items = bigger;
			head = 0;
		}
		items[(head + size) % items.length] = o;
		size++;
	}

	/**
	 * @return the oldest item, or null when the queue is empty
	 */
	public synchronized Object remove()
	{
		if (size == 0)
			return null;
		Object o = items[head];
		items[head] = null;
		head = (head + 1) % items.length;
		size--;
		return o;
	}

	public synchronized int getSize()
	{
		return size;
	}

	public synchronized void clear()
	{
		for (int i = 0; i < items.length; i++)
			items[i] = null;
		head = 0;
		size = 0;
	}
}
