/*
 * An element with the fixed type code 'a' that holds a start point, an end point, a radius, and
 * color and style index values.
 */
package cn.braverex.cosmetic;

final class CosmeticSymbolElement extends CosmeticElement {
	float startX;
	float startY;
	float endX;
	float endY;
	float radius;
	int colorIndex;
	int styleIndex;
	
	CosmeticSymbolElement(float startX,float startY,float endX, float endY,float radius,int colorIndex,int styleIndex) {
		super('a');
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.radius = radius;
		this.colorIndex = colorIndex;
		this.styleIndex = styleIndex;
	}
}
