/*
 * Integer codes for cosmetic item kinds; the rectangle, SVG and text items assign Rect, Svg and
 * Text to their inherited type field.
 */
package cn.braverex.cosmetic;

public final class CosmeticItemType {
	/**
	 * 矩形
	 */
	public static final int Rect = 0;
	/**
	 * 直线
	 */
	public static final int Line = 1;
	/**
	 * 圆
	 */
	public static final int Circle = 2;
	/**
	 * 椭圆
	 */
	public static final int Ellipse = 3;
	/**
	 * 曲线
	 */
	public static final int Path = 4;
	/**
	 * 文字
	 */
	public static final int Text = 5;
	/**
	 * svg图
	 */
	public static final int Svg = 6;
}
