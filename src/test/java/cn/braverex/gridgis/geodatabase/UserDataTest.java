/*
 * Drives the user-data interface end to end under Robolectric. It writes a user file declaring one
 * point layer and points the shared DataProvider at a map in the app's files dir. It then adds,
 * moves, edits and deletes features while checking both the live feature class and the SQLite
 * store main.bin beside the map. A save followed by deletes, init and load shows that features
 * come back from the user file even after the store is emptied. Drawing checks where the marker
 * lands, and a last save with oversized text values checks record positions in user.dat.
 */
package cn.braverex.gridgis.geodatabase;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** User features: added, updated and deleted in the store beside the map, saved to and loaded from the user file, drawn. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    /** A user file with one point layer "poi" (fields name and kind) and no features yet. */
    static void userFile(File file) throws Exception {
        // Header body, little-endian: "user" padded to 20 bytes, two bytes of 1, four floats 0, 0,
        // 100, 100, then layer "poi" with bytes 1 and 2 and a short 30, equal to the field widths
        // 20 + 10 declared below.
        ByteBuffer h = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        h.put(pad("user", 20)).put((byte) 1).put((byte) 1);
        h.putFloat(0).putFloat(0).putFloat(100).putFloat(100);
        h.put(pad("poi", 20)).put((byte) 1).put((byte) 2).putShort((short) 30);
        // Each field entry is a 12-byte name, a type byte 'C' and a short width.
        h.put(pad("name", 12)).put((byte) 'C').putShort((short) 20);
        h.put(pad("kind", 12)).put((byte) 'C').putShort((short) 10);
        h.putInt(0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header fills 96 of the 200 allocated bytes, so the 8-byte prefix holds the ints
            // 1 and 100 (96 + 4), and only the used 96 bytes follow it.
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(h.position() + 4).array());
            out.write(h.array(), 0, h.position());
        }
    }

    static byte[] pad(String s, int n) {
        byte[] b = new byte[n];
        // Copies s.length() bytes, so only names whose characters each encode to one byte and that
        // fit in n work; the rest of the array stays zero as padding.
        System.arraycopy(s.getBytes(), 0, b, 0, s.length());
        return b;
    }

    @Test
    public void userFeaturesAreKeptSavedLoadedAndDrawn() throws Exception {
        File dir = new File(App.getInstance().getFilesDir(), "map");
        dir.mkdirs();
        DataProvider.getDataProvider().setDataSource(new File(dir, "main.map").getPath(), 10);
        File user = new File(dir, "user.udb");
        userFile(user);
        UserDataInterface udi = UserDataInterface.getInstance();
        udi.setDataSource(user.getPath());
        udi.init();
        DynamicFeatureClass poi = udi.addFeatureClass("poi", new String[] {"name", "kind"});
        assertEquals(poi, udi.getFeatureClass(0));

        IFeature gate = udi.addFeature(poi, new Point(10, 20), new String[] {"gate", "entry"});
        gate.setShape(new Point(30, 40));
        gate.setValue(1, "exit");
        // After this update with true, the store row holds kind 'exit' and a non-empty shape,
        // checked through a direct connection to main.bin.
        udi.updateFeature(poi, gate, true);
        SQLiteDatabase store = SQLiteDatabase.openDatabase(new File(dir, "main.bin").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(1, DatabaseUtils.queryNumEntries(store, "poi", "kind='exit'"));
        assertEquals(1, store.rawQuery("select * from poi where length(shape) > 0", null).getCount());

        IFeature well = udi.addFeature(poi, new Point(60, 70), new String[] {"well", "water"});
        // Saving before the deletes puts both features in the user file; the deletes then empty
        // only the live class and the store table, and init plus load bring back the two saved
        // records in insertion order with the edited values.
        udi.save();
        udi.deleteFeature(poi, gate);
        udi.deleteFeature(poi, well);
        assertEquals(0, poi.getFeatureCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(store, "poi"));
        udi.init();
        udi.load();
        assertEquals(2, poi.getFeatureCount());
        assertArrayEquals(new String[] {"gate", "exit"}, poi.getFeature(0).getValues());
        assertArrayEquals(new String[] {"well", "water"}, poi.getFeature(1).getValues());

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565));
        Display display = new Display(canvas, new DisplayTransformation(new Envelope(0, 100, 0, 100),
                new Envelope(0, 100, 0, 100), null, 11, false));
        // With screen and map envelopes both 0..100, the gate at map (30, 40) is drawn first, at x
        // 30 and y 100 - 40 = 60, so screen y runs downward.
        udi.draw(display, false, new MarkerSymbol(8, 0, Color.RED, 0, 0), null, null);
        assertEquals(30, shadowOf(canvas).getDrawnCircle(0).centerX, 1e-3);
        assertEquals(60, shadowOf(canvas).getDrawnCircle(0).centerY, 1e-3);

        // 22 bytes in the 20-byte name, 12 in the 10-byte kind: the feature after them keeps its place in both files
        udi.addFeature(poi, new Point(10, 20), new String[] {"ABCDEFGHIJKLMNOP中XYZ", "ABCDEF中XYZ"});
        udi.addFeature(poi, new Point(60, 70), new String[] {"well", "water"});
        udi.save();
        udi.init();
        udi.load();
        // The last feature is the well added after the oversized values; its y of 70 and the 10
        // kind bytes at its offset in user.dat reading "water" show its record starts where
        // expected.
        IFeature last = poi.getFeature(poi.getFeatureCount() - 1);
        assertEquals(70, ((IPoint) last.getShape()).getY(), 1e-3);
        byte[] dat = Files.readAllBytes(new File(dir, "user.dat").toPath());
        assertEquals("water", new String(dat, last.getOtherAttOffset(), 10, "UTF-8").trim());
    }
}
