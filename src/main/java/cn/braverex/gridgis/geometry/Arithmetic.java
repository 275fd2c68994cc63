/*
 * Static planar and spherical geometry helpers for the point, line and polygon types: areas,
 * distances, point-in-polygon tests, nearest-point searches and cutting one geometry with another.
 * The containment tests count crossings with Intersect along a vertical segment from the query
 * point to one unit above the shape's highest vertex, and the nearest searches rest on
 * segmentDistance. GetNearest stores its winning index in the static lastIndex, which
 * GetNearestPoint reads straight after calling it and callers fetch through getLastPos, so those
 * calls must not be interleaved. cut hands the set operations to SpatialOperator. Where a byte
 * flag picks the model, 0 means planar coordinates, while 1 (or, for Area, any non-zero value)
 * reads x and y as longitude and latitude in degrees.
 */
package cn.braverex.gridgis.geometry;

import cn.braverex.so.SpatialOperator;

import java.util.Vector;

public final class Arithmetic {

	// index of the segment or vertex found by the last nearest search
	private static int lastIndex;

	/**
	 * Returns the area with the sign dropped, taking the vertex list as a ring with an implicit
	 * closing edge. abIsProject 0 uses the shoelace sum on planar x, y, and an empty list gives 0.
	 * Any other value reads x as longitude and y as latitude in degrees and uses the spherical
	 * excess scaled by a*b. That path needs at least two points, because index 1 is read
	 * unconditionally.
	 */
	public static double Area(Vector<?> aoPnts, byte abIsProject) {
		double L = 0.0;
		double lfLon = 0.0D;
		double lfLonLast = 0.0D;
		double lfLat = 0.0D;
		double lfLatLast = 0.0D;
		double lfLonNext = 0.0D;
		double lfLatNext = 0.0D;
		double lfTan = 0.0D;
		// Both factors multiply the unitless spherical excess, so the result is in the square of
		// their unit.
		double a = 6378000.0D;
		double b = 6378000.0D;
		double lfSumAngle1 = 0.0D;
		double lfSumAngle2 = 0.0D;
		double lfCount1 = 0.0D;
		double lfCount2 = 0.0D;
		double lfVectorX1 = 0.0D;
		double lfVectorY1 = 0.0D;
		double lfVectorZ1 = 0.0D;
		double lfVectorX2 = 0.0D;
		double lfVectorY2 = 0.0D;
		double lfVectorZ2 = 0.0D;
		int n = aoPnts.size();
		if (abIsProject == 0) {
			// i trails j by one and starts at the last vertex, so the first term covers the
			// closing edge from the last point back to the first.
			int i = n - 1;

			for (int j = 0; j < n; ++j) {
				double lfX = ((IPoint) aoPnts.get(i)).getX();
				double lfY = ((IPoint) aoPnts.get(i)).getY();
				double lfXNext = ((IPoint) aoPnts.get(j)).getX();
				// Cross term x_i*y_j - x_j*y_i; for the unit square (0,0),(1,0),(1,1),(0,1) the
				// four terms are 0, 0, 1, 1, so L = 2 / 2 = 1.
				lfTan = lfX
						* ((IPoint) aoPnts.get(j)).getY()
						- lfXNext * lfY;
				L += lfTan;
				i = j;
			}

			L /= 2.0D;
		} else {
			for (int lnLoop = 0; lnLoop < n; ++lnLoop) {
				// Picks the previous and next vertex around the ring, wrapping at both ends, and
				// converts all of them from degrees to radians.
				if (lnLoop == 0) {
					lfLonLast = ((IPoint) aoPnts.get(n - 1)).getX() * Math.PI / 180.0D;
					lfLatLast = ((IPoint) aoPnts.get(n - 1)).getY() * Math.PI / 180.0D;
					lfLon = ((IPoint) aoPnts.get(0)).getX() * Math.PI / 180.0D;
					lfLat = ((IPoint) aoPnts.get(0)).getY() * Math.PI / 180.0D;
					lfLonNext = ((IPoint) aoPnts.get(1)).getX() * Math.PI / 180.0D;
					lfLatNext = ((IPoint) aoPnts.get(1)).getY() * Math.PI / 180.0D;
				} else if (lnLoop == n - 1) {
					lfLonLast = ((IPoint) aoPnts.get(n - 2)).getX() * Math.PI / 180.0D;
					lfLatLast = ((IPoint) aoPnts.get(n - 2)).getY() * Math.PI / 180.0D;
					lfLon = ((IPoint) aoPnts.get(n - 1)).getX() * Math.PI / 180.0D;
					lfLat = ((IPoint) aoPnts.get(n - 1)).getY() * Math.PI / 180.0D;
					lfLonNext = ((IPoint) aoPnts.get(0)).getX() * Math.PI / 180.0D;
					lfLatNext = ((IPoint) aoPnts.get(0)).getY() * Math.PI / 180.0D;
				} else {
					lfLonLast = ((IPoint) aoPnts.get(lnLoop - 1)).getX() * Math.PI / 180.0D;
					lfLatLast = ((IPoint) aoPnts.get(lnLoop - 1)).getY() * Math.PI / 180.0D;
					lfLon = ((IPoint) aoPnts.get(lnLoop)).getX() * Math.PI / 180.0D;
					lfLat = ((IPoint) aoPnts.get(lnLoop)).getY() * Math.PI / 180.0D;
					lfLonNext = ((IPoint) aoPnts.get(lnLoop + 1)).getX() * Math.PI / 180.0D;
					lfLatNext = ((IPoint) aoPnts.get(lnLoop + 1)).getY() * Math.PI / 180.0D;
				}

				// Unit vectors on the sphere for the vertex (1), its predecessor (2) and its
				// successor (3).
				lfVectorX1 = Math.cos(lfLat) * Math.cos(lfLon);
				lfVectorY1 = Math.cos(lfLat) * Math.sin(lfLon);
				lfVectorZ1 = Math.sin(lfLat);
				lfVectorX2 = Math.cos(lfLatLast) * Math.cos(lfLonLast);
				lfVectorY2 = Math.cos(lfLatLast) * Math.sin(lfLonLast);
				lfVectorZ2 = Math.sin(lfLatLast);
				double lfVectorX3 = Math.cos(lfLatNext) * Math.cos(lfLonNext);
				double lfVectorY3 = Math.cos(lfLatNext) * Math.sin(lfLonNext);
				double lfVectorZ3 = Math.sin(lfLatNext);
				// a2 is |v1|², which is 1 here; scaling a neighbour by a2 / (v1·neighbour) puts it
				// on the tangent plane at v1, and subtracting v1 then leaves the tangent direction
				// from the vertex toward that neighbour.
				double a2 = lfVectorX1 * lfVectorX1 + lfVectorY1 * lfVectorY1 + lfVectorZ1 * lfVectorZ1;
				double k1 = a2 / (lfVectorX1 * lfVectorX2 + lfVectorY1 * lfVectorY2 + lfVectorZ1 * lfVectorZ2);
				double k2 = a2 / (lfVectorX1 * lfVectorX3 + lfVectorY1 * lfVectorY3 + lfVectorZ1 * lfVectorZ3);
				lfVectorX2 = lfVectorX2 * k1 - lfVectorX1;
				lfVectorY2 = lfVectorY2 * k1 - lfVectorY1;
				lfVectorZ2 = lfVectorZ2 * k1 - lfVectorZ1;
				lfVectorX3 = lfVectorX3 * k2 - lfVectorX1;
				lfVectorY3 = lfVectorY3 * k2 - lfVectorY1;
				lfVectorZ3 = lfVectorZ3 * k2 - lfVectorZ1;
				double AB2 = lfVectorX3 * lfVectorX3 + lfVectorY3 * lfVectorY3 + lfVectorZ3 * lfVectorZ3;
				double AC2 = lfVectorX2 * lfVectorX2 + lfVectorY2 * lfVectorY2 + lfVectorZ2 * lfVectorZ2;
				// theta is the angle between the two tangent directions, in [0, π]; acos alone
				// cannot tell a convex corner from a reflex one, which lfZ decides below.
				double theta = Math
						.acos((lfVectorX2 * lfVectorX3 + lfVectorY2 * lfVectorY3 + lfVectorZ2 * lfVectorZ3)
								/ (Math.sqrt(AB2) * Math.sqrt(AC2)));
				// Both tangent vectors are perpendicular to v1, so v3 × v2 is parallel to v1;
				// dividing any of its components by the matching non-zero component of v1 gives
				// the signed factor, whose sign tells which way the ring turns here.
				double lfZ;
				if (lfVectorX1 != 0.0D) {
					lfZ = (lfVectorY3 * lfVectorZ2 - lfVectorY2 * lfVectorZ3) / lfVectorX1;
				} else if (lfVectorY1 != 0.0D) {
					lfZ = -(lfVectorX3 * lfVectorZ2 - lfVectorX2 * lfVectorZ3) / lfVectorY1;
				} else {
					lfZ = (lfVectorX3 * lfVectorY2 - lfVectorY3 * lfVectorX2) / lfVectorZ1;
				}

				// Corners are grouped by turn direction, with a sum and a count for each group.
				if (lfZ > 0.0D) {
					lfSumAngle1 += theta;
					++lfCount1;
				} else {
					lfSumAngle2 += theta;
					++lfCount2;
				}
			}

			// The group with the larger angle sum is taken as the inside, and each corner in the
			// other group counts as 2π minus its angle; a convex triangle has every corner in one
			// group, so L is just its angle sum.
			if (lfSumAngle1 > lfSumAngle2) {
				L = lfSumAngle1 + (lfCount2 * 6.283185307179586D - lfSumAngle2);
			} else {
				L = lfCount1 * 6.283185307179586D - lfSumAngle1 + lfSumAngle2;
			}

			// Spherical excess is the angle sum minus (n-2)π; a triangle whose corrected sum is
			// 3.2 rad gives 3.2 - π ≈ 0.058 before the a*b scaling.
			L -= (n - 2) * Math.PI;
			L = L * a * b;
		}

		// Math.abs makes the result independent of ring orientation.
		return Math.abs(L);
	}

	/**
	 * True when the segment touches any of the rectangle's four edges, tested top, bottom, left,
	 * right; only edge contact counts, so a segment lying wholly inside the rectangle gives false.
	 */
	public static boolean CheckRectLine(IPoint aoLineFrom, IPoint aoLineTo, IEnvelope aoRect) {
		if (crossesHorizontal(aoLineFrom, aoLineTo, aoRect.getYMax(), aoRect.getXMin(), aoRect.getXMax())) {
			return true;
		} else if (crossesHorizontal(aoLineFrom, aoLineTo, aoRect.getYMin(), aoRect.getXMin(), aoRect.getXMax())) {
			return true;
		} else if (crossesVertical(aoLineFrom, aoLineTo, aoRect.getXMin(), aoRect.getYMin(), aoRect.getYMax())) {
			return true;
		} else {
			return crossesVertical(aoLineFrom, aoLineTo, aoRect.getXMax(), aoRect.getYMin(), aoRect.getYMax());
		}
	}

	/**
	 * Planar Euclidean distance; (0,0) to (3,4) gives 5.
	 */
	public static final double Distance(double lfX1, double lfY1, double lfX2, double lfY2) {
		double lfA = lfX1 - lfX2;
		double lfB = lfY1 - lfY2;
		return Math.sqrt(lfA * lfA + lfB * lfB);
	}

	public static final double Distance(IPoint aoPnt, double lfX2, double lfY2) {
		return Math.sqrt((aoPnt.getX() - lfX2) * (aoPnt.getX() - lfX2) + (aoPnt.getY() - lfY2) * (aoPnt.getY() - lfY2));
	}

	/**
	 * Used by GetNearest and segmentDistance for the planar distances they compare.
	 */
	public static final double Distance(IPoint aoPnt1, IPoint aoPnt2) {
		return Math.sqrt(
				(aoPnt1.getX() - aoPnt2.getX()) * (aoPnt1.getX() - aoPnt2.getX()) + (aoPnt1.getY() - aoPnt2.getY()) * (aoPnt1.getY() - aoPnt2.getY()));
	}

	/**
	 * abIsProject 0 gives the planar distance. 1 gives the great-circle distance by the spherical
	 * law of cosines on degrees (x longitude, y latitude), times the constant. Any other value
	 * returns Float.MAX_VALUE as a sentinel.
	 */
	public static double Distance(IPoint aoPnt1, IPoint aoPnt2, byte abIsProject) {
		switch (abIsProject) {
			case 0 :
				return Math.sqrt(
						Math.pow(aoPnt1.getX() - aoPnt2.getX(), 2.0D) + Math.pow(aoPnt1.getY() - aoPnt2.getY(), 2.0D));
			case 1 :
				double lfLat1 = aoPnt1.getY() / 180.0D * Math.PI;
				double lfLon1 = aoPnt1.getX() / 180.0D * Math.PI;
				double lfLat2 = aoPnt2.getY() / 180.0D * Math.PI;
				double lfLon2 = aoPnt2.getX() / 180.0D * Math.PI;
				// The cosine is clamped to [-1, 1] because rounding can push it just outside, for
				// example for two identical points, and Math.acos would then return NaN.
				return Math.acos(Math.max(-1.0D, Math.min(1.0D, Math.sin(lfLat1) * Math.sin(lfLat2) + Math.cos(lfLat1) * Math.cos(lfLat2) * Math.cos(lfLon2 - lfLon1)))) * 6370693.485653058D;
			default :
				return Float.MAX_VALUE;
		}
	}

	/**
	 * Even-odd ray test in which an odd crossing count means inside. aoPL must be a LineString,
	 * since its packed x, y array is read for the highest y. The vertices are taken as a ring
	 * closed by an extra last-to-first edge.
	 */
	public static boolean EntireContains(ILineString aoPL, double lfX, double lfY) {
		double[] lafData = ((LineString) aoPL).getPoints();
		int lnPnts = aoPL.getNumPoints();
		double lfMaxY = -Double.MAX_VALUE;

		for (int lnLoop = 0; lnLoop < lnPnts; ++lnLoop) {
			if (lafData[(lnLoop << 1) + 1] > lfMaxY) {
				lfMaxY = lafData[(lnLoop << 1) + 1];
			}
		}

		int lnCross = 0;
		Point loPointA = new Point(lfX, lfY);
		Point loPointB = new Point(lfX, lfMaxY + 1.0D);

		for (int lnLoop = 0; lnLoop < lnPnts - 1; ++lnLoop) {
			// When the ray would pass through a vertex of the current edge, x moves right by 1e-5
			// so that vertex is not counted on both adjacent edges; the shift stays for all later
			// edges, including the closing one.
			if (lfX == aoPL.getPoint(lnLoop).getX() || lfX == aoPL.getPoint(lnLoop + 1).getX()) {
				lfX += 1.0E-5D;
				loPointA.setX(lfX);
				loPointB.setX(lfX);
			}

			// For the square (0,0),(2,0),(2,2),(0,2) and point (1,1), the ray from (1,1) to (1,3)
			// crosses only the top edge, so the count is 1 and the point is inside.
			if (Intersect(aoPL.getPoint(lnLoop), aoPL.getPoint(lnLoop + 1), loPointA, loPointB)) {
				++lnCross;
			}
		}

		// The loop above stops at the edge ending at the last vertex, so the closing edge is
		// tested here.
		if (Intersect(aoPL.getPoint(lnPnts - 1), aoPL.getPoint(0), loPointA, loPointB)) {
			++lnCross;
		}

		return lnCross % 2 == 1;
	}

	/**
	 * True only if all four envelope corners pass the point test, checked in order and stopping at
	 * the first failure.
	 */
	public static final boolean EntireContains(ILineString aoPL, IEnvelope aoEnvelope) {
		return EntireContains(aoPL, aoEnvelope.getXMin(), aoEnvelope.getYMin()) ? (EntireContains(aoPL, aoEnvelope.getXMin(), aoEnvelope.getYMax())
				? (EntireContains(aoPL, aoEnvelope.getXMax(), aoEnvelope.getYMin()) ? EntireContains(aoPL, aoEnvelope.getXMax(), aoEnvelope.getYMax())
						: false)
				: false) : false;
	}

	/**
	 * Point-in-polygon test with holes: odd crossings of the exterior ring, and then an odd count
	 * for any interior ring returns false. lnPnts is numPoints-1, so the loop walks every edge of
	 * a ring that repeats its first point. The extra closing edge is added only when the last
	 * point differs from the first.
	 */
	public static boolean EntireContains(IPolygon aoPl, IPoint aoPoint) {
		LinearRing loExteriorRing = aoPl.getExteriorRing();
		int lnPnts = loExteriorRing.getNumPoints() - 1;
		double[] lafData = loExteriorRing.getPoints();
		double lfMaxY = -Double.MAX_VALUE;

		for (int lnLoop = 0; lnLoop < lnPnts; ++lnLoop) {
			if (lafData[(lnLoop << 1) + 1] > lfMaxY) {
				lfMaxY = lafData[(lnLoop << 1) + 1];
			}
		}

		int lnCross = 0;
		// The same ray, anchored at aoPoint and topped from the exterior ring's highest vertex, is
		// reused for every interior ring.
		Point loPointB = new Point(aoPoint.getX(), lfMaxY + 1.0D);

		for (int lnLoop = 0; lnLoop < lnPnts; ++lnLoop) {
			if (Intersect(loExteriorRing.getPoint(lnLoop), loExteriorRing.getPoint(lnLoop + 1), aoPoint, loPointB)) {
				++lnCross;
			}
		}

		if ((lafData[lnPnts << 1] != lafData[0] || lafData[(lnPnts << 1) + 1] != lafData[1])
				&& Intersect(loExteriorRing.getPoint(lnPnts), loExteriorRing.getPoint(0), aoPoint, loPointB)) {
			++lnCross;
		}

		if (lnCross % 2 == 1) {
			// Holes are tested only once the point is inside the exterior ring; a point inside any
			// hole is outside the polygon.
			if (aoPl.getNumInteriorRing() > 0) {
				for (int lnRing = 0; lnRing < aoPl.getNumInteriorRing(); ++lnRing) {
					LinearRing loInterior = aoPl.getInteriorRing(lnRing);
					lnPnts = loInterior.getNumPoints() - 1;
					int lnInteriorCross = 0;

					for (int lnLoop = 0; lnLoop < lnPnts; ++lnLoop) {
						if (Intersect(loInterior.getPoint(lnLoop), loInterior.getPoint(lnLoop + 1), aoPoint, loPointB)) {
							++lnInteriorCross;
						}
					}

					if ((loInterior.getPoint(lnPnts).getX() != loInterior.getPoint(0).getX() || loInterior.getPoint(lnPnts).getY() != loInterior.getPoint(0).getY())
							&& Intersect(loInterior.getPoint(lnPnts), loInterior.getPoint(0), aoPoint, loPointB)) {
						++lnInteriorCross;
					}

					if (lnInteriorCross % 2 == 1) {
						return false;
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same even-odd ray test over a point array taken as a ring closed by a last-to-first edge; an
	 * empty array fails when index lnPntCount-1, that is -1, is read.
	 */
	public static boolean EntireContains(IPoint[] apPolygonPnts, double lfX, double lfY) {
		int lnPntCount = apPolygonPnts.length;
		double lfMaxY = -Double.MAX_VALUE;

		for (int lnLoop = 0; lnLoop < lnPntCount; ++lnLoop) {
			if (apPolygonPnts[lnLoop].getY() > lfMaxY) {
				lfMaxY = apPolygonPnts[lnLoop].getY();
			}
		}

		int lnCross = 0;
		Point loPointA = new Point(lfX, lfY);
		Point loPointB = new Point(lfX, lfMaxY + 1.0D);

		for (int lnLoop = 0; lnLoop < lnPntCount - 1; ++lnLoop) {
			// Same 1e-5 shift as the line string overload, to keep the ray off vertices.
			if (lfX == apPolygonPnts[lnLoop].getX() || lfX == apPolygonPnts[lnLoop + 1].getX()) {
				lfX += 1.0E-5D;
				loPointA.setX(lfX);
				loPointB.setX(lfX);
			}

			if (Intersect(apPolygonPnts[lnLoop], apPolygonPnts[lnLoop + 1], loPointA, loPointB)) {
				++lnCross;
			}
		}

		if (Intersect(apPolygonPnts[lnPntCount - 1], apPolygonPnts[0], loPointA, loPointB)) {
			++lnCross;
		}

		return lnCross % 2 == 1;
	}

	/**
	 * Same test as the coordinate overload, with x and y taken from aoPoint; the shift moves only
	 * the local Point copies, never aoPoint.
	 */
	public static boolean EntireContains(IPoint[] apPoylgon, IPoint aoPoint) {
		int lnPnts = apPoylgon.length;
		double lfMaxY = -Double.MAX_VALUE;

		for (int lnLoop = 0; lnLoop < lnPnts; ++lnLoop) {
			if (apPoylgon[lnLoop].getY() > lfMaxY) {
				lfMaxY = apPoylgon[lnLoop].getY();
			}
		}

		int lnCross = 0;
		double lfX = aoPoint.getX();
		Point loPointA = new Point(lfX, aoPoint.getY());
		Point loPointB = new Point(lfX, lfMaxY + 1.0D);

		for (int lnLoop = 0; lnLoop < lnPnts - 1; ++lnLoop) {
			if (lfX == apPoylgon[lnLoop].getX() || lfX == apPoylgon[lnLoop + 1].getX()) {
				lfX += 1.0E-5D;
				loPointA.setX(lfX);
				loPointB.setX(lfX);
			}

			if (Intersect(apPoylgon[lnLoop], apPoylgon[lnLoop + 1], loPointA, loPointB)) {
				++lnCross;
			}
		}

		if (Intersect(apPoylgon[lnPnts - 1], apPoylgon[0], loPointA, loPointB)) {
			++lnCross;
		}

		return lnCross % 2 == 1;
	}

	/**
	 * True when every vertex of apPolygonSource lies inside apPolygon, which is the second
	 * argument; an empty source array gives true.
	 */
	public static final boolean EntireContains(IPoint[] apPolygonSource, IPoint[] apPolygon) {
		for (int lnLoop = 0; lnLoop < apPolygonSource.length; ++lnLoop) {
			if (!EntireContains(apPolygon, apPolygonSource[lnLoop])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the foot of the perpendicular from poC to line AB, or null unless both dot products
	 * are positive, which places the foot strictly between A and B. For A(0,0), B(4,2), C(1,3)
	 * both dots are 10, k = 0.5, k1 = -2, b = 0, b1 = 5, giving the foot (2, 1).
	 */
	public static IPoint GetFoot(IPoint poC, IPoint poA, IPoint poB) {
		Vector2D lVecPaPb = directionVector(poA, poB);
		Vector2D lVecPaPc = directionVector(poA, poC);
		double dotResultA = lVecPaPb.x * lVecPaPc.x + lVecPaPb.y * lVecPaPc.y;
		Vector2D lVecPbPa = directionVector(poB, poA);
		Vector2D lVecPbPc = directionVector(poB, poC);
		double dotResultB = lVecPbPa.x * lVecPbPc.x + lVecPbPa.y * lVecPbPc.y;
		if ((dotResultA > 0.0D) && (dotResultB > 0.0D)) {
			// A vertical AB would make the slope divide by zero, so poA's x is moved by 1e-6; this
			// writes to the caller's poA object.
			if (poB.getX() == poA.getX()) {
				poA.setX(poA.getX() + 1.0E-6F);
			}

			double k = (poB.getY() - poA.getY()) / (poB.getX() - poA.getX());
			// A horizontal AB would make -1/k infinite, so k is nudged to a tiny non-zero slope.
			if (k == 0.0D) {
				k += 1.0E-6D;
			}

			double k1 = -1.0D / k;
			double b = poA.getY() - poA.getX() * k;
			double b1 = poC.getY() - poC.getX() * k1;
			if (k == k1) {
				k += 1.0E-6D;
			}

			Point loFoot = new Point();
			// Intersection of y = kx + b with the perpendicular y = k1x + b1: x = (b - b1)/(k1 -
			// k) and y = (k1·b - k·b1)/(k1 - k), expanded below with -1 factors.
			loFoot.setX((-1.0D * b1 - -1.0D * b) / (-1.0D * k - -1.0D * k1));
			loFoot.setY((k1 * b - k * b1) / (-1.0D * k - -1.0D * k1));
			return loFoot;
		} else {
			return null;
		}
	}

	/**
	 * Smallest distance from aoPnt to the polyline. A segment counts by its perpendicular distance
	 * only when the foot falls strictly inside it; otherwise both end vertices are compared.
	 * lastIndex ends as a segment start, or lnLoop+1 when an end vertex wins. With fewer than two
	 * points the result is Float.MAX_VALUE and lastIndex is -1.
	 */
	public static final double GetNearest(IPoint aoPnt, ILineString aoPL) {
		int lnPos = -1;
		double lfDistance = Float.MAX_VALUE;
		for (int lnLoop = 0; lnLoop < aoPL.getNumPoints() - 1; ++lnLoop) {
			IPoint pointA = aoPL.getPoint(lnLoop);
			IPoint pointB = aoPL.getPoint(lnLoop + 1);
			double lfDis = segmentDistance(aoPnt, pointA, pointB);
			// An exact zero cannot be beaten, so the search stops early.
			if (lfDis == 0.0D) {
				lastIndex = lnLoop;
				return 0.0D;
			}
			if (lfDis < lfDistance) {
				lfDistance = lfDis;
				lnPos = lnLoop;
			}
			// For the polyline (0,0),(4,0),(4,4) and point (5,-1), neither foot lies inside its
			// segment; vertex (4,0) wins at √2 ≈ 1.41, and the later tie does not replace it, so
			// lastIndex becomes 1.
			if (lfDis == Float.MAX_VALUE) {
				double lfDis1 = Distance(aoPnt, aoPL.getPoint(lnLoop));
				if (lfDis1 < lfDistance) {
					lfDistance = lfDis1;
					lnPos = lnLoop;
				}
				double lfDis2 = Distance(aoPnt, aoPL.getPoint(lnLoop + 1));
				if (lfDis2 < lfDistance) {
					lfDistance = lfDis2;
					lnPos = lnLoop + 1;
				}
			}
		}

		lastIndex = lnPos;
		return lfDistance;
	}

	/**
	 * Same search over an array of vertices, with the same lastIndex rules.
	 */
	public static final double GetNearest(IPoint aoPnt, IPoint[] aoVertex) {
		int lnPos = -1;
		double lfDistance = Float.MAX_VALUE;
		for (int lnLoop = 0; lnLoop < aoVertex.length - 1; ++lnLoop) {
			IPoint pointA = aoVertex[lnLoop];
			IPoint pointB = aoVertex[(lnLoop + 1)];
			double lfDis = segmentDistance(aoPnt, pointA, pointB);
			if (lfDis == 0.0D) {
				lastIndex = lnLoop;
				return 0.0D;
			}
			if (lfDis < lfDistance) {
				lfDistance = lfDis;
				lnPos = lnLoop;
			}
			if (lfDis == Float.MAX_VALUE) {
				double lfDis1 = Distance(aoPnt, aoVertex[lnLoop]);
				if (lfDis1 < lfDistance) {
					lfDistance = lfDis1;
					lnPos = lnLoop;
				}
				double lfDis2 = Distance(aoPnt, aoVertex[(lnLoop + 1)]);
				if (lfDis2 < lfDistance) {
					lfDistance = lfDis2;
					lnPos = lnLoop + 1;
				}
			}
		}
		lastIndex = lnPos;
		return lfDistance;
	}

	/**
	 * Returns the closest point on aoPL to (lfX, lfY), or null when nothing is found or the best
	 * candidates tie. GetNearest's index is reused as a vertex index, and three candidates are
	 * compared: that vertex, the foot on the segment ending there and the foot on the segment
	 * starting there. lastIndex ends as the start index of the segment holding the result.
	 */
	public static IPoint GetNearestPoint(final double lfX, final double lfY, final LineString aoPL) {
		IPoint loPoint = new Point(lfX, lfY);

		// GetNearest must run first, because it sets the lastIndex read just below.
		double lfDistance = GetNearest(loPoint, aoPL);
		if (lfDistance == Float.MAX_VALUE) {
			return null;
		}
		if (lastIndex < 0) {
			return null;
		}

		int foot = lastIndex;

		int FOOTlength = aoPL.getNumPoints();

		double[] foot_array = aoPL.getPoints();

		// First candidate: the vertex itself.
		double distance_foot = Distance(lfX, lfY, foot_array[foot << 1], foot_array[(foot << 1) + 1]);
		IPoint toPoint_B = null;
		double distance_B = Double.MAX_VALUE;

		// Second candidate: the foot on the segment before the vertex; its Points are built fresh
		// from the coordinates, so GetFoot's nudge of its A argument never reaches aoPL.
		if (foot > 0) {
			IPoint toPoint_A = new Point(foot_array[(foot - 1) << 1], foot_array[((foot - 1) << 1) + 1]);
			toPoint_B = GetFoot(loPoint, toPoint_A, new Point(foot_array[foot << 1], foot_array[(foot << 1) + 1]));
			if (toPoint_B != null) {
				distance_B = Distance(lfX, lfY, toPoint_B.getX(), toPoint_B.getY());
			}
		}
		IPoint toPoint_C = null;
		double distance_C = Double.MAX_VALUE;
		// Third candidate: the foot on the segment after the vertex.
		if (foot < FOOTlength - 1) {
			IPoint toPoint_Next = new Point(foot_array[(foot + 1) << 1], foot_array[((foot + 1) << 1) + 1]);
			toPoint_C = GetFoot(loPoint, new Point(foot_array[foot << 1], foot_array[(foot << 1) + 1]), toPoint_Next);
			if (toPoint_C != null) {
				distance_C = Distance(lfX, lfY, toPoint_C.getX(), toPoint_C.getY());
			}
		}
		lastIndex = foot;

		// Each candidate must be strictly smaller than both others, and a missing foot stays at
		// Double.MAX_VALUE. For the line (0,0),(4,0),(4,4) and point (2,1), the index is 0, the
		// vertex is √5 ≈ 2.24 away, there is no earlier segment, and the foot on the first segment
		// is about (2, 0) at ≈ 1, so it is returned with lastIndex 0.
		if ((distance_foot < distance_B) && (distance_foot < distance_C)) {
			return new Point(foot_array[foot << 1], foot_array[(foot << 1) + 1]);
		}

		// lastIndex is set before each test so it matches whichever return is taken; a tie falls
		// through to null with lastIndex = foot.
		lastIndex = foot - 1;
		if ((distance_B < distance_foot) && (distance_B < distance_C)) {
			return toPoint_B;
		}

		lastIndex = foot;
		if ((distance_C < distance_foot) && (distance_C < distance_B)) {
			return toPoint_C;
		}

		return null;
	}

	/**
	 * True when segments AB and CD meet, touching included. The first cross-product pair differs
	 * in sign (or has a zero) when C and D lie on different sides of line AB, and the second does
	 * the same for A and B against line CD. For A(0,0), B(2,2), C(0,2), D(2,0) the products are
	 * 4·(-4) and (-4)·4, so the result is true.
	 */
	public static final boolean Intersect(IPoint poA, IPoint pob, IPoint poC, IPoint poD) {
		Vector2D lVecPaPb = directionVector(poA, pob);

		Vector2D lVecPaPc = directionVector(poA, poC);

		Vector2D lVecPaPd = directionVector(poA, poD);

		double dotResult_PaPc = lVecPaPb.x * lVecPaPc.y - lVecPaPb.y * lVecPaPc.x;

		double dotResult_PaPd = lVecPaPb.x * lVecPaPd.y - lVecPaPb.y * lVecPaPd.x;

		Vector2D lVecPcPd = directionVector(poC, poD);

		Vector2D lVecPcPa = directionVector(poC, poA);

		Vector2D lVecPcPb = directionVector(poC, pob);

		double dotResult_PcPa = lVecPcPd.x * lVecPcPa.y - lVecPcPd.y * lVecPcPa.x;

		double dotResult_PcPb = lVecPcPd.x * lVecPcPb.y - lVecPcPd.y * lVecPcPb.x;

		// Using ≤ rather than < makes an endpoint lying on the other segment count as a crossing.
		if ((dotResult_PaPc * dotResult_PaPd <= 0.0D) && (dotResult_PcPa * dotResult_PcPb <= 0.0D)) {
			return true;
		}
		return false;
	}

	// distance from a point to a segment, or float max when the foot lies outside the segment
	private static double segmentDistance(IPoint externalPoint, IPoint firstPoint, IPoint secondPoint) {
		// Both dot products are positive only when the foot falls strictly between the endpoints;
		// a zero-length segment makes both zero, so the sentinel is returned before dividing by a
		// zero length.
		Vector2D lVecPaPb = directionVector(firstPoint, secondPoint);
		Vector2D lVecPaPc = directionVector(firstPoint, externalPoint);

		double dotResultA = lVecPaPb.x * lVecPaPc.x + lVecPaPb.y * lVecPaPc.y;
		Vector2D lVecPbPa = directionVector(secondPoint, firstPoint);
		Vector2D lVecPbPc = directionVector(secondPoint, externalPoint);

		double dotResultB = lVecPbPa.x * lVecPbPc.x + lVecPbPa.y * lVecPbPc.y;

		if ((dotResultA > 0.0D) && (dotResultB > 0.0D)) {
			double distance = Distance(firstPoint, secondPoint);
			// |BA × BC| is twice the area of triangle ABC, and dividing it by the base |AB| gives
			// the height; for A(0,0), B(4,0), C(2,3) this is 12 / 4 = 3.
			double lineEquation = lVecPbPa.x * lVecPbPc.y - lVecPbPa.y * lVecPbPc.x;
			if (lineEquation < 0.0D) {
				lineEquation = -lineEquation;
			}
			lineEquation /= distance;
			return lineEquation;
		}
		// GetNearest tests for this sentinel with ==, so it must stay exactly Float.MAX_VALUE.
		return Float.MAX_VALUE;
	}

	/**
	 * Vector from the first point to the second.
	 */
	private static final Vector2D directionVector(IPoint aoPnt1, IPoint aoPnt2) {
		double lfX = aoPnt2.getX() - aoPnt1.getX();
		double lfY = aoPnt2.getY() - aoPnt1.getY();
		return new Vector2D(lfX, lfY);
	}

	/**
	 * True when the segment meets the horizontal line y = tValue at some x in [tLeft, tRight],
	 * ends included; both ends strictly on one side give false at once.
	 */
	private static boolean crossesHorizontal(IPoint aoLineFrom, IPoint aoLineTo, double tValue, double tLeft, double tRight) {
		double lfX;
		if (tValue < aoLineFrom.getY() && tValue < aoLineTo.getY()) {
			return false;
		} else if (tValue > aoLineFrom.getY() && tValue > aoLineTo.getY()) {
			return false;
		} else {
			// A horizontal segment meets the line only when it lies on it, and it then counts
			// unless both ends are left of tLeft or both are right of tRight.
			if (aoLineFrom.getY() == aoLineTo.getY()) {
				if (tValue == aoLineFrom.getY()) {
					if (aoLineFrom.getX() < tLeft && aoLineTo.getX() < tLeft) {
						return false;
					} else {
						return !(aoLineFrom.getX() > tRight) || !(aoLineTo.getX() > tRight);
					}
				} else {
					return false;
				}
			} else {
				// Linear interpolation of x at y = tValue, with a y difference that cannot be zero
				// here; for (0,0)-(4,2) and tValue 1, lfX = 1·4/2 + 0 = 2.
				lfX = (tValue - aoLineFrom.getY()) * (aoLineTo.getX() - aoLineFrom.getX()) / (aoLineTo.getY() - aoLineFrom.getY()) + aoLineFrom.getX();
				return lfX >= tLeft && lfX <= tRight;
			}
		}
	}

	/**
	 * Mirror of crossesHorizontal with x and y swapped: the segment against the vertical line x =
	 * tValue, with y limited to [tLower, tUpper].
	 */
	private static boolean crossesVertical(IPoint aoLineFrom, IPoint aoLineTo, double tValue, double tLower, double tUpper) {
		double lfY;
		if (tValue < aoLineFrom.getX() && tValue < aoLineTo.getX()) {
			return false;
		} else if (tValue > aoLineFrom.getX() && tValue > aoLineTo.getX()) {
			return false;
		} else {
			if (aoLineFrom.getX() == aoLineTo.getX()) {
				if (tValue == aoLineFrom.getX()) {
					if (aoLineFrom.getY() < tLower && aoLineTo.getY() < tLower) {
						return false;
					} else {
						return !(aoLineFrom.getY() > tUpper) || !(aoLineTo.getY() > tUpper);
					}
				} else {
					return false;
				}
			} else {
				lfY = (tValue - aoLineFrom.getX()) * (aoLineTo.getY() - aoLineFrom.getY()) / (aoLineTo.getX() - aoLineFrom.getX()) + aoLineFrom.getY();
				return lfY >= tLower && lfY <= tUpper;
			}
		}
	}

	/**
	 * Splits poSubject by poCutter through SpatialOperator and returns the pieces, or null for
	 * null input or when a set operation yields null. Types are compared by numeric code, and a
	 * type 3 cutter is read as a LineString. Subject type 5 or 10 with a type 3 cutter turns the
	 * cutter into a polygon and gives {inside, outside}.
	 */
	public static IGeometry[] cut(IGeometry poSubject, IGeometry poCutter) {
		if (poSubject != null && poCutter != null) {
			SpatialOperator opr = new SpatialOperator();
			Object lo_cutIbj = null;
			if (poSubject.getGeometryType() != 5 && poSubject.getGeometryType() != 10 || poCutter.getGeometryType() != 3) {
				// Subject type 3 or 12 with a type 3 cutter: the difference must come back as type
				// 12, whose parts become the result array, and any other result type gives null.
				if ((poSubject.getGeometryType() == 3 || poSubject.getGeometryType() == 12) && poCutter.getGeometryType() == 3) {
					lo_cutIbj = opr.difference(poSubject, poCutter);
					if (lo_cutIbj == null || ((IGeometry) lo_cutIbj).getGeometryType() != 12) {
						return null;
					} else {
						IGeometry[] cut_objs = new IGeometry[((MultiLineString) lo_cutIbj).getNumGeometries()];

						for (int i = 0; i < cut_objs.length; ++i) {
							cut_objs[i] = ((MultiLineString) lo_cutIbj).getGeometry(i);
						}

						return cut_objs;
					}
				} else {
					// Any other pair returns {intersection, difference}.
					lo_cutIbj = opr.intersection(poSubject, poCutter);
					if (lo_cutIbj == null) {
						return null;
					} else {
						IGeometry difference = opr.difference(poSubject, poCutter);
						if (difference == null) {
							return null;
						} else {
							return new IGeometry[]{(IGeometry) lo_cutIbj, difference};
						}
					}
				}
			} else {
				LineString loCutLine = (LineString) poCutter;
				// A closed cut line is used directly as a polygon ring.
				if (loCutLine.isClosed()) {
					Polygon loCutPoly = new Polygon(new LinearRing(((LineString) poCutter).getPoints()));
					IGeometry inner_obj = opr.intersection(poSubject, loCutPoly);
					if (inner_obj == null) {
						return null;
					} else {
						IGeometry outside = opr.difference(poSubject, loCutPoly);
						if (outside == null) {
							return null;
						} else {
							return new IGeometry[]{inner_obj, outside};
						}
					}
				} else {
					// An open cut line is closed into a polygon by joining its last point to one
					// envelope corner, that corner to a second corner joined to its first point,
					// and back to the start; the two connectors must cross neither each other nor
					// the subject.
					poSubject.recalcEnvelope();
					IEnvelope envelope = ((Envelope) poSubject.getEnvelope()).Clone();
					boolean lbTest = false;
					Polygon loPoly = null;
					double[] lfXY = ((LineString) poCutter).getPoints();
					// Each connector holds two points: the cut line's end in slots 0-1 and a
					// candidate corner in slots 2-3.
					double[] lfFromXY = new double[4];
					double[] lfToXY = new double[4];
					LineString loFrom = new LineString(lfFromXY);
					LineString loTo = new LineString(lfToXY);
					lfFromXY[0] = lfXY[0];
					lfFromXY[1] = lfXY[1];
					lfToXY[0] = lfXY[lfXY.length - 2];
					lfToXY[1] = lfXY[lfXY.length - 1];

					// close the open cut line through envelope corners with connectors that cross nothing
					for (int z = 0; z < 3; ++z) {
						// Runs up to three rounds; each round calls expand on the envelope, then
						// tries eight (start corner, end corner) pairs in turn and keeps the first
						// pair whose connectors cross nothing.
						envelope.expand(1.0D, 1.0D, false);
						double[] lXyFrom = loFrom.getPoints();
						double[] lXy = loTo.getPoints();
						lXyFrom[2] = envelope.getXMin();
						lXyFrom[3] = envelope.getYMin();
						lXy[2] = envelope.getXMin();
						lXy[3] = envelope.getYMax();
						// A failed test moves on to the next pair, nested inside; when all eight
						// fail, continue starts the next round.
						if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
							lXyFrom[2] = envelope.getXMin();
							lXyFrom[3] = envelope.getYMax();
							lXy[2] = envelope.getXMin();
							lXy[3] = envelope.getYMin();
							if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
								lXyFrom[2] = envelope.getXMin();
								lXyFrom[3] = envelope.getYMin();
								lXy[2] = envelope.getXMax();
								lXy[3] = envelope.getYMin();
								if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
									lXyFrom[2] = envelope.getXMax();
									lXyFrom[3] = envelope.getYMin();
									lXy[2] = envelope.getXMin();
									lXy[3] = envelope.getYMin();
									if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
										lXyFrom[2] = envelope.getXMax();
										lXyFrom[3] = envelope.getYMin();
										lXy[2] = envelope.getXMax();
										lXy[3] = envelope.getYMax();
										if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
											lXyFrom[2] = envelope.getXMax();
											lXyFrom[3] = envelope.getYMax();
											lXy[2] = envelope.getXMax();
											lXy[3] = envelope.getYMin();
											if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject) || opr.intersects(loTo, poSubject)) {
												lXyFrom[2] = envelope.getXMin();
												lXyFrom[3] = envelope.getYMax();
												lXy[2] = envelope.getXMax();
												lXy[3] = envelope.getYMax();
												if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject)
														|| opr.intersects(loTo, poSubject)) {
													lXyFrom[2] = envelope.getXMax();
													lXyFrom[3] = envelope.getYMax();
													lXy[2] = envelope.getXMin();
													lXy[3] = envelope.getYMax();
													if (opr.intersects(loFrom, loTo) || opr.intersects(loFrom, poSubject)
															|| opr.intersects(loTo, poSubject)) {
														continue;
													}

													lbTest = true;
													double[] xynew = ((LineString) poCutter).getPoints();
													// Every success branch builds the same ring: the cut
													// line's points, the end connector's corner, the
													// start connector's corner and the first point
													// again, so it needs three extra points, that is
													// length + 6.
													double[] overpoints = new double[xynew.length + 6];
													System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
													int j = xynew.length;
													int k = j + 1;
													overpoints[j] = lXy[2];
													j = k + 1;
													overpoints[k] = lXy[3];
													k = j + 1;
													overpoints[j] = lXyFrom[2];
													j = k + 1;
													overpoints[k] = lXyFrom[3];
													overpoints[j] = overpoints[0];
													overpoints[j + 1] = overpoints[1];
													loPoly = new Polygon(new LinearRing(overpoints));
												} else {
													lbTest = true;
													double[] xynew = ((LineString) poCutter).getPoints();
													double[] overpoints = new double[xynew.length + 6];
													System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
													int j = xynew.length;
													int k = j + 1;
													overpoints[j] = lXy[2];
													j = k + 1;
													overpoints[k] = lXy[3];
													k = j + 1;
													overpoints[j] = lXyFrom[2];
													j = k + 1;
													overpoints[k] = lXyFrom[3];
													overpoints[j] = overpoints[0];
													overpoints[j + 1] = overpoints[1];
													loPoly = new Polygon(new LinearRing(overpoints));
												}
											} else {
												lbTest = true;
												double[] xynew = ((LineString) poCutter).getPoints();
												double[] overpoints = new double[xynew.length + 6];
												System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
												int j = xynew.length;
												int k = j + 1;
												overpoints[j] = lXy[2];
												j = k + 1;
												overpoints[k] = lXy[3];
												k = j + 1;
												overpoints[j] = lXyFrom[2];
												j = k + 1;
												overpoints[k] = lXyFrom[3];
												overpoints[j] = overpoints[0];
												overpoints[j + 1] = overpoints[1];
												loPoly = new Polygon(new LinearRing(overpoints));
											}
										} else {
											lbTest = true;
											double[] xynew = ((LineString) poCutter).getPoints();
											double[] overpoints = new double[xynew.length + 6];
											System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
											int j = xynew.length;
											int k = j + 1;
											overpoints[j] = lXy[2];
											j = k + 1;
											overpoints[k] = lXy[3];
											k = j + 1;
											overpoints[j] = lXyFrom[2];
											j = k + 1;
											overpoints[k] = lXyFrom[3];
											overpoints[j] = overpoints[0];
											overpoints[j + 1] = overpoints[1];
											loPoly = new Polygon(new LinearRing(overpoints));
										}
									} else {
										lbTest = true;
										double[] xynew = ((LineString) poCutter).getPoints();
										double[] overpoints = new double[xynew.length + 6];
										System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
										int j = xynew.length;
										int k = j + 1;
										overpoints[j] = lXy[2];
										j = k + 1;
										overpoints[k] = lXy[3];
										k = j + 1;
										overpoints[j] = lXyFrom[2];
										j = k + 1;
										overpoints[k] = lXyFrom[3];
										overpoints[j] = overpoints[0];
										overpoints[j + 1] = overpoints[1];
										loPoly = new Polygon(new LinearRing(overpoints));
									}
								} else {
									lbTest = true;
									double[] xynew = ((LineString) poCutter).getPoints();
									double[] overpoints = new double[xynew.length + 6];
									System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
									int j = xynew.length;
									int k = j + 1;
									overpoints[j] = lXy[2];
									j = k + 1;
									overpoints[k] = lXy[3];
									k = j + 1;
									overpoints[j] = lXyFrom[2];
									j = k + 1;
									overpoints[k] = lXyFrom[3];
									overpoints[j] = overpoints[0];
									overpoints[j + 1] = overpoints[1];
									loPoly = new Polygon(new LinearRing(overpoints));
								}
							} else {
								lbTest = true;
								double[] xynew = ((LineString) poCutter).getPoints();
								double[] overpoints = new double[xynew.length + 6];
								System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
								int j = xynew.length;
								int k = j + 1;
								overpoints[j] = lXy[2];
								j = k + 1;
								overpoints[k] = lXy[3];
								k = j + 1;
								overpoints[j] = lXyFrom[2];
								j = k + 1;
								overpoints[k] = lXyFrom[3];
								overpoints[j] = overpoints[0];
								overpoints[j + 1] = overpoints[1];
								loPoly = new Polygon(new LinearRing(overpoints));
							}
						} else {
							lbTest = true;
							double[] xynew = ((LineString) poCutter).getPoints();
							double[] overpoints = new double[xynew.length + 6];
							System.arraycopy(xynew, 0, overpoints, 0, xynew.length);
							int j = xynew.length;
							int k = j + 1;
							overpoints[j] = lXy[2];
							j = k + 1;
							overpoints[k] = lXy[3];
							k = j + 1;
							overpoints[j] = lXyFrom[2];
							j = k + 1;
							overpoints[k] = lXyFrom[3];
							overpoints[j] = overpoints[0];
							overpoints[j + 1] = overpoints[1];
							loPoly = new Polygon(new LinearRing(overpoints));
						}

						// A successful pair ends the rounds; otherwise the loop retries after
						// expanding the envelope again.
						if (lbTest) {
							break;
						}
					}

					// No pair worked in three rounds, so there is no polygon to cut with.
					if (!lbTest) {
						return null;
					} else {
						// Gives the same {inside, outside} result as a closed cut line.
						IGeometry inner_obj = opr.intersection(poSubject, loPoly);
						if (inner_obj == null) {
							return null;
						} else {
							IGeometry outside = opr.difference(poSubject, loPoly);
							if (outside == null) {
								return null;
							} else {
								return new IGeometry[]{inner_obj, outside};
							}
						}
					}
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Great-circle distance by the same formula as Distance with flag 1, but taking longitude
	 * before latitude for each point, in degrees.
	 */
	public static final double getDistance(double lon1, double lat1, double lon2, double lat2) {
		lat1 = lat1 / 180.0D * Math.PI;
		lat2 = lat2 / 180.0D * Math.PI;
		double lfLon1 = lon1 / 180.0D * Math.PI;
		double lfLon2 = lon2 / 180.0D * Math.PI;
		return Math.acos(Math.max(-1.0D, Math.min(1.0D, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lfLon2 - lfLon1)))) * 6370693.485653058D;
	}

	/**
	 * Planar length of a polyline stored as packed x, y pairs, summed over lnPnts-1 segments, so
	 * fewer than two points give 0; {0,0, 3,4, 3,8} with 3 points gives 5 + 4 = 9.
	 */
	public static double getDistance(double[] lfXY, int lnPnts) {
		double lfDis = 0.0D;
		int lnLen = lnPnts - 1;

		for (int lnLoop = 0; lnLoop < lnLen; ++lnLoop) {
			lfDis += Distance(lfXY[(lnLoop << 1)], lfXY[(lnLoop << 1) + 1], lfXY[(lnLoop << 1) + 2], lfXY[(lnLoop << 1) + 3]);
		}

		return lfDis;
	}

	/**
	 * Holds the index stored by the most recent GetNearest or GetNearestPoint call from any
	 * caller, so read it straight after that call.
	 */
	public static final int getLastPos() {
		return lastIndex;
	}

	/**
	 * Closed ring of lnVertice vertices around loCenter, with radius equal to the distance to
	 * loBorder. The first vertex sits at angle 0, to the right of the center, whatever the
	 * border's direction, and it is repeated at the end. For 4 vertices, center (0,0) and border
	 * (0,2): (2,0), about (0,2), (-2,0), (0,-2), then (2,0).
	 */
	public static LineString makeCircle(IPoint loCenter, IPoint loBorder, int lnVertice) {
		double LEN = Distance(loCenter, loBorder);
		double OX = loCenter.getX();
		double OY = loCenter.getY();
		// The angular step is the float constant for 2π divided by the vertex count.
		double angle = 6.2831855F / lnVertice;
		double[] points = new double[(lnVertice + 1) * 2];
		points[0] = OX + LEN;
		points[1] = OY;

		for (int i = 1; i < lnVertice; ++i) {
			points[(i << 1)] = OX + Math.cos(i * angle) * LEN;
			points[(i << 1) + 1] = Math.sin(i * angle) * LEN + OY;
		}

		points[lnVertice << 1] = OX + LEN;
		points[(lnVertice << 1) + 1] = OY;
		return new LineString(points);
	}

	/**
	 * Closed five-point rectangle ring from two opposite corners: p1, (p2.x, p1.y), p2, (p1.x,
	 * p2.y), then p1 again.
	 */
	public static LineString makeRect(IPoint paramPoint1, IPoint paramPoint2) {
		double[] parrXY = new double[]{paramPoint1.getX(), paramPoint1.getY(), paramPoint2.getX(), paramPoint1.getY(), paramPoint2.getX(),
				paramPoint2.getY(), paramPoint1.getX(), paramPoint2.getY(), paramPoint1.getX(), paramPoint1.getY()};
		return new LineString(parrXY);
	}

}
