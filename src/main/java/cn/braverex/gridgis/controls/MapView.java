/*
 * Hosts a MapControl on an Android SurfaceView. Size changes create or resize the control, touch
 * and key-up events are forwarded to it as pointer and key calls, and drawing locks the surface
 * canvas, has the control paint onto it, then posts it. The native library is loaded once, when
 * the class is first used.
 */
package cn.braverex.gridgis.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MapView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private MapControl mapControl;
	private IMapViewListener listener;
	/**
	 * When true, onSizeChanged first asks MapControl.getMapControl for an instance before creating
	 * a new one.
	 */
	private boolean reuseMapControl = true;

	static {
		System.loadLibrary("UCMAP");
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
		requestFocusFromTouch();
		holder = getHolder();
		holder.addCallback(this);
		reuseMapControl = true;
	}

	public MapView(Context context, AttributeSet attrs, boolean reuse) {
		this(context, attrs);
		this.reuseMapControl = reuse;
	}

	public MapControl getMapControl() {
		return mapControl;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mapControl != null)
			mapControl.paint(canvas);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mapControl != null)
			mapControl.keyPressed(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new MapControl is built only when none is obtained. An existing one that has a map is
		// resized and refreshed for the new dimensions, and the listener hears of every size
		// change.
		if (reuseMapControl)
			mapControl = MapControl.getMapControl(this, w, h);
		if (mapControl == null) {
			mapControl = new MapControl(this, w, h);
		} else {
			if (mapControl.getMap() != null) {
				mapControl.setSize(w, h);
				mapControl.refresh();
			}
		}
		if (listener != null)
			listener.onSizeChanged(w, h, oldw, oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The second pointer stays at -1, -1 for single-touch events.
		int x1 = -1, y1 = -1;
		int pointerCount = event.getPointerCount();
		if (pointerCount == 1) {
			x = (int) event.getX(0);
			y = (int) event.getY(0);
		} else {
			// The pointer with id 0 is passed as the primary one whichever index it has, so the
			// roles stay the same when fingers are reported in a different order.
			if (event.getPointerId(0) == 0) {
				x = (int) event.getX(0);
				y = (int) event.getY(0);
				x1 = (int) event.getX(1);
				y1 = (int) event.getY(1);
			} else {
				x = (int) event.getX(1);
				y = (int) event.getY(1);
				x1 = (int) event.getX(0);
				y1 = (int) event.getY(0);
			}
		}
		// getAction is compared unmasked, so only plain down, up and move events reach the
		// control; secondary-pointer down and up codes fall through.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mapControl.pointerPressed(x, y, x1, y1);
			// Returning true for the down event makes Android deliver the rest of the gesture to
			// this view.
			return true;
		case MotionEvent.ACTION_UP:
			mapControl.pointerReleased(x, y, x1, y1);
			break;
		case MotionEvent.ACTION_MOVE:
			mapControl.pointerDragged(x, y, x1, y1);
			break;
		}
		return super.onTouchEvent(event);
	}

	public void repaint() {
		Canvas canvas = null;
		try {
			// lockCanvas returns null while the surface is not ready, in which case nothing is
			// drawn and nothing is unlocked.
			canvas = holder.lockCanvas();
			if (canvas != null)
				onDraw(canvas);
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void setListener(IMapViewListener listener) {
		this.listener = listener;
	}

	public void setMapControl(MapControl mapControl) {
		this.mapControl = mapControl;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = null;
		try {
			canvas = this.holder.lockCanvas();
			if (canvas != null)
				onDraw(canvas);
		} finally {
			if (canvas != null) {
				this.holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		holder.addCallback(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.holder.removeCallback(this);
	}
}
