/*
 * Converts geometries between the gridgis model (IGeometry types with flat x,y arrays) and an
 * internal Coord-based model built by GeometryFactory, and runs spatial predicates and set
 * operations on the internal form. Each public operation converts its inputs with toInternal,
 * calls the matching Geometry2 method, and for geometry results converts back with toGeometry.
 * query scans a shapefile through a FeatureIterator limited by an envelope window and a where
 * clause. It tests each candidate shape against the query geometry with the predicate chosen by
 * type, optionally applies an ISpatialOperatorFilter, and collects the matches. The engine factory
 * is the only instance state, and every toInternal call uses it.
 */
package cn.braverex.so;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.shapefile.FeatureIterator;

import java.util.Vector;

public class SpatialOperator {
	/**
	 * Each operator instance creates its own factory, and toInternal builds every internal
	 * geometry through it.
	 */
	private GeometryFactory engine = new GeometryFactory();
	/**
	 * Codes for the type argument of query. Its switch handles only the values 0 through 8, and
	 * any other value makes query return null.
	 */
	public static final byte Disjoint = 1;
	public static final byte Touches = 2;
	public static final byte Within = 3;
	public static final byte Overlaps = 4;
	public static final byte Crosses = 5;
	public static final byte Intersects = 6;
	public static final byte Contains = 7;
	public static final byte DWithin = 8;
	public static final byte Equals = 0;
	/**
	 * query has no case for these operation codes. The operations they name are reached through
	 * the methods of the same names.
	 */
	public static final byte Buffer = 20;
	public static final byte ConvexHull = 21;
	public static final byte Difference = 22;
	public static final byte Intersection = 23;
	public static final byte SymDifference = 24;
	public static final byte Union = 25;

	/**
	 * Picks the gridgis type with instanceof checks. Each branch packs coordinates interleaved, so
	 * point i sits at indices 2i and 2i+1; for example, 3 points give an array of 6 doubles, with
	 * point 2 at indices 4 and 5. A null argument or any unmatched internal type returns null.
	 */
	private static IGeometry toGeometry(Geometry2 g) {
		if (g instanceof CoordPoint) {
			CoordPoint cp = (CoordPoint) g;
			return new Point(cp.getX(), cp.getY());
		} else if (g instanceof CoordLine) {
			CoordLine cl = (CoordLine) g;
			int len = cl.getNumPoints();
			// len << 1 doubles the point count, allowing one x and one y slot per point.
			double[] coords = new double[len << 1];
			for (int i = 0; i < len; i++) {
				coords[i << 1] = cl.getPointN(i).getX();
				coords[(i << 1) + 1] = cl.getPointN(i).getY();
			}
			return new LineString(coords, 0, len << 1, null);
		} else if (g instanceof CoordPolygon) {
			CoordPolygon cp = (CoordPolygon) g;
			// Only the exterior ring becomes the shell; interior rings are handled below as holes.
			CoordRing ring = (CoordRing) cp.getExteriorRing();
			int len = ring.getNumPoints();
			double[] coords = new double[len << 1];
			for (int i = 0; i < len; i++) {
				coords[i << 1] = ring.getPointN(i).getX();
				coords[(i << 1) + 1] = ring.getPointN(i).getY();
			}
			LinearRing shell = new LinearRing(coords, 0, len << 1, null);
			// A polygon without interior rings is built with holes left null, not with an empty
			// array.
			LinearRing[] holes = null;
			int nRing = cp.getNumInteriorRing();
			if (nRing > 0) {
				holes = new LinearRing[nRing];
				for (int i = 0; i < nRing; i++) {
					// Each interior ring reuses len and coords but gets a freshly allocated array,
					// so no earlier ring's coordinates are overwritten.
					CoordRing r = (CoordRing) cp.getInteriorRingN(i);
					len = r.getNumPoints();
					coords = new double[len << 1];
					for (int j = 0; j < len; j++) {
						coords[j << 1] = r.getPointN(j).getX();
						coords[(j << 1) + 1] = r.getPointN(j).getY();
					}
					holes[i] = new LinearRing(coords, 0, len << 1, null);
				}
			}
			return new cn.braverex.gridgis.geometry.Polygon(shell, holes);
		} else if (g instanceof CoordMultiPoint) {
			CoordMultiPoint p = (CoordMultiPoint) g;
			int len = p.getNumGeometries();
			// The multipoint is created with len slots and then filled by index, so the slot order
			// follows the source order.
			MultiPoint mp = new MultiPoint(len, null);
			for (int i = 0; i < len; i++) {
				// Reads the x and y fields of the element's Coord rather than calling getX and
				// getY.
				Coord coord = ((CoordPoint) p.getGeometryN(i)).getCoordinate();
				mp.setGeometry(i, new Point(coord.x, coord.y));
			}
			return mp;
		} else if (g instanceof CoordMultiLine) {
			// Each member line is packed into its own interleaved array, in the same way as a
			// single line.
			CoordMultiLine l = (CoordMultiLine) g;
			int len = l.getNumGeometries();
			MultiLineString ml = new MultiLineString(len, null);
			for (int i = 0; i < len; i++) {
				CoordLine cl = (CoordLine) l.getGeometryN(i);
				int nn = cl.getNumPoints();
				double[] coords = new double[nn << 1];
				for (int j = 0; j < nn; j++) {
					coords[j << 1] = cl.getPointN(j).getX();
					coords[(j << 1) + 1] = cl.getPointN(j).getY();
				}
				ml.setGeometry(i, new LineString(coords, 0, nn << 1, null));
			}
			return ml;
		} else if (g instanceof CoordMultiPolygon) {
			// Each member polygon is rebuilt in the same way as a single polygon: its shell comes
			// from the exterior ring and its holes from the interior rings, with holes null when
			// there are none.
			CoordMultiPolygon p = (CoordMultiPolygon) g;
			int len = p.getNumGeometries();
			MultiPolygon mp = new MultiPolygon(len, null);
			for (int i = 0; i < len; i++) {
				CoordPolygon cp = (CoordPolygon) p.getGeometryN(i);
				CoordRing ring = (CoordRing) cp.getExteriorRing();
				int nn = ring.getNumPoints();
				double[] coords = new double[nn << 1];
				for (int j = 0; j < nn; j++) {
					coords[j << 1] = ring.getPointN(j).getX();
					coords[(j << 1) + 1] = ring.getPointN(j).getY();
				}
				LinearRing shell = new LinearRing(coords, 0, nn << 1, null);
				LinearRing[] holes = null;
				int nRing = cp.getNumInteriorRing();
				if (nRing > 0) {
					holes = new LinearRing[nRing];
					for (int j = 0; j < nRing; j++) {
						CoordRing r = (CoordRing) cp.getInteriorRingN(j);
						nn = r.getNumPoints();
						coords = new double[nn << 1];
						for (int k = 0; k < nn; k++) {
							coords[k << 1] = r.getPointN(k).getX();
							coords[(k << 1) + 1] = r.getPointN(k).getY();
						}
						holes[j] = new LinearRing(coords, 0, nn << 1, null);
					}
				}
				mp.setGeometry(i, new cn.braverex.gridgis.geometry.Polygon(
						shell, holes));
			}
			return mp;
		}
		return null;
	}

	/**
	 * Dispatches on the numeric type code rather than on instanceof, and reads each flat
	 * coordinate array as pairs, so pp.length >> 1 is the point count; for example, 8 doubles give
	 * 4 Coords. geom must be non-null, since getGeometryType is called on it directly. Codes other
	 * than the six listed return null.
	 */
	private Geometry2 toInternal(IGeometry geom) {
		// geometry type codes: 1 point, 3 line string, 5 polygon,
		// 8 multi point, 10 multi polygon, 12 multi line string
		switch (geom.getGeometryType()) {
		// A single point becomes one Coord passed to the factory.
		case 1: {
			IPoint p = (IPoint) geom;
			Coord cp = new Coord(p.getX(), p.getY());
			return engine.createPoint(cp);
		}
		case 8: {
			// Each element is read through IPoint, so every member must be a point.
			MultiPoint p = (MultiPoint) geom;
			int len = p.getNumGeometries();
			Coord[] coords = new Coord[len];
			for (int i = 0; i < len; i++) {
				IPoint pp = (IPoint) p.getGeometry(i);
				coords[i] = new Coord(pp.getX(), pp.getY());
			}
			return engine.createMultiPoint(coords);
		}
		case 3: {
			LineString l = (LineString) geom;
			double[] pp = l.getPoints();
			// The shift discards a trailing unpaired value; a length of 7 yields 3 Coords.
			int len = pp.length >> 1;
			Coord[] coords = new Coord[len];
			for (int i = 0; i < len; i++)
				coords[i] = new Coord(pp[i << 1], pp[(i << 1) + 1]);
			return engine.createLineString(coords);
		}
		case 12: {
			// Each member is cast to LineString and converted into its own internal line, and then
			// all of them are passed to the factory together.
			MultiLineString l = (MultiLineString) geom;
			int len = l.getNumGeometries();
			CoordLine[] ls = new CoordLine[len];
			for (int i = 0; i < len; i++) {
				LineString line = (LineString) l.getGeometry(i);
				double[] pp = line.getPoints();
				int nn = pp.length >> 1;
				Coord[] coords = new Coord[nn];
				for (int j = 0; j < nn; j++)
					coords[j] = new Coord(pp[j << 1], pp[(j << 1) + 1]);
				ls[i] = engine.createLineString(coords);
			}
			return engine.createMultiLineString(ls);
		}
		case 5: {
			IPolygon p = (IPolygon) geom;
			// Rings are cast to LinearRing to reach getPoints.
			LinearRing ring = (LinearRing) p.getExteriorRing();
			double[] pp = ring.getPoints();
			int len = pp.length >> 1;
			Coord[] coords = new Coord[len];
			for (int i = 0; i < len; i++)
				coords[i] = new Coord(pp[i << 1], pp[(i << 1) + 1]);
			CoordRing shell = engine.createLinearRing(coords);
			CoordRing[] holes = null;
			int nRing = p.getNumInteriorRing();
			if (nRing > 0) {
				holes = new CoordRing[nRing];
				for (int i = 0; i < nRing; i++) {
					// The ring variable is reused for each interior ring, and each hole gets a new
					// Coord array.
					ring = (LinearRing) p.getInteriorRing(i);
					pp = ring.getPoints();
					len = pp.length >> 1;
					coords = new Coord[len];
					for (int j = 0; j < len; j++)
						coords[j] = new Coord(pp[j << 1], pp[(j << 1) + 1]);
					holes[i] = engine.createLinearRing(coords);
				}
			}
			return engine.createPolygon(shell, holes);
		}
		case 10: {
			// Each member polygon is converted like the single-polygon case, with holes left null
			// when it has no interior rings.
			MultiPolygon p = (MultiPolygon) geom;
			int len = p.getNumGeometries();
			CoordPolygon[] ps = new CoordPolygon[len];
			for (int i = 0; i < len; i++) {
				IPolygon pp = (IPolygon) p.getGeometry(i);
				LinearRing ring = (LinearRing) pp.getExteriorRing();
				double[] pps = ring.getPoints();
				int nn = pps.length >> 1;
				Coord[] coords = new Coord[nn];
				for (int j = 0; j < nn; j++)
					coords[j] = new Coord(pps[j << 1], pps[(j << 1) + 1]);
				CoordRing shell = engine.createLinearRing(coords);
				CoordRing[] holes = null;
				int nRing = pp.getNumInteriorRing();
				if (nRing > 0) {
					holes = new CoordRing[nRing];
					for (int k = 0; k < nRing; k++) {
						ring = (LinearRing) pp.getInteriorRing(k);
						pps = ring.getPoints();
						nn = pps.length >> 1;
						coords = new Coord[nn];
						for (int j = 0; j < nn; j++)
							coords[j] = new Coord(pps[j << 1], pps[(j << 1) + 1]);
						holes[k] = engine.createLinearRing(coords);
					}
				}
				ps[i] = engine.createPolygon(shell, holes);
			}
			return engine.createMultiPolygon(ps);
		}
		}
		return null;
	}

	/**
	 * toInternal must yield a non-null result here, because buffer is called on it unchecked. A
	 * null buffer result returns null, and so does a result type that toGeometry does not handle.
	 */
	public IGeometry buffer(IGeometry geom, double dist) {
		Geometry2 g = toInternal(geom);
		Geometry2 geo = g.buffer(dist);
		if (geo != null)
			return toGeometry(geo);
		else
			return null;
	}

	/**
	 * Like the other predicate wrappers, this returns false when either input has a type code that
	 * toInternal does not handle.
	 */
	public boolean contains(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.contains(g2);
		else
			return false;
	}

	/**
	 * Follows the same convert, operate, convert-back path as buffer, with the same requirement
	 * that geom converts to a non-null value.
	 */
	public IGeometry convexHull(IGeometry geom) {
		Geometry2 g = toInternal(geom);
		Geometry2 geo = g.convexHull();
		if (geo != null)
			return toGeometry(geo);
		else
			return null;
	}

	public boolean crosses(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.crosses(g2);
		else
			return false;
	}

	/**
	 * Unlike the predicate wrappers, this has no null check before the call: geom1 must convert,
	 * and whatever toInternal returns for geom2 is passed on as is.
	 */
	public IGeometry difference(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		Geometry2 g = g1.difference(g2);
		if (g != null)
			return toGeometry(g);
		else
			return null;
	}

	/**
	 * Unconvertible input gives false here and from intersects too, so such a pair is reported as
	 * neither disjoint nor intersecting.
	 */
	public boolean disjoint(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.disjoint(g2);
		else
			return false;
	}

	/**
	 * -1.0 marks unconvertible input, since a real distance is never negative.
	 */
	public double distance(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.distance(g2);
		else
			return -1.0;
	}

	/**
	 * The second argument is the one buffered, and the first is tested for lying within it.
	 * Swapping the arguments changes the result for geometries of different size; for example,
	 * with point (3,0), point (0,0) and dist 5, the point lies inside the radius-5 buffer, so the
	 * result is true. If geom2 does not convert, no buffer is built and the result is false.
	 */
	public boolean dwithin(IGeometry geom1, IGeometry geom2, double dist) {
		Geometry2 g2 = toInternal(geom2);
		Geometry2 buffer = g2 != null ? g2.buffer(dist) : null;
		Geometry2 g1 = toInternal(geom1);
		if (g1 != null && buffer != null)
			return g1.within(buffer);
		else
			return false;
	}

	/**
	 * Takes two IGeometry parameters, so it overloads Object.equals rather than overriding it, and
	 * it compares through equalsGeometry.
	 */
	public boolean equals(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.equalsGeometry(g2);
		else
			return false;
	}

	/**
	 * Requires geom1 to convert, as difference does; a null result from the operation gives null.
	 */
	public IGeometry intersection(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		Geometry2 g = g1.intersection(g2);
		if (g != null)
			return toGeometry(g);
		else
			return null;
	}

	/**
	 * Returns false for unconvertible input, as disjoint does.
	 */
	public boolean intersects(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.intersects(g2);
		else
			return false;
	}

	/**
	 * A single-geometry predicate; false means either not simple or not convertible.
	 */
	public boolean isSimple(IGeometry geom) {
		Geometry2 g = toInternal(geom);
		if (g != null)
			return g.isSimple();
		else
			return false;
	}

	/**
	 * Returns false when either input does not convert.
	 */
	public boolean overlaps(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.overlaps(g2);
		else
			return false;
	}

	/**
	 * @return Vector of IFeature
	 */
	public Vector query(String shapefileName, int type, IGeometry geom,
			double radius, String wclause, ISpatialOperatorFilter filter) {
		// A null geometry or an unknown type code returns null, while a query with no matches
		// returns an empty Vector. Every case follows the same steps: get an envelope, convert the
		// query geometry once, open the iterator, test each feature, then close.
		if (geom == null)
			return null;
		Vector<IFeature> features = new Vector<IFeature>();
		IEnvelope env;
		IFeature f;
		Geometry2 g, gg;
		FeatureIterator iterator;
		switch (type) {
		case Equals:
			if (!(geom instanceof IGeometry))
				return null;
			// The envelope is recalculated before it is read so the search window matches the
			// geometry's current coordinates.
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			// A geometry with no envelope is treated as a Point and given a zero-size box at its
			// location; for example, point (2,5) gives the box (2,5) to (2,5).
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}

			// The query geometry is converted once and reused for every candidate; only candidate
			// shapes are converted inside the loop.
			g = toInternal(geom);
			iterator = new FeatureIterator();
			// The window and where clause only narrow the candidates; each returned feature is
			// still tested exactly with the predicate.
			iterator.open(shapefileName, env, wclause);
			// Because of the && short circuit, doFilter runs only for features that pass the
			// spatial test, and it receives this operator so it can run further tests of its own.
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.equalsGeometry(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.equalsGeometry(gg))
						features.addElement(f);
				}
			// Closed after next returns null, once the scan has ended.
			iterator.close();

			break;
		case Touches:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			// The literal is 0.05 stored as a float and widened to double. Touches widens the
			// candidate window slightly because features that only share a boundary with the query
			// geometry may have envelopes that merely abut it. Apart from DWithin, which widens
			// by radius, this query type is the only one that widens the window.
			env.expand(0.05000000074505806, 0.05000000074505806, false);
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.touches(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.touches(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// The test is g.within(gg), so this keeps features whose shape contains the query
		// geometry. The direction is the reverse of what a Contains query keeps.
		case Within:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.within(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.within(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// Keeps candidates that the overlaps predicate reports for the query geometry; the
		// unexpanded window is used.
		case Overlaps:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.overlaps(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.overlaps(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// Same scan as Overlaps, using the crosses predicate.
		case Crosses:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.crosses(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.crosses(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// Same scan, using intersects; any candidate that the predicate reports as sharing a point
		// with the query geometry is kept.
		case Intersects:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.intersects(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.intersects(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// The test is g.contains(gg), so this keeps features lying inside the query geometry.
		case Contains:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			iterator.open(shapefileName, env, wclause);
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.contains(gg) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else {
				// count tallies every candidate returned by the iterator, matched or not, and is
				// printed to standard output only in the unfiltered branch.
				int count = 0;
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					if (g.contains(gg))
						features.addElement(f);
					count++;
				}
				System.out.println("count=" + count);
			}
			iterator.close();
			break;
		// The query geometry's envelope is computed and, when missing, replaced in the same way as
		// in the other cases before the window is grown below.
		case DWithin:
			if (!(geom instanceof IGeometry))
				return null;
			geom.recalcEnvelope();
			env = geom.getEnvelope();
			if (env == null) {
				Point point = (Point) geom;
				env = new Envelope();
				env.putCoords(point.getX(), point.getY(), point.getX(),
						point.getY());
			}
			g = toInternal(geom);
			iterator = new FeatureIterator();
			// a grown copy, so the caller's geometry keeps its own envelope
			env = new Envelope(env.getXMin() - radius, env.getXMax() + radius,
					env.getYMin() - radius, env.getYMax() + radius);
			// Opens with the grown window; for example, envelope (0,0) to (10,10) with radius 2
			// becomes (-2,-2) to (12,12).
			iterator.open(shapefileName, env, wclause);
			// Each candidate shape, not the query geometry, is buffered by radius. The test is
			// whether the query geometry lies within that buffer. The candidate window is the
			// query geometry's own envelope grown by radius.
			if (filter != null) {
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					// The filtered branch keeps the buffer in gb, while the unfiltered branch
					// overwrites gg; both apply the same test.
					Geometry2 gb = gg.buffer(radius);
					if (g.within(gb) && filter.doFilter(this, f))
						features.addElement(f);
				}
			} else
				while ((f = iterator.next()) != null) {
					gg = toInternal(f.getShape());
					gg = gg.buffer(radius);
					if (g.within(gg))
						features.addElement(f);
				}
			iterator.close();
			break;
		// Unknown type codes, including the operation codes 20 to 25, return null, and no iterator
		// is opened.
		default:
			return null;
		}
		return features;
	}

	/**
	 * Shares difference's rules: geom1 must convert, and a null result gives null.
	 */
	public IGeometry symDifference(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		Geometry2 g = g1.symDifference(g2);
		if (g != null)
			return toGeometry(g);
		else
			return null;
	}

	/**
	 * Unlike the Touches query, this applies no envelope widening; it is a direct predicate on the
	 * two geometries.
	 */
	public boolean touches(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.touches(g2);
		else
			return false;
	}

	/**
	 * Shares difference's rules: geom1 must convert, and a null result gives null.
	 */
	public IGeometry union(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		Geometry2 g = g1.union(g2);
		if (g != null)
			return toGeometry(g);
		else
			return null;
	}

	/**
	 * Tests whether geom1 lies within geom2; the query's Within case applies this same direction
	 * with the query geometry as geom1.
	 */
	public boolean within(IGeometry geom1, IGeometry geom2) {
		Geometry2 g1 = toInternal(geom1);
		Geometry2 g2 = toInternal(geom2);
		if (g1 != null && g2 != null)
			return g1.within(g2);
		else
			return false;
	}
}
