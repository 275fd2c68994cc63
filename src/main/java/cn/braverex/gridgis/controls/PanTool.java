/*
 * Turns touch input into map panning, pinch zooming and two-finger rotation on a MapControl.
 * pointerPressed snapshots the current image and the map point under the finger, then hides the
 * live map. pointerDragged records finger positions and either pans the extent at once (smooth
 * mode) or only stores offsets, scale ratio and angle. draw paints the snapshot shifted, scaled or
 * rotated while the map is hidden, and pointerReleased commits the pan, zoom or angle and
 * refreshes. The tool and the control share the flags mapVisible, noCustomDraw, isMoving,
 * clearBack, offsetX and offsetY.
 */
package cn.braverex.gridgis.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.ucmap.OpenSourceMapLayer;

/**
 * The map pan tool which is used to implement panning and zooming in the map control. 
 */
public class PanTool implements IMapTool
{
	private int deltaX,deltaY;
	private Bitmap snapshot;
	public boolean state;
	/**
	 * down is where the drag started (rebased on each step in smooth mode), last is the newest
	 * first pointer, second is the newest second pointer with -1 meaning none, and pivot is the
	 * pinch midpoint fixed at gesture start.
	 */
	private int downX,downY,lastX=-1,lastY=-1,secondX=-1,secondY=-1,pivotX,pivotY;
	/**
	 * Map point under the finger at press time; set to null once a pan is committed, so a later
	 * release without a new press returns early.
	 */
	private IPoint anchorPoint;
	private Paint paint;
	/**
	 * Map point under the latest drag position; reset to the anchor after each smooth-mode step.
	 */
	private IPoint mapPoint=new Point();
	private MapControl mapControl;
	private boolean dragging=false;
	/**
	 * scaleRatio is the current finger distance over the starting one; angleDelta is the start
	 * angle minus the current angle, in degrees.
	 */
	private double scaleRatio,startDistance=-1,startAngle=-1,angleDelta;
	private boolean twoFingerActive=false;
	/**
	 * 0 previews and commits a zoom, 1 a rotation.
	 */
	private int gestureMode=0;
	private boolean smoothMode;
	/**
	 * True once a pinch preview has been painted with no one-finger drag frame since; the release
	 * then refreshes without a screen offset.
	 */
	private boolean snapshotDrawn=false;
	private int twoFingerMode=0;

	/**
	 * Create a map pan tool which is used to implement panning and zooming in the map control.
	 * 
	 * @param mapControl the source map control
	 */
	public PanTool(MapControl mapControl){
		this.mapControl=mapControl;
		paint=new Paint();
		paint.setColor(Color.WHITE);
		this.smoothMode=false;
		this.gestureMode=0;
	}
	public void action(){
	}
	/**
	 * Close the Smooth drag map mode.
	 */
	public void closeSmooth(){
		this.smoothMode=false;
	}
	public void draw(Canvas canvas){
		// The tool paints only while the live map is hidden, from press until release.
		if(mapControl.mapVisible) return;
		if(this.twoFingerActive && this.secondX!=-1 && this.secondY!=-1){
			this.snapshotDrawn=true;
			canvas.save();
			// Zoom preview scales the snapshot about the pinch midpoint, so a ratio of 2 doubles
			// every distance from the pivot.
			if(this.gestureMode==0 && this.scaleRatio!=0){
				canvas.scale((float)this.scaleRatio,(float)this.scaleRatio,this.pivotX,this.pivotY);
			}
			// Rotation preview turns the snapshot by the accumulated degrees about the centre of
			// the device frame.
			if(this.gestureMode==1 && this.angleDelta!=0){
				canvas.rotate((float)this.angleDelta,(float)this.mapControl.getDisplay().getDisplayTransformation().getDeviceFrame().getWidth()/2.0f,(float)this.mapControl.getDisplay().getDisplayTransformation().getDeviceFrame().getHeight()/2.0f);
			}

			// Falls back to the control's shared image when no custom-draw snapshot was made on
			// press.
			canvas.drawBitmap(this.snapshot==null?MapControl.image:this.snapshot,0,0,paint);
			canvas.restore();
		}
		if(dragging){
			this.snapshotDrawn=false;
			// Non-smooth panning draws the frozen image moved by the finger displacement: a press
			// at (100,200) dragged to (130,180) draws it at (30,-20). Smooth mode has already
			// moved the extent, so the image is drawn unshifted.
			if(!this.smoothMode){
				canvas.drawBitmap(this.snapshot==null?MapControl.image:this.snapshot,lastX-downX,lastY-downY,paint);	
			}
			else {
				canvas.drawBitmap(MapControl.image,0,0,paint);
			}
		}
	}
	/**
	 * Direction from (x1,y1) to (x2,y2) in degrees within [0,360), measured from +y toward +x:
	 * (0,0)->(1,1) gives 45, (0,0)->(1,-1) gives 135, and a horizontal step gives 90 or 270.
	 * Coincident points give 270.
	 */
	public double getAngle(double x1,double y1,double x2,double y2){
		double dy=y2-y1,dx=x2-x1,a;
		if(dy==0){
			if(dx>0)
				return 90;
			else 
				return 270;
		}
		a=Math.atan(Math.abs(dx/dy))/Math.PI*180;
		if(dy>0 && dx>=0);
		else if(dy<0 && dx>=0){
			a=180-a;
		}
		else if(dy<0 && dx<0){
			a=a+180;
		}
		else if(dy>0 && dx<0){
			a=360-a;
		}
		return a;
	}
	public boolean keyPressed(int keyCode){
		return true;
	}
	/**
	 * Open the Smooth drag map mode.
	 */
	public void openSmooth(){
		this.smoothMode=true;
	}
	/**
	 * x,y is the first pointer and x2,y2 the second; -1 marks that only one finger is down.
	 */
	public void pointerDragged(int x,int y,int x2,int y2){
		if(mapControl.getRefreshManager().isThreadRunning())
			return;
		if(lastX!=0 && lastY!=0){
			int lastX1=lastX,lastY1=lastY;
		}
		lastX=x;
		lastY=y;
		secondX=x2;
		secondY=y2;
		// A one-finger drag is ignored unless a press started it and the finger actually moved.
		if(secondX==-1||secondY==-1){
			if(!dragging)
				return;
			if(downX==x && downY==y)
				return;
			mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, mapPoint);
			// Smooth mode pans live: the extent is shifted so the anchor map point lands under the
			// finger. The screen start and mapPoint are then rebased, so each later event pans
			// only by its own increment.
			if(smoothMode){
				int dx=x-this.downX,dy=y-this.downY;
				IEnvelope extent=mapControl.getExtent();
				extent.offset(this.anchorPoint.getX()- mapPoint.getX(), this.anchorPoint.getY()- mapPoint.getY());
				mapPoint.setX(this.anchorPoint.getX());
				mapPoint.setY(this.anchorPoint.getY());
				mapControl.offsetX=dx;
				mapControl.offsetY=dy;
				downX=x;
				downY=y;
				if(mapControl.getDisplay().getDisplayTransformation().getZooms()!=null)
					mapControl.clearBack=false;
				mapControl.noCustomDraw=false;
				mapControl.refreshSync(extent,true);
				
				
				return;
			}
			deltaX=x-downX;
			deltaY=y-downY;
		}
		else {
			// On the first two-finger event, any one-finger drag ends and the starting distance,
			// midpoint and angle are fixed; the whole pinch is measured against them.
			if(!twoFingerActive){
				dragging=false;
				startDistance=Arithmetic.Distance(x, y, x2, y2);
				pivotX=(x+x2)/2;
				pivotY=(y+y2)/2;
				twoFingerActive=true;
				startAngle=getAngle(x, y, x2, y2);
			}
			double angle=getAngle(x, y, x2, y2);
			angleDelta=startAngle-angle;
			double distance=Arithmetic.Distance(x, y, x2, y2);
			// In mode 2, a turn of more than 10 degrees while the fingers spread by less than 40
			// pixels locks this touch into rotation until the next press.
			if(this.twoFingerMode==2){
				if(Math.abs(this.angleDelta)>10 && distance-this.startDistance<40.0)
					this.gestureMode=1;
			}
			if(this.gestureMode==1){
				// The compass shows the display angle converted from radians to degrees, plus the
				// live rotation while rotating.
				this.mapControl.compassAngle=(float)(this.mapControl.getDisplay().getDisplayTransformation().getAngle()/Math.PI*180+this.angleDelta);
			}
			else {
				this.mapControl.compassAngle=(float)(this.mapControl.getDisplay().getDisplayTransformation().getAngle()/Math.PI*180);
			}
			scaleRatio=distance/startDistance;
			DisplayTransformation dt=(DisplayTransformation)mapControl.getDisplay().getDisplayTransformation();
			
			float zoom=(float)(dt.getZoom() / scaleRatio);
			
			// The ratio is clamped so the zoom it implies (current zoom / ratio) stays within
			// minZoom..maxZoom: zoom 10, minZoom 8 and ratio 2 (target 5) becomes ratio 10/8 =
			// 1.25, target 8.
			if(zoom>=dt.maxZoom){
				scaleRatio=dt.getZoom()/dt.maxZoom;
			}
			else if(zoom<=dt.minZoom){
				scaleRatio=dt.getZoom()/dt.minZoom;
			}
			
			this.mapControl.noCustomDraw=true;
		}
		this.mapControl.view.repaint();
	}
	public void pointerPressed(int x,int y,int pressure,int size){
		if(mapControl.getRefreshManager().isThreadRunning())
			return;
		mapControl.isMoving=true;
		this.twoFingerActive=false;
		// Re-derives gestureMode so a rotation lock from the previous touch does not carry over.
		setTwoFingerMode(this.twoFingerMode);
		snapshot=null; 
		lastX=0;
		lastY=0;
		// With custom drawing, the snapshot is a copy of the image cache with the custom drawing
		// painted on it, so the overlay moves with the map during the gesture.
		if(mapControl.getCustomDraw()!=null){
			snapshot=Bitmap.createBitmap(mapControl.getImageCache());
			Canvas canvas=new Canvas();
			canvas.setBitmap(snapshot);
			mapControl.getCustomDraw().draw(canvas);
		}
		
		anchorPoint=new Point();
		mapControl.getDisplay().getDisplayTransformation().toMapPoint(x, y, anchorPoint);
		// mapPoint starts equal to the anchor, so a release without any drag moves nothing.
		mapPoint.setX(anchorPoint.getX());
		mapPoint.setY(anchorPoint.getY());
		downX=x;
		downY=y;
		dragging=true;
		mapControl.noCustomDraw=true;
		mapControl.mapVisible=false;
	}
	public void pointerReleased(int x,int y,int pressure,int size){
		// The snapshot is recycled and dragging ended before the refresh-thread check, so both are
		// cleared even when the release is otherwise ignored.
		if(this.snapshot!=null){
			snapshot.recycle();
			snapshot=null;
		}
		mapControl.isMoving=false;
		dragging=false;
		if(mapControl.getRefreshManager().isThreadRunning())
			return;
		if(anchorPoint == null)
			return;
		if(this.twoFingerActive){
			if(this.gestureMode==1){
				mapControl.noCustomDraw=false;
				mapControl.mapVisible=true;
				this.twoFingerActive=false;
				float angle=mapControl.getDisplay().getDisplayTransformation().getAngle();
				this.mapControl.compassAngle=(float)(this.mapControl.getDisplay().getDisplayTransformation().getAngle()/Math.PI*180+this.angleDelta);
				// Commits the rotation by adding angleDelta, converted to radians, to the display
				// angle.
				mapControl.getDisplay().getDisplayTransformation().setAngle((float)(angle+this.angleDelta*Math.PI/180.0));
				mapControl.refresh();
				return;
			}
			else {
				Point point=new Point();
				// Map point under the pinch midpoint at the old zoom; it is compared with the same
				// screen point after the zoom.
				mapControl.getDisplay().getDisplayTransformation().toMapPoint(pivotX, pivotY, point);
				this.twoFingerActive=false;
				double zoom=mapControl.getDisplay().getDisplayTransformation().getZoom()/scaleRatio;
				float zoomLevels[];
				// With fixed levels, the chosen index is the one before the first level smaller
				// than the target: levels {8,4,2,1} with target 3 stop at 2 and pick index 1
				// (level 4).
				if(((DisplayTransformation)mapControl.getDisplay().getDisplayTransformation()).fixZoomLevel && (zoomLevels=mapControl.getDisplay().getDisplayTransformation().getZooms())!=null){
					byte levelCount=(byte)zoomLevels.length,i=0;
					for(;i<levelCount;i++){
						if(zoomLevels[i]<zoom){
							break;
						}
					}
					byte zoomIndex=(byte)(i-1);
					// If that level is already shown, the index steps one toward the pinch
					// direction, then is clamped to 0..levelCount-1.
					if(zoomIndex==mapControl.getDisplay().getDisplayTransformation().getZoomIndex()){
						if(scaleRatio>1){
							zoomIndex++;
						}
						else {
							zoomIndex--;
						}
					}
					if(zoomIndex==levelCount) zoomIndex--;
					if(zoomIndex<0) zoomIndex++;
					mapControl.getDisplay().getDisplayTransformation().setZoomIndex(zoomIndex);
				}
				else {
					mapControl.getDisplay().getDisplayTransformation().setZoom((float)zoom);
				}
				if(mapControl.getDisplay().getDisplayTransformation().getZooms()!=null){
					OpenSourceMapLayer osLayer=null;
					if(mapControl.getMap().getLayerCount()>0 && mapControl.getMap().getLayer(0) instanceof OpenSourceMapLayer){
						osLayer=(OpenSourceMapLayer)mapControl.getMap().getLayer(0);
					}
					if(osLayer!=null && !osLayer.isOfflineMode()){
						mapControl.clearBack=false;
					}
				}
				mapControl.noCustomDraw=false;
				mapControl.mapVisible=true;
				Point point1=new Point();
				mapControl.getDisplay().getDisplayTransformation().toMapPoint(pivotX, pivotY, point1);
				IEnvelope extent=mapControl.getExtent();
				// Offsetting by the old minus the new pivot map point keeps the map point under
				// the pinch midpoint fixed on screen.
				extent.offset(point.getX()-point1.getX(), point.getY()-point1.getY());
				mapControl.refresh(extent);
				dragging=false;
				return;
			}
		}
		mapControl.noCustomDraw=false;
		mapControl.mapVisible=true;	
		deltaX=x-downX;
		deltaY=y-downY;
		if(!smoothMode && (deltaX!=0 || deltaY!=0)){
			IEnvelope extent=mapControl.getExtent();
			// Commits the pan by shifting the extent by the anchor minus the map point under the
			// last drag position, which puts the pressed point under the finger.
			extent.offset(this.anchorPoint.getX()- mapPoint.getX(), this.anchorPoint.getY()- mapPoint.getY());
				if(mapControl.getDisplay().getDisplayTransformation().getZooms()!=null){
					OpenSourceMapLayer osLayer=null;
					if(mapControl.getMap().getLayerCount()>0 && mapControl.getMap().getLayer(0) instanceof OpenSourceMapLayer){
						osLayer=(OpenSourceMapLayer)mapControl.getMap().getLayer(0);
					}
					if(osLayer!=null && !osLayer.isOfflineMode()){
						mapControl.clearBack=false;
					}
				}
				// After a pinch preview, the map refreshes without a screen offset; otherwise the
				// drag displacement is passed as offsetX/offsetY.
				if(this.snapshotDrawn){
					mapControl.refresh(extent);						
				}
				else {
					mapControl.offsetX=deltaX;
					mapControl.offsetY=deltaY;
					mapControl.refresh(extent,true);						
				}
			anchorPoint=null;
		}
		dragging=false;
	}
	public void setTwoFingerMode(int mode){
		this.twoFingerMode=mode;
		// Mode 2 starts each touch as zoom; pointerDragged may switch it to rotation.
		this.gestureMode=this.twoFingerMode==2?0:this.twoFingerMode;
	}

}
