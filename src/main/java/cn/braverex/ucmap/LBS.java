/*
 * Wraps Android's LocationManager for GPS positioning. The constructor looks up the GPS provider
 * once, openGPS and closeGPS register and remove a caller's listener, and the getters read the GPS
 * status and the last GPS fix.
 */
package cn.braverex.ucmap;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

/**
 * 提供GPS定位功能
 * @hide
 */
public class LBS
{
	private LocationManager	locationManager;
	private LocationProvider gpsProvider;
	/** told of location by LocationHandler */
	LocationListener myListener;
	Location location;

	public LBS(Context context)
	{
		new LocationHandler(this);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// gpsProvider stays null on a device without GPS, and openGPS then registers nothing.
		gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
	}
	
	public void getPositionByNetwork(LocationListener locationListener)
	{

	}

	/**
	 * 打开GPS接受器
	 */
	public void openGPS(int minTime, float minDistance, LocationListener listener)
	{
		if (gpsProvider != null)
			locationManager.requestLocationUpdates(gpsProvider.getName(), minTime, minDistance, listener);
	}

	public GpsStatus getGpsStatus()
	{
		return locationManager.getGpsStatus(null);
	}

	public void closeGPS(LocationListener listener)
	{
		if (listener != null)
			locationManager.removeUpdates(listener);
		
	}

	public Location getLastKnownLocation()
	{
		// Reads the GPS provider directly, so this returns null before any fix is known.
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
