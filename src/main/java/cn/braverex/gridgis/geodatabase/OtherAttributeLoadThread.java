/*
 * Runs one dataSource.innerLoadOtherAttribute call for the preset layerIndex and feature at
 * maximum priority, stores attributes, then sets finished.
 */
package cn.braverex.gridgis.geodatabase;

final class OtherAttributeLoadThread extends Thread {

	UserDataInterface dataSource;
	byte layerIndex;
	IFeature feature;

	String[] attributes;

	boolean finished;

	OtherAttributeLoadThread(UserDataInterface dataSource) {
		super("loadOtherAttribute thread");
		this.setPriority(MAX_PRIORITY);
	}

	@Override
	public void run() {
		attributes = dataSource.innerLoadOtherAttribute(layerIndex, feature);
		finished = true;
	}

}
