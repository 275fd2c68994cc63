package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IMultiLineString;
import cn.braverex.gridgis.geometry.IMultiPoint;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.ISpatialRelation;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.Queue;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*该类的主要功能是查询方法及其方法的相关帮助方法*/
final class ShapeLayerStore {

    static ShapeLayerStore instance;    /**单例**/
    SQLiteDatabase database;   /**Sqlite数据库**/
    private String dbPath;
    Hashtable layers;         /**用于存储每个图层**/
    boolean autoLink = true;
    private int featureCount;
    private String tableName;  /**当前表的名称**/
    private Queue pendingQueue;
    private EditHistory changeLog = new EditHistory(this);  /**编辑历史记录**/
    private int nodeCapacity = 52;
    private double[] bounds = new double[4];
    private Vector emptyBuckets = new Vector();
    private Vector candidates = new Vector();
    private Comparator comparator = new NodeComparator(this);
    private IEnvelope extent = null;
    private boolean dirty = false;   /**为真时记录编辑历史**/
    private boolean inTransaction = false;



    /**加载四叉树索引。**/
    private void loadIndexTree() {
        int keyId;
        int parentId;
        Hashtable nodes = new Hashtable();
        Enumeration keys = this.layers.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String tName = String.format("[idx_%s_node]", key);
            int idx = 0;
            // 每次读取1000行，直到没有更多记录
            while (idx < 10000) {
                Cursor cursor = ShapeLayerStore.queryRowRange(this.database, tName, idx * 1000, ++idx * 1000);
                boolean hasMore = false;
                while (cursor.moveToNext()) {
                    hasMore = true;
                    keyId = cursor.getInt(0);
                    float[] envelope = new float[]{cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4)};
                    byte[] items = cursor.getBlob(5);
                    if (keyId != 0) {
                        QuadTreeNode node = (QuadTreeNode)nodes.get(keyId);
                        if (node != null) {
                            node.setBounds(envelope);
                            node.loadValues(items);
                        } else {
                            // 由节点编号推算所在层级
                            node = new QuadTreeNode(keyId, envelope, items, (byte)Math.floor(Math.log(3 * keyId + 1) / Math.log(4.0)));
                            nodes.put(keyId, node);
                        }
                        parentId = node.getParentIndex();
                        QuadTreeNode parent = (QuadTreeNode)nodes.get(parentId);
                        if (parent == null) {
                            parent = (parentId != 0) ? new QuadTreeNode(parentId, null, null, (byte)(node.getLevel() - 1)) : new FeatureQuadTree(null, null);
                            nodes.put(parentId, parent);
                        }
                        switch (keyId - parent.getSouthWestIndex()) {
                            case 0:
                                parent.southWest = node;
                                break;
                            case 1:
                                parent.northWest = node;
                                break;
                            case 2:
                                parent.northEast = node;
                                break;
                            case 3:
                                parent.southEast = node;
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    QuadTreeNode root = (QuadTreeNode)nodes.get(keyId);
                    if (root != null) {
                        root.setBounds(envelope);
                        root.loadValues(items);
                        continue;
                    }
                    root = new FeatureQuadTree(envelope, items);
                    nodes.put(keyId, root);
                }
                cursor.close();
                if (!hasMore) break;
            }
            ShapefileReaderBase layer = (ShapefileReaderBase)this.layers.get(key);
            layer.spatialIndex = (FeatureQuadTree)nodes.get(0);
            nodes.clear();
        }
    }

    /**创建要素的方法**/
    IFeature createFeature(String table, IGeometry geometry, String[] values) {
        IFeature f = this.insertFeature(table, geometry, values);
        if (this.dirty && f != null) {
            this.changeLog.addRecord(0, table, null, f.clone(true, true));
        }
        return f;
    }

    /**实现查询要素的范围限制的基本方法**/
    IFeatureClass queryByExtent(String tableName, IEnvelope extent) {
        boolean nodeValid;
        int len;
        int i;
        double xMax;
        QuadTreeNodeLite node;
        double yMax;
        double yMin;
        double xMin;
        Vector buffer;
        if (this.autoLink) {
            return this.getFeatureClassInEnvelope(tableName, extent);
        }
        if (this.layers == null) {
            return null;
        }
        ShapefileWriter layer = (ShapefileWriter)this.layers.get(tableName);
        if (layer == null) {
            return null;
        }
        if (this.layers.size() == 1 && layer.extent.getXMin() >= extent.getXMin() && layer.extent.getYMin() >= extent.getYMin() && layer.extent.getXMax() <= extent.getXMax() && layer.extent.getYMax() <= extent.getYMax()) {
            if (layer.modified) {
                return layer.featureClass;
            }
            layer.modified = true;
        } else {
            layer.modified = false;
        }
        Vector result = new Vector();
        if (layer == null) {
            return null;
        }
        BoundsTree boundsTree = layer.boundsTree;
        if (layer.pendingRecords == null) {
            layer.pendingRecords = new Vector();
        } else {
            layer.pendingRecords.clear();
        }
        boundsTree.collectNodesInEnvelope(boundsTree, new double[]{extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax()}, layer.pendingRecords);
        len = layer.pendingRecords.size();
        try {
            buffer = new Vector();
            for (i = 0; i < len; ++i) {
                node = (QuadTreeNodeLite)layer.pendingRecords.elementAt(i);
                if (node.depth == 0 || node.slot == 0 || node.items != null && node.items.size() != 0) continue;
                buffer.add(node);
                this.pendingQueue.insert(node.items);
            }
            this.sortFeatures(layer, buffer);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        for (i = 0; i < len; ++i) {
            node = (QuadTreeNodeLite)layer.pendingRecords.elementAt(i);
            buffer = node.items;
            if (buffer == null || buffer.size() == 0) continue;
            nodeValid = true;
            xMin = node.bounds[0];
            if (nodeValid = xMin >= extent.getXMin()) {
                yMin = node.bounds[1];
                nodeValid = yMin >= extent.getYMin();
            }
            if (nodeValid) {
                xMax = node.bounds[2];
                nodeValid = xMax <= extent.getXMax();
            }
            if (nodeValid) {
                yMax = node.bounds[3];
                nodeValid = yMax <= extent.getYMax();
            }
            if (nodeValid) {
                result.addAll(node.items);
                continue;
            }
            int size = buffer.size();
            for (int j = 0; j < size; ++j) {
                IFeature feature = (IFeature)buffer.elementAt(j);
                IEnvelope e = feature.getExtent();
                if (e != null) {
                    xMin = e.getXMin();
                    yMin = e.getYMin();
                    xMax = e.getXMax();
                    yMax = e.getYMax();
                } else {
                    IPoint pt = (IPoint)feature.getShape();
                    xMin = xMax = pt.getX();
                    yMin = yMax = pt.getY();
                }
                nodeValid = true;
                if (nodeValid = xMax > extent.getXMin()) {
                    nodeValid = xMin < extent.getXMax();
                }
                if (nodeValid) {
                    nodeValid = yMax > extent.getYMin();
                }
                if (!nodeValid || !(nodeValid = yMin < extent.getYMax())) continue;
                result.addElement(feature);
            }
        }
        layer.featureClass.setFeatures(result);
        return layer.featureClass;
    }

    int deleteFeatures(String tableName, String where) {
        QuadTreeNode node;
        int oid;
        if (where == null) {
            return 0;
        }
        try {
            App.getInstance().semp.acquire();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.database.beginTransaction();
        this.tableName = tableName;
        String stmt = String.format("select rowid,xmin,ymin,xmax,ymax from [%s] where %s", tableName, where);
        Cursor cursor = this.database.rawQuery(stmt, null);
        Vector candidates = new Vector();
        if (cursor != null) {
            NodeBounds pair;
            while (cursor.moveToNext()) {
                pair = new NodeBounds(this);
                pair.ordinal = cursor.getInt(0);
                pair.bounds[0] = cursor.getDouble(1);
                pair.bounds[1] = cursor.getDouble(2);
                pair.bounds[2] = cursor.getDouble(3);
                pair.bounds[3] = cursor.getDouble(4);
                candidates.addElement(pair);
            }
        }
        cursor.close();
        int candLen = candidates.size();
        if (candLen == 0) {
            App.getInstance().semp.release();
            this.database.endTransaction();
            return 0;
        }
        ShapefileReaderBase source = (ShapefileReaderBase)this.layers.get(tableName);
        block4: for (int i = 0; i < candLen; ++i) {
            oid = ((NodeBounds)candidates.elementAt(i)).ordinal;
            Vector nodes = new Vector();
            source.spatialIndex.collectNodesInEnvelope(source.spatialIndex, ((NodeBounds)candidates.elementAt(i)).bounds, nodes);
            int nodeCount = nodes.size();
            if (nodeCount <= 0) continue;
            boolean matched = false;
            for (int j = 0; j < nodeCount; ++j) {
                int[] arr;
                int k;
                node = (QuadTreeNode)nodes.elementAt(j);
                if (node.items.size() > 0) {
                    int itEnd = node.items.size();
                    for (int k2 = 0; k2 < itEnd; ++k2) {
                        IFeature target = (IFeature)node.items.elementAt(k2);
                        int tid = target.getOid();
                        if (tid != oid) continue;
                        node.items.remove(k2);
                        source.featureClass.remove(target);
                        this.writeNode(node);
                        matched = true;
                        break;
                    }
                } else {
                    arr = node.getValues();
                    if (arr == null) continue;
                    int aL = arr.length;
                    for (k = 0; k < aL; ++k) {
                        if (arr[k] != oid) continue;
                        int[] narr = new int[aL - 1];
                        int ptr = 0;
                        byte[] data = new byte[narr.length << 2];
                        for (int m = 0; m < k; ++m) {
                            narr[ptr] = arr[m];
                            ShapeLayerStore.writeIntBigEndian(narr[ptr], data, ptr << 2);
                            ++ptr;
                        }
                        ++k;
                        while (k < aL) {
                            narr[ptr] = arr[k];
                            ShapeLayerStore.writeIntBigEndian(narr[ptr], data, ptr << 2);
                            ++ptr;
                            ++k;
                        }
                        node.setValues(narr);
                        ContentValues values = new ContentValues();
                        values.put("data", data);
                        String nTable = String.format("[idx_%s_node]", tableName);
                        this.database.update(nTable, values, String.format("id = %d", new Object[]{node.index}), null);
                        matched = true;
                        break;
                    }
                }
                if (!matched) continue;
                continue block4;
            }
        }
        String updateStmt = String.format("update [%s] set shape=null where %s", new Object[]{tableName, where});
        this.database.execSQL(updateStmt);
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        oid = candidates.size();
        if (!this.inTransaction) {
            String key = App.getInstance().getPassword();
            if (key != null) {
                if (this.autoLink) {
                    ShapeDatabase.relink();
                }
                ShapeDatabase.en(key, this.dbPath);
            }
        }
        App.getInstance().semp.release();
        return oid;
    }

    IFeature identifyFeature(String tableName, IDisplayTransformation transformation, int x, int y, int tolerance) {
        ShapefileReaderBase prod = (ShapefileReaderBase)this.layers.get(tableName);
        if (prod == null || prod.featureClass == null) {
            return null;
        }
        if (prod.featureClass.getFeatureCount() <= 0) {
            return null;
        }
        IFeatureClass prodC = prod.featureClass;
        Point devicePt = new Point(x, y);
        IPoint interPt = new Point();
        int sr = tolerance / 2;
        int shapeType = prod.featureClass.getShapeType();
        if (shapeType == 1) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                if (g instanceof IMultiPoint) {
                    IFeature mf = prodC.getFeature(i);
                    Point screenPt = new Point();
                    MultiPoint mp = (MultiPoint)mf.getShape();
                    for (int j = 0; j < mp.getNumGeometries(); ++j) {
                        IPoint pt = (IPoint)mp.getGeometry(j);
                        transformation.fromMapPoint(pt, screenPt);
                        if (screenPt.touches(devicePt)) {
                            return f;
                        }
                    }
                    continue;
                }
                IPoint pt = (IPoint)g;
                transformation.fromMapPoint(pt, interPt);
                int px = (int)interPt.getX();
                int py = (int)interPt.getY();
                if (px - sr >= x || x >= px + sr || py - sr >= y || y >= py + sr) continue;
                return f;
            }
            return null;
        }
        if (shapeType == 3) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                if (!(g instanceof IMultiLineString)) {
                    ILineString ln = (ILineString)g;
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int j = 0; j < pts.length; ++j) {
                        pts[j] = new Point();
                        transformation.fromMapPoint(ln.getPoint(j), pts[j]);
                    }
                    g = new LineString(pts, pts.length, null);
                    if (((ISpatialRelation)g).touches(devicePt)) {
                        return f;
                    }
                    continue;
                }
                IFeature mf = prodC.getFeature(i);
                MultiLineString mln = (MultiLineString)mf.getShape();
                for (int j = 0; j < mln.getNumGeometries(); ++j) {
                    ILineString ln = (ILineString)mln.getGeometry(j);
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int k = 0; k < pts.length; ++k) {
                        pts[k] = new Point();
                        transformation.fromMapPoint(ln.getPoint(k), pts[k]);
                    }
                    g = new LineString(pts, pts.length, null);
                    if (((ISpatialRelation)g).touches(devicePt)) {
                        return f;
                    }
                }
            }
            return null;
        }
        if (shapeType == 5) {
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                IGeometry g = f.getShape();
                if (g instanceof MultiPolygon) {
                    IFeature mf = prodC.getFeature(i);
                    Point mapPt = new Point();
                    MultiPolygon mp = (MultiPolygon)mf.getShape();
                    for (int j = 0; j < mp.getNumGeometries(); ++j) {
                        Polygon plg = (Polygon)mp.getGeometry(j);
                        transformation.toMapPoint(devicePt, mapPt);
                        if (plg.contains(mapPt)) {
                            return f;
                        }
                    }
                    continue;
                }
                Polygon plg = (Polygon)g;
                transformation.toMapPoint(devicePt, interPt);
                if (!plg.contains((IGeometry)interPt)) continue;
                return f;
            }
            return null;
        }
        if (shapeType == 8) {
            IFeature hit = null;
            for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                IFeature f = prodC.getFeature(i);
                MultiPoint mp = (MultiPoint)f.getShape();
                for (int j = 0; j < mp.getNumGeometries(); ++j) {
                    IPoint pt = (IPoint)mp.getGeometry(j);
                    transformation.fromMapPoint(pt, interPt);
                    if (((ISpatialRelation)interPt).touches(devicePt)) {
                        hit = f;
                        break;
                    }
                }
            }
            return hit;
        }
        if (shapeType == 10) {
            IFeature f = null;
            block26: for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                f = prodC.getFeature(i);
                MultiPolygon mp = (MultiPolygon)f.getShape();
                for (int j = 0; j < mp.getNumGeometries(); ++j) {
                    Polygon plg = (Polygon)mp.getGeometry(j);
                    transformation.toMapPoint(devicePt, interPt);
                    if (!plg.contains((IGeometry)interPt)) continue;
                    break block26;
                }
                f = null;
            }
            return f;
        }
        if (shapeType == 12) {
            IFeature f = null;
            block29: for (int i = 0; i < prodC.getFeatureCount(); ++i) {
                f = prodC.getFeature(i);
                MultiLineString mln = (MultiLineString)f.getShape();
                for (int j = 0; j < mln.getNumGeometries(); ++j) {
                    ILineString ln = (ILineString)mln.getGeometry(j);
                    IPoint[] pts = new IPoint[ln.getNumPoints()];
                    for (int k = 0; k < pts.length; ++k) {
                        pts[k] = new Point();
                        transformation.fromMapPoint(ln.getPoint(k), pts[k]);
                    }
                    IGeometry g = new LineString(pts, pts.length, null);
                    if (!((ISpatialRelation)g).touches(devicePt)) continue;
                    break block29;
                }
                f = null;
            }
            return f;
        }
        return null;
    }
}
