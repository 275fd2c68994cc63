package cn.braverex.gridgis.spatialReference;

import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point3D;

import java.util.Vector;

/**
 * <p>
 * Title:计算空间坐标系统
 * </p>
 * <p>
 * Description:支持四参数,七参数,坐标系统的相互变换.
 * </p>
 * 
 */

public class SpatialReference implements ISpatialReference {
	/*
	 * 用法：先设置好初始化参数，调用addPoint或addPoint3D设置源坐标，再调用pj1Topj2或pj2Topj1
	 */
	private native void useParams(double coords[], double sx, double sy,
			double sRotate, double sScale);

	private native void useParams7(double[] coords, double sx, double sy,
			double sz, double sRotateX, double sRotateY, double sRotateZ,
			double sScale);

	private double[] coords;

	private double shiftX, shiftY, rotationRad, scale; // 用于四参数转换

	private double shiftZ, rotateX, rotateY, rotateZ; // 用于七参数转换

	private PJWrap sourceProj;

	private PJWrap targetProj;

	private Vector points; // 未包含高程值的点向量

	private Vector points3D; // 包含高程值的点向量

	private int paramMode; // 当前是用哪一种参数转换

	/**
	 * 构造函数
	 * 
	 * @param sourceProjDef
	 *            定义源空间坐标系统的一个字符串
	 * @param targetProjDef
	 *            定义目标空间坐标系统的一个字符串
	 */
	public SpatialReference(String sourceProjDef, String targetProjDef) {
		sourceProj = new PJWrap(sourceProjDef);
		targetProj = new PJWrap(targetProjDef);
		points = new Vector();
		points3D = new Vector();
		paramMode = 0;
	}

	/**
	 * @param p
	 *            加入一个点
	 */
	public void addPoint(IPoint p) {
		// Only one kind of point list is kept, so adding a 2D point drops any 3D points.
		points3D.clear();
		points.addElement(p);
	}

	/**
	 * @param p
	 *            加入一个三维点
	 */
	public void addPoint3D(Point3D p) {
		// Adding a 3D point drops any 2D points.
		points.clear();
		points3D.addElement(p);
	}

	/**
	 * 清空点
	 */
	public void clear() {
		points.clear();
		points3D.clear();
	}

	/**
	 * @return 将输入的点按sourceProjDef参数转换为按targetProjDef参数进行计算后的点
	 */
	public double[] pj1Topj2() {
		// 2D points take priority, and 3D points are used only when no 2D points exist. The result
		// holds x,y pairs or x,y,z triples, so 3 points give 6 or 9 doubles. Returns null when
		// there are no points or a SpatialReferenceException is raised.
		int size = points.size();
		coords = null;
		int m;
		int i;
		int j;
		if (size > 0) {
			coords = new double[(size << 1)];
			for (i = 0, j = 0; i < size; i++) {
				coords[j++] = ((IPoint) points.get(i)).getX();
				coords[j++] = ((IPoint) points.get(i)).getY();

			}
			// The unreachable throw makes the catch legal in Java, because the native methods
			// declare no checked exception.
			try {
				// the native calls may raise SpatialReferenceException through JNI
				if (false)
					throw (SpatialReferenceException) null;
				sourceProj.transform(targetProj, 2, coords, 0, size);

				// The four-parameter adjustment applies only on the 2D path.
				if (paramMode == 1)
					useParams(coords, shiftX, shiftY, rotationRad, scale);

			} catch (SpatialReferenceException ex) {
				return null;

			}
		} else {
			m = points3D.size();
			if (m == 0)
				return null;
			coords = new double[(m * 3)];
			for (i = 0, j = 0; i < m; i++) {
				coords[j++] = ((Point3D) points3D.get(i)).getX();
				coords[j++] = ((Point3D) points3D.get(i)).getY();
				coords[j++] = ((Point3D) points3D.get(i)).getZ();
			}
			try {
				// the native calls may raise SpatialReferenceException through JNI
				if (false)
					throw (SpatialReferenceException) null;
				sourceProj.transform(targetProj, 3, coords, 0, m);
				// The seven-parameter adjustment applies only on the 3D path.
				if (paramMode == 2)
					useParams7(coords, shiftX, shiftY, shiftZ, rotateX, rotateY,
							rotateZ, scale);
			} catch (SpatialReferenceException ex) {
				return null;

			}
		}
		return coords;
	}

	/**
	 * @return 返回原始目标空间， 原理：用目标空间坐标描述当前源空间中的点
	 */
	public double[] pj2Topj1() {
		// Converts only 2D points and applies no four- or seven-parameter adjustment. With only 3D
		// points it returns null.
		int size = points.size();
		if (size == 0)
			return null;
		coords = null;
		coords = new double[(size << 1)];
		for (int i = 0, j = 0; i < size; i++) {
			coords[j++] = ((IPoint) points.get(i)).getX();
			coords[j++] = ((IPoint) points.get(i)).getY();
		}
		try {
			// the native call may raise SpatialReferenceException through JNI
			if (false)
				throw (SpatialReferenceException) null;
			targetProj.transform(sourceProj, 2, coords, 0, size);
		} catch (SpatialReferenceException ex) {
			return null;
		}
		return coords;
	}

	/**
	 * 设置四参数,仅用于二维数据
	 * 
	 * @param sx
	 *            X方向上的位移
	 * @param sy
	 *            Y方向上的位移
	 * @param sRotate
	 *            旋转角度（度）
	 * @param sScale
	 *            尺度因子
	 */
	public void setParams(double sx, double sy, double sRotate, double sScale) {
		shiftX = sx;
		shiftY = sy;
		// Degrees to radians, so 90 becomes about 1.5708. The seven-parameter rotations are stored
		// as given.
		rotationRad = sRotate * Math.PI / 180;
		scale = sScale;

		// Whichever setParams was called last decides the mode.
		paramMode = 1;
	}

	/**
	 * 设置七参数,用于三维数据
	 * 
	 * @param sx
	 *            X方向上的位移
	 * @param sy
	 *            Y方向上的位移
	 * @param sz
	 *            Z方向上的位移
	 * @param sRotateX
	 *            X轴方向上的旋转参数
	 * @param sRotateY
	 *            Y轴方向上的旋转参数
	 * @param sRotateZ
	 *            Z轴方向上的旋转参数
	 * @param sScale
	 *            尺度因子
	 */
	public void setParams(double sx, double sy, double sz, double sRotateX,
			double sRotateY, double sRotateZ, double sScale) {
		shiftX = sx;
		shiftY = sy;
		shiftZ = sz;
		rotateX = sRotateX;
		rotateY = sRotateY;
		rotateZ = sRotateZ;
		scale = sScale;

		paramMode = 2;
	}
}
