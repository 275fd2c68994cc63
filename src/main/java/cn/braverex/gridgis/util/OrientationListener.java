/*
 * Turns accelerometer and magnetometer events into a compass heading in degrees, stored in a
 * shared Azimuth object. Each event stores a copy of its sensor's readings in Azimuth. A heading
 * is computed only when both readings exist, a magnetic reading has arrived since the last
 * computation, and more than updateInterval milliseconds have passed. The rotation matrix is then
 * remapped according to which accelerometer axis is largest, and Azimuth.listener, if set,
 * receives the triggering event.
 */
package cn.braverex.gridgis.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationListener implements SensorEventListener
{
	private Azimuth azimuth;

	OrientationListener(Azimuth azimuth)
	{
		this.azimuth = azimuth;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
		case Sensor.TYPE_MAGNETIC_FIELD:
			azimuth.magneticValues = null;
			azimuth.magneticValues = event.values.clone();
			// Only magnetic events set this flag, so accelerometer events alone never trigger a
			// new heading.
			azimuth.magneticUpdated = true;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			azimuth.accelerometerValues = null;
			azimuth.accelerometerValues = event.values.clone();
			break;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime - azimuth.lastUpdateTime > azimuth.updateInterval
				&& azimuth.magneticValues != null
				&& azimuth.accelerometerValues != null
				&& azimuth.magneticUpdated)
		{
			System.out.println("time="
					+ (currentTime - azimuth.lastUpdateTime));
			azimuth.lastUpdateTime = System.currentTimeMillis();
			azimuth.magneticUpdated = false;
			SensorManager.getRotationMatrix(azimuth.rotationMatrix,
					azimuth.inclinationMatrix, azimuth.accelerometerValues,
					azimuth.magneticValues);// Compute
			// rotation
			// matrix

			// Show the phone which side is up by comparing magnitude of the
			// axes values
			// if z axis is up then use the original matrix for azimuth
			// calculation
			float ax = Math.abs(azimuth.accelerometerValues[0]);
			float ay = Math.abs(azimuth.accelerometerValues[1]);
			float az = Math.abs(azimuth.accelerometerValues[2]);
			// z strongest means gravity lies mostly along z (phone roughly flat), so the unmapped
			// matrix is used.
			if (az > ax && az > ay) {
				SensorManager.getOrientation(azimuth.rotationMatrix,
						azimuth.orientationValues);
			}
			// else if y axis is up
			else if (ay > ax && ay > az) {
				SensorManager.remapCoordinateSystem(azimuth.rotationMatrix,
						SensorManager.AXIS_X, SensorManager.AXIS_Z,
						azimuth.remappedMatrix);
				SensorManager.getOrientation(azimuth.remappedMatrix,
						azimuth.orientationValues);
			} else {
				// Reached when neither z nor y strictly dominates; the azimuth is turned a quarter
				// turn, with the sign chosen by which way x points.
				SensorManager.remapCoordinateSystem(azimuth.rotationMatrix,
						SensorManager.AXIS_X, SensorManager.AXIS_Y,
						azimuth.remappedMatrix);
				SensorManager.getOrientation(azimuth.remappedMatrix,
						azimuth.orientationValues);
				if (azimuth.accelerometerValues[0] > 0) {
					azimuth.orientationValues[0] += Math.PI / 2;
				} else {
					azimuth.orientationValues[0] -= Math.PI / 2;
				}
			}

			// Convert azimuth to heading angle
			azimuth.heading = Math.toDegrees(azimuth.orientationValues[0]);
			// toDegrees can give a negative angle, so for example -90 becomes 270.
			if (azimuth.heading < 0)
			{
				azimuth.heading += 360;
			}

			if (azimuth.listener != null)
			{
				azimuth.listener.onSensorChanged(event);
			}
		}
	}
}
