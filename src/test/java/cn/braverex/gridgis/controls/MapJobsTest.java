/*
 * Drives a MapControl through a MapView in a Robolectric activity, using touches, keys and direct
 * calls. Before each test, open() clears the control's static map images, lays out a new view,
 * sets a 1000-unit square map, draws it, and keeps the display transformation in dt. touch()
 * builds a MotionEvent with one pointer per x, y pair, and drawn() follows every change so that
 * assertions read the extent only after the draw thread and any animation have stopped. Expected
 * shifts are computed from the zoom, which is map units per screen pixel.
 */
package cn.braverex.gridgis.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.ucmap.LicenceRefusalTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map control's jobs as a caller does them: a MapView in an activity's layout, an empty map 1000 units
 * high, then navigation, tools and overlays on it, by touch and keys sent to the view.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /** The caller's screen: a layout holding one MapView. */
    public static class Host extends Activity {
        MapView view;
        @Override protected void onCreate(Bundle saved) {
            super.onCreate(saved);
            // reuse off: each test's screen gets its own control, as after a new start of the app
            view = new MapView(this, Robolectric.buildAttributeSet().build(), false);
            setContentView(view);
        }
    }

    MapView view;
    MapControl mc;
    /**
     * Taken after the first draw; the tests read zoom and angle from this same object as they
     * change.
     */
    IDisplayTransformation dt;

    @Before
    public void open() throws Exception {
        // the engine keeps its map image in statics for the life of the process; each test is a new process
        MapControl.image = null;
        MapControl.image2 = null;
        view = Robolectric.buildActivity(Host.class).setup().visible().get().view;
        // Runs the work queued on the main thread so the view is laid out before its control is
        // read.
        ShadowLooper.idleMainLooper();
        mc = view.getMapControl();
        mc.initMap(new Envelope(0, 1000, 0, 1000));
        // The first draw finishes before any test reads its starting extent.
        mc.refresh();
        drawn();
        dt = mc.getDisplay().getDisplayTransformation();
    }

    /** Waits, bounded, for the draw thread and any animation to finish. */
    void drawn() throws InterruptedException {
        // Polls every 25 ms for at most 200 rounds, about 5 seconds. The assertion after the loop
        // fails the test rather than letting it read a half-finished draw.
        for (int i = 0; i < 200 && (mc.getRefreshManager().isThreadRunning() || mc.inAnimation()); i++)
            Thread.sleep(25);
        assertFalse("draw finished", mc.getRefreshManager().isThreadRunning() || mc.inAnimation());
    }

    void touch(int action, float... xy) {
        // Values come in x, y pairs, one pair per finger; (100, 200, 200, 200) makes two pointers
        // with ids 0 and 1. A trailing odd value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1. The action is passed exactly as given.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    double centerX() {
        // The x of the extent's middle; the pan and zoom tests track the map's movement through
        // it.
        return mc.getExtent().getXMin() + mc.getExtent().getWidth() / 2;
    }

    @Test
    public void mapViewMakesControlAndEmptyMapDrawsAndRefreshes() throws Exception {
        // App.getInstance() must be the same object as the application the view was created under.
        assertTrue(App.getInstance() == view.getContext().getApplicationContext());
        assertEquals(view.getWidth(), mc.getWidth());
        assertEquals(view.getHeight(), mc.getHeight());
        // the extent keeps the view's aspect: 1000 high fits exactly
        assertEquals(1000, dt.getVisibleBounds().getHeight(), 1e-3);
        // With 1000 units filling the height exactly, the zoom is 1000 divided by the view's pixel
        // height; an 800-pixel view would give 1.25.
        assertEquals(1000.0 / view.getHeight(), dt.getZoom(), 1e-4);
        final List<Canvas> cache = new ArrayList<>();
        // drawOnMapCache records each canvas the draw thread paints the map image on.
        mc.addCustomDraw(new ICustomDraw2() {
            @Override public void drawOnMapCache(Canvas canvas) { cache.add(canvas); }
            @Override public void drawOnScreen(Canvas canvas) { }
        });
        IEnvelope env = mc.getExtent();
        // Shifts the extent 100 units along x and redraws at it; the visible bounds must then
        // start at the shifted XMin.
        env.offset(100, 0);
        mc.refresh(env);
        drawn();
        assertEquals(env.getXMin(), dt.getVisibleBounds().getXMin(), 1e-3);
        // the draw thread drew the map image for the new extent
        assertEquals(mc.getImageCanvas(), cache.get(0));
        Bitmap shot = mc.getCache();
        // The cached map image is as wide as the view.
        assertEquals(view.getWidth(), shot.getWidth());
    }

    @Test
    public void mapDrawsAgainAfterADrawThatThrows() throws Exception {
        final List<Canvas> cache = new ArrayList<>();
        mc.addCustomDraw(new ICustomDraw2() {
            @Override public void drawOnMapCache(Canvas canvas) {
                cache.add(canvas);
                // Only the first call throws. The second refresh must still reach this draw, which
                // the count of two proves.
                if (cache.size() == 1) throw new IllegalStateException("the first draw fails");
            }
            @Override public void drawOnScreen(Canvas canvas) { }
        });
        mc.refresh();
        drawn();
        IEnvelope env = mc.getExtent();
        env.offset(100, 0);
        mc.refresh(env);
        drawn();
        assertEquals(2, cache.size());
        assertEquals(env.getXMin(), dt.getVisibleBounds().getXMin(), 1e-3);
    }

    @Test
    public void aClearedControlEndsItsDrawThreadAndGivesWayToANewOne() throws Exception {
        // The private refreshThread field is read by reflection so the thread object can be
        // watched after clear.
        Thread drawThread = ReflectionHelpers.getField(mc.getRefreshManager(), "refreshThread");
        MapControl cleared = mc;
        cleared.clear();
        // Waits up to 5 seconds; after clear, the thread must end by itself.
        drawThread.join(5000);
        assertFalse(drawThread.isAlive());
        // Asking again with the same view must give a different control from the cleared one, and
        // that control must map and draw as before.
        mc = MapControl.getMapControl(view, view.getWidth(), view.getHeight());
        assertTrue(mc != cleared);
        mc.initMap(new Envelope(0, 1000, 0, 1000));
        mc.refresh();
        drawn();
    }

    @Test
    public void panDragsAndFlings() throws Exception {
        mc.setPanTool();
        double x0 = centerX();
        float zoom = dt.getZoom();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        drawn();
        // Dragging 50 pixels to the right moves the content right, so the centre's map x falls by
        // 50 times the zoom.
        assertEquals(x0 - 50 * zoom, centerX(), 1e-3);
        // smooth pan: the map follows the finger while it moves
        mc.setPanTool(true);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 130);
        // x is unchanged from the first drag, because this move is vertical only.
        assertEquals(x0 - 50 * zoom, centerX(), 1e-3);
        // Dragging down 30 pixels raises the centre's map y by 30 times the zoom, because map y
        // grows toward the top of the screen. The start value 500 is the middle of the 0 to 1000
        // map, untouched by the horizontal drag.
        assertEquals(500 + 30 * zoom, mc.getExtent().getYMin() + mc.getExtent().getHeight() / 2, 1e-3);
        touch(MotionEvent.ACTION_UP, 100, 130);
        drawn();
        // fling: the map slides until the given point is the centre
        mc.slideAnimation(300, 400);
        drawn();
        assertEquals(300, centerX(), 1e-3);
        assertEquals(400, mc.getExtent().getYMin() + mc.getExtent().getHeight() / 2, 1e-3);
    }

    @Test
    public void twoFingersZoomAndRotate() throws Exception {
        // With second argument 0, a two-finger spread zooms; with 1, used below, a two-finger turn
        // rotates.
        mc.setPanTool(false, 0);
        float zoom = dt.getZoom();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        // The fingers go from 100 pixels apart to 200 apart. The spread doubles, so units per
        // pixel halve.
        touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        touch(MotionEvent.ACTION_UP, 50, 200);
        drawn();
        assertEquals(zoom / 2, dt.getZoom(), 1e-4);

        mc.setPanTool(false, 1);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        // The second finger moves from right of the first, at (200, 200), to below it, at (100,
        // 300). The line between them turns from screen +x to screen +y, a quarter turn clockwise
        // on screen, which gives an angle of PI/2.
        touch(MotionEvent.ACTION_MOVE, 100, 200, 100, 300);
        touch(MotionEvent.ACTION_UP, 100, 200);
        drawn();
        assertEquals(Math.PI / 2, dt.getAngle(), 1e-4);
        // the fingers turned a quarter clockwise: the map point right of the centre now shows below it
        Point center = new Point(), right = new Point(), screen = new Point();
        dt.toMapPoint(mc.getWidth() / 2, mc.getHeight() / 2, center);
        // Takes the map point 100 pixels' worth of map units right of the centre and maps it to
        // the screen.
        dt.fromMapPoint(center.getX() + 100 * dt.getZoom(), center.getY(), screen);
        assertEquals(mc.getWidth() / 2.0, screen.getX(), 1e-2);
        assertEquals(mc.getHeight() / 2.0 + 100, screen.getY(), 1e-2);
        // The int cast truncates, so the round trip back to map units is checked only to within
        // one pixel's worth, dt.getZoom() units.
        dt.toMapPoint((int) screen.getX(), (int) screen.getY(), right);
        assertEquals(center.getX() + 100 * dt.getZoom(), right.getX(), dt.getZoom());
    }

    @Test
    public void zoomToolsArrowKeysAndZoomLevels() throws Exception {
        // Fixed zoom levels in map units per pixel; the refresh applies them before the tools are
        // tried.
        dt.setZooms(new float[] {4, 2, 1, 0.5f}, (byte) 1);
        mc.refresh();
        drawn();
        mc.setZoomInTool();
        double width = mc.getExtent().getWidth();
        Point tapped = new Point();
        // The map point under (60, 80) is taken before the tap, since zooming changes what that
        // pixel shows.
        dt.toMapPoint(60, 80, tapped);
        touch(MotionEvent.ACTION_DOWN, 60, 80);
        touch(MotionEvent.ACTION_UP, 60, 80);
        drawn();
        // The zoom-in tap halves the visible width and centres the map on the tapped point.
        assertEquals(width / 2, mc.getExtent().getWidth(), 1e-3);
        assertEquals(tapped.getX(), centerX(), 1e-3);
        mc.setZoomOutTool();
        touch(MotionEvent.ACTION_DOWN, 60, 80);
        touch(MotionEvent.ACTION_UP, 60, 80);
        drawn();
        // Zooming out at the same pixel restores the width; its centre is not checked.
        assertEquals(width, mc.getExtent().getWidth(), 1e-3);

        double y0 = mc.getExtent().getYMin(), x0 = mc.getExtent().getXMin();
        view.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        drawn();
        view.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        drawn();
        // Each arrow key pans a fifth of the visible extent: up raises YMin by a fifth of the
        // height, and left lowers XMin by a fifth of the width.
        assertEquals(y0 + mc.getExtent().getHeight() / 5, mc.getExtent().getYMin(), 1e-3);
        assertEquals(x0 - mc.getExtent().getWidth() / 5, mc.getExtent().getXMin(), 1e-3);

        // bounds needing 1.5 units per pixel snap to the level 2 that still shows them all; free zoom keeps 1.5
        mc.refresh(new Envelope(0, 1.5 * mc.getWidth(), 0, 1.5 * mc.getHeight()));
        drawn();
        assertEquals(2, dt.getZoom(), 1e-6);
        ((DisplayTransformation) dt).fixZoomLevel = false;
        mc.refresh(new Envelope(0, 1.5 * mc.getWidth(), 0, 1.5 * mc.getHeight()));
        drawn();
        assertEquals(1.5, dt.getZoom(), 1e-6);
    }

    @Test
    public void openingMapFileStopsAtLicence() throws Exception {
        // Set up through LicenceRefusalTest.keyFile. The checks below expect loadMap to return
        // false and that test's REFUSED result to be what was shown.
        LicenceRefusalTest.keyFile();
        File dir = new File(view.getContext().getFilesDir(), "map");
        dir.mkdirs();
        File ini = new File(dir, "main.ini");
        try (FileWriter out = new FileWriter(ini)) {
            // A short main.ini whose [Map] section names a data source and one grid index file.
            // Neither file is created here, yet loading is expected to stop at the licence step.
            out.write("[Map]\nlabelColor=0,0,0\neagleZoom=8\neagleSizeGene=4\ndefaultZoom=1\ndicCacheCapacity=10\n"
                    + "dicSizePerFile=1000\ndicIndSizePerFile=1000\ndataSource=main.map\ngridIndexCount=1\n"
                    + "g0=1;100;main.idx2\n");
        }
        assertFalse(mc.loadMap(ini.getPath(), (byte) 0));
        assertEquals(LicenceRefusalTest.REFUSED, LicenceRefusalTest.shown());
    }

    @Test
    public void compassTurnsBackAndScaleBarShows() throws Exception {
        // The compass sits at screen (0, 0) with a 40x40 bitmap, so the later tap at (20, 20)
        // falls inside it.
        mc.showCompass(0, 0, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        mc.rotateAnimation((float) (Math.PI / 2));
        drawn();
        assertEquals(Math.PI / 2, dt.getAngle(), 1e-6);
        mc.setPanTool();
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        touch(MotionEvent.ACTION_UP, 20, 20);
        drawn();
        // A tap on the compass with the pan tool turns the map back to angle 0.
        assertEquals(0, dt.getAngle(), 1e-6);

        mc.showScaleBar(6, 100, 20, 400, 0xff000000, 0xff000000, 2, 14);
        Canvas canvas = new Canvas(Bitmap.createBitmap(mc.getWidth(), mc.getHeight(), Bitmap.Config.RGB_565));
        mc.paint(canvas);
        // Takes the last text drawn on the canvas, which must be the scale bar's label.
        String text = shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
        // 100 pixels at the zoom in map units (metres) per pixel
        assertEquals(String.format("%.1f米", dt.getZoom() * 100), text);
    }

    @Test
    public void customDrawAndFingerStrokesShow() throws Exception {
        final List<Canvas> drawnOn = new ArrayList<>();
        // The method reference records every canvas the custom draw is called with.
        mc.setCustomDraw(drawnOn::add);
        FingerPaintTool pen = FingerPaintTool.getInstance(mc);
        mc.setCurrentTool(pen);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 60);
        touch(MotionEvent.ACTION_MOVE, 120, 90);
        // One stroke through three points, from finger down to finger up.
        touch(MotionEvent.ACTION_UP, 120, 90);
        Canvas canvas = new Canvas(Bitmap.createBitmap(mc.getWidth(), mc.getHeight(), Bitmap.Config.RGB_565));
        mc.paint(canvas);
        // paint must hand its own canvas to the custom draw, as the last one recorded.
        assertEquals(canvas, drawnOn.get(drawnOn.size() - 1));
        // Exactly one path was drawn: the single stroke.
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
        // removeLast returns true for the one stroke, then false once none remain.
        assertTrue(pen.removeLast());
        assertFalse(pen.removeLast());
    }
}
