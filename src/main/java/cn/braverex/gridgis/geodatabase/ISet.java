/*
 * Collection contract with add, remove, membership tests and cursor iteration through reset and
 * next.
 */
package cn.braverex.gridgis.geodatabase;

public interface ISet {
	void add(Object obj);
	void remove(Object obj);
	void removeAll();
	boolean find(Object obj);
	int getCount();
	void reset();
	Object next();
}
