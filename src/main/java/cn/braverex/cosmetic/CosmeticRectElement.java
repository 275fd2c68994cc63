/*
 * An element holding a type code and four rectangle edges; its constructor takes them in the order
 * right, bottom, left, top.
 */
package cn.braverex.cosmetic;

final class CosmeticRectElement extends CosmeticElement {
	float left;
	float top;
	float right;
	float bottom;
	CosmeticRectElement(char typeCode,float right, float bottom,float left,float top) {
		super(typeCode);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
