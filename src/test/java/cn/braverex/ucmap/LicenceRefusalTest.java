package cn.braverex.ucmap;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geometry.Envelope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The licensed ucmap layers are tried up to their licence check, which refuses: the app shows the message the
 * engine sends for it. With a key file in place that is the licence error with the machine code (the native
 * core makes none here: "-1"); without one, or where the code first asks for the machine code, the request
 * for the permission that code needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRefusalTest {
    /** What ToastHandler shows for message 257. */
    public static final String REFUSED = "License Error,your machine code is\n-1";
    public static final String PERMISSION = "请在AndroidManifest.xml文件中增加一行声明"
            + "<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />";

    /** Puts a key file where the engine looks for it. */
    public static void keyFile() throws Exception {
        File sn = new File(App.getInstance().getLicensePath());
        sn.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sn)) {
            out.write("not a licence".getBytes("UTF-8"));
        }
    }

    /** The message the app shows. */
    public static String shown() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Before
    public void setUp() throws Exception {
        MapControl.getMapControl(); // the engine's classes load libUCMAP, as the map screen does first
        keyFile();
    }

    @Test
    public void onlineLayerStopsAtLicence() {
        OpenSourceMapLayer layer = new OpenSourceMapLayer("osm", 0, 1e9f, true, false);
        assertFalse(layer.init(0, 0, new float[] {1, 2}, new Vector(), "cache", 0));
        assertEquals(REFUSED, shown());
    }

    @Test
    public void keyFileMissingAsksForPermission() {
        new File(App.getInstance().getLicensePath()).delete();
        OpenSourceMapLayer layer = new OpenSourceMapLayer("osm", 0, 1e9f, true, false);
        assertFalse(layer.init(0, 0, new float[] {1, 2}, new Vector(), "cache", 0));
        assertEquals(PERMISSION, shown());
    }

    @Test
    public void wmsLayerStopsAtLicence() {
        WMSLayer layer = new WMSLayer("wms", 0, 1e9f, true, false);
        assertFalse(layer.initializeLicensed(0, "http://localhost/wms", new Envelope(0, 100, 0, 100),
                new float[] {1}, 1, "EPSG:4326", "image/png", (short) 256, (short) 256, null, null, null));
        assertEquals(REFUSED, shown());
    }

    @Test
    public void rasterLayerStopsAtLicence() {
        File dir = new File(App.getInstance().getFilesDir(), "raster");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache1.dat"), null);
        db.execSQL("CREATE TABLE metadata (a0, a1, a2, a3, a4, a5, levels, tilePixels, tileSize, width, height)");
        db.execSQL("INSERT INTO metadata VALUES (0, 1, 0, 512, 0, -1, 2, 256, 256, 512, 512)");
        db.close();
        SQLiteDatabase.openOrCreateDatabase(new File(dir, "cache2.dat"), null).close();
        RasterLayer layer = new RasterLayer(dir.getPath(), "raster", 0, 1e9f, false, true);
        assertFalse(layer.init(null, 1));
        // this check asks for the machine code before it reads the key file
        assertEquals(PERMISSION, shown());
    }

    @Test
    public void tileLayerStopsAtLicence() {
        assertFalse(TileLayer.init("http://localhost/tiles", 256, 2, 0, 1, 256, 256, 0, 0, 100, 100, 50, 50,
                "tiles", null, null));
        // it reports nothing: the refusal is the false answer
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
