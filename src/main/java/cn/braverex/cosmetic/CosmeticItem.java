/*
 * Base for a drawable piece of a Cosmetic: it holds the position, parent, type tag and envelope,
 * and leaves drawing, binary round-tripping, hit testing and handle editing to subclasses.
 */
package cn.braverex.cosmetic;

import android.graphics.Paint;

import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Point;

public abstract class CosmeticItem {
	/**
	 * Set by subclass constructors to a CosmeticItemType value.
	 */
	protected int type;
	protected Cosmetic parent;
	protected float x,y;
	protected Point point = new Point();
	protected Envelope envelope = new Envelope();

	/**
	 * Shared by every item, so a subclass that changes stroke settings while drawing must put them
	 * back for the next item.
	 */
	protected static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CosmeticItem(float x,float y){
		this.x = x;
		this.y = y;
	}

	public abstract void draw(IDisplay display);

	public Envelope getEnvelope(){
		return envelope;
	}

	public abstract byte[] toBinary();

	public abstract int fromBinary(byte[] data, int start);

	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
	}
	public float getX(){
		return x;
	}
	public float getY(){
		return y;
	}

	public Cosmetic getParent(){
		return parent;
	}
	public void setParent(Cosmetic parent){
		this.parent = parent;
	}

	public int getType() {
		return type;
	}

	public abstract double[] getControlPoint(IDisplayTransformation displayTransformation);

	public abstract void setControlPoint(IDisplayTransformation displayTransformation, int handleIndex, float x, float y);

	public abstract double hitTest(IDisplayTransformation displayTransformation, float x, float y);

	public abstract void move(float dx, float dy);


}
