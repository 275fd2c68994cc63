/*
 * Pairs a Point from the imported gridgis geometry package with a node name, an obstacle index and
 * an obstacle code string, plus two int fields xh and kplx. It has plain getters and setters only.
 */
package com.yy.navi;

import cn.braverex.gridgis.geometry.Point;

public class MyPoint {
	private int xh;
	/**
	 * May be null until setPoint is called; the int fields default to 0.
	 */
	private Point point;
	private String nodename;
	private int kplx;
	private int zwIndex;// 障碍物在路径中的索引号
	private String zwStr;// 路径中障碍物编号

	public int getXh() {
		return xh;
	}

	public void setXh(int xh) {
		this.xh = xh;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public int getKplx() {
		return kplx;
	}

	public void setKplx(int kplx) {
		this.kplx = kplx;
	}

	public int getZwIndex() {
		return zwIndex;
	}

	public void setZwIndex(int zwIndex) {
		this.zwIndex = zwIndex;
	}

	public String getZwStr() {
		return zwStr;
	}

	public void setZwStr(String zwStr) {
		this.zwStr = zwStr;
	}
}
