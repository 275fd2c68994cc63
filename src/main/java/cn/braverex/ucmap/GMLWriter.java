/*
 * Serializes the library's geometries into GML 3 strings, choosing the markup from the numeric
 * geometry type code (1 point, 3 line string, 5 polygon, 12 multi-line string, 10 multi-polygon).
 * The four-argument toGML3 chooses between the x-y writer and toGML3Reverse, which writes the same
 * markup with each pair as y then x. The feature-level toGML3 wraps that geometry markup in an
 * element named after the shape field and appends one element per attribute value. Every
 * coordinate is printed with six decimals under Locale.ROOT. The two geometry writers differ on a
 * type mismatch: one returns null, the other an empty string.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.util.Locale;
import java.util.Vector;

/**
 * 将几何对象转换成GML3格式字符串
 * @hide
 */
public final class GMLWriter
{

	/**
	 * Writes coordinates in x y order. Returns null when the geometry's own type code differs from
	 * geoType, when it is 8 (multi-point), or for any code without a case, so callers must check
	 * for null.
	 */
	public static final String toGML3(IGeometry geoObject, String srs, int geoType)
	{
		if (geoObject.getGeometryType() != geoType)
			return null;

		String gml = null;
		switch (geoObject.getGeometryType())
		{
		case 1: // Point
		{
			Point poi = (Point) geoObject;
			// Locale.ROOT keeps the decimal separator a dot in any device locale, and %f gives six
			// decimals, so x 116.4, y 39.9 becomes "116.400000 39.900000".
			gml = String.format(Locale.ROOT, "<gml:Point srsName=\"%s\"><gml:pos>%f %f</gml:pos></gml:Point>", srs, poi.getX(), poi.getY());
			break;
		}
		case 3: // LineString
		{
			LineString temLine = (LineString) geoObject;
			// Only the srs goes through this format, so no locale is needed here; each point then
			// appends "x y " with a trailing space.
			gml = String.format("<gml:LineString srsName=\"%s\"><gml:posList>", srs);			
			int size = temLine.getNumPoints();
			IPoint point = null;
			for (int i = 0; i < size; i++)
			{
				point = temLine.getPoint(i);		
				gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());				
			}			
			// Drops the space left after the last pair before closing posList, so two points give
			// "x1 y1 x2 y2" with no trailing blank.
			gml = gml.substring(0, gml.length() - 1);
			gml += "</gml:posList></gml:LineString>";			
			break;
		}
		case 5: // Polygon
		{
			Polygon polygon = (Polygon) geoObject;
			// The exterior ring is written first, then one interior element per hole, which is the
			// order GML expects inside a polygon.
			gml = String.format("<gml:Polygon srsName=\"%s\"><gml:exterior><gml:LinearRing><gml:posList>", srs);
			// 外部多边形
			LinearRing linearRing = (LinearRing) polygon.getExteriorRing();
			int numPoints = linearRing.getNumPoints();
			IPoint point = null;
			for (int i = 0; i < numPoints; i++)
			{
				point = linearRing.getPoint(i);
				gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());
			}
			gml = gml.substring(0, gml.length() - 1);
			gml += "</gml:posList></gml:LinearRing></gml:exterior>";
			// 内部多边形们
			int tNum = polygon.getNumInteriorRing();
			// Each hole repeats the same append-and-trim steps in its own posList.
			for (int i = 0; i < tNum; i++)
			{
				gml += "<gml:interior><gml:LinearRing><gml:posList>";
				linearRing = (LinearRing) polygon.getInteriorRing(i);
				int tNumPoints = linearRing.getNumPoints();
				for (int j = 0; j < tNumPoints; j++)
				{
					point = linearRing.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LinearRing></gml:interior>";
			}
			// 结束标签
			gml += "</gml:Polygon>";
			break;
		}			
		case 12: // MultiLineString
		{
			MultiLineString multiLineString = (MultiLineString) geoObject;
			// Each member line becomes its own lineStringMember with a separate posList.
			gml = String.format("<gml:MultiLineString srsName=\"%s\">", srs);
			int numGeom = multiLineString.getNumGeometries();
			for (int i = 0; i < numGeom; i++)
			{
				gml += "<gml:lineStringMember><gml:LineString><gml:posList>";
				LineString line = (LineString) multiLineString.getGeometry(i);
				int numPoints = line.getNumPoints();
				IPoint point = null;
				for (int j = 0; j < numPoints; j++)
				{
					point = line.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LineString></gml:lineStringMember>";
			}
			// 结束标签
			gml += "</gml:MultiLineString>";
			break;
		}
		case 10: // MultiPolygon
		{
			MultiPolygon multiPolygon = (MultiPolygon) geoObject;
			// Multi-polygons are written as a GML MultiSurface, with each polygon in a
			// surfaceMember using the same exterior and interior layout as the single-polygon
			// case.
			gml = String.format("<gml:MultiSurface srsName=\"%s\">", srs);
			int numGeom = multiPolygon.getNumGeometries();
			for (int i = 0; i < numGeom; i++)
			{
				gml += "<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>";
				Polygon polygon = (Polygon) multiPolygon.getGeometry(i);
				// 外部多边形
				LinearRing linearRing = (LinearRing) polygon.getExteriorRing();
				int numPoints = linearRing.getNumPoints();
				IPoint point = null;
				for (int j = 0; j < numPoints; j++)
				{
					point = linearRing.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LinearRing></gml:exterior>";
				// 内部多边形们
				int tNum = polygon.getNumInteriorRing();
				for (int j = 0; j < tNum; j++)
				{
					gml += "<gml:interior><gml:LinearRing><gml:posList>";
					linearRing = (LinearRing) polygon.getInteriorRing(j);
					int tNumPoints = linearRing.getNumPoints();
					for (int k = 0; k < tNumPoints; k++)
					{
						point = linearRing.getPoint(k);
						gml += String.format(Locale.ROOT, "%f %f ", point.getX(), point.getY());
					}
					gml = gml.substring(0, gml.length() - 1);
					gml += "</gml:posList></gml:LinearRing></gml:interior>";
				}
				gml += "</gml:Polygon></gml:surfaceMember>";				
			}
			// 结束标签
			gml += "</gml:MultiSurface>";
			break;
		}
		case 8: // MultiPoint
		{
			// No multi-point output is produced; this null reaches the caller just like a type
			// mismatch.
			gml = null;
			break;
		}
		}
		return gml;
	}

	/**
	 * When reverse is true, pairs are written as y x, otherwise as x y. On a mismatch the reverse
	 * path returns an empty string, while the normal path returns null.
	 */
	public static final String toGML3(IGeometry geoObject, String srs, int geoType, boolean reverse)
	{
		if (reverse)
			return toGML3Reverse(geoObject, srs, geoType);
		return toGML3(geoObject, srs, geoType);
	}

	/**
	 * 将FeatureClass中固定几何类型的要素转换成GML字符串
	 * 
	 * @param srs
	 *            <code>String</code> 指定的空间参考
	 * @return <code>String</code>GML格式的要素字符串
	 */
	public static final String toGML3(Vector fieldNames, IFeature feature, String shapeFieldName, String srs, int geoType, boolean reverse)
	{
		// The feature must have a shape. If its type differs from geoType, the result is an empty
		// string, so neither the geometry nor the attributes of that feature are written.
		IGeometry geoObject = feature.getShape();
		if (geoObject.getGeometryType() != geoType)
			return "";

		String gml = "";

		// The geometry goes inside an element named by shapeFieldName, e.g.
		// "<the_geom>...</the_geom>" for a field called the_geom.
		gml += String.format("<%s>", shapeFieldName);
		String geomGml = toGML3(geoObject, srs, geoType, reverse);
		// A null from the x-y writer, such as for a multi-point, leaves the shape element empty
		// instead of printing "null".
		gml += (geomGml != null) ? geomGml : "";
		gml += String.format("</%s>", shapeFieldName);

		String[] values = feature.getValues();
		if (values != null)
		{
			// values is read by the same index as fieldNames, and the loop runs to
			// fieldNames.size(), so values must hold at least that many entries.
			int size = fieldNames.size();
			for (int i = 0; i < size; i++)
			{
				// Skips values that start with a NUL character. Also skips the field named like
				// shapeFieldName so that element is not written a second time.
				if (values[i].startsWith("\0") || ((String) fieldNames.get(i)).equals(shapeFieldName))
					continue;
				// Each kept value is escaped with QueryLayerParam.escapeXml and wrapped in an
				// element named by its field.
				gml += String.format("<%s>%s</%s>", fieldNames.get(i), QueryLayerParam.escapeXml(values[i]), fieldNames.get(i));
			}
		}
		return gml;
	}

	/**
	 * Emits each pair as y then x, for reference systems whose axis order puts y first. Returns an
	 * empty string, not null, on a mismatch or an unhandled type.
	 */
	public static final String toGML3Reverse(IGeometry geoObject, String srs, int geoType)
	{
		if (geoObject.getGeometryType() != geoType)
			return "";
		String gml = "";
		switch (geoObject.getGeometryType())
		{
		case 1: // Point
		{
			Point poi = (Point) geoObject;
			// getY is passed before getX, so a point at x 116.4, y 39.9 prints as "39.900000
			// 116.400000".
			gml = String.format(Locale.ROOT, "<gml:Point srsName=\"%s\"><gml:pos>%f %f</gml:pos></gml:Point>", srs, poi.getY(), poi.getX());
			break;
		}
		case 3: // LineString
		{
			LineString temLine = (LineString) geoObject;
			gml = String.format("<gml:LineString srsName=\"%s\"><gml:posList>", srs);			
			int size = temLine.getNumPoints();
			IPoint point = null;
			for (int i = 0; i < size; i++)
			{
				point = temLine.getPoint(i);
				gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());				
			}			
			gml = gml.substring(0, gml.length() - 1);
			gml += "</gml:posList></gml:LineString>";          
			break;
		}
		case 5: // Polygon
		{
			Polygon polygon = (Polygon) geoObject;
			gml = String.format("<gml:Polygon srsName=\"%s\"><gml:exterior><gml:LinearRing><gml:posList>", srs);
			// 外部多边形
			LinearRing linearRing = (LinearRing) polygon.getExteriorRing();
			int numPoints = linearRing.getNumPoints();
			IPoint point = null;
			for (int i = 0; i < numPoints; i++)
			{
				point = linearRing.getPoint(i);
				gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());
			}
			gml = gml.substring(0, gml.length() - 1);
			gml += "</gml:posList></gml:LinearRing></gml:exterior>";
			// 内部多边形们
			int tNum = polygon.getNumInteriorRing();
			for (int i = 0; i < tNum; i++)
			{
				gml += "<gml:interior><gml:LinearRing><gml:posList>";
				linearRing = (LinearRing) polygon.getInteriorRing(i);
				int tNumPoints = linearRing.getNumPoints();
				for (int j = 0; j < tNumPoints; j++)
				{
					point = linearRing.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LinearRing></gml:interior>";
			}
			// 结束标签
			gml += "</gml:Polygon>";
			break;
		}
		case 12: // MultiLineString
		{
			MultiLineString multiLineString = (MultiLineString) geoObject;
			gml = String.format("<gml:MultiLineString srsName=\"%s\">", srs);
			int numGeom = multiLineString.getNumGeometries();
			for (int i = 0; i < numGeom; i++)
			{
				gml += "<gml:lineStringMember><gml:LineString><gml:posList>";
				LineString line = (LineString) multiLineString.getGeometry(i);
				int numPoints = line.getNumPoints();
				IPoint point = null;
				for (int j = 0; j < numPoints; j++)
				{
					point = line.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LineString></gml:lineStringMember>";
			}
			// 结束标签
			gml += "</gml:MultiLineString>";
			break;
		}
		case 10: // MultiPolygon
		{
			MultiPolygon multiPolygon = (MultiPolygon) geoObject;
			gml = String.format("<gml:MultiSurface srsName=\"%s\">", srs);
			int numGeom = multiPolygon.getNumGeometries();
			for (int i = 0; i < numGeom; i++)
			{
				gml += "<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>";
				Polygon polygon = (Polygon) multiPolygon.getGeometry(i);
				// 外部多边形
				LinearRing linearRing = (LinearRing) polygon.getExteriorRing();
				int numPoints = linearRing.getNumPoints();
				IPoint point = null;
				for (int j = 0; j < numPoints; j++)
				{
					point = linearRing.getPoint(j);
					gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());
				}
				gml = gml.substring(0, gml.length() - 1);
				gml += "</gml:posList></gml:LinearRing></gml:exterior>";
				// 内部多边形们
				int tNum = polygon.getNumInteriorRing();
				for (int j = 0; j < tNum; j++)
				{
					gml += "<gml:interior><gml:LinearRing><gml:posList>";
					linearRing = (LinearRing) polygon.getInteriorRing(j);
					int tNumPoints = linearRing.getNumPoints();
					for (int k = 0; k < tNumPoints; k++)
					{
						point = linearRing.getPoint(k);
						gml += String.format(Locale.ROOT, "%f %f ", point.getY(), point.getX());
					}
					gml = gml.substring(0, gml.length() - 1);
					gml += "</gml:posList></gml:LinearRing></gml:interior>";
				}
				gml += "</gml:Polygon></gml:surfaceMember>";			
			}
			// 结束标签
			gml += "</gml:MultiSurface>";
			break;
		}		
		// Codes without a case, including 8, give an empty string here, unlike the null from
		// toGML3.
		default:
			gml = "";
			break;
		}
		return gml;
	}
}
