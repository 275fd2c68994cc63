/*
 * Base layer state: name, scale range, and valid and visible flags, all set together by the
 * constructor. Getters and setName are final; the other setters may be overridden.
 */
package cn.braverex.gridgis.mapLayer;

public abstract class Layer implements ILayer {

	protected String name;

	protected float maximumScale;

	protected float minimumScale;

	protected boolean valid;

	protected boolean visible;

	public Layer(String name, float maximumScale, float minimumScale,
			boolean valid, boolean visible) {
		this.name = name;
		this.maximumScale = maximumScale;
		this.minimumScale = minimumScale;
		this.valid = valid;
		this.visible = visible;
	}

	public final float getMaximumScale() {
		return maximumScale;
	}

	public final float getMinimumScale() {
		return minimumScale;
	}

	public final String getName() {
		return name;
	}

	public final boolean getValid() {
		return valid;
	}

	/**
	 * FeatureLayer.draw checks this flag to choose between collecting features and clearing them.
	 */
	public final boolean getVisible() {
		return visible;
	}

	public void setMaximumScale(float maximumScale) {
		this.maximumScale = maximumScale;
	}

	public void setMinimumScale(float minimumScale) {
		this.minimumScale = minimumScale;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
