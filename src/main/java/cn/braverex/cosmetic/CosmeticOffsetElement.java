/*
 * An element holding a type code with an X and Y offset.
 */
package cn.braverex.cosmetic;

final class CosmeticOffsetElement extends CosmeticElement {
	float offsetX;
	float offsetY;
	CosmeticOffsetElement(char typeCode,float offsetX,float offsetY) {
		super(typeCode);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
