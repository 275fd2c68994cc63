/*
 * Multi-line geometry over one native handle. The constructor fills the inherited array with
 * borrowed NativeLineString parts, and part i reads line i of the same handle. Only this object
 * frees the handle, on release or finalization. The parts keep the old handle value, so they must
 * not be used after that. Mutators and screen-point methods do nothing.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IWrappedGeometry;
import cn.braverex.gridgis.geometry.MultiLineString;

/**
 * 在原生层存储的多线对象
 */
final class NativeMultiLineString extends MultiLineString implements
        IWrappedGeometry {
    private long handle;

    /**
     * 创建原生多线对象
     */
    NativeMultiLineString(long value, int count, IEnvelope r) {
        super(count, r);
        handle = value;
        for (int i = 0; i < count; ++i) {
            geometries[i] = new NativeLineString(value, i, true);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public IEnvelope getEnvelope() {
        if (envelope == null) {
            // The whole extent is read with line index 0 and then cached.
            double[] temp = ShapeDatabase.getLineStringEnvelope(handle, 0);
            envelope = new Envelope(temp[0], temp[2], temp[1], temp[3]);
        }
        return envelope;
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
        // Zeroing the handle keeps finalize from freeing it again after an explicit release.
        if (handle != 0) {
            ShapeDatabase.releaseLineString(handle);
            handle = 0;
        }
    }

    @Override
    public void setGeometry(int idx, IGeometry g) {
    }
}
