/*
 * Read-only polygon whose exterior and interior rings are NativeLinearRing objects fetched from a
 * native polygon handle at construction. A standalone instance owns the handle and frees it
 * through releasePolygon. A borrowed instance, made by a multi-polygon, leaves that to its
 * container. Each ring object manages its own ring handle separately, and the setters do nothing.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.ILinearRing;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.Polygon;

/**
 * 在原生层存储的面要素
 */
final class NativePolygon extends Polygon implements IWrappedGeometry {
    private long handle;
    private boolean borrowed;

    /**
     * 创建原生单面对象
     *
     * @param value 存储位置
     * @param r     范围
     */
    NativePolygon(long value, int idx, IEnvelope r) {
        handle = value;

        // The parameter is reused to hold the exterior ring handle after the polygon handle was
        // saved. This form always reads polygon 0 whatever idx is, and it gives r to the exterior
        // ring as its envelope.
        value = ShapeDatabase.getPolygonExtRing(value, 0);
        exteriorRing = new NativeLinearRing(value, 0, r);

        int numInterior = ShapeDatabase.getPolygonNumIntRing(handle, 0);
        // With no interior rings the array is not created, so interiorRings keeps its inherited
        // value.
        if (numInterior > 0) {
            interiorRings = new ILinearRing[numInterior];
            for (int i = 0; i < numInterior; ++i) {
                value = ShapeDatabase.getPolygonIntRing(handle, 0, i);
                interiorRings[i] = new NativeLinearRing(value);
            }
        }
    }

    /**
     * 创建原生单面对象
     */
    NativePolygon(long value, int idx, boolean b) {
        handle = value;
        borrowed = true;

        // Here idx selects the polygon within the shared handle, and ring envelopes are fetched
        // later on demand.
        value = ShapeDatabase.getPolygonExtRing(value, idx);
        exteriorRing = new NativeLinearRing(value);

        int numInterior = ShapeDatabase.getPolygonNumIntRing(handle, idx);
        if (numInterior > 0) {
            interiorRings = new ILinearRing[numInterior];
            for (int i = 0; i < numInterior; ++i) {
                value = ShapeDatabase.getPolygonIntRing(handle, idx, i);
                interiorRings[i] = new NativeLinearRing(value);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public float[] getScreenPoints() {
        return null;
    }

    @Override
    public float[] getScreenPointsWithFilter() {
        return null;
    }

    @Override
    public float[] getScreenPointsWithRotate() {
        return null;
    }

    @Override
    public void offset(double x, double y) {
    }

    @Override
    public void recalcEnvelope() {
    }

    @Override
    public void release() {
        // Borrowed polygons never free the shared handle; the owner frees it once and zeroes its
        // own copy.
        if (handle != 0 && !borrowed) {
            ShapeDatabase.releasePolygon(handle);
            handle = 0;
        }
    }

    @Override
    public void setExteriorRing(ILinearRing l) {
    }

    @Override
    public void setInteriorRing(int idx, ILinearRing ring) {
    }
}
