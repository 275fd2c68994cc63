/*
 * Map tool that places a copy of a template cosmetic wherever the pointer is released. The screen
 * point becomes the map anchor, the copy goes into the shared cosmetic layer, and the map is
 * refreshed; the other callbacks do nothing.
 */
package cn.braverex.cosmetic;

import android.graphics.Canvas;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Point;

public class CosmeticAddTool implements IMapTool
{
	private MapControl mapControl;
	private IDisplayTransformation displayTransformation;
	private CosmeticLayer cosmeticLayer;
	private Cosmetic cosmetic;
	private boolean keepZoom;
	
	/**
	 * Constructor
	 * @param mapControl MapControl
	 * @param cosmetic Cosmetic
	 * @param keepZoom boolean
	 */
	public CosmeticAddTool(MapControl mapControl, Cosmetic cosmetic, boolean keepZoom)
	{
		this.mapControl = mapControl;
		displayTransformation = mapControl.getDisplay().getDisplayTransformation();
		cosmeticLayer = CosmeticLayer.getCosmeticLayer();
		// The shared layer is created on first use so that addCosmetic below has a target.
		if(cosmeticLayer == null)
		{
			CosmeticLayer.createCosmeticLayer(100000, 0, true, true);
			cosmeticLayer = CosmeticLayer.getCosmeticLayer();
		}
		this.cosmetic = cosmetic;
		this.keepZoom = keepZoom;
	}
	
	public void action()
	{
		
	}

	public void draw(Canvas canvas)
	{
	}

	public boolean keyPressed(int keyCode)
	{
		return false;
	}

	public void pointerDragged(int x, int y, int offsetX, int offsetY)
	{
	}

	public void pointerPressed(int x, int y, int keys, int view)
	{
	}

	/**
	 * Draw a cosmetic item on current map.
	 * @param x int
	 * @param y int
	 * @param keys int
     * @param view int
	 */
	public void pointerReleased(int x, int y, int keys, int view)
	{
		if(cosmetic == null)
		{
			return;
		}
		
		Point point = new Point();
		displayTransformation.toMapPoint(x, y, point);
		// clone round-trips the template through toBinary and fromBinary, so each placement is
		// separate from the template.
		Cosmetic cos = cosmetic.clone();
		// With the current display zoom stored, Cosmetic.draw scales the copy by that zoom divided
		// by the display zoom at draw time, so it follows map zooming.
		if(keepZoom)
		{
			cos.setZoom(displayTransformation.getZoom());
		}
		cos.setAnchorPoint(point);
		cosmeticLayer.addCosmetic(cos);
		mapControl.refresh();
	}

}
