/*
 * An element that carries only the type code 'z' and no other data.
 */
package cn.braverex.cosmetic;

final class CosmeticEndElement extends CosmeticElement {
	CosmeticEndElement() {
		super('z');
	}
}
