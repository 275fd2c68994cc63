/*
 * Vector-backed collection kept in insertion order. Add does not check for duplicates, and find
 * and remove match elements by equals.
 */
package cn.braverex.gridgis.geodatabase;

import java.util.Vector;

public class Set implements ISet {
	private Vector elements;
	private int cursor;

	public Set() {
		elements = new Vector();
	}

	public Set(int capacity) {
		elements = new Vector(capacity);
	}
	
	public void add(Object obj) {
		elements.addElement(obj);
	}

	public boolean find(Object obj) {
		return elements.indexOf(obj) != -1;
	}

	public int getCount() {
		return elements.size();
	}

	public void reset() {
		cursor = 0;
	}

	/**
	 * Returns elements in insertion order starting at the cursor, then null once past the end;
	 * reset or removeAll rewinds the cursor.
	 */
	public Object next() {
		if (cursor >= elements.size())
			return null;
		else
			return elements.elementAt(cursor++);
	}

	public void remove(Object obj) {
		elements.removeElement(obj);
	}

	public void removeAll() {
		elements.removeAllElements();
		cursor = 0;
	}
}
