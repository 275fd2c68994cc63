/*
 * Map tool that picks two features in turn, hands them to a listener, then draws the geometry the
 * listener returns. Picking is done by the parent tool; this class moves target from 1 to 2 after
 * the first pick and back to 1 once both are set, then submits. The result stays drawn until the
 * next release that does not complete a pair.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;

import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.geometry.IGeometry;

/**
 * 空间分析对象
 */
public class SpatialAnalysisTool extends SelectTargetTool {
	private ISpatialAnalysisToolListener listener;
	private IGeometry resultGeometry;
	private LineSymbol lineSymbol;
	private FillSymbol fillSymbol;

	public SpatialAnalysisTool(MapControl map, ISpatialAnalysisToolListener listener) {
		super(map);
		this.listener = listener;

		lineSymbol = new LineSymbol(4.0F, 0x80009240);
		fillSymbol = new FillSymbol(0x80009240, null);
	}

	@Override
	public void draw(Canvas canvas) {
		if (resultGeometry != null) {
			// The display is pointed at this canvas only while the result is drawn, then restored,
			// so later drawing goes to its usual target. super.draw then paints the selection on
			// top.
			Canvas oldCanvas = display.getCanvas();
			display.setCanvas(canvas);
			// Type codes 3 and 12 are drawn as lines and 5 and 10 as filled polygons; any other
			// type is not drawn.
			switch (resultGeometry.getGeometryType()) {
			case 3:
				display.DrawPolyline(resultGeometry, lineSymbol);
				break;
			case 5:
			case 10:
				display.DrawPolygon(resultGeometry, fillSymbol);
				break;
			case 12:
				display.DrawPolyline(resultGeometry, lineSymbol);
				break;
			}
			display.setCanvas(oldCanvas);
		}
		super.draw(canvas);
	}

	@Override
	public void pointerReleased(int x, int y, int modKeys, int mapScale) {
		super.pointerReleased(x, y, modKeys, mapScale);

		if (target == 1) {
			if (ft1 != null && layer1 != null) {
				target = 2;
			}
		} else if (target == 2) {
			// Picking the first feature again as the second calls reset.
			if (ft2 != null && ft1 == ft2) {
				reset();
			}
			if (ft1 != null && layer1 != null && ft2 != null && layer2 != null) {
				target = 1;
				submit();
				// Returns early so the new result is not cleared below.
				return;
			}
		}
		resultGeometry = null;
		mapControl.repaint();
	}

	public void submit() {
		if (ft1 != null && layer1 != null && ft2 != null && layer2 != null
				&& listener != null) {
			// Attributes are loaded only when missing and only for shapefile layers, so the
			// listener sees filled values where they can be loaded.
			if (ft1.getValues() == null && layer1 instanceof IShapefileLayer) {
				((IShapefileLayer) layer1).loadFeatureAttribute(ft1);
			}
			if (ft2.getValues() == null && layer2 instanceof IShapefileLayer) {
				((IShapefileLayer) layer2).loadFeatureAttribute(ft2);
			}
			resultGeometry = listener.onSubmit(layer1, ft1, layer2, ft2);
			// Reset follows the listener call so the selected features are still available to the
			// listener.
			reset();
			mapControl.repaint();
		}
	}
}
