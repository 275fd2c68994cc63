/*
 * Read-only line string backed by a native handle; every coordinate query goes to static
 * ShapeDatabase calls with the handle and a line index. An owning instance frees the handle on
 * release or finalization. A borrowed instance, made by a multi-line container, shares its owner's
 * handle and never frees it. The editing methods do nothing.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.LineString;

/**
 * 在原生层存储的线要素
 */
final class NativeLineString extends LineString implements IWrappedGeometry {
    private long handle;
    private int index;
    private boolean borrowed;

    /**
     * 创建原生线要素
     *
     * @param value 存储位置
     * @param idx   要素索引
     * @param r     范围
     */
    NativeLineString(long value, int idx, IEnvelope r) {
        handle = value;
        index = 0;
        envelope = r;
    }

    /**
     * 创建原生线要素
     */
    NativeLineString(long value, int idx, boolean flag) {
        handle = value;
        index = idx;
        // Borrowed: release leaves the handle to the container that created this object.
        borrowed = true;
    }

    @Override
    public void addPoint(int idx, double x, double y) {
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public IPoint getEndPoint() {
        // Start and end points are written into the shared pt and pt2 objects, so a later point
        // query can overwrite a point already returned.
        double[] temp = ShapeDatabase.getLineStringEndPoint(handle, index);
        pt2.setX(temp[0]);
        pt2.setY(temp[1]);
        return pt2;
    }

    @Override
    public IEnvelope getEnvelope() {
        if (envelope == null) {
            double[] temp = ShapeDatabase.getLineStringEnvelope(handle, index);
            // The native array is passed to Envelope in the order 0, 2, 1, 3. The result is
            // cached, and recalcEnvelope does not clear it.
            envelope = new Envelope(temp[0], temp[2], temp[1], temp[3]);
        }
        return envelope;
    }

    @Override
    public int getNumPoints() {
        return ShapeDatabase.getLineStringNumPoints(handle, index);
    }

    @Override
    public IPoint getPoint(int idx) {
        double[] temp = ShapeDatabase.getLineStringPoint(handle, index, idx);
        // Alternates between two reusable points. Two consecutive results are therefore distinct
        // objects, but a third call overwrites the first.
        if (flag) {
            pt.setX(temp[0]);
            pt.setY(temp[1]);
            flag = !flag;
            return pt;
        }
        pt2.setX(temp[0]);
        pt2.setY(temp[1]);
        flag = !flag;
        return pt2;
    }

    @Override
    public void getPoint(int idx, IPoint p) {
        double[] temp = ShapeDatabase.getLineStringPoint(handle, index, idx);
        p.setX(temp[0]);
        p.setY(temp[1]);
    }

    @Override
    public double[] getPoints() {
        return ShapeDatabase.getLineStringPoints(handle, index);
    }

    @Override
    public float[] getScreenPoints() {
        return ShapeDatabase.getScreenPoints(handle, index);
    }

    @Override
    public float[] getScreenPointsWithFilter() {
        return null;
    }

    @Override
    public float[] getScreenPointsWithRotate() {
        return ShapeDatabase.getScreenPointsRotated(handle, index);
    }

    @Override
    public IPoint getStartPoint() {
        double[] temp = ShapeDatabase.getLineStringStartPoint(handle, index);
        pt.setX(temp[0]);
        pt.setY(temp[1]);
        return pt;
    }

    @Override
    public void offset(double x, double y) {
    }

    @Override
    public void recalcEnvelope() {
    }

    @Override
    public void release() {
        // Zeroing the handle makes later release calls, including the one from finalize, do
        // nothing.
        if (handle != 0 && !borrowed) {
            ShapeDatabase.releaseLineString(handle);
            handle = 0;
        }
    }

    @Override
    public boolean removePoint(int idx) {
        return false;
    }

    @Override
    public void setPoint(int idx, IPoint p) {
    }

    @Override
    public void setPoints(IPoint[] points) {
    }
}
