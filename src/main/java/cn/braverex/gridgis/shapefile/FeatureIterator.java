/*
 * Streams the features of one named layer that fall in an envelope, optionally filtered by an SQL
 * where clause. open takes a permit from the app-wide semaphore, picks one of four strategies from
 * the layer's reader type and store settings, and loads the first batch. The strategies are rowid
 * batches from the reader's quadtree, a single where-clause cursor, native index entries, and
 * quadtree leaf nodes sorted by the store. next then hands out one feature per call through
 * readFeature, which calls fillBatch whenever the current batch runs dry. next closes the iterator
 * on its first null, which gives the permit back; call close directly to stop early.
 */
package cn.braverex.gridgis.shapefile;

import android.database.Cursor;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.Converter;

import java.util.Locale;
import java.util.Vector;

public class FeatureIterator {
	/**
	 * True once the permit taken in open has been given back, so that close releases it at most
	 * once per open.
	 */
	private boolean closed;
	private String layerName;
	private String whereClause;
	/**
	 * Maximum number of row ids put into one rowid in (...) query; the two tile strategies take at
	 * most 10 entries per batch instead.
	 */
	private int batchSize = 300;
	
	private StringBuilder sqlBuffer = new StringBuilder(1000);	
	private Cursor cursor;	
	/**
	 * Native index result, read as three ints per entry; only the second and third int of each
	 * entry are passed on to the node loader.
	 */
	private int[] tileIndexData;
	/**
	 * pending holds leaf nodes still to read, batch the nodes currently loaded, features the
	 * flattened features of the current batch, and groups one vector of features per native index
	 * entry.
	 */
	private Vector pending, batch, features, groups;
	/**
	 * start..end is the unread range of rowIds, pending or tileIndexData entries; featureIndex is
	 * the next position to read in features.
	 */
	private int end, start, featureIndex;
	/**
	 * started is true for writer layers and selects the tile or cursor strategies; cursorMode
	 * marks the single where-clause cursor.
	 */
	private boolean started = false, cursorMode = false;
	
	private IEnvelope extent;
	private ShapefileWriter tiledIndex;
	private ShapeLayerStore cache;
	
	private Vector<Integer> rowIds = new Vector<Integer>();
	// "*" cannot get rowid by query. Must specify "rowid".
	private String queryColumns[] = { "*", "rowid" };
	
	/**
	 * Loads the next batch for the current strategy and returns false only when nothing remains;
	 * in cursor mode it always returns true, since one cursor covers every row.
	 */
	private boolean fillBatch() {
		int i;
		if (!started) {
			if (start == end)
				return false;
			// From rowIds [4,7,9] this builds rowid in (4,7,9) and moves start to 3, so the next
			// call returns false; the trailing comma is dropped after the loop.
			sqlBuffer.setLength(0);
			sqlBuffer.append("rowid in (");
			for (i = 0; i < batchSize; ++i) {
				sqlBuffer.append(rowIds.get(start++));
				sqlBuffer.append(",");
				if (start == end)
					break;
			}
			sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
			sqlBuffer.append(")");
			if (extent != null) {
				// Locale.US keeps a dot as the decimal separator so the numbers stay valid SQL;
				// only rows whose stored envelope strictly overlaps the extent pass.
				sqlBuffer.append(String.format(Locale.US, " AND xmax>%f AND xmin<%f AND ymax>%f AND ymin<%f",
					extent.getXMin(), extent.getXMax(), extent.getYMin(), extent.getYMax()));
			}
			if (whereClause != null && !whereClause.equalsIgnoreCase(""))
			{
				sqlBuffer.append(" AND ");
				sqlBuffer.append(whereClause);
			}			
			// Only one cursor is kept; the previous batch's cursor is closed before the new query
			// replaces it.
			if (cursor != null)
				cursor.close();
			cursor = cache.database.query("[" + layerName + "]", queryColumns,
					sqlBuffer.toString(), null, null, null, null);		
			return true;		
		} else if (cursorMode) {
			return true;
		} else if (cache.autoLink) {
			// Empties the previous groups before loading at most 10 more index entries; with 25
			// entries the batches hold 10, 10 and 5.
			int size = groups.size();
			for (i = 0; i < size; ++i) {
				Vector v = (Vector) groups.get(i);
				int size2 = v.size();
				for (int j = 0; j < size2; ++j) {
					IFeature ft = (IFeature) v.get(j);
					IGeometry geom = ft.getShape();
					int geomType = geom.getGeometryType();
					if (geomType != 3 && geomType != 5 && geomType != 12) {
						geom.getGeometryType();
					}
				}
				v.clear();
			}
			groups.clear();
			features.clear();
			featureIndex = 0;
			if (start == end)
				return false;
			int c = end - start;
			if (c > 10)
				c = 10;
			int[] table = new int[c << 1];
			for (i = 0; i < c; ++i) {
				int off = i << 1;
				// Entry number start begins at int start * 3; its second and third ints go into
				// the pair table at position i.
				table[off] = tileIndexData[start * 3 + 1];
				table[off + 1] = tileIndexData[start * 3 + 2];
				groups.addElement(new Vector());
				start++;
			}
			// The native call fills each empty vector in groups for the matching entry, and the
			// non-empty ones are then joined into features in entry order.
			ShapeDatabase.loadFixedNodesWithEnvelope(tiledIndex.layerName, groups, table,
					extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
			for (i = 0; i < c; i++) {
				Vector v = (Vector) groups.get(i);
				if (v.size() > 0)
					features.addAll(v);
			}
			return true;
		} else {
			int size = batch.size();
			for (i = 0; i < size; ++i) {
				Vector v = ((QuadTreeNodeLite) batch.get(i)).items;
				if (v != null) {
					v.clear();
				}
			}
			batch.clear();
			features.clear();
			featureIndex = 0;
			if (start == end)
				return false;
			int c = end - start;
			if (c > 10)
				c = 10;
			for (i = 0; i < c; ++i)
				batch.addElement(pending.get(start++));
			// sortFeatures fills each node's items; if it throws, the trace is printed, features
			// may stay empty, and true is still returned.
			try {
				cache.sortFeatures(tiledIndex, batch);
				size = batch.size();
				for (i = 0; i < size; ++i)
					features.addAll(((QuadTreeNodeLite) batch.get(i)).items);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	}

	private IFeature readFeature() {
		int i = 0, j;
		if (!started) {
			if (cursor == null)
				return null;
			while (true) {
				if (cursor.moveToNext()) {
					// The row holds the attribute columns, then xmin, ymin, xmax, ymax, the
					// geometry blob and the appended rowid, so the last six columns are not
					// attributes.
					i = cursor.getColumnCount() - 6;
					String[] attrs = new String[i];
					for (j = 0; j < i; ++j)
						attrs[j] = cursor.getString(j);
					float xmin = cursor.getFloat(j++), 
							ymin = cursor.getFloat(j++),
							xmax = cursor.getFloat(j++),
							ymax = cursor.getFloat(j++);
					if ((xmin >= extent.getXMin() && ymin >= extent.getYMin()
								&& xmax <= extent.getXMax() && ymax <= extent.getYMax())
								|| (xmax > extent.getXMin() && xmin < extent.getXMax()
										&& ymax > extent.getYMin() && ymin < extent.getYMax())) {
						byte[] data = cursor.getBlob(j++);
						int rowid = cursor.getInt(j++);
						// The geometry bytes stay unparsed inside the LazyFeature, together with
						// the row's envelope and rowid.
						LazyFeature ft = new LazyFeature(null, null, rowid, data,
								new Envelope(xmin, xmax, ymin, ymax));
						ft.setValues(attrs);
						return ft;
					}
					continue;
				} else if (fillBatch()) {
					continue;
				}
				return null;
			}
		} else if (cursorMode) {
			while (true) {
			if (!cursor.moveToNext())
				return null;
			// The last two columns are an envelope blob and the rowid, so every column before them
			// is an attribute.
			i = cursor.getColumnCount() - 2;
			if (extent != null) {
				boolean in = false;
				do {
					// The blob holds little-endian floats xmin and ymin, plus xmax and ymax when
					// it is 16 bytes long; rows outside the extent are skipped, and reaching the
					// end of the cursor ends the iteration.
					byte[] data = cursor.getBlob(i);
					float xmin = Converter.bytesToFloatLittleEndian(data, 0),
							ymin = Converter.bytesToFloatLittleEndian(data, 4),
							xmax, ymax;
					if (data.length == 16) {
						// 16 bytes hold a full envelope, otherwise only a point
						xmax = Converter.bytesToFloatLittleEndian(data, 8);
						ymax = Converter.bytesToFloatLittleEndian(data, 12);
					} else {
						xmax = xmin;
						ymax = ymin;
					}
					if ((xmin >= extent.getXMin() && ymin >= extent.getYMin()
							&& xmax <= extent.getXMax() && ymax <= extent.getYMax())
							|| (xmax > extent.getXMin() && xmin < extent.getXMax()
									&& ymax > extent.getYMin() && ymin < extent.getYMax())) {
						in = true;
					} else {
						if (cursor.moveToNext())
							continue;
					}
					break;
				} while (true);					
				if (!in)
					return null;
			}
			String[] attrs = new String[i];
			for (j = 0; j < i; ++j)
				attrs[j] = cursor.getString(j);
			// j equals i here, so j + 1 is the last column, the rowid.
			int oid = cursor.getInt(j + 1);
			IGeometry geom = null;
			try {
				geom = cache.readGeometry(layerName, oid);
			} catch (Exception e) {
				e.printStackTrace();
				// A geometry that fails to load skips that row instead of ending the iteration.
				continue;
			}
			Feature ft = new Feature(geom, null, oid, 0, 0);
			ft.setValues(attrs);
			return ft;			
			}
		} else {
			// Refills once the current batch is used up; an empty refilled batch ends the
			// iteration.
			if (features == null || features.size() == 0 || featureIndex == features.size()) {
				if (!fillBatch())
					return null;
				if (features == null || features.size() == 0)
					return null;
				if (featureIndex == features.size())
					return null;
			}
			if (whereClause == null) {
				if (features == null || features.size() == 0 || featureIndex < 0)
					return null;
				if (featureIndex >= features.size())
					return null;
				IFeature ft = (IFeature)features.get(featureIndex++);
				IEnvelope env = ft.getShape().getEnvelope();
				// Skips features whose envelope does not strictly overlap the extent, refilling
				// batches as needed; a null envelope is accepted.
				while (env != null && !(env.getXMax() > extent.getXMin() &&
						env.getXMin() < extent.getXMax() && env.getYMax() > extent.getYMin() &&
						env.getYMin() < extent.getYMax())) {
					if (featureIndex >= features.size() && (!fillBatch() || features.size() == 0))
						return null;
					ft = (IFeature)features.get(featureIndex++);
					env = ft.getShape().getEnvelope();
				}
				cache.loadFeatureValues(layerName, ft);
				return ft;
			} else {
				while (true) {
					int size = features.size();
					while (featureIndex < size) {
						IFeature ft = (IFeature) features.get(featureIndex);
						// Each candidate is tested alone with a one-row query that combines its
						// rowid with the where clause, and the cursor is closed after every test.
						String sql = String.format(Locale.US, "select rowid from [%s] where rowid=%d and %s",
								layerName, ft.getOid(), whereClause);
						cursor = cache.database.rawQuery(sql, null);
						if (cursor.moveToNext()) {
							cache.loadFeatureValues(layerName, ft);
							cursor.close();
							cursor = null;
							featureIndex++;
							return ft;
						}
						cursor.close();
						cursor = null;
						featureIndex++;
					}
					if (!fillBatch())
						return null;
				}
			}
		}
	}
	
	public void close() {
		// Only the first call after open releases the permit; later calls just close a cursor if
		// one is open.
		if (!closed) {
			App.getInstance().semp.release();
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		closed = true;
	}
	
	public IFeature next() {
		IFeature ft = readFeature();
		if (ft == null) {
			// Closing on null means a caller that reads to the end gives the permit back without
			// calling close.
			close();
		}
		return ft;
	}
	
	/**
	 * Returns the number of candidates found, which are row ids, leaf nodes or index entries, or 0
	 * when an argument is rejected or nothing matches; cursor mode does not assign that count in
	 * this call.
	 */
	public int open(final String layer, final IEnvelope envelope, final String where) {
		closed = false;
		try {
			App.getInstance().semp.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The interrupt flag is restored and closed is set, so close will not release a permit
			// that was never taken.
			Thread.currentThread().interrupt();
			closed = true;
			return 0;
		}
		// These early returns come after the permit was taken and leave closed false, so close
		// still releases it.
		if (layer == null || layer.equalsIgnoreCase(""))
			return 0;
		if (envelope == null)
			return 0;
		cache = ShapeLayerStore.getInstance();
		ShapefileReaderBase tb = (ShapefileReaderBase) cache.layers.get(layer);
		if (tb == null)
			return 0;
		extent = envelope;
		double bounds[] = new double[] {
			envelope.getXMin(), envelope.getYMin(),
			envelope.getXMax(), envelope.getYMax()
		};
		if (tb instanceof ShapefileWriter) {
			int i;
			// Cursor mode is used only with a where clause and when ensureOffset succeeds for the
			// layer.
			if (where == null || !cache.ensureOffset(layer))
				cursorMode = false;
			else
				cursorMode = true;
			if (cursorMode) {
				cursor = cache.database.query("[" + layer + "]", queryColumns,
						where, null, null, null, null);
			} else {
				if (!cache.autoLink) {
					tiledIndex = (ShapefileWriter)tb;
					pending = new Vector();
					tiledIndex.boundsTree.collectNodesInEnvelope(
							tiledIndex.boundsTree, bounds, pending);
					batch = new Vector();
					features = new Vector();
					end = pending.size();
					// Keeps only nodes with nonzero depth and slot, then reuses pending as the
					// filtered list and end as its size.
					for (i = 0; i < end; i++) {
						QuadTreeNodeLite node = (QuadTreeNodeLite)pending.get(i);
						if (node.depth != 0 && node.slot != 0) {
							batch.addElement(node);
						}
					}
					pending.clear();
					pending.addAll(batch);
					end = pending.size();
					batch.clear();
				} else {
					tiledIndex = (ShapefileWriter)tb;
					tileIndexData = ShapeDatabase.quadIndexQueryUseWrap(tiledIndex.indexHandle,
							envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax(),
							true, true, true);
					if (tileIndexData == null)
						return 0;
					end = tileIndexData.length / 3;
					groups = new Vector(10);
					features = new Vector();
				}
			}
			start = 0;
			started = true;
		} else {
			// For other readers the quadtree node values are collected as row ids; started stays
			// false, so fillBatch builds rowid queries.
			cursor = null;
			Vector table = new Vector();
			tb.spatialIndex.collectNodesInEnvelope(tb.spatialIndex, bounds, table);
			int i, j, depth = table.size();
			int[] values;
			for (i = 0; i < depth; ++i) {
				values = ((QuadTreeNode)table.get(i)).getValues();
				if (values != null) {
					for (j = 0; j < values.length; ++j)
						rowIds.add(values[j]);
				}
			}
			depth = rowIds.size();
			start = 0;
			end = depth;
		}
		layerName = layer;
		whereClause = where;
		// Loads the first batch so that the first next call can read at once.
		fillBatch();
		return end;
	}
}
