package cn.braverex.gridgis.util;

import android.graphics.Matrix;

import java.util.ArrayList;

final class SvgState
{
	boolean visible;
	float strokeWidth;

	String id;
	String parentId;
	ArrayList children = new ArrayList();

	float x;
	float y;
	float width;
	float height;
	float rx;
	float ry;

	ArrayList points = new ArrayList();

	Matrix transform = null;

	SvgState()
	{

	}

	/**
	 * The result keeps this state's id, and parentId names the parent.
	 */
	public SvgState inheritFrom(SvgState parent)
	{
		SvgState result = new SvgState();
		result.id = this.id;
		result.parentId = parent.id;
		result.visible = parent.visible;

		result.x = parent.x;
		result.width = parent.width;
		result.y = parent.y;
		result.height = parent.height;
		result.rx = parent.rx;
		result.ry = parent.ry;
		result.strokeWidth = parent.strokeWidth;

		// The children and points lists and the own transform are shared by reference, not copied.
		result.children = this.children;
		result.points = this.points;
		result.transform = this.transform;

		if (parent.transform != null)
		{
			if (this.transform == null)
			{
				// When only the parent has a transform, the same Matrix object is shared.
				result.transform = parent.transform;
			} else
			{
				Matrix m = new Matrix(this.transform);
				// The result is parent times this, so points pass through the own transform
				// first.
				m.postConcat(parent.transform);
				result.transform = m;
			}
		}

		return result;
	}
}
