/*
 * Indexes features in a quadtree with float bounds, working like the entry tree but storing
 * IFeature objects and handing changed nodes to the ShapeLayerStore singleton. Each feature's
 * rectangle comes from its shape's envelope; when the envelope is null, the shape is cast to a
 * point and gives a zero-size box. The lookup methods gather candidate nodes, either the whole
 * tree or only the nodes meeting a box, and scan their items for a matching oid. The find-by-oid
 * lookup also records the item's position, which getIndex returns afterwards.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import java.util.Vector;

final class FeatureQuadTree extends QuadTreeNode
{
	/**
	 * Position of the matched feature within the found node's items, set only by findNodeByOid on
	 * a match; after a failed search it keeps its earlier value.
	 */
	private int itemIndex;

	FeatureQuadTree(float[] nodeBounds, byte[] data)
	{
		super(0, nodeBounds, data, (byte)0);
	}

	/**
	 * Same order as the entry tree: southwest, northwest, the node, northeast, southeast.
	 */
	private void collectNodes(QuadTreeNode node, Vector result)
	{
		if (node != null)
		{
			this.collectNodes((QuadTreeNode)(node.getSouthWest()), result);
			this.collectNodes(node.northWest, result);
			result.add(node);
			this.collectNodes((QuadTreeNode)node.northEast, result);
			this.collectNodes((QuadTreeNode)node.southEast, result);
		}
	}

	/**
	 * Checks every node, since no location is known; it returns the first node in traversal order
	 * that holds a feature with this oid, or null if none does.
	 */
	public QuadTreeNode findNodeByOid(int oid)
	{
		QuadTreeNode node = null;
		Vector nodes = new Vector();
		collectNodes(this, nodes);
		int nodeCount = nodes.size();
		int found = 0;

		for (int i = 0; i < nodeCount; ++i)
		{
			node = (QuadTreeNode)(nodes.elementAt(i));
			if (node.items != null && node.items.size() != 0)
			{
				int itemCount = node.items.size();

				for (int j = 0; j < itemCount; ++j)
				{
					IFeature item = (IFeature)node.items.get(j);
					if (item.getOid() == oid)
					{
						found = 1;
						itemIndex = j;
						break;
					}
				}

				// Without this second break the outer loop would go on and overwrite node, so the
				// returned node would not be the one holding the match.
				if (found != 0)
				{
					break;
				}
			}
		}

		if (found != 0)
		{
			return node;
		}
		return null;
	}

	/**
	 * Narrows the search to nodes whose bounds meet the feature's own box, then matches by oid
	 * rather than by object identity.
	 */
	public QuadTreeNode findNodeOfFeature(IFeature feature)
	{
		double[] box = new double[4];
		int found = 0;
		QuadTreeNode node = null;
		IEnvelope envelope = feature.getShape().getEnvelope();
		if (envelope != null)
		{
			box[0] = envelope.getXMin();
			box[1] = envelope.getYMin();
			box[2] = envelope.getXMax();
			box[3] = envelope.getYMax();
		}
		else
		{
			// The point's coordinates give a box of zero width and height; for example, point (3,
			// 4) gives [3, 4, 3, 4].
			IPoint point = (IPoint)feature.getShape();
			box[0] = point.getX();
			box[1] = point.getY();
			box[2] = point.getX();
			box[3] = point.getY();
		}

		Vector nodes = new Vector();
		collectNodesInEnvelope(this, box, nodes);
		int nodeCount = nodes.size();

		for (int i = 0; i < nodeCount; ++i)
		{
			node = (QuadTreeNode)(nodes.elementAt(i));
			if (node.items != null && node.items.size() != 0)
			{
				int itemCount = node.items.size();

				for (int j = 0; j < itemCount; ++j)
				{
					IFeature item = (IFeature)node.items.get(j);
					if (item.getOid() == feature.getOid())
					{
						found = 1;
						break;
					}
				}
			}

			// The break is checked after each node, so node still refers to the node that held the
			// match when the loop ends.
			if (found != 0)
			{
				break;
			}
		}

		if (found != 0)
		{
			return node;
		}
		return null;
	}

	/**
	 * Works like findNodeOfFeature, but the box and the oid are supplied separately; a null
	 * envelope returns null at once.
	 */
	public QuadTreeNode findNodeInEnvelope(IEnvelope envelope, int oid)
	{
		QuadTreeNode node = null;
		double[] box = new double[4];
		if (envelope == null)
		{
			return null;
		}
		box[0] = envelope.getXMin();
		box[1] = envelope.getYMin();
		box[2] = envelope.getXMax();
		box[3] = envelope.getYMax();
		Vector nodes = new Vector();
		collectNodesInEnvelope(this, box, nodes);
		int nodeCount = nodes.size();
		int found = 0;

		for (int i = 0; i < nodeCount; ++i)
		{
			node = (QuadTreeNode)(nodes.elementAt(i));
			if (node.items != null && node.items.size() != 0)
			{
				int itemCount = node.items.size();

				for (int j = 0; j < itemCount; ++j)
				{
					IFeature item = (IFeature)node.items.get(j);
					if (item.getOid() == oid)
					{
						found = 1;
						break;
					}
				}
			}

			if (found != 0)
			{
				break;
			}
		}

		if (found != 0)
		{
			return node;
		}
		return null;
	}

	public void collectNodesInEnvelope(QuadTreeNode node, double[] box, Vector result)
	{
		// Float node bounds are widened to double before they are compared with the box, and the
		// inclusive test keeps nodes that only share an edge with the box.
		float[] nodeBounds = node.bounds;

		if (box[2] >= (double)nodeBounds[0] && box[0] <= (double)nodeBounds[2] && box[3] >= (double)nodeBounds[1] && box[1] <= (
				double)nodeBounds[3])
		{
			result.addElement(node);
			// A null southwest child marks a leaf, and the other three children are then taken to
			// be present.
			if (node.southWest == null)
			{
				return;
			}

			if (box[2] >= (double)(node.southWest.bounds[0]) && box[0] <= (double)(node.southWest.bounds[2]) && box[3] >= (double)(node.southWest.bounds[1]) && box[1] <= (double)(node.southWest.bounds[3]))
			{
				this.collectNodesInEnvelope((QuadTreeNode)(node.southWest), box, result);
			}

			if (box[2] >= (double)(node.northWest.bounds[0]) && box[0] <= (double)(node.northWest.bounds[2]) && box[3] >= (double)(node.northWest.bounds[1]) && box[1] <= (double)(node.northWest.bounds[3]))
			{
				this.collectNodesInEnvelope((QuadTreeNode)(node.northWest), box, result);
			}

			if (box[2] >= (double)(node.northEast.bounds[0]) && box[0] <= (double)(node.northEast.bounds[2]) && box[3] >= (double)(node.northEast.bounds[1]) && box[1] <= (double)(node.northEast.bounds[3]))
			{
				this.collectNodesInEnvelope((QuadTreeNode)(node.northEast), box, result);
			}

			if (box[2] >= (double)(node.southEast.bounds[0]) && box[0] <= (double)(node.southEast.bounds[2]) && box[3] >= (double)(node.southEast.bounds[1]) && box[1] <= (double)(node.southEast.bounds[3]))
			{
				this.collectNodesInEnvelope((QuadTreeNode)(node.southEast), box, result);
			}
		}
	}

	/**
	 * Sorts the nodes that meet box into two lists: nodes whose bounds lie entirely inside inner
	 * go to contained, and every other intersecting node goes to partial. Both kinds are descended
	 * into, so a contained node's children are listed too. For example, with inner [0, 0, 50, 50]
	 * a node at [0, 0, 25, 25] is contained, while one at [0, 0, 100, 100] is partial.
	 */
	public void partitionNodesInEnvelope(QuadTreeNode node, double[] box, Vector partial, double[] inner, Vector contained)
	{
		float[] nodeBounds = node.bounds;
		if (box[2] >= (double)nodeBounds[0] && box[0] <= (double)nodeBounds[2] && box[3] >= (double)nodeBounds[1] && box[1] <= (
				double)nodeBounds[3])
		{
			if (nodeBounds[0] >= inner[0] && nodeBounds[1] >= inner[1] && (double)nodeBounds[2] <= inner[2] && (double)nodeBounds[3] <= inner[3])
			{
				contained.addElement(node);
			}
			else
			{
				partial.addElement(node);
			}
			if (node.southWest == null)
			{
				return;
			}
			if (box[2] >= (double)(node.southWest.bounds[0]) && box[0] <= (double)(node.southWest.bounds[2]) && box[3] >= (double)(node.southWest.bounds[1]) && box[1] <= (double)(node.southWest.bounds[3]))
			{
				this.partitionNodesInEnvelope((QuadTreeNode)(node.southWest), box, partial, inner, contained);
			}
			if (box[2] >= (double)(node.northWest.bounds[0]) && box[0] <= (double)(node.northWest.bounds[2]) && box[3] >= (double)(node.northWest.bounds[1]) && box[1] <= (double)(node.northWest.bounds[3]))
			{
				this.partitionNodesInEnvelope((QuadTreeNode)(node.northWest), box, partial, inner, contained);
			}
			if (box[2] >= (double)(node.northEast.bounds[0]) && box[0] <= (double)(node.northEast.bounds[2]) && box[3] >= (double)(node.northEast.bounds[1]) && box[1] <= (double)(node.northEast.bounds[3]))
			{
				this.partitionNodesInEnvelope((QuadTreeNode)(node.northEast), box, partial, inner, contained);
			}
			if (box[2] >= (double)(node.southEast.bounds[0]) && box[0] <= (double)(node.southEast.bounds[2]) && box[3] >= (double)(node.southEast.bounds[1]) && box[1] <= (double)(node.southEast.bounds[3]))
			{
				this.partitionNodesInEnvelope((QuadTreeNode)(node.southEast), box, partial, inner, contained);
			}
		}
	}

	public boolean insertFeature(QuadTreeNode node, IFeature feature)
	{
		float[] nodeBounds = node.getBounds();
		double[] box = new double[4];
		IEnvelope envelope = feature.getShape().getEnvelope();
		if (envelope != null)
		{
			box[0] = envelope.getXMin();
			box[1] = envelope.getYMin();
			box[2] = envelope.getXMax();
			box[3] = envelope.getYMax();
		}
		else
		{
			IPoint point = (IPoint)feature.getShape();
			box[0] = point.getX();
			box[1] = point.getY();
			box[2] = point.getX();
			box[3] = point.getY();
		}

		// A feature not wholly inside this node is refused, so inserts must start at a node that
		// covers it, normally the root.
		if (!(nodeBounds[0] <= box[0] && box[2] <= nodeBounds[2] && nodeBounds[1] <= box[1] && box[3] <= nodeBounds[3]))
		{
			return false;
		}

		if (node.getSouthWest() == null && node.items.size() < 20)
		{
				node.items.add(feature);
				// After each append to a leaf, the changed node is passed to the store's
				// writeNode.
				ShapeLayerStore.getInstance().writeNode(node);
				return true;
		}
		else if (node.getSouthWest() == null && node.items.size() >= 20
				&& node.getLevel() < 8)
		{
			// A leaf holding 20 or more items above level 8 splits: the new feature joins the
			// list, the node is subdivided, and each item's box is rebuilt to decide whether it
			// stays or moves to a child.
			Vector oldItems = node.items;
			oldItems.add(feature);
			int itemCount = oldItems.size();
			node.subdivide();
			Vector remaining = new Vector();

			for (int i = 0; i < itemCount; ++i)
			{
				IFeature item = (IFeature)oldItems.elementAt(i);
				double[] itemBox = new double[4];
				IEnvelope itemEnvelope = item.getShape().getEnvelope();

				if (itemEnvelope != null)
				{
					itemBox[0] = itemEnvelope.getXMin();
					itemBox[1] = itemEnvelope.getYMin();
					itemBox[2] = itemEnvelope.getXMax();
					itemBox[3] = itemEnvelope.getYMax();
				}
				else
				{
					IPoint itemPoint = (IPoint)item.getShape();
					itemBox[0] = itemPoint.getX();
					itemBox[1] = itemPoint.getY();
					itemBox[2] = itemPoint.getX();
					itemBox[3] = itemPoint.getY();
				}

				// items crossing a centre line stay in this node
				if (itemBox[0] <= (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0])
						&& (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) <= itemBox[2]
						|| itemBox[1] <= (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1])
						&& (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) <= itemBox[3])
				{
						// With node bounds 0..100 the centre lines lie at 50, so an item spanning
						// x 40..60 crosses x = 50 and stays, while one at 10..20 by 60..70 moves
						// to whichever child covers it.
						remaining.add(item);
				}
				else
				{
					QuadTreeNode child;
					if (node.getSouthWest().getBounds()[0] <= itemBox[0] && itemBox[2] <= node.getSouthWest().getBounds()[2]
							&& node.getSouthWest().getBounds()[1] <= itemBox[1]
							&& itemBox[3] <= node.getSouthWest().getBounds()[3])
					{
							child = node.getSouthWest();
					}
					else if (node.getNorthWest().getBounds()[0] <= itemBox[0]
							&& itemBox[2] <= node.getNorthWest().getBounds()[2]
							&& node.getNorthWest().getBounds()[1] <= itemBox[1]
							&& itemBox[3] <= node.getNorthWest().getBounds()[3])
					{
							child = node.getNorthWest();
					}
					else if (node.getNorthEast().getBounds()[0] <= itemBox[0]
							&& itemBox[2] <= node.getNorthEast().getBounds()[2]
							&& node.getNorthEast().getBounds()[1] <= itemBox[1]
							&& itemBox[3] <= node.getNorthEast().getBounds()[3])
					{
							child = node.getNorthEast();
					}
					else
					{
							// The southeast child is the fallback and is taken without checking
							// its bounds.
							child = node.getSouthEast();
					}

					child.items.add(item);
				}
			}

			// The node now keeps only the straddling items, and its new children hold the rest.
			node.items = null;
			node.items = remaining;
			// A split is saved with saveIndexNodes, whereas plain appends use writeNode.
			ShapeLayerStore.getInstance().saveIndexNodes(node);
			return true;
		}
		else if (node.getSouthWest() == null && node.items.size() >= 20 && node.getLevel() >= 8)
		{
			// From level 8 down, a full leaf is not split and keeps growing beyond 20 items.
			node.items.add(feature);
			ShapeLayerStore.getInstance().writeNode(node);
			return true;
		}
		else
		{
			// Interior node: a box touching or crossing either centre line is stored here and
			// written; otherwise the first child that covers it takes the insert, and that child's
			// own call does the writing.
			if (box[0] <= (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) && (double)((nodeBounds[2] - nodeBounds[0]) / 2.0F + nodeBounds[0]) <= box[2]
					|| box[1] <= (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) && (double)((nodeBounds[3] - nodeBounds[1]) / 2.0F + nodeBounds[1]) <= box[3])
			{
					node.items.add(feature);
					ShapeLayerStore.getInstance().writeNode(node);
					return true;
			}
			if (node.getSouthWest().getBounds()[0] <= box[0] && box[2] <= node.getSouthWest().getBounds()[2]
					&& node.getSouthWest().getBounds()[1] <= box[1]
					&& box[3] <= node.getSouthWest().getBounds()[3])
			{
					this.insertFeature(node.getSouthWest(), feature);
			}
			else if (node.getNorthWest().getBounds()[0] <= box[0] && box[2] <= node.getNorthWest().getBounds()[2]
					&& node.getNorthWest().getBounds()[1] <= box[1]
					&& box[3] <= node.getNorthWest().getBounds()[3])
			{
					this.insertFeature(node.getNorthWest(), feature);
			}
			else if (node.getNorthEast().getBounds()[0] <= box[0] && box[2] <= node.getNorthEast().getBounds()[2]
					&& node.getNorthEast().getBounds()[1] <= box[1]
					&& box[3] <= node.getNorthEast().getBounds()[3])
			{
					this.insertFeature(node.getNorthEast(), feature);
			}
			else
			{
					this.insertFeature(node.getSouthEast(), feature);
			}
			return true;
		}
	}

	/**
	 * Tests whether the feature's box lies inside this tree's root bounds, edges included; nothing
	 * in the tree is searched.
	 */
	public boolean containsFeature(IFeature feature)
	{
		double[] box = new double[4];
		IEnvelope envelope = feature.getShape().getEnvelope();
		if (envelope != null)
		{
			box[0] = envelope.getXMin();
			box[1] = envelope.getYMin();
			box[2] = envelope.getXMax();
			box[3] = envelope.getYMax();
		}
		else
		{
			Point point = (Point)feature.getShape();
			box[0] = point.getX();
			box[1] = point.getY();
			box[2] = point.getX();
			box[3] = point.getY();
		}

		return box[0] >= (double)bounds[0] && box[1] >= (double)bounds[1]
				&& box[2] <= (double)bounds[2] && box[3] <= (double)bounds[3];
	}

	/**
	 * Meaningful only right after a successful findNodeByOid.
	 */
	public int getIndex()
	{
		return itemIndex;
	}
}
