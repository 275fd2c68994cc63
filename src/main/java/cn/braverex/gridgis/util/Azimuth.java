package cn.braverex.gridgis.util;

import android.hardware.SensorEventListener;

/**
 * Compass heading of the device from the magnetic and accelerometer sensors, kept up to date by
 * an OrientationListener; and the bearing between two map points.
 */
public class Azimuth
{
	float[] accelerometerValues;
	float[] magneticValues;
	boolean magneticUpdated;
	float[] rotationMatrix = new float[9];
	float[] inclinationMatrix = new float[9];
	float[] remappedMatrix = new float[9];
	float[] orientationValues = new float[3];
	long lastUpdateTime;
	/**
	 * Least time in ms between two heading updates.
	 */
	long updateInterval = 100;
	/**
	 * Heading in degrees clockwise from north, in [0, 360).
	 */
	double heading;
	/**
	 * Told of each sensor event that updated the heading.
	 */
	SensorEventListener listener;

	/**
	 * Bearing from (x1,y1) to (x2,y2) in degrees clockwise from north (+y), in [0, 360): east is
	 * 90, south 180. The same point gives 0.
	 */
	public static double calc(double x1, double y1, double x2, double y2)
	{
		double a = Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
		if (a < 0)
			a += 360;
		return a;
	}
}
