/*
 * Bare quadtree node with float bounds, an index, four child links and an untyped item Vector;
 * children are linked by the caller. The constructor keeps only the index and bounds, so depth and
 * slot stay 0 unless they are assigned directly.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Vector;

/**
 * 存储四叉树中的节点的轻量级类
 */
class QuadTreeNodeLite {
	int depth;
	int index;
	int slot;
	float[] bounds;

	QuadTreeNodeLite southWest;
	QuadTreeNodeLite northWest;
	QuadTreeNodeLite northEast;
	QuadTreeNodeLite southEast;

	Vector items;

	QuadTreeNodeLite(int i, float[] b, byte depth) {
		index = i;
		bounds = b;

		items = new Vector();
	}

	public float[] getBounds() {
		return bounds;
	}

	public int getParentIndex() {
		// Children 4i+1 to 4i+4 map back to i, so 5 to 8 give 1.
		return (index - 1) / 4;
	}

	public QuadTreeNodeLite getSouthWest() {
		return southWest;
	}

	public QuadTreeNodeLite getNorthWest() {
		return northWest;
	}

	public QuadTreeNodeLite getNorthEast() {
		return northEast;
	}

	public QuadTreeNodeLite getSouthEast() {
		return southEast;
	}

	@Override
	public String toString() {
		return String.format("%d", index);
	}
}
