/*
 * Animates a rotation fling. It adds precomputed, decelerating angle steps to rotateAngle,
 * repainting and sleeping after each step. It then refreshes, releases rotateBitmap and waits for
 * the refresh thread before a final repaint, so the calling thread blocks for at least about 0.5
 * s.
 */
package cn.braverex.gridgis.controls;

final class FlingTask implements Runnable {
	
	private MapControl control;
	

	private final double distance;
	
	private final double target;
	
	private double[] offsets;
	
	private double friction;
	
	private int steps;
	
	FlingTask(final MapControl control, final double distance, final double target) {
		
		this.control = control;
		this.distance = distance;
		this.target = target;
		
		this.friction = 0.5;
		this.steps = 20;
	}

	
	public void run() {
		
		offsets = new double[steps];
		
		// Speed starts at 2*distance/friction and falls linearly to zero at friction seconds,
		// which covers exactly distance. Each step is the distance travelled by its end time minus
		// the sum so far. Example: distance 10 gives speed 40, acceleration -80, a first step of
		// 0.975, and twenty steps that add up to 10.
		double initialSpeed = distance / friction * 2.0;
		double acceleration = (0.0 - initialSpeed) / friction;
		double elapsedTime = 0;
		double totalDistance = 0;
		double delatTime = friction / steps;
		
		for (int i = 0; i < steps; i++) {
			elapsedTime += delatTime;
			offsets[i] = (initialSpeed + acceleration * elapsedTime + initialSpeed)
					/ 2.0 * elapsedTime
					- totalDistance;
			totalDistance += offsets[i];						
		}		
		
		// Steps are applied one step time apart, sleeping between repaints.
		for (int i = 0; i < steps; i++) {	
			control.rotateAngle += offsets[i];
			control.compassAngle = (float) (target + control.rotateAngle);
			control.view.repaint();
			try {
				Thread.sleep((long) (delatTime * 1000));
			}
			catch( InterruptedException e ) {
				e.printStackTrace();
			}
		}			
				
		control.refreshAfterRotating(false);	
		control.rotateBitmap.recycle();
		control.rotateBitmap = null;
		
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
