/*
 * Static geometry helpers plus the factory that turns an ARROW_STYLE code and 2 to 4 points into
 * an arrow shape. For MULTI_HEAD the factory reorders the points before building.
 * perpendicularFoot projects a point onto a line, and offsetPoints finds the two points on the
 * perpendicular through the first point, at a distance proportional to the segment length.
 */
package cn.braverex.arrow;

import java.util.ArrayList;

class ArrowGeometry {

	/**
	 * Ignores both arguments and keeps no state.
	 */
	public ArrowGeometry(Coordinate point1, Coordinate point2) {
	}

	/**
	 * 返回两点之间的距离
	 */
	public static double distance(Coordinate cor1, Coordinate cor2) {
		return Math.sqrt((cor1.x - cor2.x) * (cor1.x - cor2.x)
				+ (cor1.y - cor2.y) * (cor1.y - cor2.y));
	}

	public static ArrowShape createArrow(int type, DoublePoint p0,
			DoublePoint p1) {
		if (type == ARROW_STYLE.SINGLE_HEAD_OPEN_TAIL) {
			return new TailedArrow(p0, p1);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_FLAT_TAIL) {
			return new ShadowedArrow(p0, p1);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_SHARP_TAIL) {
			return new ExtendedTailedArrow(p0, p1);
		}else if(type == ARROW_STYLE.MULTI_HEAD){
			// MultiHeadArrow takes the points reversed (p1, p0), unlike the other styles.
			return new MultiHeadArrow(p1,p0);
		}
		return null;
	}

	public static ArrowShape createArrow(int type, DoublePoint p0,
			DoublePoint p1, DoublePoint p2) {
		if (type == ARROW_STYLE.SINGLE_HEAD_OPEN_TAIL) {
			return new TailedArrow(p0, p1, p2);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_FLAT_TAIL) {
			return new ShadowedArrow(p0, p1, p2);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_SHARP_TAIL) {
			return new ExtendedTailedArrow(p0, p1, p2);
		}else if(type == ARROW_STYLE.MULTI_HEAD){
			// Reversed order: p2, p1, p0.
			return new MultiHeadArrow(p2,p1,p0);
		}
		return null;
	}

	public static ArrowShape createArrow(int type, DoublePoint p0,
			DoublePoint p1, DoublePoint p2, DoublePoint p3) {
		if (type == ARROW_STYLE.SINGLE_HEAD_OPEN_TAIL) {
			return new TailedArrow(p0, p1, p2, p3);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_FLAT_TAIL) {
			return new ShadowedArrow(p0, p1, p2, p3);
		} else if (type == ARROW_STYLE.SINGLE_HEAD_SHARP_TAIL) {
			return new ExtendedTailedArrow(p0, p1, p2, p3);
		}else if(type == ARROW_STYLE.MULTI_HEAD){
			// The first and last points swap, and the middle pair keeps its order. Any unknown
			// code falls through to null.
			return new MultiHeadArrow(p3,p1,p2,p0);
		}
		return null;
	}

	/**
	 * 根据三点坐标计算出垂足（垂线的斜率 = -1 / 直线的斜率） 直线斜率k = （y1 - y2）/（x1-x2）
	 * 垂线方程为： y - y0 = -1 / k * (x - x0); 直线的表达式： y - y1 = k * (x - x1);
	 * 
	 * @param point
	 *            :垂足外部的点坐标
	 * @param linePoint1
	 *            :直线上一点
	 * @param linePoint2
	 *            :直线上另一点
	 * @return 返回垂足的坐标
	 */
	public static Coordinate perpendicularFoot(Coordinate point,
			Coordinate linePoint1, Coordinate linePoint2) {
		Coordinate perPoint = new Coordinate();
		// k is the line's slope. Example: for the line (0,0)-(2,2) and the point (0,2), k=1,
		// x=(0+2+0)/2=1 and y=1, so the foot is (1,1).
		double k = (linePoint2.y - linePoint1.y)
				/ (linePoint2.x - linePoint1.x);
		perPoint.x = (k * k * linePoint1.x + (point.y - linePoint1.y) * k + point.x)
				/ (k * k + 1);
		perPoint.y = k * (perPoint.x - linePoint1.x) + linePoint1.y;
		return perPoint;
	}

	/**
	 * 在过第一点且垂直于两点连线的直线上，求到第一点距离为两点间距离offset倍的两个点
	 */
	public static ArrayList offsetPoints(double x1, double y1,
			double x2, double y2, double offset) {
		Coordinate p1 = new Coordinate();
		Coordinate p2 = new Coordinate();
		// Nearly equal coordinates are pushed 1e-6 apart so the divisions by (y1 - y2) below
		// stay finite.
		if (Math.abs(x1 - x2) < 0.000001) {
			x1 += 0.000001;
			x2 -= 0.000001;
		}
		if (Math.abs(y1 - y2) < 0.000001) {
			y1 += 0.000001;
			y2 -= 0.000001;
		}
		// k is the squared slope of the perpendicular. This makes sqrt(t1/(k+1)) equal |y2-y1|, so
		// each result lies offset times the segment length from the first point. Example:
		// (0,0),(3,4) with offset 0.5 gives p1=(2,-1.5) and p2=(-2,1.5), each 2.5 away.
		double k = (x2 - x1) * (x2 - x1)
				/ ((y1 - y2) * (y1 - y2));
		double t1 = (y2 - y1) * (y2 - y1) + (x2 - x1)
				* (x2 - x1);
		p1.x = x1 + Math.sqrt(t1 / (k + 1)) * offset;
		p1.y = (p1.x - x1) * (x2 - x1) / (y1 - y2) + y1;
		p2.x = x1 - offset * Math.sqrt(t1 / (k + 1));
		p2.y = (x2 - x1) * (p2.x - x1) / (y1 - y2) + y1;
		ArrayList list = new ArrayList();
		// When the first point has the smaller y, the point with the smaller x comes first. For
		// (0,0),(3,4) the list is [(-2,1.5),(2,-1.5)].
		if(y1<y2){
			list.add(p2);
			list.add(p1);
		}else{
			list.add(p1);
			list.add(p2);
		}
		return list;
	}
	
	/**
	 * Same result as above, but the nudge writes into point1 and point2, so the caller's
	 * coordinates change.
	 */
	public static ArrayList offsetPoints(Coordinate point1, Coordinate point2, 
			double offset) {
		Coordinate p1 = new Coordinate();
		Coordinate p2 = new Coordinate();
		if (Math.abs(point1.x - point2.x) < 0.000001) {
			point1.x += 0.000001;
			point2.x -= 0.000001;
		}
		if (Math.abs(point1.y - point2.y) < 0.000001) {
			point1.y += 0.000001;
			point2.y -= 0.000001;
		}
		// Same formulas inlined; the square root again reduces to |point2.y-point1.y|.
		p1.x = point1.x + Math.sqrt(((point2.y - point1.y) * (point2.y - point1.y) + (point2.x - point1.x) * (point2.x - point1.x))
				/ ((point2.x - point1.x) * (point2.x - point1.x)
						/ ((point1.y - point2.y) * (point1.y - point2.y)) + 1)) * offset;
		p1.y = (point2.x - point1.x) * (p1.x - point1.x) / (point1.y - point2.y) + point1.y;
		p2.x = point1.x - offset
				* Math.sqrt(((point2.y - point1.y) * (point2.y - point1.y) + (point2.x - point1.x) * (point2.x - point1.x))
						/ ((point2.x - point1.x) * (point2.x - point1.x)
								/ ((point1.y - point2.y) * (point1.y - point2.y)) + 1));
		p2.y = (point2.x - point1.x) * (p2.x - point1.x) / (point1.y - point2.y) + point1.y;
		ArrayList list = new ArrayList();
		if(point1.y<point2.y){
			list.add(p2);
			list.add(p1);
		}else{
			list.add(p1);
			list.add(p2);
		}
		return list;
	}
	
}
