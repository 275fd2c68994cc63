/*
 * Quadtree node whose double-precision bounds are laid out as minX, minY, maxX, maxY and which is
 * addressed by a breadth-first integer index. Child indices are computed from the parent index.
 * The level is derived from the index itself rather than passed in. subdivide creates all four
 * children at once by halving the box, and callers fill the untyped items Vector themselves.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Vector;

/**
 * 双精度四叉树节点
 */
class DoubleQuadTreeNode {
	int index;
	double[] bounds = new double[4];
	DoubleQuadTreeNode southWest;
	DoubleQuadTreeNode northWest;
	DoubleQuadTreeNode northEast;
	DoubleQuadTreeNode southEast;

	Vector items;

	private byte level;
	
	DoubleQuadTreeNode(int i, double[] b) {
		index = i;
		bounds = b;

		items = new Vector();
		Vector geos = new Vector();
		// level = floor(log4(3*index + 1)). Index 0 gives log4(1) = 0. Indices 1 to 4 give log4(4)
		// = 1 up to log4(13) ≈ 1.85, so all four are level 1.
		level = (byte) Math.floor(Math.log(index * 3 + 1) / Math.log(4));
	}

	public double[] getBounds() {
		return bounds;
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Children of node i are numbered 4i+1 to 4i+4. The low two bits of index << 2 are zero, so OR
	 * with 1 to 3 equals adding, and the south-east child adds 4. For example, node 1 has children
	 * 5, 6, 7 and 8.
	 */
	public int getSouthWestIndex() {
		return (index << 2) | 1;
	}

	public int getNorthWestIndex() {
		return (index << 2) | 2;
	}

	public int getNorthEastIndex() {
		return (index << 2) | 3;
	}

	public int getSouthEastIndex() {
		return (index << 2) + 4;
	}

	public byte getLevel() {
		return level;
	}

	public DoubleQuadTreeNode getSouthWest() {
		return southWest;
	}

	public DoubleQuadTreeNode getNorthWest() {
		return northWest;
	}

	public DoubleQuadTreeNode getNorthEast() {
		return northEast;
	}

	public DoubleQuadTreeNode getSouthEast() {
		return southEast;
	}

	/**
	 * Splits at the midpoint. Bounds 0,0,10,20 give SW 0,0,5,10, NW 0,10,5,20, NE 5,10,10,20 and
	 * SE 5,0,10,10. Existing children are replaced, and items are not moved into the new ones.
	 */
	void subdivide() {
		int subIndex = getSouthWestIndex();
		double[] subBounds = new double[] { bounds[0], bounds[1],
				bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1] + (bounds[3] - bounds[1]) / 2 };
		southWest = new DoubleQuadTreeNode(subIndex, subBounds);

		subIndex = getNorthWestIndex();
		subBounds = new double[] { bounds[0],
				bounds[1] + (bounds[3] - bounds[1]) / 2,
				bounds[0] + (bounds[2] - bounds[0]) / 2, bounds[3] };
		northWest = new DoubleQuadTreeNode(subIndex, subBounds);

		subIndex = getNorthEastIndex();
		subBounds = new double[] { bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1] + (bounds[3] - bounds[1]) / 2, bounds[2], bounds[3] };
		northEast = new DoubleQuadTreeNode(subIndex, subBounds);

		subIndex = getSouthEastIndex();
		subBounds = new double[] { bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1], bounds[2], bounds[1] + (bounds[3] - bounds[1]) / 2 };
		southEast = new DoubleQuadTreeNode(subIndex, subBounds);
	}

	@Override
	public String toString() {
		return String.format("%d", index);
	}
}
