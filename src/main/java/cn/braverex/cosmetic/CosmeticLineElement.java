/*
 * An element holding a type code, an offset pair and a bounding box given as min and max corners.
 */
package cn.braverex.cosmetic;

final class CosmeticLineElement extends CosmeticElement {
	float offsetX;
	float offsetY;
	float minX;
	float minY;
	float maxX;
	float maxY;
	
	CosmeticLineElement(char typeCode,float minX, float minY,float maxX,float maxY,float offsetX,float offsetY) {
		super(typeCode);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}
}
