/*
 * Orders RankedItem objects from highest rank to lowest and reports equal ranks as equal; the
 * constructor ignores its control.
 */
package cn.braverex.gridgis.controls;

import java.util.Comparator;

final class DescendingComparator implements Comparator {

	DescendingComparator(MapControl control) {
	}

	public int compare(Object o1, Object o2) {
		RankedItem s1 = (RankedItem) o1;
		RankedItem s2 = (RankedItem) o2;
		if (s1.rank == s2.rank)
			return 0;
		return s1.rank > s2.rank ? -1 : 1;
	}

}
