/*
 * Round-trips a feature through GML3. GMLWriter writes one LineString feature, the test wraps it
 * in a WFS feature collection, and GMLReader parses it into DynamicFeatureClass objects keyed by
 * element name. It also checks the count WMSLayer reads from a WFS transaction response. The last
 * test checks that SqliteTileCache stores tiles in a SQLite file under the app's files dir, both
 * one at a time and in a batch held until flush.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.LineString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** GML3 written by GMLWriter and read back by GMLReader; tiles stored in and given back by the SQLite tile cache. */
@RunWith(RobolectricTestRunner.class)
public class GmlAndTileCacheTest {
    @Test
    public void gmlWrittenIsReadBack() throws Exception {
        LineString road = new LineString(new double[] {120.5, 36.25, 121, 36.5});
        String feature = GMLWriter.toGML3(new Vector<>(Arrays.asList("name", "kind")),
                new Feature(road, new String[] {"A1", "main"}), "the_geom", "EPSG:4326", 3, false);
        // The element yard:roads gives the class name "roads", and its gml:id "roads.7" gives oid
        // 7, the number after the dot.
        byte[] doc = ("<wfs:FeatureCollection><gml:featureMember><yard:roads gml:id=\"roads.7\">" + feature
                + "</yard:roads></gml:featureMember></wfs:FeatureCollection>").getBytes("UTF-8");

        GMLReader reader = new GMLReader(doc, doc.length);
        assertEquals(1, reader.readAllGML3());
        IFeature read = ((DynamicFeatureClass) reader.fClasses.get("roads")).getFeature(0);
        assertEquals(7, read.getOid());
        LineString line = (LineString) read.getShape();
        assertEquals(2, line.getNumPoints());
        assertEquals(121, line.getPoint(1).getX(), 1e-4);
        assertEquals(36.5, line.getPoint(1).getY(), 1e-4);
        // Values are compared as a set, so the test does not depend on the reader keeping field
        // order.
        assertTrue(Arrays.asList(read.getValues()).containsAll(Arrays.asList("A1", "main")));
        // not GML: nothing read
        assertEquals(0, new GMLReader("<a".getBytes(), 2).readAllGML3());
    }

    @Test
    public void featureWithoutAnIdIsRead() throws Exception {
        byte[] doc = ("<wfs:FeatureCollection><gml:featureMember><yard:roads><yard:name>A1</yard:name></yard:roads>"
                + "</gml:featureMember></wfs:FeatureCollection>").getBytes("UTF-8");
        GMLReader reader = new GMLReader(doc, doc.length);
        assertEquals(1, reader.readAllGML3());
        // With no gml:id the feature still loads, and its oid is -1.
        assertEquals(-1, ((DynamicFeatureClass) reader.fClasses.get("roads")).getFeature(0).getOid());
    }

    @Test
    public void transactionResponseGivesTheInsertedCount() throws Exception {
        byte[] response = ("<wfs:TransactionResponse xmlns:wfs=\"http://www.opengis.net/wfs\"><wfs:TransactionSummary>"
                + "<wfs:totalInserted>1</wfs:totalInserted><wfs:totalUpdated>0</wfs:totalUpdated><wfs:totalDeleted>0</wfs:totalDeleted>"
                + "</wfs:TransactionSummary></wfs:TransactionResponse>").getBytes("UTF-8");
        // For an Insert, the result is totalInserted, 1, from the summary; the updated and deleted
        // totals are 0.
        assertEquals(1, new WMSLayer("wms", 0, 1e9f, true, false).parseWFSTResult(response, WFSTransactionType.Insert));
    }

    @Test
    public void tileCacheStoresAndGivesBackTiles() {
        File dir = new File(App.getInstance().getFilesDir(), "tiles");
        dir.mkdirs();
        SqliteTileCache cache = new SqliteTileCache();
        assertTrue(cache.openCache(dir.getPath()));
        Tile tile = new Tile(42L);
        tile.lastModified = 1234;
        // The last argument equals the data length (3 here, 1 below); the first, 3, is the key
        // matched by getTileData's second argument, so asking under 4 finds nothing.
        assertTrue(cache.putTileData(3, tile, new byte[] {1, 2, 3}, 3));
        Tile asked = new Tile(42L);
        assertArrayEquals(new byte[] {1, 2, 3}, cache.getTileData(asked, 3));
        // Reading fills the asked tile's lastModified from the stored row (1234) as well as giving
        // back the bytes.
        assertEquals(1234, asked.lastModified);
        assertNull(cache.getTileData(new Tile(42L), 4));
        // A second put for the same tile and key replaces the data.
        cache.putTileData(3, tile, new byte[] {4}, 1);
        assertArrayEquals(new byte[] {4}, cache.getTileData(tile, 3));

        // in a batch, tiles are written at the flush
        cache.open();
        cache.putTileData(3, new Tile(43L), new byte[] {9}, 1);
        // Before the flush the held tile is not yet readable; clear afterwards removes it.
        assertNull(cache.getTileData(new Tile(43L), 3));
        cache.flush();
        assertArrayEquals(new byte[] {9}, cache.getTileData(new Tile(43L), 3));
        cache.clear();
        assertNull(cache.getTileData(new Tile(43L), 3));
    }
}
