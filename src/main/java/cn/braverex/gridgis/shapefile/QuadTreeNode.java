/*
 * Quadtree node with float bounds (minX, minY, maxX, maxY), a breadth-first index, an explicit
 * level and an optional array of ints decoded from little-endian bytes. Parent and child indices
 * are pure arithmetic on the index, so nodes can be addressed without links. subdivide builds the
 * four linked children one level deeper, with no values. Callers fill the untyped items Vector
 * themselves.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.util.Converter;

import java.util.Vector;

/**
 * 存储四叉树中的节点的基类
 */
class QuadTreeNode {
	int index;
	float[] bounds;
	QuadTreeNode southWest;
	QuadTreeNode northWest;
	QuadTreeNode northEast;
	QuadTreeNode southEast;
	Vector items;
	private byte level;
	private int[] values;

	/**
	 * 创建存储四叉树中的节点的基类
	 * @param i 索引
	 * @param b 边框
	 * @param data 数据
	 * @param level 级别
	 */
	QuadTreeNode(int i, float[] b, byte[] data, byte level) {
		index = i;
		bounds = b;

		loadValues(data);

		items = new Vector();
		this.level = level;
	}

	public void loadValues(byte[] data) {
		// Null data leaves values null. count = length/4 drops trailing bytes: 10 bytes give 2
		// ints read from offsets 0 and 4, and the last 2 bytes stay unread.
		values = null;
		if (data != null) {
			int count = data.length / 4;
			values = new int[count];
			int offset = 0;
			for (int i = 0; i < count; ++i) {
				values[i] = Converter.bytesToIntLittleEndian(data, offset);
				offset += 4;
			}
		}
	}
	public void setBounds(float[] b) {
		bounds = b;
	}

	public void setValues(int[] vs) {
		values = vs;
	}
	public int[] getValues() {
		return values;
	}

	public float[] getBounds() {
		return bounds;
	}

	public int getParentIndex() {
		// This inverts the child formulas. Children 5 to 8 all give (i-1)/4 = 1, and the root's
		// children 1 to 4 give 0.
		return (index - 1) / 4;
	}

	/**
	 * Children of node i are numbered 4i+1 to 4i+4. OR with 1 to 3 equals adding because the
	 * shifted low bits are zero, and the south-east child adds 4. Node 2 gives 9, 10, 11 and 12.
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

	public QuadTreeNode getSouthWest() {
		return southWest;
	}

	public QuadTreeNode getNorthWest() {
		return northWest;
	}

	public QuadTreeNode getNorthEast() {
		return northEast;
	}

	public QuadTreeNode getSouthEast() {
		return southEast;
	}

	void subdivide() {
		// The local level shadows the field and holds the children's level, one deeper than this
		// node.
		byte level = (byte) (this.level + 1);
		int localIndex = getSouthWestIndex();
		// Each child is a half-width, half-height quadrant. Bounds 0,0,8,4 give SW 0,0,4,2, NW
		// 0,2,4,4, NE 4,2,8,4 and SE 4,0,8,2. Existing children and their values are replaced.
		float[] localBounds = new float[] { bounds[0], bounds[1],
				bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1] + (bounds[3] - bounds[1]) / 2 };
		southWest = new QuadTreeNode(localIndex, localBounds, null,
				level);

		localIndex = getNorthWestIndex();
		localBounds = new float[] { bounds[0],
				bounds[1] + (bounds[3] - bounds[1]) / 2,
				bounds[0] + (bounds[2] - bounds[0]) / 2, bounds[3] };
		northWest = new QuadTreeNode(localIndex, localBounds,
				null, level);

		localIndex = getNorthEastIndex();
		localBounds = new float[] { bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1] + (bounds[3] - bounds[1]) / 2, bounds[2],
				bounds[3] };
		northEast = new QuadTreeNode(localIndex, localBounds,
				null, level);

		localIndex = getSouthEastIndex();
		localBounds = new float[] { bounds[0] + (bounds[2] - bounds[0]) / 2,
				bounds[1], bounds[2],
				bounds[1] + (bounds[3] - bounds[1]) / 2 };
		southEast = new QuadTreeNode(localIndex, localBounds,
				null, level);
	}

	@Override
	public String toString() {
		return String.format("%d", index);
	}
}
