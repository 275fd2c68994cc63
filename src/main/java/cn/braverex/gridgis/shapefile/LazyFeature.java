/*
 * Feature whose geometry stays as encoded bytes until it is first requested, reporting a stored
 * envelope until then. The layer and class arguments are not passed to the parent.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * 尚未读取图形的要素
 */
final class LazyFeature extends Feature {
	private byte[] data;
	private IEnvelope fallbackEnvelope;

	/**
	 * 创建延迟加载要素对象
	 */
	public LazyFeature(IGeometry layer, String ftcls, int oid, byte[] data,
					   IEnvelope evn) {
		super(null, null, oid, 0, 0);
		this.data = data;
		fallbackEnvelope = evn;
	}

	@Override
	public IEnvelope getExtent() {
		return geometry != null ? geometry.getEnvelope() : fallbackEnvelope;
	}

	@Override
	public final IGeometry getShape() {
		// Decodes only once. Clearing data marks the geometry as loaded and lets the byte buffer
		// and the fallback envelope be collected.
		if (data != null) {
			ShapeLayerStore.getInstance();
			geometry = ShapeDatabase.bytesToGeometry0(data);
			data = null;
			fallbackEnvelope = null;
		}
		return geometry;
	}
}
