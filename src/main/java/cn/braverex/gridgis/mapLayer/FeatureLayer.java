/*
 * Draws one map layer of features. Each draw gathers this layer's features from every grid node of
 * the shared data provider and loads them into the feature class. It then passes that feature
 * class to the renderer. Interior nodes give all their features. Edge nodes give only the features
 * that overlap the display's visible bounds.
 */
package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.IDataProvider;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.indexing.GridNode;
import cn.braverex.gridgis.indexing.IGridNode;

import java.util.Vector;

public class FeatureLayer extends Layer implements IFeatureLayer {

	private boolean scaleSymbols;

	private String displayField;

	private boolean selectable;

	protected byte oidIndex;

	protected IFeatureRenderer renderer;

	protected IFeatureClass featureClass;

	protected byte displayFieldIndex;

	protected byte orderIndex;

	/**
	 * The layer's key in each grid node: getInnerIndexByLayerId(id) finds this layer's slot in
	 * that node's features array.
	 */
	protected short id;

	public FeatureLayer(short id, String name, float maximumScale,
			float minimumScale, boolean valid, boolean visible,
			String displayField, boolean selectable, boolean scaleSymbols,
			IFeatureClass fc, IFeatureRenderer renderer) {

		super(name, maximumScale, minimumScale, valid, visible);
		this.id = id;
		this.displayField = displayField;
		this.selectable = selectable;
		this.scaleSymbols = scaleSymbols;
		this.renderer = renderer;
		featureClass = fc;
		// featureClass must be non-null here, since all three field indexes are looked up on it
		// once, at construction.
		displayFieldIndex = featureClass.findField(displayField);
		oidIndex = featureClass.findField("OID");
		orderIndex = featureClass.findField("ORDER");
	}

	/**
	 * Always reports failure and changes no state.
	 */
	public boolean delete() {
		return false;
	}

	public void draw(IDisplay display) {
		try {
			if (getVisible()) {
				// Collects this draw's features. It is built fresh on each call, so features from
				// an earlier view do not carry over.
				Vector v = new Vector(100);
				IDataProvider provider = DataProvider.getDataProvider();
				IEnvelope env = display.getDisplayTransformation()
						.getVisibleBounds();
				for (int i = 0; i < provider.getNodeCount(); i++) {
					IGridNode node = provider.getNode(i);
					// Interior nodes skip the bounds test: all their features for this layer are
					// added.
					if (!node.isEdge()) {
						// -1 means this node holds no features for this layer, so the node is
						// skipped.
						byte index = node.getInnerIndexByLayerId(id);
						if (index != -1) {
							Object[] obj = ((GridNode) node).features[index];
							if (obj != null) {
								for (int j = 0; j < obj.length; j++)
									v.addElement(obj[j]);
							}
						}
					} else {
						// edge nodes: keep only features that intersect the visible bounds
						byte index = node.getInnerIndexByLayerId(id);
						if (index != -1) {
							Object[] obj = ((GridNode) node).features[index];
							if (obj == null)
								continue;
							int length = obj.length;
							for (int j = 0; j < length; j++) {
								IFeature feature = (IFeature) obj[j];
								if (feature != null) {
									IEnvelope mbr = feature.getShape()
											.getEnvelope();
									// Overlap is strict on every side. With visible x from 0 to
									// 10, a box with x from 10 to 12 fails 10 < 10 and is left
									// out. A null envelope is taken as a point shape, which must
									// lie strictly inside the bounds.
									if (mbr != null
											&& mbr.getXMax() > env.getXMin()
											&& mbr.getXMin() < env.getXMax()
											&& mbr.getYMax() > env.getYMin()
											&& mbr.getYMin() < env.getYMax()) {
										v.addElement(feature);
									} else if (mbr == null
											&& ((IPoint) feature.getShape())
													.getX() > env.getXMin()
											&& ((IPoint) feature.getShape())
													.getX() < env.getXMax()
											&& ((IPoint) feature.getShape())
													.getY() > env.getYMin()
											&& ((IPoint) feature.getShape())
													.getY() < env.getYMax()) {
										v.addElement(feature);
									}
								}
							}
						}
					}
				}
				// Replaces the feature class contents with the collected features. A hidden layer
				// clears them instead, but the renderer is still called.
				featureClass.setFeatures(v);
			} else
				featureClass.clearFeatures();
			renderer.draw(featureClass, display);

		} catch (Exception e) {
			// Any failure while collecting or rendering is printed, and draw returns normally.
			e.printStackTrace();
		}
	}

	public String getDisplayField() {
		return displayField;
	}

	public IFeatureClass getFeatureClass() {
		return featureClass;
	}

	public IFeatureRenderer getRenderer() {
		return renderer;
	}

	public boolean getScaleSymbols() {
		return scaleSymbols;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public int getShapeType() {
		// Returns 0 when no feature class is set.
		if (featureClass != null)
			return featureClass.getShapeType();
		else
			return 0;
	}

	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}

	public void setFeatureClass(IFeatureClass featureClass) {
		// Always ends with the new feature class in place; the stored field indexes are not looked
		// up again.
		if (this.featureClass != null)
			this.featureClass = null;
		this.featureClass = featureClass;
	}

	public void setRenderer(IFeatureRenderer renderer) {
		this.renderer = renderer;
	}

	public void setScaleSymbols(boolean scaleSymbols) {
		this.scaleSymbols = scaleSymbols;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * Has no body: nothing happens after drawing.
	 */
	public void finalDraw() {
	}
}
