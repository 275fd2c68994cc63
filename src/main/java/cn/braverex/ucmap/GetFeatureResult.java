/*
 * Holds parallel vectors from a feature query, where position i in names pairs with position i in
 * fClasses. The count is taken from names alone.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;

import java.util.Vector;

public class GetFeatureResult
{

	public GetFeatureResult(Vector fnames, Vector fclasses)
	{
		this.names = fnames;
		this.fClasses = fclasses;
	}

	public int getCount()
	{
		if (names != null)
			return names.size();
		return 0;
	}

	/**
	 * Only pos at or past the count returns null; pos must also be non-negative.
	 */
	public DynamicFeatureClass getFeatureClass(int pos)
	{
		if (pos >= getCount())
			return null;
		return (DynamicFeatureClass) fClasses.get(pos);
	}

	public String getName(int pos)
	{
		if (pos >= getCount())
			return null;
		return (String) names.get(pos);
	}

	public Vector	names;
	public Vector	fClasses;
}
