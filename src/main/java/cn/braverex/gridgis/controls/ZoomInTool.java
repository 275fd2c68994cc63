/*
 * Zooms the map in one step, either from action() around the current view or on a tap release
 * centred on the tapped point. With zoom levels defined, it advances to the next level through
 * setNextZoom; otherwise it passes -0.5 to the extent's expand. Pressing and dragging do nothing.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Canvas;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.Point;

/**
 * The Zoom In Tool is used to zoom the map.
 */
public class ZoomInTool implements IMapTool
{
	private MapControl mapControl;
	/**
	 * Create the zoom in tool which is used to zoom the map.
	 * 
	 * @param mapControl the mapControl which contains the map
	 */
	public ZoomInTool(MapControl mapControl){
		this.mapControl=mapControl;
	}
	public void action(){
		// With zoom levels, the step is skipped while the refresh thread runs.
		if(mapControl.getDisplay().getDisplayTransformation().getZooms()!=null){
			if(!mapControl.getRefreshManager().isThreadRunning()){
				mapControl.getDisplay().getDisplayTransformation().setNextZoom(true);
				mapControl.refresh();
			}
		}
		else {
			IEnvelope extent=mapControl.getExtent();
			extent.expand(-0.5, -0.5, false);
			mapControl.refresh(extent);
		}
	}
	
	public void draw(Canvas canvas){
	}
	public boolean keyPressed(int keyCode){
		return true;
	}
	public void pointerDragged(int x,int y,int pressure,int size){
	}
	public void pointerPressed(int x,int y,int pressure,int size){
	}
	public void pointerReleased(int x,int y,int pressure,int size){
		if(mapControl.getDisplay().getDisplayTransformation().getZooms()!=null){
			if(!mapControl.getRefreshManager().isThreadRunning()){
				Point point=new Point();
				// The tap is converted before setNextZoom changes the zoom, so it names the map
				// point under the finger on the image shown.
				mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, point);
				mapControl.getDisplay().getDisplayTransformation().setNextZoom(true);
				IEnvelope extent=mapControl.getExtent();
				extent.centerAt(point);
				mapControl.refresh(extent);
			}
		}
		else {
			IEnvelope extent=mapControl.getExtent();
			extent.expand(-0.5, -0.5, false);
			Point point=new Point();
			mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, point);
			// The extent is recentred on the tapped point after expand.
			extent.centerAt(point);
			mapControl.refresh(extent);
		}
	}
}
