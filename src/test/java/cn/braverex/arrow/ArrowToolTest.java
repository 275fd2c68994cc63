package cn.braverex.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.MapView;
import cn.braverex.gridgis.geometry.Envelope;

import java.awt.geom.Path2D;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The arrow tool as a caller sets it up: the current tool and a custom draw of a MapView's control
 * over a map 1000 units high, clicked and held by touches sent to the view.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrowToolTest {
	/** The caller's screen: one MapView. */
	public static class Host extends Activity {
		MapView view;

		@Override
		protected void onCreate(Bundle saved) {
			super.onCreate(saved);
			view = new MapView(this, Robolectric.buildAttributeSet().build(), false);
			setContentView(view);
		}
	}

	/** Keeps the screen bounds of each filled path and the centre of each handle drawn. */
	static class Shot extends Canvas {
		List<RectF> paths = new ArrayList<RectF>();
		List<Path> shapes = new ArrayList<Path>();
		List<float[]> handles = new ArrayList<float[]>();

		@Override
		public void drawPath(Path path, Paint paint) {
			RectF r = new RectF();
			path.computeBounds(r, true);
			paths.add(r);
			shapes.add(new Path(path));
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			if (paint.getStyle() == Paint.Style.FILL)
				handles.add(new float[] {x, y});
		}
	}

	MapView view;
	MapControl mc;
	ArrowTool tool;

	@Before
	public void open() {
		view = Robolectric.buildActivity(Host.class).setup().visible().get().view;
		ShadowLooper.idleMainLooper();
		mc = view.getMapControl();
		mc.initMap(new Envelope(0, 1000, 0, 1000));
		tool = new ArrowTool(mc);
		mc.addCustomDraw(tool);
		mc.setCurrentTool(tool);
	}

	/** Lets the map's draw thread finish before the next test. */
	@After
	public void drawn() throws InterruptedException {
		for (int i = 0; i < 200 && mc.getRefreshManager().isThreadRunning(); i++)
			Thread.sleep(25);
	}

	void touch(int action, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void click(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Holds a press past the tool's long-press time; the map's timer thread then ends the arrow. */
	void longPress(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		ShadowSystemClock.advanceBy(Duration.ofMillis(tool.getLongPressTime() + 100));
		for (int i = 0; i < 40 && shot().handles.size() > 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		touch(MotionEvent.ACTION_UP, x, y);
	}

	Shot shot() {
		Shot s = new Shot();
		tool.drawOnScreen(s);
		return s;
	}

	/** True when the screen point (x, y) lies inside the i-th filled path. */
	static boolean filled(Shot s, int i, int x, int y) {
		float[] p = s.shapes.get(i).approximate(0.5f);
		Path2D.Float outline = new Path2D.Float();
		outline.moveTo(p[1], p[2]);
		for (int k = 3; k < p.length; k += 3)
			outline.lineTo(p[k + 1], p[k + 2]);
		outline.closePath();
		return outline.contains(x, y);
	}

	@Test
	public void clicksDrawEachArrowStyle() throws Exception {
		for (int style : new int[] {ARROW_STYLE.SINGLE_HEAD_OPEN_TAIL, ARROW_STYLE.SINGLE_HEAD_FLAT_TAIL,
				ARROW_STYLE.SINGLE_HEAD_SHARP_TAIL}) {
			tool.setArrowStyle(style);
			tool.clear();
			click(100, 300);
			click(300, 300);
			Shot s = shot();
			assertEquals(1, s.paths.size());
			// from the tail at the first click to the head at the second, with its handles shown
			assertEquals(new RectF(100, 270, 300, 330), s.paths.get(0));
			assertEquals(6, s.handles.size());
			assertTrue(filled(s, 0, 250, 300));
			// only the flat tail is closed at its end
			assertEquals(style == ARROW_STYLE.SINGLE_HEAD_FLAT_TAIL, filled(s, 0, 110, 300));
		}
		tool.setArrowStyle(ARROW_STYLE.MULTI_HEAD);
		tool.clear();
		click(100, 300);
		click(300, 300);
		click(120, 100);
		click(280, 100);
		Shot s = shot();
		assertEquals(1, s.paths.size());
		// the base between the first two clicks, one head at each of the last two
		RectF b = s.paths.get(0);
		assertEquals(100, b.left, 1);
		assertEquals(100, b.top, 1);
		assertEquals(300, b.right, 1);
		assertEquals(300, b.bottom, 1);
		assertTrue(filled(s, 0, 200, 260));
		assertTrue(filled(s, 0, 120, 160));
		assertTrue(filled(s, 0, 280, 160));
		assertFalse(filled(s, 0, 200, 160));
	}

	@Test
	public void longPressEndsAnArrowAndTheNextClicksStartAnother() throws Exception {
		click(100, 300);
		click(300, 300);
		longPress(10, 10);
		Shot s = shot();
		assertEquals(1, s.paths.size());
		assertEquals(0, s.handles.size());
		click(100, 100);
		click(300, 100);
		s = shot();
		assertEquals(2, s.paths.size());
		assertEquals(new RectF(100, 70, 300, 130), s.paths.get(1));
		assertEquals(6, s.handles.size());
	}

	@Test
	public void aThousandArrowsAreAllDrawn() throws Exception {
		for (int i = 0; i < 1000; i++) {
			click(100, 300);
			click(300, 300);
			// what the map calls at the end of a long press
			tool.onLongPressed();
		}
		assertEquals(1000, shot().paths.size());
	}

	@Test
	public void undoRemoveLastAndClear() throws Exception {
		click(100, 300);
		click(300, 300);
		click(300, 100);
		assertEquals(100, shot().paths.get(0).top, 1);
		assertTrue(tool.undo());
		assertEquals(new RectF(100, 270, 300, 330), shot().paths.get(0));
		assertTrue(tool.undo());
		assertEquals(0, shot().paths.size());
		click(100, 300);
		click(300, 300);
		longPress(10, 10);
		click(100, 100);
		click(300, 100);
		tool.removeLast();
		assertEquals(1, shot().paths.size());
		tool.removeLast();
		assertEquals(0, shot().paths.size());
		click(100, 300);
		click(300, 300);
		longPress(10, 10);
		click(100, 100);
		click(300, 100);
		tool.clear();
		assertEquals(0, shot().paths.size());
		assertFalse(tool.undo());
	}
}
