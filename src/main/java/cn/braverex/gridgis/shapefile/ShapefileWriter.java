/*
 * Adds an index position, a bounds tree, pending records and an oid table to the layer state, and
 * starts open with current oid -1.
 */
package cn.braverex.gridgis.shapefile;

import java.util.Hashtable;
import java.util.Vector;

final class ShapefileWriter extends ShapefileReaderBase
{
	int idxOffset;
	int idxLength;
	long indexHandle;
	BoundsTree boundsTree;
	Vector pendingRecords = new Vector();
	boolean open = true;
	int currentOid = -1;
	Hashtable oidIndex = new Hashtable();

	ShapefileWriter(ShapeLayerStore store)
	{
		super(store);
	}
}
