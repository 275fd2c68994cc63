/*
 * Builds an in-memory quadtree of id-and-rectangle entries with double bounds. insertEntry
 * descends from a node to the deepest one that fully contains the rectangle and keeps rectangles
 * that straddle a node's centre lines at that node. It splits a leaf once the leaf holds 20
 * entries, unless the leaf is at level 8 or deeper, and moves the entries that fit inside one
 * quadrant down into it. collectNodes flattens a subtree into a vector.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Vector;

final class EntryQuadTree extends DoubleQuadTreeNode
{
	EntryQuadTree(double[] nodeBounds)
	{
		super(0, nodeBounds);
	}

	/**
	 * Visits southwest, northwest, then the node itself, then northeast and southeast, so the node
	 * lands between its western and eastern subtrees; a null node ends the branch.
	 */
	void collectNodes(DoubleQuadTreeNode node, Vector result)
	{
		if (node != null)
		{
			this.collectNodes(node.southWest, result);
			this.collectNodes(node.northWest, result);
			result.add(node);
			this.collectNodes(node.northEast, result);
			this.collectNodes(node.southEast, result);
		}
	}

	public boolean insertEntry(DoubleQuadTreeNode node, int id, double xMin, double yMin, double xMax, double yMax)
	{
		double[] nodeBounds = node.getBounds();
		double[] box = new double[] { xMin, yMin, xMax, yMax };
		// A rectangle not wholly inside this node is refused with false; for the root that means
		// it lies outside the tree's extent.
		if (!(nodeBounds[0] <= box[0] && box[2] <= nodeBounds[2] && nodeBounds[1] <= box[1] && box[3] <= nodeBounds[3]))
		{
			return false;
		}

		if (node.getSouthWest() == null && node.getItems().size() < 20)
		{
			node.getItems().add(new CellEntry(this, id, box));
			return true;
		}
		else if (node.getSouthWest() == null && node.getItems().size() >= 20
				&& node.getLevel() < 8)
		{
			// Split path: the new entry joins the full list, the node gets four children, and
			// every entry is sorted either into a child or back into this node.
			Vector oldItems = node.items;
			oldItems.add(new CellEntry(this, id, box));
			int itemCount = oldItems.size();
			node.subdivide();
			Vector remaining = new Vector();

			for (int i = 0; i < itemCount; ++i)
			{
				CellEntry entry = (CellEntry)oldItems.elementAt(i);
				double[] entryBounds = entry.bounds;

				// entries crossing a centre line stay in this node
				if (!(entryBounds[0] <= (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0])
						&& (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) <= entryBounds[2]
						|| entryBounds[1] <= (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1])
						&& (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) <= entryBounds[3]))
				{
					// With bounds 0..100 the centre lines are x = 50 and y = 50, so an entry
					// spanning x 40..60 stays here, while one at 10..20 by 10..20 goes to the
					// southwest child; the southeast child is the fallback and is taken without
					// testing its bounds.
					DoubleQuadTreeNode child;
					if (node.getSouthWest().getBounds()[0] <= entryBounds[0] && entryBounds[2] <= node.getSouthWest().getBounds()[2]
							&& node.getSouthWest().getBounds()[1] <= entryBounds[1]
							&& entryBounds[3] <= node.getSouthWest().getBounds()[3])
					{
							child = node.getSouthWest();
					}
					else if (node.getNorthWest().getBounds()[0] <= entryBounds[0]
							&& entryBounds[2] <= node.getNorthWest().getBounds()[2]
							&& node.getNorthWest().getBounds()[1] <= entryBounds[1]
							&& entryBounds[3] <= node.getNorthWest().getBounds()[3])
					{
							child = node.getNorthWest();
					}
					else if (node.getNorthEast().getBounds()[0] <= entryBounds[0]
							&& entryBounds[2] <= node.getNorthEast().getBounds()[2]
							&& node.getNorthEast().getBounds()[1] <= entryBounds[1]
							&& entryBounds[3] <= node.getNorthEast().getBounds()[3])
					{
							child = node.getNorthEast();
					}
					else
					{
							child = node.getSouthEast();
					}

					child.getItems().add(entry);
				}
				else
				{
					remaining.add(entry);
				}
			}

			// From here the node keeps only the entries that touch or cross a centre line.
			node.items = null;
			node.items = remaining;
			return true;
		}
		else if (node.getSouthWest() == null && node.getItems().size() >= 20
				&& node.getLevel() >= 8)
		{
			// At level 8 or deeper a full leaf is no longer split and simply grows past 20.
			node.getItems().add(new CellEntry(this, id, box));
			return true;
		}
		else
		{
			// Interior node: a rectangle touching or crossing either centre line stays here;
			// otherwise it is passed to the first child that contains it, and true is returned
			// whatever the recursive call reports.
			if (box[0] <= (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) && (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) <= box[2]
					|| box[1] <= (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) && (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) <= box[3])
			{
					node.getItems().add(new CellEntry(this, id, box));
					return true;
			}
			if (node.getSouthWest().getBounds()[0] <= box[0] && box[2] <= node.getSouthWest().getBounds()[2]
					&& node.getSouthWest().getBounds()[1] <= box[1]
					&& box[3] <= node.getSouthWest().getBounds()[3])
			{
					this.insertEntry(node.getSouthWest(), id, xMin, yMin, xMax, yMax);
			}
			else if (node.getNorthWest().getBounds()[0] <= box[0] && box[2] <= node.getNorthWest().getBounds()[2]
					&& node.getNorthWest().getBounds()[1] <= box[1]
					&& box[3] <= node.getNorthWest().getBounds()[3])
			{
					this.insertEntry(node.getNorthWest(), id, xMin, yMin, xMax, yMax);
			}
			else if (node.getNorthEast().getBounds()[0] <= box[0] && box[2] <= node.getNorthEast().getBounds()[2]
					&& node.getNorthEast().getBounds()[1] <= box[1]
					&& box[3] <= node.getNorthEast().getBounds()[3])
			{
					this.insertEntry(node.getNorthEast(), id, xMin, yMin, xMax, yMax);
			}
			else
			{
					this.insertEntry(node.getSouthEast(), id, xMin, yMin, xMax, yMax);
			}
			return true;
		}
	}
}
