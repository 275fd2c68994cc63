/*
 * Thread whose run calls the provider's innerLoadOtherAttribute with sequence and feature, stores
 * the returned array in result, then sets done.
 */
package cn.braverex.gridgis.geodatabase;

final class LoadOtherAttributeThread extends Thread {
	DataProvider provider;
	byte sequence;
	IFeature feature;
	String[] result;
	boolean done;
	
	LoadOtherAttributeThread(DataProvider provider) {
		super("loadOtherAttribute thread");
		this.setPriority(MAX_PRIORITY);
	}
	
	public void run() {
		result = provider.innerLoadOtherAttribute(sequence, feature);
		done = true;
	}
}
