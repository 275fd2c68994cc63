package cn.braverex.gridgis.util;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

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
	private OrientationListener orientationListener;

	public double getHeading()
	{
		return heading;
	}

	/**
	 * Starts listening to the sensors; listener, which may be null, hears of each new heading.
	 */
	public void start(SensorManager manager, SensorEventListener listener)
	{
		this.listener = listener;
		if (orientationListener == null)
			orientationListener = new OrientationListener(this);
		manager.registerListener(orientationListener,
				manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		manager.registerListener(orientationListener,
				manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void stop(SensorManager manager)
	{
		if (orientationListener != null)
			manager.unregisterListener(orientationListener);
	}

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
