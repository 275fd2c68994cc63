/*
 * Holds one record with an identifier string, a coordinate count zbs, six latitude/longitude
 * pairs, a status value dqzt and an mj value. Besides the plain accessors, it offers index-based
 * reads of the pairs.
 */
package com.yy.navi;

public class DwxxPO {
	private String dwbh;// 单位编号
	private Integer zbs;// 坐标数
	private Double wd1;// 点1纬度
	private Double jd1;// 点1经度
	private Double wd2;// 点2纬度
	private Double jd2;// 点2经度
	private Double wd3;// 点3纬度
	private Double jd3;// 点3经度
	private Double wd4;// 点4纬度
	private Double jd4;// 点4经度
	private Double wd5;// 点5纬度
	private Double jd5;// 点5经度
	private Double wd6;// 点6纬度
	private Double jd6;// 点6经度
	private Double dqzt;// 单位状态
	private Double mj;
	/**
	 * Scratch fields written by getWd(int) and getJd(int); they have no setters of their own.
	 */
	private Double wd, jd;

	/**
	 * The index is zero-based: 0 returns wd1 and 5 returns wd6. The chosen value is first stored
	 * in the shared wd field and then returned. An index outside 0–5 matches no case, so the value
	 * left by the previous call comes back; for example, getWd(2) followed by getWd(9) returns wd3
	 * both times, and the result is null if nothing was stored yet.
	 */
	public Double getWd(int index) {
		switch (index) {
		case 0:
			this.wd = wd1;
			break;
		case 1:
			this.wd = wd2;
			break;
		case 2:
			this.wd = wd3;
			break;
		case 3:
			this.wd = wd4;
			break;
		case 4:
			this.wd = wd5;
			break;
		case 5:
			this.wd = wd6;
			break;
		}
		return wd;
	}

	/**
	 * Works like getWd(int), using jd1–jd6 and the shared jd field.
	 */
	public Double getJd(int index) {
		switch (index) {
		case 0:
			this.jd = jd1;
			break;
		case 1:
			this.jd = jd2;
			break;
		case 2:
			this.jd = jd3;
			break;
		case 3:
			this.jd = jd4;
			break;
		case 4:
			this.jd = jd5;
			break;
		case 5:
			this.jd = jd6;
			break;
		}
		return jd;

	}

	public String getDwbh() {
		return dwbh;
	}

	public void setDwbh(String dwbh) {
		this.dwbh = dwbh;
	}

	public Integer getZbs() {
		return zbs;
	}

	public void setZbs(Integer zbs) {
		this.zbs = zbs;
	}

	public Double getWd1() {
		return wd1;
	}

	public void setWd1(Double wd1) {
		this.wd1 = wd1;
	}

	public Double getJd1() {
		return jd1;
	}

	public void setJd1(Double jd1) {
		this.jd1 = jd1;
	}

	public Double getWd2() {
		return wd2;
	}

	public void setWd2(Double wd2) {
		this.wd2 = wd2;
	}

	public Double getJd2() {
		return jd2;
	}

	public void setJd2(Double jd2) {
		this.jd2 = jd2;
	}

	public Double getWd3() {
		return wd3;
	}

	public void setWd3(Double wd3) {
		this.wd3 = wd3;
	}

	public Double getJd3() {
		return jd3;
	}

	public void setJd3(Double jd3) {
		this.jd3 = jd3;
	}

	public Double getWd4() {
		return wd4;
	}

	public void setWd4(Double wd4) {
		this.wd4 = wd4;
	}

	public Double getJd4() {
		return jd4;
	}

	public void setJd4(Double jd4) {
		this.jd4 = jd4;
	}

	public Double getWd5() {
		return wd5;
	}

	public void setWd5(Double wd5) {
		this.wd5 = wd5;
	}

	public Double getJd5() {
		return jd5;
	}

	public void setJd5(Double jd5) {
		this.jd5 = jd5;
	}

	public Double getWd6() {
		return wd6;
	}

	public void setWd6(Double wd6) {
		this.wd6 = wd6;
	}

	public Double getJd6() {
		return jd6;
	}

	public void setJd6(Double jd6) {
		this.jd6 = jd6;
	}

	public Double getDqzt() {
		return dqzt;
	}

	public void setDqzt(Double dqzt) {
		this.dqzt = dqzt;
	}

	public Double getMj() {
		return mj;
	}

	public void setMj(Double mj) {
		this.mj = mj;
	}

}
