/*
 * Read-only linear ring backed by a native handle and read through the same ShapeDatabase
 * line-string calls. If the inherited Java points array is filled, the point, start, end and array
 * queries use it instead. The point count and screen points still come from the native side. Each
 * ring frees its own handle through releaseLinearRing and has no borrowed mode.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.LinearRing;

/**
 * 线环类
 */
final class NativeLinearRing extends LinearRing implements IWrappedGeometry {
    private long handle;
    private int index;

    /**
     * 创建原生线环对象
     *
     * @param value 存储位置
     */
    NativeLinearRing(long value) {
        // The index stays 0 and the envelope stays null here, so the envelope is fetched from the
        // native side on first request.
        handle = value;
    }

    /**
     * 创建原生线环对象
     *
     * @param value 存储位置
     * @param idx   要素索引
     * @param r     范围
     */
    NativeLinearRing(long value, int idx, IEnvelope r) {
        handle = value;
        // The ring index is 0 whatever idx is, and r is cached as the envelope.
        index = 0;
        envelope = r;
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
        if (points != null) {
            return super.getEndPoint();
        }
        double[] temp = ShapeDatabase.getLineStringEndPoint(handle, index);
        pt2.setX(temp[0]);
        pt2.setY(temp[1]);
        return pt2;
    }

    @Override
    public IEnvelope getEnvelope() {
        if (envelope == null) {
            double[] temp = ShapeDatabase.getLineStringEnvelope(handle, index);
            // Native values are reordered 0, 2, 1, 3 for the Envelope constructor, and the result
            // is cached.
            envelope = new Envelope(temp[0], temp[2], temp[1], temp[3]);
        }
        return envelope;
    }

    @Override
    public int getNumPoints() {
        // Always asks the native side, even when the Java points array is set.
        return ShapeDatabase.getLineStringNumPoints(handle, index);
    }

    @Override
    public IPoint getPoint(int idx) {
        if (points != null) {
            return super.getPoint(idx);
        }
        double[] temp = ShapeDatabase.getLineStringPoint(handle, index, idx);
        // Alternates between pt and pt2 so two successive results can be held at once. The start
        // and end point calls reuse the same two objects.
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
        if (points != null) {
            super.getPoint(idx, p);
            return;
        }
        double[] temp = ShapeDatabase.getLineStringPoint(handle, index, idx);
        p.setX(temp[0]);
        p.setY(temp[1]);
    }

    @Override
    public double[] getPoints() {
        if (points != null) {
            return points;
        }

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
        if (points != null) {
            return super.getStartPoint();
        }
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
        // The handle is zeroed after freeing, so finalize after an explicit release does not free
        // it a second time.
        if (handle != 0) {
            ShapeDatabase.releaseLinearRing(handle);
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
