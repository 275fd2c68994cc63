/*
 * Base for cosmetic elements, each tagged by a one-character type code.
 */
package cn.braverex.cosmetic;

abstract class CosmeticElement {
	char typeCode;
	CosmeticElement(char typeCode) {
		this.typeCode = typeCode;
	}
}
