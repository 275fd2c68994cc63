package cn.braverex.cosmetic;

import android.graphics.Canvas;

import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;

/**
 * Deletes the cosmetic under the pointer on release only.
 */
public class CosmeticDeleteTool implements IMapTool
{
	private MapControl mapControl;
	
	public CosmeticDeleteTool(MapControl mapControl)
	{
		this.mapControl = mapControl;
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
	 * delete cosmetic selected in the area near (x, y).
	 * @param x int
	 * @param y int
	 * @param keys int
     * @param view int
	 */
	public void pointerReleased(int x, int y, int keys, int view)
	{
		CosmeticLayer layer = CosmeticLayer.getCosmeticLayer();
		if(layer == null)
		{
			return;
		}
		Cosmetic cosmetic = layer.selectCosmetic(mapControl.getDisplay().getDisplayTransformation(), x, y);
		// At most one cosmetic is removed, and the map refreshes only when one was.
		if(cosmetic != null)
		{
			layer.deleteCosmetic(cosmetic);
			mapControl.refresh();
		}
	}

}
