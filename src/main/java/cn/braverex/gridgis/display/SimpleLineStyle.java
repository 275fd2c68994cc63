/*
 * Byte codes 0 to 6 for the line styles that a SimpleLineSymbol stores and returns from getStyle.
 */
package cn.braverex.gridgis.display;

public final class SimpleLineStyle {
	public final static byte Road = 0;

	public final static byte Railway = 1;

	public final static byte DashDot = 2;

	public final static byte Dash = 3;

	public final static byte CarStorageBracket = 4;

	public final static byte TrafficBarrier = 5;

	public final static byte FloodControlWall = 6;
}
