package cn.braverex.gridgis.controls;

/**
 * An entry that DescendingComparator orders by rank, highest first.
 */
class RankedItem {
	int rank;
}
