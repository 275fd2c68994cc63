/*
 * Lets the user pick a cosmetic item on the map and reshape it by dragging square handles drawn
 * over its control points. While selecting is true, gestures go to the Selector first, and its
 * resolved position replaces the raw release point. A release then commits a dragged handle back
 * into the item, grabs a handle under the pointer, or picks a new cosmetic and item from the
 * CosmeticLayer. Handle positions are screen pixels, reread from the item after each change.
 */
package cn.braverex.cosmetic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.shapefile.Selector;

public class CosmeticEditTool implements IMapTool {
	private MapControl mapControl;
	private IDisplayTransformation displayTransformation;
	private CosmeticLayer cosmeticLayer;

	private Cosmetic selectedCosmetic;
	private CosmeticItem selectedItem;
	/**
	 * Flat screen-pixel pairs taken from the selected item, x at index 2i and y at 2i+1; null
	 * means there are no handles to draw or hit.
	 */
	private double[] controlPoints;

	private Paint paint;
	/**
	 * Index of the handle being dragged, or -1; handleX and handleY hold that handle's current
	 * pixel position during the drag.
	 */
	private int activeHandle = -1;
	private int handleX, handleY;
	private Point tempPoint = new Point();

	public Selector selector;
	/**
	 * While true, pointer events are forwarded to the selector. It is cleared once a release has
	 * been resolved through it, and set again after each pick or commit.
	 */
	private boolean selecting;
	private int lastX, lastY;

	public CosmeticEditTool(MapControl mapControl) {
		this.mapControl = mapControl;
		displayTransformation = mapControl.getDisplay().getDisplayTransformation();
		cosmeticLayer = CosmeticLayer.getCosmeticLayer();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		selector = new Selector(mapControl);
		selector.setMode(1);
		selecting = true;
	}

	@Override
	public void action() {
	}

	@Override
	public void draw(Canvas canvas) {
		if (selectedCosmetic != null && controlPoints != null) {
			int count = controlPoints.length / 2;
			// Each handle is a 10 by 10 pixel square, filled translucent black and outlined in
			// white; the handle being dragged is drawn red on top.
			for (int i = 0; i < count; i++) {
				float x = (float) controlPoints[i << 1];
				float y = (float) controlPoints[(i << 1) + 1];
                paint.setColor(0xc0000000);
                paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x - 5, y - 5, x + 5, y + 5, paint);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(x - 5, y - 5, x + 5, y + 5, paint);
			}
		}
		if (activeHandle != -1) {
			paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(handleX - 5, handleY - 5, handleX + 5, handleY + 5, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(handleX - 5, handleY - 5, handleX + 5, handleY + 5, paint);
		}
		if(selecting){
			selector.draw(canvas);
		}
	}

	@Override
	public boolean keyPressed(int key) {
		return false;
	}

	@Override
	public void pointerDragged(int x, int y, int rawX, int rawY) {
		if(selecting) {
			selector.pointerDragged(x, y, rawX, rawY);
		}
		if (activeHandle != -1) {
			// Moves the handle by the pointer delta since the last event: pressed at (232,151) on
			// a handle at (230,150) and dragged to (242,151), the handle ends at (240,150).
			handleX += x - lastX;
			handleY += y - lastY;
			lastX = x;
			lastY = y;
			mapControl.repaint();
		}
	}

	@Override
	public void pointerPressed(int x, int y, int rawX, int rawY) {
		if(selecting) {
			selector.pointerPressed(x, y, rawX, rawY);
		}
		lastX = x;
		lastY = y;
	}

	@Override
	public void pointerReleased(int x, int y, int rawX, int rawY) {
		if(selecting) {
			selector.pointerReleased(x, y, rawX, rawY);
			x = selector.getX();
			y = selector.getY();
			selecting = false;
		}
		if (activeHandle != -1) {
			// Commits the drag, then rereads the handles and the cosmetic's envelope so the next
			// draw and hit test see the new shape.
			selectedItem.setControlPoint(displayTransformation, activeHandle, handleX, handleY);
			controlPoints = selectedItem.getControlPoint(displayTransformation);
			selectedCosmetic.recalcEnvelope();
			cosmeticLayer.updateCosmetic(selectedCosmetic);
			activeHandle = -1;
			selecting = true;
			mapControl.refresh();
			return;
		}
		if (controlPoints != null) {
			// A handle is hit when the release lies strictly within half the press tolerance of it
			// in both x and y; a tolerance of 20 allows under 10 pixels each way.
			float tolerance = App.getInstance().pressTolerance/2.0F;
			activeHandle = -1;
			int count = controlPoints.length / 2;
			for (int i = 0; i < count; i++) {
				if (controlPoints[i << 1] - tolerance < x && x < controlPoints[i << 1] + tolerance &&
						controlPoints[(i << 1) + 1] - tolerance < y && y < controlPoints[(i << 1) + 1] + tolerance) {
					activeHandle = i;
					displayTransformation.fromMapPoint(controlPoints[i << 1],
							controlPoints[(i << 1) + 1], tempPoint);
					handleX = (int) (controlPoints[i << 1]);
					handleY = (int) (controlPoints[(i << 1) + 1]);
					break;
				}
			}
			if (activeHandle == -1) {
				selecting = true;
			} else {
				// Returning here with selecting false sends the next drag straight to the handle
				// instead of the selector.
				mapControl.repaint();
				return;
			}
		}
		if (cosmeticLayer == null) {
			cosmeticLayer = CosmeticLayer.getCosmeticLayer();
		}
		Cosmetic cosmetic = cosmeticLayer == null ? null
				: cosmeticLayer.selectCosmetic(displayTransformation, x, y);
		if (cosmetic != null) {
			CosmeticItem item = cosmetic.selectCosmeticItem(displayTransformation, x, y);
			if (item != null) {
				selectedCosmetic = cosmetic;
				selectedItem = item;
				controlPoints = item.getControlPoint(displayTransformation);
			} else {
				controlPoints = null;
				selectedCosmetic = null;
				selectedItem = null;
			}
			selecting = true;
		}
		mapControl.repaint();
	}
}
