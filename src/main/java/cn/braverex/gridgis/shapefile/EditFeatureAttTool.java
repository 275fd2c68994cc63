/*
 * Lets the user pick a feature with a Selector and edit its attributes on a copy. A release stores
 * and flashes the pick. submit, also run on a long press, resets the selector, loads the feature's
 * attributes and hands a clone to the IEditListener, so edits land on the clone while the stored
 * original is kept. confirm writes the clone back with layer.updateFeature and redraws the map
 * only when a name field changed.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.IMapTool2;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.geodatabase.IFeature;

public class EditFeatureAttTool implements IMapTool, IMapTool2, IEditTool {
	public Selector selector;
	
	private boolean enabled;
	
	private IEditListener listener;
	private MapControl mapControl;
	private IFeature selectedFeature;
	private ShapefileLayer layer;
	private Paint paint;

	/**
	 * Copy handed to the listener for editing; confirm compares it with selectedFeature and then
	 * clears both.
	 */
	private IFeature editedFeature;
	
	public EditFeatureAttTool(MapControl mapControl) {
		this.mapControl = mapControl;
		selectedFeature = null;
		paint = new Paint();
		paint.setColor(0xFFFF0000);
		selector = new Selector(mapControl);
		selector.reset();
		enabled = true;
		editedFeature = null;
	}

	public void action() {
		if (selectedFeature != null) {
			mapControl.flashFeature(null, null);
			// Attributes are loaded before cloning so the copy carries them.
			layer.loadFeatureAttribute(selectedFeature);
			boolean flag = true;
			editedFeature = selectedFeature.clone(flag, flag);
			if (listener != null) {
				listener.onUpdateFeature(editedFeature, layer);
			}
		}
	}

	public void cancel() {
		mapControl.flashFeature(null, null);
		selectedFeature = null;
	}

	public void confirm() {
		mapControl.flashFeature(null);
		byte fieldIndex;
		boolean flag = false;
		// A negative index means the layer has no such field, and the check is skipped. A change
		// counts when the original name is null and the new value is not, or when the two differ
		// ignoring case, so editing Road to ROAD does not count.
		if ((fieldIndex = layer.getFeatureClass().findField(layer.getNameField())) >= 0) {
			if (editedFeature.getValues() != null && (selectedFeature.getName() == null
					? editedFeature.getValue(fieldIndex) != null
					: !editedFeature.getValue(fieldIndex).equalsIgnoreCase(selectedFeature.getName()))) {
				flag = true;
			}
		}
		if ((fieldIndex = layer.getFeatureClass().findField(layer.getNameField2())) >= 0) {
			if (editedFeature.getValues() != null && (selectedFeature.getName2() == null
					? editedFeature.getValue(fieldIndex) != null
					: !editedFeature.getValue(fieldIndex).equalsIgnoreCase(selectedFeature.getName2()))) {
				flag = true;
			}
		}
		// The map is refreshed only when the update succeeds and a name field changed; other
		// attribute edits leave the map as drawn.
		if (layer.updateFeature(selectedFeature, editedFeature, false, true)) {
			if (flag) {
				mapControl.refresh();
			}
		}
		editedFeature = null;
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
	
	/**
	 * The selector is reset before action, but action works from selectedFeature and layer, which
	 * still hold the pick.
	 */
	public void submit() {
		selector.reset();
		action();
	}
	
	public boolean undo() {
		return false;
	}
}
