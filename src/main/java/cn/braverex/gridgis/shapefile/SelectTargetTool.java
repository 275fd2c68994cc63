/*
 * Map tool that lets the user pick two line or polygon features, one per slot, and highlights
 * them. Pointer events go to a Selector in mode 2; on release the selected layer and feature are
 * stored in the slot chosen by selectTarget1 or selectTarget2. draw paints the first slot with ls1
 * and fs1 and the second with ls2 and fs2, then the selector's own overlay on top.
 */
package cn.braverex.gridgis.shapefile;

import android.graphics.Canvas;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;

public class SelectTargetTool implements IMapTool {
	protected MapControl mapControl;
	protected Display display;
	public Selector selector;
	/**
	 * Slot that the next pick fills, 1 or 2; it starts at 1.
	 */
	protected int target;	
	protected IFeatureLayer layer1, layer2;
	protected IFeature ft1, ft2;
	protected LineSymbol ls1, ls2;
	protected FillSymbol fs1, fs2;
	
	public SelectTargetTool(MapControl mc) {
		target = 1;
		mapControl = mc;
		display = (Display) mc.getDisplay();
		selector = new Selector(mapControl);
		selector.setMode(2);
		
		ls1 = new LineSymbol(4, 0x80DA251D);
		ls2 = new LineSymbol(4, 0x800093DD);
		fs1 = new FillSymbol(0x80DA251D, null);
		fs2 = new FillSymbol(0x800093DD, null);
	}
	
	public void action() {
	}
	
	public void draw(Canvas canvas) {
		// Points the shared display at the given canvas while drawing, then restores the old one;
		// geometry types 3 and 12 are drawn as lines, 5 and 10 as filled shapes, and other types
		// not at all.
		Canvas oldCanvas = display.getCanvas();	
		display.setCanvas(canvas);
		
		IGeometry shape;
		byte shapeType;
		if (ft1 != null) {
			shape = ft1.getShape();
			shapeType = shape.getGeometryType();
			switch (shapeType) {
				case 3:
				case 12:
					display.DrawPolyline(shape, ls1);
					break;
				case 5:
				case 10:
					display.DrawPolygon(shape, fs1);
			}
		}
		if (ft2 != null) {
			shape = ft2.getShape();
			shapeType = shape.getGeometryType();
			switch (shapeType) {
				case 3:
				case 12:
					display.DrawPolyline(shape, ls2);
					break;
				case 5:
				case 10:
					display.DrawPolygon(shape, fs2);
			}
		}
		
		display.setCanvas(oldCanvas);
		selector.draw(canvas);
	}
	
	public boolean keyPressed(int keyCode) {
		return false;
	}

	public void pointerDragged(int x, int y, int button, int count) {
		selector.pointerDragged(x, y, button, count);
	}

	public void pointerPressed(int x, int y, int button, int count) {
		selector.pointerPressed(x, y, button, count);
	}

	public void pointerReleased(int x, int y, int button, int count) {
		selector.pointerReleased(x, y, button, count);
		IFeatureLayer layer = (IFeatureLayer)selector.getSelectedLayer();
		IFeature ft = selector.getSelectedFeature();
		// point geometries cannot be chosen as targets
		if (ft != null && (ft.getShape().getGeometryType() == 1
				|| ft.getShape().getGeometryType() == 8))
			return;
		// A release that selects nothing clears the current slot without a repaint.
		if (target == 1) {
			layer1 = layer;
			ft1 = ft;
			if (ft1 != null)
				mapControl.repaint();
		} else if (target == 2) {
			layer2 = layer;
			ft2 = ft;
			if (ft2 != null)
				mapControl.repaint();
		}
	}
	
	public void reset() {
		// Clears both picks and returns to slot 1 without repainting.
		target = 1;
		ft1 = null;
		layer1 = null;
		ft2 = null;
		layer2 = null;
	}
	
	public void selectTarget1() {
		target = 1;
	}
	
	public void selectTarget2() {
		target = 2;
	}
}
