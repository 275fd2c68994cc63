/*
 * Animates a pan fling in two dimensions. It computes the X and Y offsets independently, each with
 * the same decelerating profile, and adds them step by step to slideOffsetX and slideOffsetY,
 * repainting after each step. It then refreshes, releases slideBitmap and waits for the refresh
 * thread before a final repaint.
 */
package cn.braverex.gridgis.controls;

final class FlingTask2D implements Runnable {
	
	private MapControl control;
	
	private double[] offsetsX;
	
	private double[] offsetsY;
	
	private final int deltaX;
	
	private final int deltaY;
	
	private double friction;
	
	private int steps;
	
	FlingTask2D(final MapControl control, final int deltaX, final int deltaY) {
		
		this.control = control;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		
		this.friction = 0.5;
		this.steps = 20;
	}

	
	public void run() {
		
		offsetsX = new double[steps];
		
		// Speed starts at 2*delta/friction and falls to zero over friction seconds, so the steps
		// on each axis add up to that axis's delta. Example: deltaX 100 gives a first X step of
		// 9.75, while deltaY 0 leaves every Y step at 0.
		double initialSpeed = deltaX / friction * 2.0;
		double acceleration = (0.0 - initialSpeed) / friction;
		double elapsedTime = 0.0;
		double totalDistance = 0.0;
		double delatTime = friction / steps;
		
		for (int i = 0; i < steps; i++) {
			elapsedTime += delatTime;
			offsetsX[i] = (initialSpeed + acceleration * elapsedTime + initialSpeed)
					/ 2.0 * elapsedTime
					- totalDistance;
			totalDistance += offsetsX[i];
							
		}		
		
		offsetsY = new double[steps];
		
		initialSpeed = deltaY / friction * 2.0;
		acceleration = (0.0 - initialSpeed) / friction;
		elapsedTime = 0.0;
		totalDistance = 0.0;
		delatTime = friction / steps;
		
		for (int i = 0; i < steps; i++) {
			elapsedTime += delatTime;
			offsetsY[i] = (initialSpeed + acceleration * elapsedTime + initialSpeed)
					/ 2.0 * elapsedTime
					- totalDistance;
			totalDistance += offsetsY[i];
							
		}		
		
		// Each step is cast to float before it is added, and the 20 steps sleep 25 ms each, so the
		// movement lasts about 0.5 s.
		for (int i = 0; i < steps; i++) {	
			control.slideOffsetX += (float) offsetsX[i];
			control.slideOffsetY += (float) offsetsY[i];		
			
			control.view.repaint();
			
			try {
				Thread.sleep((long) (delatTime * 1000.0));
			}
			catch( InterruptedException e ) {
				e.printStackTrace();
			}
		}			
				
		control.refreshAfterRotating(false);	
		control.slideBitmap.recycle();
		control.slideBitmap = null;
		
		try {
			while( control.getRefreshManager().isThreadRunning() ) {
				Thread.sleep(100);
			}
		}
		catch( InterruptedException e ) {
			e.printStackTrace();
		}
		control.repaint();
	}

}
