/*
 * An element holding a type code with a single size value.
 */
package cn.braverex.cosmetic;

final class CosmeticWidthElement extends CosmeticElement {
	float size;
	CosmeticWidthElement(char typeCode,float size) {
		super(typeCode);
		this.size = size;
	}
}
