/*
 * Runs route searches against fixture topology files found beside mapdata.llt, pointing the shared
 * DataProvider at mapdata.ucm before each test. Navigate.getPath cuts the start and end points
 * onto arcs, trims the end arcs there, and returns a Path whose arcs run head to tail. It gives
 * null when the two ends are not connected, and neither that nor a throwing request may block the
 * next call. One test drives TopologyIndex, ArcCoordProvider and RouteSearch directly to check
 * that the search weighs arc cost.
 */
package cn.braverex.topology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IPoint;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Route search over the small topology in src/test/resources/cn/braverex/topology: six nodes in a
 * 2x2 grid, N1(1000,1000) N2(2000,1000) N3(3000,1000) above N4(1000,2000) N5(2000,2000)
 * N6(3000,2000); arcs 1 N1-N2, 2 N2-N3, 3 N1-N4, 4 N2-N5 (bent, 1108 long), 5 N3-N6, 6 N4-N5,
 * 7 N5-N6; arc 8 joins N7(3200,3000) and N8(3400,3400) and nothing else.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigateTest {
	private String dir;

	@Before
	public void useTopology() {
		// The folder comes from mapdata.llt's resource location and ends in a separator, so
		// mapdata.ucm and mapdata.lco are found beside it.
		dir = new File(getClass().getResource("mapdata.llt").getFile()).getParent() + File.separator;
		DataProvider.getDataProvider().setDataSource(dir + "mapdata.ucm", 0);
	}

	private static int[] ids(Path p) {
		int[] ids = new int[p.arcCount];
		for (int i = 0; i < ids.length; i++)
			ids[i] = p.arcs[i].id;
		return ids;
	}

	private static void assertPoint(double x, double y, IPoint p) {
		assertEquals(x, p.getX(), 0.01);
		assertEquals(y, p.getY(), 0.01);
	}

	@Test
	public void shortestPathRunsHeadToTailFromStartToEnd() {
		// The start (1200, 1010) lies 10 units off arc 1 and is cut onto it at (1200, 1000); the
		// end (2900, 1990) is cut onto arc 7 at (2900, 2000).
		Path p = Navigate.getPath(1200, 1010, 2900, 1990, 0);
		assertArrayEquals(new int[] {1, 2, 5, 7}, ids(p));
		assertPoint(1200, 1000, p.arcs[0].pts[0]);
		for (int i = 1; i < p.arcCount; i++)
			assertPoint(p.arcs[i - 1].pts[p.arcs[i - 1].ptsCount - 1].getX(),
					p.arcs[i - 1].pts[p.arcs[i - 1].ptsCount - 1].getY(), p.arcs[i].pts[0]);
		Arc last = p.arcs[3];
		assertPoint(2900, 2000, last.pts[last.ptsCount - 1]);
	}

	@Test
	public void fullSearchKeepsTheShortestOfTheEndNodePairs() {
		// 1,2,5,7 trims to 2900 long, 1,4,7 (through the bent arc) to 2808
		assertArrayEquals(new int[] {1, 4, 7}, ids(Navigate.getPath(1200, 1010, 2900, 1990, 0, 10, true)));
	}

	@Test
	public void bothPointsOnOneArcCutItAtBothEnds() {
		// Both points lie on arc 1 and run from x 1900 toward 1100, against the N1-N2 direction;
		// the single arc is cut at both points and keeps the point at 1500 between them.
		Path p = Navigate.getPath(1900, 1000, 1100, 1000, 0);
		assertArrayEquals(new int[] {1}, ids(p));
		assertEquals(3, p.arcs[0].ptsCount);
		assertPoint(1900, 1000, p.arcs[0].pts[0]);
		assertPoint(1500, 1000, p.arcs[0].pts[1]);
		assertPoint(1100, 1000, p.arcs[0].pts[2]);
	}

	@Test
	public void noPathGivesNullAndLeavesTheNextRequestFree() {
		// The end nearest arc 8, which touches no other arc, has no route; the ordinary request
		// after it must still give 1, 2, 5, 7.
		assertNull(Navigate.getPath(1200, 1010, 3300, 3200, 0));
		assertArrayEquals(new int[] {1, 2, 5, 7}, ids(Navigate.getPath(1200, 1010, 2900, 1990, 0)));
	}

	@Test
	public void aThrowingRequestDoesNotBlockTheNextOne() throws Exception {
		// no mapdata.llti beside the dictionary: the request throws
		DataProvider.getDataProvider().setDataSource(Files.createTempDirectory("noroute") + File.separator + "x.ucm", 0);
		assertThrows(RuntimeException.class, () -> Navigate.getPath(1200, 1010, 2900, 1990, 0));
		useTopology();
		Path[] p = new Path[1];
		// The retry runs on a daemon thread joined for at most 5 s, so a lock left held by the
		// throwing call fails the assertion instead of hanging the run.
		Thread t = new Thread(() -> p[0] = Navigate.getPath(1200, 1010, 2900, 1990, 0));
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse("the next request is blocked", t.isAlive());
		assertArrayEquals(new int[] {1, 2, 5, 7}, ids(p[0]));
	}

	@Test
	public void searchTakesTheCheapestLinksNotTheFewestTurns() {
		// Indexes the nodes near N1 (1000, 1000) and N5 (2000, 2000); coordFile is a static read
		// by loadPath, so it is set first, then arcs 3 and 6 are loaded as the start and end arcs.
		TopologyIndex ti = new TopologyIndex(dir + "mapdata.llt", 10);
		ti.findNearestNodes(1000, 1000, 2000, 2000);
		ArcCoordProvider.coordFile = dir + "mapdata.lco";
		Path arcs = ArcCoordProvider.loadPath(new int[] {3, 6}, 2);
		// N1 to N5: through N4 (arcs 3, 6) costs 2000, through N2 (arcs 1, 4) 2108
		assertEquals("[3, 6]", new RouteSearch(10).expandSearch(ti, arcs.arcs[0], arcs.arcs[1],
				ti.getNode(1), ti.getNode(5), 0).toString());
	}
}
