/*
 * An element holding a type code with an X and Y anchor.
 */
package cn.braverex.cosmetic;

final class CosmeticPointElement extends CosmeticElement {
	float anchorX;
	float anchorY;
	CosmeticPointElement(char typeCode,float anchorX,float anchorY) {
		super(typeCode);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}
}
