package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.ucmap.LicenceRefusalTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The shapefile layers stored beside a map are loaded only behind the licence check, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class StoredLayersTest {
    @Test
    public void storedLayersStopAtLicence() throws Exception {
        MapControl.getMapControl(); // the engine's classes load libUCMAP, as the map screen does first
        LicenceRefusalTest.keyFile();
        File dir = new File(App.getInstance().getFilesDir(), "map");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "map.dat"), null);
        db.execSQL("CREATE TABLE layer_params (table_name nvchar, geometry_type TINYINT, name_field nvchar,"
                + " [xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, dbf_header BLOB)");
        db.execSQL("INSERT INTO layer_params VALUES ('roads', 3, 'roads.shp', 0, 0, 100, 100, NULL)");
        db.close();
        DataProvider.getDataProvider().setDataSource(new File(dir, "main.map").getPath(), 10);
        ShapeLayerStore.instance = null; // none yet in this process

        ShapeLayerStore store = ShapeLayerStore.getInstance();
        assertEquals(LicenceRefusalTest.REFUSED, LicenceRefusalTest.shown());
        assertNull(store.getExtent("roads"));
    }
}
