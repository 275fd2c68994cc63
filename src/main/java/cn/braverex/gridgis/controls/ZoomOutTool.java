/*
 * Zooms the map out on a pointer release or on action. It uses the display transformation's zoom
 * levels when they exist and the extent's expand otherwise, and a release also recentres the map
 * on the released point. Presses, drags and draw do nothing, and keyPressed always returns true.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;

public class ZoomOutTool implements IMapTool {

	public boolean keyPressed(int keyCode) {
		return true;
	}
	
	public ZoomOutTool(MapControl control) {
		this.control = control;
	}
	
	public void pointerPressed(int x, int y, int pointerID, int xCount) {
		
	}
	
	public void pointerReleased(int x, int y, int pointerID, int xCount) {
		// With zoom levels, a release that arrives while a refresh thread is running is dropped;
		// without them, the refresh is issued regardless. The screen point is converted to map
		// coordinates before the extent is centred on it.
		if(control.getDisplay().getDisplayTransformation().getZooms()!=null) {
			if(!control.getRefreshManager().isThreadRunning())
			{
				Point pCenter=new Point();
				control.getDisplay().getDisplayTransformation().toMapPoint(x, y, pCenter);
				control.getDisplay().getDisplayTransformation().setNextZoom(false);
				IEnvelope extent=control.getExtent();
				extent.centerAt(pCenter);
				control.refresh(extent);
			}
		} else {
			IEnvelope extent=control.getExtent();
			extent.expand(0.5, 0.5, false);	
			Point pCenter=new Point();
			control.getDisplay().getDisplayTransformation().toMapPoint(x, y, pCenter);
			extent.centerAt(pCenter);
			control.refresh(extent);
		}
	}
	
	public void action() {
		if(control.getDisplay().getDisplayTransformation().getZooms()!=null) {
			if(!control.getRefreshManager().isThreadRunning())
			{
				control.getDisplay().getDisplayTransformation().setNextZoom(false);
				control.refresh();
			}
		} else {
			IEnvelope extent=control.getExtent();
			extent.expand(0.5, 0.5, false);	
			control.refresh(extent);
		}
	}

	public void pointerDragged(int preX, int preY, int x, int y) {
		
	}

	private MapControl control;

	public void draw(Canvas canvas) {
		
	}

}
