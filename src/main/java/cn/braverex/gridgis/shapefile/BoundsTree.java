/*
 * Finds every node of a float-bounded quadtree whose rectangle meets a query box, walking down
 * from the node given and appending matches to a caller-supplied vector in pre-order: each parent
 * comes before its southwest, northwest, northeast and southeast children. The tree object itself
 * is the root, built at level 0 from the given bounds.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Vector;

final class BoundsTree extends QuadTreeNodeLite
{
	BoundsTree(float[] nodeBounds)
	{
		super(0, nodeBounds, (byte)0);
	}

	public void collectNodesInEnvelope(QuadTreeNodeLite node, double[] box, Vector result)
	{
		float[] nodeBounds = node.getBounds();

		// Boxes are [xMin, yMin, xMax, yMax] and the test is inclusive, so a box whose xMax is 10
		// still meets a node whose xMin is 10.
		if (box[2] >= nodeBounds[0] && box[0] <= nodeBounds[2] && box[3] >= nodeBounds[1] && box[1] <= nodeBounds[3])
		{
			result.addElement(node);
			// A null southwest child marks a leaf; when it is set, the other three children are
			// read without null checks.
			if (node.getSouthWest() == null)
			{
				return;
			}

			QuadTreeNodeLite child;
			if (box[2] >= node.getSouthWest().getBounds()[0] && box[0] <= node.getSouthWest().getBounds()[2] && box[3] >= node.getSouthWest().getBounds()[1] && box[1] <= node.getSouthWest().getBounds()[3])
			{
				child = node.getSouthWest();
				this.collectNodesInEnvelope(child, box, result);
			}

			if (box[2] >= node.getNorthWest().getBounds()[0] && box[0] <= node.getNorthWest().getBounds()[2] && box[3] >= node.getNorthWest().getBounds()[1] && box[1] <= node.getNorthWest().getBounds()[3])
			{
				child = node.getNorthWest();
				this.collectNodesInEnvelope(child, box, result);
			}

			if (box[2] >= node.getNorthEast().getBounds()[0] && box[0] <= node.getNorthEast().getBounds()[2] && box[3] >= node.getNorthEast().getBounds()[1] && box[1] <= node.getNorthEast().getBounds()[3])
			{
				child = node.getNorthEast();
				this.collectNodesInEnvelope(child, box, result);
			}

			if (box[2] >= node.getSouthEast().getBounds()[0] && box[0] <= node.getSouthEast().getBounds()[2] && box[3] >= node.getSouthEast().getBounds()[1] && box[1] <= node.getSouthEast().getBounds()[3])
			{
				child = node.getSouthEast();
				this.collectNodesInEnvelope(child, box, result);
			}
		}
	}
}
