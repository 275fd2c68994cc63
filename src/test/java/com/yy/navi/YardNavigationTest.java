/*
 * Drives yard navigation on one small rectangular yard. The yards, units, road lines and nodes are
 * built as keyed maps of column name to text value. Each route test passes these four tables, a
 * start point, a unit or yard id and a final int to Utils, then reads the returned points by their
 * getXh ids, turn index and turn text. Further tests cover finding the yard that holds a point,
 * naming a turn from three points, and point-in-polygon on a concave outline.
 */
package com.yy.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.braverex.gridgis.geometry.Point;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Yard 1 is the rectangle 121.000-121.010 E, 31.000-31.006 N. Its roads: Approach 6-1 from outside
 * to the gate (node 1, the single entrance), W road 1-2, E road 2-3 to the exit (node 3), N road 2-4
 * and S road 2-5, all meeting at the cross (node 2). Unit A01 lies just east of the N road.
 */
@RunWith(RobolectricTestRunner.class)
public class YardNavigationTest {
	/**
	 * Lies just north of the W road (latitude 31.003), between the gate at 121.000 and the cross
	 * at 121.005, well within the yard.
	 */
	private static final Point INSIDE = new Point(121.002, 31.0031);
	/**
	 * Lies west of the yard edge at 121.000, beside the Approach that runs from node 6 at 120.990
	 * to the gate.
	 */
	private static final Point OUTSIDE = new Point(120.995, 31.0032);

	/**
	 * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	private static HashMap<String, String> row(String... kv) {
		HashMap<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1]);
		return row;
	}

	/** An area row (yard or unit) with vertex1..vertexN, "null" up to vertex6. */
	private static HashMap<String, String> area(String key, String id, double... lonLat) {
		int n = lonLat.length / 2;
		HashMap<String, String> row = row(key, id, "dc_num", "Y" + id, "vertex_count", String.valueOf(n));
		// Writes at least six vertex slots: slots past the real count get the text "null", while a
		// shape with more than six vertices, such as the eight-vertex outline below, gets all of
		// its own.
		for (int i = 1; i <= Math.max(n, 6); i++) {
			// Vertex i takes lonLat[2i-2] as longitude and lonLat[2i-1] as latitude; for example,
			// vertex 2 of yard 1 is 121.010, 31.000.
			row.put("vertex" + i + "_long", i <= n ? String.valueOf(lonLat[2 * i - 2]) : "null");
			row.put("vertex" + i + "_latitude", i <= n ? String.valueOf(lonLat[2 * i - 1]) : "null");
		}
		return row;
	}

	private static HashMap<String, HashMap<String, String>> yards() {
		HashMap<String, HashMap<String, String>> dc = new HashMap<String, HashMap<String, String>>();
		dc.put("1", area("id", "1", 121.000, 31.000, 121.010, 31.000, 121.010, 31.006, 121.000, 31.006));
		return dc;
	}

	private static HashMap<String, HashMap<String, String>> units() {
		HashMap<String, HashMap<String, String>> dw = new HashMap<String, HashMap<String, String>>();
		// A01 spans 121.0052-121.0060 E and 31.0048-31.0054 N, so its first vertex sits 0.0002
		// degrees east of the N road at 121.005.
		dw.put("A01", area("mass_num", "A01", 121.0052, 31.0048, 121.0060, 31.0048, 121.0060, 31.0054, 121.0052, 31.0054));
		return dw;
	}

	private static HashMap<String, HashMap<String, String>> lines() {
		HashMap<String, HashMap<String, String>> lines = new HashMap<String, HashMap<String, String>>();
		// Each entry is line key, begin node, end node and name; every line gets dcid 1 and lxlx
		// 0.
		String[][] l = {{"11", "1", "2", "W road"}, {"12", "2", "3", "E road"}, {"13", "2", "4", "N road"},
				{"14", "2", "5", "S road"}, {"15", "6", "1", "Approach"}};
		for (String[] s : l)
			lines.put(s[0], row("beginpid", s[1], "endpid", s[2], "dcid", "1", "name", s[3], "lxlx", "0"));
		return lines;
	}

	private static HashMap<String, HashMap<String, String>> nodes() {
		HashMap<String, HashMap<String, String>> nodes = new HashMap<String, HashMap<String, String>>();
		// Each entry is key, type, longitude, latitude and name; the gate has type 1, the exit
		// type 4, and every other node 0.
		String[][] n = {{"1", "1", "121.000", "31.003", "Gate"}, {"2", "0", "121.005", "31.003", "Cross"},
				{"3", "4", "121.009", "31.003", "Exit"}, {"4", "0", "121.005", "31.005", "North"},
				{"5", "0", "121.005", "31.001", "South"}, {"6", "0", "120.990", "31.003", "Road"}};
		for (String[] s : n)
			nodes.put(s[0], row("dcid", "1", "type", s[1], "longitude", s[2], "latitude", s[3], "name", s[4]));
		return nodes;
	}

	/**
	 * Joins the getXh of each point with "|". In the route tests, -1 is the first id and -2 the
	 * last.
	 */
	private static String ids(List<MyPoint> path) {
		StringBuilder sb = new StringBuilder();
		for (MyPoint p : path)
			sb.append(sb.length() == 0 ? "" : "|").append(p.getXh());
		return sb.toString();
	}

	@Test
	public void insideTheYardTheRouteToAUnitTurnsLeftAtTheCross() throws Exception {
		// Heading east along the W road and then north up the N road is a left turn. The start's
		// zwIndex of 1 is the cross's position in the path.
		List<MyPoint> path = Utils.getNaviLine(yards(), units(), lines(), nodes(), INSIDE, "A01", 1, 0);
		assertEquals("-1|2|-2", ids(path));
		assertEquals(1, path.get(0).getZwIndex());
		assertEquals("左转", path.get(0).getZwStr());
		assertEquals("Cross", path.get(1).getNodename());
		assertEquals(-1, path.get(1).getZwIndex());
		// the end lies on the N road beside the unit's first vertex
		assertEquals(121.005, path.get(2).getPoint().getX(), 1e-6);
		assertEquals(31.0048, path.get(2).getPoint().getY(), 1e-6);
	}

	@Test
	public void fromOutsideTheRouteIsJoinedThroughTheEntrance() throws Exception {
		// From OUTSIDE the path passes the gate (node 1) before the cross, which moves to position
		// 2. The start's zwIndex follows it to 2.
		List<MyPoint> path = Utils.getNaviLine(yards(), units(), lines(), nodes(), OUTSIDE, "A01", 1, 0);
		assertEquals("-1|1|2|-2", ids(path));
		assertEquals(2, path.get(0).getZwIndex());
		assertEquals("左转", path.get(1).getZwStr());
	}

	@Test
	public void headingWestOnTheWRoadLeavesNoRoadToTheUnit() {
		try {
			// The same start and target with 7 as the final argument gives no road. The message
			// begins with the name of the road the start lies on.
			Utils.getNaviLine(yards(), units(), lines(), nodes(), INSIDE, "A01", 1, 7);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("当前没有道路!（起点W road"));
		}
	}

	@Test
	public void theExitRouteRunsStraightOnAndEndsOutsideTheYard() throws Exception {
		// The route runs east along the W road, through the cross and straight on along the E road
		// to node 3. Since there is no turn, no point carries turn text.
		List<MyPoint> path = Utils.getExitNaviLine(yards(), lines(), nodes(), INSIDE, 1, 0);
		assertEquals("-1|2|3", ids(path));
		assertEquals("Exit", path.get(2).getNodename());
		for (MyPoint p : path)
			assertNull(p.getZwStr());
		try {
			// From outside the yard the exit route is refused with the message that the yard exit
			// has been left and navigation is over.
			Utils.getExitNaviLine(yards(), lines(), nodes(), OUTSIDE, 1, 0);
			fail();
		} catch (Exception e) {
			assertEquals("您现在已经离开堆场出口，导航结束!", e.getMessage());
		}
	}

	@Test
	public void getDcdmNamesTheYardHoldingThePoint() {
		HashMap<String, HashMap<String, String>> dc = yards();
		// Adds a second yard 0.01 degrees east of yard 1. getDcdm gives the key of the yard
		// holding the point, and "0" when no yard holds it.
		dc.put("2", area("id", "2", 121.020, 31.000, 121.030, 31.000, 121.030, 31.006, 121.020, 31.006));
		UcmapBusiness business = new UcmapBusiness();
		assertEquals("2", business.getDcdm(dc, new Point(121.025, 31.003)));
		assertEquals("1", business.getDcdm(dc, INSIDE));
		assertEquals("0", business.getDcdm(dc, OUTSIDE));
	}

	@Test
	public void turnsAreToldByTheAngleAtTheMiddlePoint() {
		MyPoint a = point(0, 0), b = point(1, 0);
		// The route arrives at b heading east, so (1, -1) to the south is a right turn and (1, 1)
		// to the north a left turn. (0.1, 0.01) leads almost back to a, which counts as a U-turn.
		// (2, 0.2) is only about 11 degrees off straight, so it gives no turn at all.
		assertEquals("右转", Utils.getTurnDirection(a, b, point(1, -1)));
		assertEquals("左转", Utils.getTurnDirection(a, b, point(1, 1)));
		assertEquals("掉头", Utils.getTurnDirection(a, b, point(0.1, 0.01)));
		assertNull(Utils.getTurnDirection(a, b, point(2, 0.2)));
	}

	private static MyPoint point(double x, double y) {
		MyPoint p = new MyPoint();
		p.setPoint(new Point(x, y));
		return p;
	}

	@Test
	public void aYardOfEightVerticesHoldsOnlyThePointsInsideIt() {
		HashMap<String, HashMap<String, String>> dc = new HashMap<String, HashMap<String, String>>();
		// an L shape: the notch at the upper right is outside
		dc.put("3", area("id", "3", 0, 0, 4, 0, 4, 2, 3, 2, 3, 3, 2, 3, 2, 4, 0, 4));
		assertTrue(Utils.isPointContains(dc, new Point(1, 3), 3));
		// (3.5, 1) lies below the step at y = 2, so it is inside even though x = 3.5 is past the
		// notch's left edge at x = 3.
		assertTrue(Utils.isPointContains(dc, new Point(3.5, 1), 3));
		assertFalse(Utils.isPointContains(dc, new Point(3.5, 3.5), 3));
		// The last argument is the key of the yard to test, as an int.
		assertTrue(Utils.isPointContains(yards(), INSIDE, 1));
		assertFalse(Utils.isPointContains(yards(), OUTSIDE, 1));
	}
}
