/*
 * Checks the contour steps on a map hosted in a Robolectric activity. A new point shapefile layer
 * gets five features whose heights are stored as text, and ContourMaker.BeginMakeContour is
 * expected to return their lowest and highest values, 5 and 30, for an 11 by 11 grid. A
 * ContourCustomDraw given that maker accepts a contour level and is then cleared. A layer whose
 * only field has another name gives null. The test waits, bounded, for the map's draw thread and
 * closes the map.
 */
package cn.braverex.contour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.MapView;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.shapefile.ShapefileLayer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContourTest {
	/** The caller's screen: one MapView. */
	public static class Host extends Activity {
		MapView view;

		@Override
		protected void onCreate(Bundle saved) {
			super.onCreate(saved);
			view = new MapView(this, Robolectric.buildAttributeSet().build());
			setContentView(view);
		}
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each call makes a fresh file in the temporary folder, named after the layer, with one field
	 * of the given name, width 10 and type 'C', the dBase character type, so values are stored as
	 * text.
	 */
	ShapefileLayer pointLayer(String name, String field) {
		return ShapefileLayer.create((short) 1, name, 0, Float.MAX_VALUE, true, true, null,
				new File(dir.getRoot(), name + ".shp").getPath(), new double[] {0, 0, 1000, 1000}, 1,
				new String[] {field}, new int[] {10}, new char[] {'C'});
	}

	/**
	 * Heights as point features of a new layer; ContourMaker hands their grid to the native maker
	 * (the stand-in keeps no surface, so no contour line comes back from it).
	 */
	@Test
	public void contourLevelsSpanTheHeightsOfAPointLayer() throws Exception {
		MapView view = Robolectric.buildActivity(Host.class).setup().visible().get().view;
		ShadowLooper.idleMainLooper();
		MapControl mc = view.getMapControl();
		mc.initMap(new Envelope(0, 1000, 0, 1000));
		// The data source file lives in the temporary folder, so each run starts without earlier
		// data.
		DataProvider.getDataProvider().setDataSource(new File(dir.getRoot(), "map.ucm").getPath(), 0);
		ShapefileLayer heights = pointLayer("heights", "elev");
		// Each row is x, y and height on the 1000-unit map; the heights run from 5 to 30.
		double[][] pts = {{100, 100, 12}, {900, 100, 20}, {100, 900, 5}, {900, 900, 30}, {500, 500, 15}};
		for (double[] p : pts)
			assertNotNull(heights.addFeature(new Point(p[0], p[1]), new String[] {String.valueOf(p[2])}));
		ContourCustomDraw draw = new ContourCustomDraw(mc);
		ContourMaker maker = new ContourMaker();
		draw.setContourMaker(maker);
		// The returned pair is compared exactly, with delta 0, to the smallest and largest heights
		// of the five points.
		assertArrayEquals(new double[] {5, 30}, maker.BeginMakeContour(heights, 11, 11, 0, 0), 0);
		draw.addContour(15, Color.GREEN);
		draw.clearup();
		// a layer without an elev field gives no levels
		assertNull(maker.BeginMakeContour(pointLayer("names", "name"), 11, 11, 0, 0));
		// Polls at most 200 times at 25 ms, about 5 seconds, so the draw thread ends before the
		// map is closed.
		for (int i = 0; i < 200 && mc.getRefreshManager().isThreadRunning(); i++)
			Thread.sleep(25);
		mc.closeMap();
	}
}
