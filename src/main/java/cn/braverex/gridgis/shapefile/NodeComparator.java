/*
 * Orders lightweight quadtree nodes by ascending index field, returning 0 when the two indexes are
 * equal; the store argument is unused.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Comparator;

final class NodeComparator implements Comparator 
{
	NodeComparator(ShapeLayerStore store)
	{
	}

	@Override
	public int compare(Object first, Object second)
	{
		QuadTreeNodeLite firstNode = (QuadTreeNodeLite)first;
		QuadTreeNodeLite secondNode = (QuadTreeNodeLite)second;
		if (firstNode.index == secondNode.index)
		{
			return 0;
		}
		return firstNode.index > secondNode.index ? 1 : -1;
	}
}
