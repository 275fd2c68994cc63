/*
 * Holds one segment between two MyPoint ends, with a tag bz, a path type lxlx and an integer
 * distance; it does no checks or computation.
 */
package com.yy.navi;

public class LinePO {
	// 起点
	private MyPoint beginPoint;
	// 终点
	private MyPoint endPoint;
	// 类型
	private String bz;
	// 类型
	private int lxlx;//0：过渡路径；1：地面路径
	/**
	 * Defaults to 0 until set.
	 */
	private int distance;

	public MyPoint getBeginPoint() {
		return beginPoint;
	}

	public void setBeginPoint(MyPoint beginPoint) {
		this.beginPoint = beginPoint;
	}

	public MyPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(MyPoint endPoint) {
		this.endPoint = endPoint;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}
	
	public int getLxlx() {
		return lxlx;
	}

	public void setLxlx(int lxlx) {
		this.lxlx = lxlx;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

}
