/*
 * Lets the user pick a cosmetic on the map and reshape it by dragging one of its nine control
 * points. A release without a drag hit-tests the cosmetic layer to select or deselect a cosmetic.
 * A press then picks the nearest control point within the press tolerance, and each drag hands the
 * new screen position to the cosmetic, which returns updated control points. The release after a
 * drag saves the cosmetic through the layer. Selection, picked point and drag flag carry over
 * between these pointer events, and draw renders the handles of the current selection.
 */
package cn.braverex.cosmetic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.controls.IMapTool;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;

public class CosmeticTransformTool implements IMapTool {
	private MapControl mapControl;
	/**
	 * Taken once from the map display and used for every hit test and control point conversion.
	 */
	private IDisplayTransformation transformation;
	private Cosmetic selected;
	/**
	 * May be null if the layer was not loaded when the tool was built; pointerReleased fetches it
	 * again.
	 */
	private CosmeticLayer layer;
	private boolean dragged;
	/**
	 * Nine screen points packed as x at index 2i and y at 2i+1, as returned by the selected
	 * cosmetic.
	 */
	private double[] controlPoints;
	/**
	 * Index of the picked control point, or -1 when none is picked.
	 */
	private int selectedPoint = -1;
	private Paint paint;
	public CosmeticTransformTool(MapControl mapControl) {
		this.mapControl = mapControl;
		this.transformation = mapControl.getDisplay().getDisplayTransformation();
		this.layer = CosmeticLayer.getCosmeticLayer();
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void action() {
	}

	@Override
	public void draw(Canvas canvas) {
		if(this.selected != null) {
			// Points 0 to 3 are drawn as green squares, 4 to 7 as red circles and point 8 as a
			// yellow diamond, each outlined in black and then filled.
			for(int i=0;i<9;i++) {
				float x = (float)this.controlPoints[i<<1];
				float y = (float)this.controlPoints[(i<<1)+1];
				if(0<=i && i<=3) {
					this.paint.setColor(Color.BLACK);
					this.paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(x-5, y-5, x+5, y+5, this.paint);
					this.paint.setColor(Color.GREEN);
					this.paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(x-5, y-5, x+5, y+5, this.paint);
					
				} else if(4<=i && i<=7) {
					this.paint.setColor(Color.BLACK);
					this.paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(x, y, 5, this.paint);
					this.paint.setColor(Color.RED);
					this.paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, y, 5, this.paint);
				} else {
					Path path = new Path();
					path.moveTo(x, y-7);
					path.lineTo(x+5,y);
					path.lineTo(x,y+7);
					path.lineTo(x-5,y);
					path.lineTo(x,y-7);
					this.paint.setColor(Color.BLACK);
					this.paint.setStyle(Paint.Style.STROKE);
					canvas.drawPath(path, this.paint);
					this.paint.setColor(Color.YELLOW);
					this.paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(path, this.paint);
				}
			}
		}
	}

	@Override
	public boolean keyPressed(int keyCode) {
		return false;
	}

	@Override
	public void pointerDragged(int X,int Y, int button, int clicks) {
		// A drag moves a point only when a press picked one on a selected cosmetic.
		if(this.selectedPoint != -1 && this.selected != null) {
			this.controlPoints = this.selected.setControlPoint(this.transformation, this.selectedPoint, X, Y);
			mapControl.repaint();
			this.dragged = true;
		}
	}

	@Override
	public void pointerPressed(int X, int Y, int button, int clicks) {
		this.dragged = false;
		if(this.selected != null) {
			this.selectedPoint = -1;
			// Picks the nearest of the nine points, then drops it if it is farther than the press
			// tolerance; e.g. a tolerance of 10 with a nearest distance of 12 leaves -1.
			double dis = Double.MAX_VALUE;
			for(int i=0;i<9;i++) {
				double dis2 = Arithmetic.Distance(X, Y, (float)this.controlPoints[i<<1], (float)this.controlPoints[(i<<1)+1]);
				if(dis > dis2) {
					this.selectedPoint = i;
					dis = dis2;
				}
			}
			if(dis> App.getInstance().pressTolerance)
				this.selectedPoint = -1;
			if(this.selectedPoint != -1)
				mapControl.repaint();
		}
	}

	@Override
	public void pointerReleased(int X, int Y, int button, int clicks) {
		// After a drag the edit is saved, and the selection and picked point stay as they were.
		if(this.dragged) {
			this.dragged = false;
			mapControl.refresh();
			this.layer.updateCosmetic(this.selected);
		} else {
			// A tap on a control point without dragging keeps the current selection.
			if(this.selectedPoint != -1) return;
			if(this.layer == null)
				this.layer = CosmeticLayer.getCosmeticLayer();
			if(this.layer == null) return;
			Cosmetic cosmetic;
			// A different hit cosmetic becomes the selection; hitting the selected one again keeps
			// it, and hitting nothing clears it.
			if((cosmetic = this.layer.selectCosmetic(this.transformation, X, Y)) != null && this.selected != cosmetic) {
				this.selected = cosmetic;
				this.controlPoints = this.selected.getControlPoint(this.transformation);
				this.selectedPoint = -1;
			} else {
				if(cosmetic == null) {
					this.selected = null;
					this.selectedPoint = -1;
				}
			}
			mapControl.repaint();
		}
	}

}
