/*
 * Map layer whose data lives in the shared ShapeLayerStore: nearly every method forwards to
 * ShapeLayerStore.getInstance() with the layer's name as the key, so an instance holds only its
 * id, renderer, selectable flag and last queried feature class. draw asks the store for the
 * features in the visible bounds and hands them to the renderer; finalDraw then commits the
 * layer's feature class, but only if the last draw actually drew.
 */
package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.display.UniqueValueRenderer;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.Layer;

import java.util.Vector;

public class FixedShapefileLayer extends Layer implements IFeatureLayer, IShapefileLayer {
	private boolean drawn, selectable;
	private short layerId;
	protected IFeatureClass featureClass;
	protected IFeatureRenderer renderer;

	/**
	 * The selectable argument goes to the base class, while this class's own flag starts true
	 * whatever was passed; setRenderer lets a unique-value renderer register its field indexes.
	 */
	public FixedShapefileLayer(short id, String name, float minScale,
			float maxScale, boolean visible, boolean selectable,
			IFeatureRenderer renderer) {
		super(name, minScale, maxScale, visible, selectable);
		this.layerId = id;
		this.setRenderer(renderer);
		this.selectable = true;
		drawn = false;
	}
	
	/**
	 * Release resource.
	 */
	public static void close() {
		// Reads the instance field instead of calling getInstance and does nothing when no store
		// exists.
		if (ShapeLayerStore.instance != null)
			ShapeLayerStore.instance.close();
	}

	public IGeometry byteArrayToGeometry(byte[] data) {
		ShapeLayerStore.getInstance();
		return ShapeDatabase.bytesToGeometry0(data);
	}

	public boolean delete() {
		return ShapeLayerStore.getInstance().dropLayer(name);		
	}

	public void draw(IDisplay display) {
		float scale = display.getDisplayTransformation().getZoom();
		// Draws only when the zoom lies strictly between the scale limits and the layer is
		// visible; smooth mode passes both the current and the previous visible bounds to the
		// store, otherwise only the current ones.
		if (minimumScale < scale && scale < maximumScale && this.getVisible()) {
			drawn = true;
			DisplayTransformation dt = (DisplayTransformation) display
					.getDisplayTransformation();
			featureClass = dt.isSmoothMode() ? ShapeLayerStore.getInstance()
					.queryFeatureClass(name, dt.getVisibleBounds(),
							dt.getLastVisibleBounds()) : ShapeLayerStore
					.getInstance().queryByExtent(name, dt.getVisibleBounds());
			renderer.draw(featureClass, display);
		} else {
			// Outside the scale range the features held from the last draw are cleared, and drawn
			// stays false so finalDraw commits nothing.
			drawn = false;
			if (featureClass != null)
				featureClass.clearFeatures();
		}
	}
	
	public void finalDraw() {
		if (drawn)
			featureClass = ShapeLayerStore.getInstance().commitFeatureClass(name);
	}

	public SQLiteDatabase getDatabase() {
		ShapeLayerStore db = ShapeLayerStore.getInstance();
		return db.getDatabase();
	}

	public String getDisplayField() {
		return this.getNameField();
	}

	public IFeatureClass getFeatureClass() {
		// Fetched from the store by name only when none is held, and replaced by the next draw.
		if (featureClass == null)
			featureClass = ShapeLayerStore.getInstance().getFeatureClass(name);
		return featureClass;
	}

	public int getFeatureCount() {
		// Reports the store's highest row id for this layer as the count.
		return ShapeLayerStore.getInstance().getMaxRowId(name);
	}

	public IEnvelope getFullExtent() {
		IEnvelope tmp = ShapeLayerStore.getInstance().getExtent(name);
		if (tmp != null) {
			// Works on a clone so the store's extent is not widened; expand is called with 0.05 on
			// both axes.
			IEnvelope extent = (IEnvelope)((Envelope)tmp).Clone();
			extent.expand(0.05f, 0.05f, false);
			return extent;
		}
		return null;
	}

	public short getID() {
		return layerId;
	}

	/**
	 * Returns the store's source path for the layer; getDisplayField returns the same value.
	 */
	public String getNameField() {
		return ShapeLayerStore.getInstance().getSourcePath(name);
	}

	public String getNameField2() {
		return ShapeLayerStore.getInstance().getAlias(name);
	}

	public IFeatureRenderer getRenderer() {
		return renderer;
	}

	public boolean getScaleSymbols() {
		return false;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public int getShapeType() {
		return getFeatureClass().getShapeType();
	}

	public void loadFeatureAttribute(IFeature ft) {
		ShapeLayerStore.getInstance().loadFeatureValues(name, ft);
	}

	public void outputToShapefile(String filename) {
		ShapeLayerStore.getInstance().exportShapefile(name, filename, false);
	}

	public void outputToShapefile(String filename, boolean newFormat) {
		ShapeLayerStore.getInstance().exportShapefile(name, filename, newFormat);
	}

	public IFeature selectFeature(IDisplayTransformation dt, int x, int y,
			int offset) {
		return ShapeLayerStore.getInstance().identifyFeature(name, dt, x, y,
				offset);
	}

	public Vector selectFeature(IEnvelope extent) {
		return ShapeLayerStore.getInstance().queryFeatures(name, extent);
	}

	public void setDisplayField(String field) {
	}

	public void setFeatureClass(IFeatureClass featureClass) {
	}

	public void setMaxMemory(int maxMemory) {
		ShapeLayerStore.getInstance().setMaxMemory(maxMemory);
	}

	public void setRenderer(IFeatureRenderer renderer) {
		this.renderer = renderer;
		// Only a unique-value renderer passes its value and angle field indexes to the store for
		// this layer; other renderers leave the store as it is.
		if (renderer instanceof UniqueValueRenderer) {
			ShapeLayerStore store = ShapeLayerStore.getInstance();
			store.setFieldIndexes(
					this.name,
					((UniqueValueRenderer) renderer).getFieldIndex(),
					((UniqueValueRenderer) renderer).getAngleFieldIndex());
		}
	}

	public void setScaleSymbols(boolean scaleSymbols) {
	}

	public void setSelectable(boolean flag) {
		selectable = flag;
	}

	public int update() {
		return ShapeLayerStore.getInstance().saveLayer(name);
	}

	public static SQLiteDatabase getDB() {
		ShapeLayerStore cache = ShapeLayerStore.getInstance();
		return cache.getDatabase();
	}

	public static void prepareData(IEnvelope extent) {
		ShapeLayerStore.getInstance().releaseMemory(extent);
	}
}
