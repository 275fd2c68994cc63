/*
 * Process-wide Application singleton that holds settings shared across the library. onCreate
 * stores the instance and derives a touch tolerance and a display scale from the screen metrics.
 * It also sets a default license path. Other fields are a password, user data, a last error code,
 * a ToastHandler message handler and a one-permit semaphore, all read and written through plain
 * accessors. getInstance returns null until onCreate has run.
 */
package cn.braverex.gridgis.controls;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import cn.braverex.gridgis.geodatabase.DataProvider;

import java.util.concurrent.Semaphore;

public class App extends Application {
	private static App instance ;
	public static final int Message_String=257;
	public static final int Message_Show_Start=258;
	public static final int Message_Show_End=259;
	ToastDisplay config;
	/**
	 * One permit, so at most one holder at a time between acquire and release.
	 */
	public Semaphore semp = new Semaphore(1);
	public float pressTolerance;
	private String password;
	public static App getInstance()
	{
		return instance;
	}
	private Object userdata;
	
	public String getCode() {
		// Goes through getInstance rather than this, so it needs onCreate to have stored the
		// instance first.
		return DataProvider.cxzvasf(((TelephonyManager)getInstance().getSystemService(TELEPHONY_SERVICE)), getInstance().getPackageName());
	}
	public String getID() {
		return MapControl.getApplicationID(this);
	}
	public int getLastError() {
		return lastError;
	}
	
	public String getLicensePath() {
		return licensePath;
	}
	
	public Handler getMessageHandler() {
		return messageHandler;
	}
	
	public String getPassword() {
			return password;
	}
	public Object getUserdata() {
		return userdata;
	}
	public String getVersion() {
		return "5.8.4";
	}
	@Override
	public void onCreate() {
		// The instance is stored before anything else runs, so getInstance works from this point
		// on.
		instance=this;
		super.onCreate();
		// xdpi / 25.4 is pixels per millimetre, and doubling it gives the pixel width of 2 mm. For
		// example, xdpi 254 gives 10 px/mm, so the tolerance is 20 px.
		pressTolerance = getResources().getDisplayMetrics().xdpi / 25.4f * 2;
		// Density relative to 1.5: a density of 1.5 gives 1.0, and 3.0 gives 2.0.
		scale = getResources().getDisplayMetrics().density / 1.5f;
		// Default is product.sn at the root of external storage; setLicensePath replaces it.
		licensePath=Environment.getExternalStorageDirectory().getPath()+"/product.sn";
		try {
			WifiManager wifiService = (WifiManager)getSystemService(WIFI_SERVICE);
			// Runs only when Wi-Fi is off and no MAC is reported; the radio is then turned on for
			// five seconds on the calling thread and turned off again.
			if(!wifiService.isWifiEnabled())
			{
				WifiInfo wifiinfo= wifiService.getConnectionInfo();
				if(wifiinfo.getMacAddress()==null)
				{
					wifiService.setWifiEnabled(true);
					Thread.sleep(5*1000);
					wifiService.setWifiEnabled(false);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void setLastError(int lastError) {
		this.lastError = lastError;
	}
	
	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUserdata(Object userdata) {
		this.userdata = userdata;
	}
	public float scale;
	/**
	 * Created during construction, before onCreate runs.
	 */
	private Handler messageHandler=new ToastHandler(this);
	private int lastError;
	private String licensePath;
}
