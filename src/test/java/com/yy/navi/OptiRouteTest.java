/*
 * Checks the route search on a three-node graph. The tests cover the cheapest line, a one-way link
 * that cannot be used backwards, the route text in the day's log file, and the no-road result once
 * the only usable link is gone.
 */
package com.yy.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptiRouteTest {
	/** A→B is one-way, B-C and A-C are two-way. */
	private static OptiRoute graph() {
		OptiRoute r = new OptiRoute();
		r.addRoute("A", "B", 1, 1);
		r.addRoute("B", "C", 2, 0);
		r.addRoute("A", "C", 5, 0);
		return r;
	}

	@Test
	public void theShortestLineSumsTheCostsOfItsLinks() throws Exception {
		OptiRoute r = graph();
		// Going through B costs 1 + 2 = 3, which beats the direct A-C link at 5.
		assertEquals(3.0, r.getMinDistance("A", "C"), 0);
		assertEquals("A|B|C", r.getShortestLine());
	}

	@Test
	public void aOneWayLinkIsNotTakenBackwardsAndTheRouteIsLogged() throws Exception {
		// C|B|A would use A→B backwards, so only the direct link with cost 5 is left.
		assertEquals("C|A", graph().show("C", "A"));
		// The log is named by the current date, so the check expects the log to be written on the
		// day the test runs.
		File log = new File(Environment.getExternalStorageDirectory(), "AreaNavi/log/"
				+ OptiRoute.dateToString(new Date(), "yyyy-MM-dd") + ".txt");
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("C到A的最短路径为：\nC|A距离：5"));
	}

	@Test
	public void withoutALinkLeftThereIsNoRoad() throws Exception {
		OptiRoute r = graph();
		r.removeRoute("A", "C");
		// With A-C removed, C still reaches B, but B has no link on to A.
		assertEquals(-1.0, r.getMinDistance("C", "A"), 0);
		try {
			r.show("C", "A");
			fail();
		} catch (Exception e) {
			assertEquals("noroad", e.getMessage());
		}
	}
}
