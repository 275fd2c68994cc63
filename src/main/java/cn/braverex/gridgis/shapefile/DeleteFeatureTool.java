/*
 * Lets the user pick a feature with a Selector and delete it from its shapefile layer in two
 * steps. Each release reads the selector's feature and layer and flashes the pick. submit, also
 * run on a long press, stops the flash, passes the pick to the IEditListener and resets the
 * selector. confirm performs the actual layer.deleteFeature and refreshes the map on success.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.IMapTool2;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geodatabase.IFeature;

public class DeleteFeatureTool implements IMapTool, IMapTool2, IEditTool {
	public Selector selector;
	
	/**
	 * Set true in the constructor and never cleared here; every input and draw call checks it.
	 */
	private boolean enabled;
	
	private IEditListener listener;
	private MapControl mapControl;
	private IFeature selectedFeature;
	private ShapefileLayer layer;
	private Paint paint;

	public DeleteFeatureTool(MapControl mapControl) {
		this.mapControl = mapControl;
		selectedFeature = null;
		paint = new Paint();
		paint.setColor(0xFFFF0000);
		selector = new Selector(mapControl);
		selector.reset();
		enabled = true;
	}

	public void action() {
		if (selectedFeature != null) {
			mapControl.flashFeature(null, null);
			if (listener != null) {
				listener.onDeleteFeature(selectedFeature, layer);
			}
		}
	}

	public void cancel() {
		selectedFeature = null;
	}

	/**
	 * Needs a pick from an earlier release; the pick is cleared afterwards whether or not deletion
	 * succeeded.
	 */
	public void confirm() {
		mapControl.flashFeature(null);
		boolean res = layer.deleteFeature(selectedFeature);
		if (res) {
			mapControl.refresh();
		}
		selectedFeature = null;
	}

	public void draw(Canvas canvas) {
		if (enabled)
			selector.draw(canvas);
	}

	public int getLongPressTime() {
		return 1000;
	}

	public int getLongPressTolerance() {
		return 5;
	}

	/**
	 * Returns true for every key, whether or not the selector handled it.
	 */
	public boolean keyPressed(int keyCode) {
		if (enabled) {
			selector.keyPressed(keyCode);
		}
		return true;
	}

	public void onLongPressed() {
		submit();
	}

	public void onRemove() {
	}
	
	public void pointerDragged(int x, int y, int id, int max) {
		if (enabled) {
			selector.pointerDragged(x, y, id, max);
		}
	}

	public void pointerPressed(int x, int y, int id, int max) {
		if (enabled) {
			selector.pointerPressed(x, y, id, max);
		}
	}
	
	public void pointerReleased(int x, int y, int id, int max) {
		if (enabled) {
			selector.pointerReleased(x, y, id, max);
			selectedFeature = selector.getSelectedFeature();
			layer = (ShapefileLayer)selector.getSelectedLayer();

			if (selectedFeature != null && layer != null)
				mapControl.flashFeature(layer, selectedFeature);
		}
	}

	public boolean redo() {
		return false;
	}
	
	public void setListener(IEditListener listener) {
		this.listener = listener;
	}
	
	public void submit() {
		action();
		selector.reset();
	}
	
	public boolean undo() {
		return false;
	}
}
