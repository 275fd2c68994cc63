/*
 * Connects Java-side layer objects to a native map-data library through static methods that share
 * static fields. Each load or restore method stores its target collection (and, for restores, a
 * base path and a node array) in a static field, calls a native method, then sets the field back
 * to null. The public static create* methods read those fields, so they work only while such a
 * native call is running, and only one load can be in progress at a time. createGeometry turns
 * flat coordinate arrays into Java geometries, while the handle-taking variants build geometries
 * backed by native handles.
 */
package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.NewDisplayTransformation;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Geometry;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ShapeDatabase
{
  public static native boolean check(String value, String key);

  public static native boolean de(String source, String target);

  public static native boolean has(String path);

  public static native void en(String source, String target);

  static native Object getLayerFields(SQLiteDatabase database);

  static native Object getLayerParams(SQLiteDatabase database);

  static native IGeometry bytesToGeometry0(byte[] data);

  static native void relink();

  static native void init(String path);

  static native int getUsedMemory();

  private static native void loadFixedNodes(String path, int[] nodes);

  /**
   * Publishes the node list in fixedNodes for createFeatureToFixedNode, then hands the native
   * loader one depth and slot pair per node.
   */
  static void loadFixedNodeList(String path, Vector list)
  {
    fixedNodes = list;
    int size = list.size();
    // Two ints per node: a list with depth/slot (3,7) and (4,9) packs to [3,7,4,9].
    int[] packed = new int[size << 1];
    for (int i = 0; i < size; i++)
    {
      packed[(i << 1)] = ((QuadTreeNodeLite)list.get(i)).depth;
      packed[((i << 1) + 1)] = ((QuadTreeNodeLite)list.get(i)).slot;
    }
    loadFixedNodes(path, packed);
    // Cleared afterwards, so createFeatureToFixedNode can only resolve node indexes during the
    // native call above.
    fixedNodes = null;
  }

  /**
   * Flattens each node's values into one array for the native loader and exposes the nodes through
   * nodeFeatureLists, which createFeatureToNodeUseWrap and createFeatureToNodeUseWrap2 read by
   * index.
   */
  static void loadNodes(String path1, String path2, String path3, String path4, String path5, Vector nodes)
  {
    // Null or empty input returns before nodeFeatureLists is touched and before any native call.
    if (nodes == null)
      return;
    if (nodes.size() == 0)
      return;
    nodeFeatureLists = nodes;
    int len = nodes.size();
    int total = 0;
    // One extra slot per node holds its count, so nodes with values [5,6] and [] need 3 + 1 = 4
    // ints.
    for (int j = 0; j < len; j++)
      total += ((QuadTreeNode)nodes.elementAt(j)).getValues().length + 1;

    // each node contributes its value count followed by its values
    int[] numberOfPoints2 = new int[total];
    int k = 0;
    for (int l = 0; l < len; l++)
    {
      int[] values = ((QuadTreeNode)nodes.elementAt(l)).getValues();
      // Continuing that example, the array becomes [2,5,6,0]; an empty node still writes its zero
      // count.
      numberOfPoints2[k] = values.length;
      System.arraycopy(values, 0, numberOfPoints2, k + 1, values.length);
      k += 1 + values.length;
    }
    loadNodesUseWrap(path1, path2, path3, path4, path5, numberOfPoints2);
    nodeFeatureLists = null;
  }

  static native void loadNodesUseWrap(String path1, String path2, String path3, String path4, String path5, int[] numberOfPoints);

  /**
   * Builds a Java geometry from flat shape data: code 1 gives a Point, 3 a LineString or
   * MultiLineString, 5 a Polygon or MultiPolygon, 8 a Point or MultiPoint, and any other code
   * returns null. partOffsets holds the first point index of each part, and coordinates holds x,y
   * pairs.
   */
  public static IGeometry createGeometry(int geometryCode, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    if (geometryCode != 1)
    {
      if (geometryCode != 3)
      {
        if (geometryCode == 5)
        {
          Envelope envelope = new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]);
          // A sentinel equal to coordinatesCount lets the last part's length be taken as a
          // difference like the others: offsets [0,4] with 9 points become [0,4,9].
          int[] offsets = new int[partCount + 1];
          for (int p = 0; p < partCount; p++)
            offsets[p] = partOffsets[p];
          offsets[partCount] = coordinatesCount;
          LinearRing[] rings = new LinearRing[partCount];
          // Start and length are doubled because each point is two doubles. The subtraction binds
          // before the shift, so with [0,4,9] ring 0 covers doubles 0..7 and ring 1 covers doubles
          // 8..17.
          for (int r = 0; r < partCount; r++)
            rings[r] = new LinearRing(coordinates, offsets[r] << 1, offsets[(r + 1)] - offsets[r] << 1, envelope);
          // clockwise rings start a new polygon, counter-clockwise rings are holes of the current one
          boolean[] ccw = new boolean[partCount];
          int[] holeCounts = new int[partCount];
          // Ring 0 is never tested and always opens the first polygon, whatever its orientation.
          int num = 1;
          if (partCount > 1)
          {
            // First pass only counts: rings [outer, ccw, not-ccw] give num 2 and holeCounts [1,0],
            // so each Polygon can later be sized exactly.
            for (int r = 1; r < partCount; r++)
            {
              ccw[r] = rings[r].isCCW();
              if (!ccw[r])
              {
                num++;
              }
              else
              {
                if (num <= 0)
                  continue;
                holeCounts[(num - 1)] += 1;
              }
            }
          }
          // num stays 1 only when every ring after the first is CCW, so all of them become holes
          // of one polygon; a single ring gives a plain Polygon.
          if (num == 1)
          {
            if (partCount > 1)
            {
              Polygon polygon = new Polygon(rings[0], partCount - 1);
              for (int r = 1; r < partCount; r++)
                polygon.setInteriorRing(r - 1, rings[r]);
              return polygon;
            }
            return new Polygon(rings[0]);
          }
          MultiPolygon multiPolygon = new MultiPolygon(num, envelope);
          // Second pass: a non-CCW ring stores the finished polygon and opens the next one, sized
          // from holeCounts; holeIndex restarts at 0 for each polygon.
          Polygon current = new Polygon(rings[0], holeCounts[0]);
          int polygonIndex = 0;
          int holeIndex = 0;
          for (int r = 1; r < partCount; r++)
          {
            if (!ccw[r])
            {
              multiPolygon.setGeometry(polygonIndex, current);
              polygonIndex++;
              current = new Polygon(rings[r], holeCounts[polygonIndex]);
              holeIndex = 0;
            }
            else
            {
              current.setInteriorRing(holeIndex, rings[r]);
              holeIndex++;
            }
          }
          // The last open polygon is stored after the loop, because the loop stores a polygon only
          // when the next outer ring appears.
          multiPolygon.setGeometry(polygonIndex, current);
          return multiPolygon;
        }

        if (geometryCode == 8)
        {
          Envelope envelope = new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]);
          // More than one point yields a MultiPoint filled pair by pair. Otherwise only the first
          // pair is read, so at least one pair must be present.
          if (coordinatesCount > 1)
          {
            MultiPoint multiPoint = new MultiPoint(coordinatesCount, envelope);
            int c = 0;
            for (int p = 0; p < coordinatesCount; p++)
            {
              Point point = new Point(coordinates[c], coordinates[c + 1]);
              multiPoint.setGeometry(p, point);
              c += 2;
            }
            return multiPoint;
          }
          return new Point(coordinates[0], coordinates[1]);
        }
        // Unrecognised codes give null rather than an exception, so callers may get a Feature with
        // no geometry.
        return null;
      }
      Envelope envelope = new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]);
      // Same sentinel scheme as the polygon branch: each LineString views its own slice of the
      // shared coordinates array.
      int[] offsets = new int[partCount + 1];
      for (int p = 0; p < partCount; p++)
        offsets[p] = partOffsets[p];
      offsets[partCount] = coordinatesCount;
      MultiLineString multiLineString = null;
      // The multi container exists only for several parts. With partCount 1 the single LineString
      // is returned, and with 0 parts the result is null.
      if (partCount > 1)
        multiLineString = new MultiLineString(partCount, envelope);
      LineString lineString = null;
      for (int lineCount = 0; lineCount < partCount; lineCount++)
      {
        lineString = new LineString(coordinates, offsets[lineCount] << 1, offsets[(lineCount + 1)] - offsets[lineCount] << 1, envelope);
        if (partCount > 1)
        {
          multiLineString.setGeometry(lineCount, lineString);
        }
      }
      if (multiLineString == null)
        return lineString;
      return multiLineString;
    }
    else
    {
      // Code 1 reads only the first coordinate pair, whatever coordinatesCount says.
      return new Point(coordinates[0], coordinates[1]);
    }
  }

  /**
   * Called with one record for a fixed node. It wraps the native handle as a line or polygon
   * geometry, splits the UTF-8 attribute text into up to four parts, and appends a Feature to the
   * Vector at nodeIndex in fixedFeatureLists. Any geometryType other than 3 or 5 leaves the
   * geometry null. The method always returns null.
   */
  public static IGeometry createFeatureToFixedNodeUseWrap(int nodeIndex, int featureId, long handle, byte[] data, int geometryType, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    Geometry geometry = null;
    if (geometryType == 3)
    {
      // Several parts produce the multi wrapper sized by partCount. One part uses the single
      // wrapper with index 0. Bounds go to Envelope in the order 0, 2, 1, 3.
      if (partCount > 1)
        geometry = new NativeMultiLineString(handle, partCount, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
      else
        geometry = new NativeLineString(handle, 0, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
    } else if (geometryType == 5)
    {
      if (partCount > 1)
        geometry = new NativeMultiPolygon(handle, partCount, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
      else
        geometry = new NativePolygon(handle, 0, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
    }
    // With no attribute bytes, the Feature is built with null text and the split flags are not
    // consulted.
    if (data == null)
    {
      ((Vector)fixedFeatureLists.get(nodeIndex)).addElement(new Feature(geometry, null, featureId, 0, 0));
      return null;
    }
    try
    {
      int length = data.length;
      // UTF-8 is a charset every Java platform must support, so the catch below is not expected to
      // run. If it did, no Feature would be added.
      String text = new String(data, 0, length, "utf-8");
      String caretPart = null;
      String dollarPart = null;
      String atPart = null;
      // The '^' and '@' split runs before the '$' split, so a '$' that follows the last '^' stays
      // in caretPart or atPart and never reaches dollarPart.
      if (caretSplit)
      {
        if (atSplit)
        {
          int caretIndex = text.lastIndexOf("^");
          int atIndex = text.lastIndexOf("@");
          // Both markers must be present, otherwise the text is kept whole, '^' included. The last
          // '@' must come after the last '^': "name^cat@tag" gives text "name", caretPart "cat"
          // and atPart "tag".
          if ((caretIndex != -1) && (atIndex != -1))
          {
            caretPart = text.substring(caretIndex + 1, atIndex);
            atPart = text.substring(atIndex + 1, text.length());
            text = text.substring(0, caretIndex);
          }
        }
        else
        {
          int caretIndex = text.lastIndexOf("^");
          if (caretIndex != -1)
          {
            caretPart = text.substring(caretIndex + 1, text.length());
            text = text.substring(0, caretIndex);
          }
        }
      }
      // The first '$' is used. Text without a '$' is kept whole and dollarPart stays null.
      if (dollarSplit)
      {
        int dollarIndex = text.indexOf("$");
        if (dollarIndex != -1)
        {
          dollarPart = text.substring(dollarIndex + 1, text.length());
          text = text.substring(0, dollarIndex);
        }
      }
      // The three optional parts take fixed constructor positions; createFeatureToNodeUseWrap
      // fills the same positions from its four byte arrays.
      Feature feature = new Feature(geometry, text, dollarPart, caretPart, atPart, featureId);
      ((Vector)fixedFeatureLists.get(nodeIndex)).addElement(feature);
    } catch (UnsupportedEncodingException encodingException)
    {
      encodingException.printStackTrace();
    }
    return null;
  }

  /**
   * Like the fixed-node variants, but it builds a Java geometry and keeps the whole decoded text
   * without any splitting. The Feature goes into the items of the QuadTreeNodeLite at nodeIndex in
   * fixedNodes, which only loadFixedNodeList sets.
   */
  public static IGeometry createFeatureToFixedNode(int nodeIndex, int featureId, byte[] data, int geometryType, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    IGeometry geometry = createGeometry(geometryType, bounds, partCount, partOffsets, coordinatesCount, coordinates);
    String text = null;
    if (data != null)
      try
      {
        text = new String(data, 0, data.length, "utf-8");
      }
      catch (UnsupportedEncodingException encodingException)
      {
        encodingException.printStackTrace();
      }
    Feature feature = new Feature(geometry, text, featureId, 0, 0);
    ((QuadTreeNodeLite)fixedNodes.get(nodeIndex)).items.addElement(feature);
    return null;
  }

  /**
   * Same attribute splitting and target list as createFeatureToFixedNodeUseWrap, but the geometry
   * is built in Java by createGeometry instead of being wrapped around a native handle.
   */
  public static IGeometry createFeatureToFixedNodeUseWrap2(int nodeIndex, int featureId, byte[] data, int geometryType, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    IGeometry geometry = createGeometry(geometryType, bounds, partCount, partOffsets, coordinatesCount, coordinates);
    // A null geometry from createGeometry is still stored, as long as the node list exists.
    if (data == null)
    {
      ((Vector)fixedFeatureLists.get(nodeIndex)).addElement(new Feature(geometry, null, featureId, 0, 0));
      return null;
    }
    try
    {
      String text = new String(data, 0, data.length, "utf-8");
      String caretPart = null;
      String dollarPart = null;
      String atPart = null;
      if (caretSplit)
      {
        if (atSplit)
        {
          int caretIndex = text.lastIndexOf("^");
          int atIndex = text.lastIndexOf("@");
          if ((caretIndex != -1) && (atIndex != -1))
          {
            caretPart = text.substring(caretIndex + 1, atIndex);
            atPart = text.substring(atIndex + 1, text.length());
            text = text.substring(0, caretIndex);
          }
        }
        else
        {
          int caretIndex = text.lastIndexOf("^");
          if (caretIndex != -1)
          {
            caretPart = text.substring(caretIndex + 1, text.length());
            text = text.substring(0, caretIndex);
          }
        }
      }
      // Only the first '$' splits, so "a$b$c" leaves text "a" and dollarPart "b$c".
      if (dollarSplit)
      {
        int dollarIndex = text.indexOf("$");
        if (dollarIndex != -1)
        {
          dollarPart = text.substring(dollarIndex + 1, text.length());
          text = text.substring(0, dollarIndex);
        }
      }
      Feature feature = new Feature(geometry, text, dollarPart, caretPart, atPart, featureId);
      ((Vector)fixedFeatureLists.get(nodeIndex)).addElement(feature);
    } catch (UnsupportedEncodingException encodingException)
    {
      encodingException.printStackTrace();
    }
    return null;
  }

  /**
   * Builds a handle-backed geometry like createFeatureToFixedNodeUseWrap, then decodes each
   * non-null byte array as UTF-8 and adds a Feature to the items of the QuadTreeNode at nodeIndex
   * in nodeFeatureLists. bytes1 to bytes4 fill the same constructor positions as text, dollarPart,
   * caretPart and atPart in the split-based methods.
   */
  public static IGeometry createFeatureToNodeUseWrap(int nodeIndex, int featureId, long handle, byte[] bytes1, byte[] bytes2, byte[] bytes3, byte[] bytes4, int geometryType, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    Geometry geometry = null;
    if (geometryType == 3)
    {
      if (partCount > 1)
        geometry = new NativeMultiLineString(handle, partCount, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
      else
        geometry = new NativeLineString(handle, 0, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
    } else if (geometryType == 5)
    {
      if (partCount > 1)
        geometry = new NativeMultiPolygon(handle, partCount, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
      else
        geometry = new NativePolygon(handle, 0, new Envelope(bounds[0], bounds[2], bounds[1], bounds[3]));
    }
    // nodeFeatureLists is only set during loadNodes, so this method must run inside that native
    // call.
    Vector items = ((QuadTreeNode)nodeFeatureLists.get(nodeIndex)).items;
    // Without bytes1, bytes2 is never read, and without bytes3, bytes4 is never read. The same
    // pairing holds in the branches below.
    if (bytes1 == null)
    {
      if (bytes3 == null)
      {
        Feature feature = new Feature(geometry, null, featureId, 0, 0);
        items.addElement(feature);
        return null;
      }
      try
      {
        if (bytes4 == null)
        {
          String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
          Feature feature = new Feature(geometry, null, null, str3, featureId);
          items.addElement(feature);
          return null;
        }
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
        Feature feature = new Feature(geometry, null, null, str3, str4, featureId);
        items.addElement(feature);
        return null;
      }
      catch (UnsupportedEncodingException encodingException)
      {
        encodingException.printStackTrace();
        return null;
      }
    }
    try
    {
      // Here bytes1 is present: the number of Strings passed picks the Feature constructor, and a
      // missing bytes2 is passed as an explicit null.
      if (bytes2 == null)
      {
        if (bytes3 == null)
        {
          String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
          Feature feature = new Feature(geometry, str1, featureId, 0, 0);
          items.addElement(feature);
          return null;
        }
        if (bytes4 == null)
        {
          String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
          String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
          Feature feature = new Feature(geometry, str1, null, str3, featureId);
          items.addElement(feature);
          return null;
        }
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
        Feature feature = new Feature(geometry, str1, null, str3, str4, featureId);
        items.addElement(feature);
        return null;
      }
      // bytes1 and bytes2 present without bytes3 selects the four-argument constructor, ignoring
      // bytes4.
      if (bytes3 == null)
      {
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
        Feature feature = new Feature(geometry, str1, str2, featureId);
        items.addElement(feature);
        return null;
      }
      if (bytes4 == null)
      {
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        Feature feature = new Feature(geometry, str1, str2, str3, featureId);
        items.addElement(feature);
        return null;
      }
      String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
      String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
      String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
      String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
      Feature feature = new Feature(geometry, str1, str2, str3, str4, featureId);
      items.addElement(feature);
      return null;
    }
    catch (UnsupportedEncodingException encodingException)
    {
      encodingException.printStackTrace();
      return null;
    }
  }

  /**
   * Same null-driven constructor choice as createFeatureToNodeUseWrap, but the geometry comes from
   * createGeometry, so partOffsets and coordinates are used instead of a native handle.
   */
  public static IGeometry createFeatureToNodeUseWrap2(int nodeIndex, int featureId, byte[] bytes1, byte[] bytes2, byte[] bytes3, byte[] bytes4, int geometryType, double[] bounds, int partCount, int[] partOffsets, int coordinatesCount, double[] coordinates)
  {
    IGeometry geometry = createGeometry(geometryType, bounds, partCount, partOffsets, coordinatesCount, coordinates);
    Vector items = ((QuadTreeNode)nodeFeatureLists.get(nodeIndex)).items;
    if (bytes1 == null)
    {
      if (bytes3 == null)
      {
        Feature feature = new Feature(geometry, null, featureId, 0, 0);
        items.addElement(feature);
        return null;
      }
      try
      {
        if (bytes4 == null)
        {
          String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
          Feature feature = new Feature(geometry, null, null, str3, featureId);
          items.addElement(feature);
          return null;
        }
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
        Feature feature = new Feature(geometry, null, null, str3, str4, featureId);
        items.addElement(feature);
        return null;
      }
      catch (UnsupportedEncodingException encodingException)
      {
        encodingException.printStackTrace();
        return null;
      }
    }
    try
    {
      if (bytes2 == null)
      {
        if (bytes3 == null)
        {
          String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
          Feature feature = new Feature(geometry, str1, featureId, 0, 0);
          items.addElement(feature);
          return null;
        }
        if (bytes4 == null)
        {
          String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
          String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
          Feature feature = new Feature(geometry, str1, null, str3, featureId);
          items.addElement(feature);
          return null;
        }
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
        Feature feature = new Feature(geometry, str1, null, str3, str4, featureId);
        items.addElement(feature);
        return null;
      }
      if (bytes3 == null)
      {
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
        Feature feature = new Feature(geometry, str1, str2, featureId);
        items.addElement(feature);
        return null;
      }
      if (bytes4 == null)
      {
        String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
        String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
        String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
        Feature feature = new Feature(geometry, str1, str2, str3, featureId);
        items.addElement(feature);
        return null;
      }
      String str1 = new String(bytes1, 0, bytes1.length, "utf-8");
      String str2 = new String(bytes2, 0, bytes2.length, "utf-8");
      String str3 = new String(bytes3, 0, bytes3.length, "utf-8");
      String str4 = new String(bytes4, 0, bytes4.length, "utf-8");
      Feature feature = new Feature(geometry, str1, str2, str3, str4, featureId);
      items.addElement(feature);
      return null;
    }
    catch (UnsupportedEncodingException encodingException)
    {
      encodingException.printStackTrace();
      return null;
    }
  }

  /**
   * Rebuilds a layer's quadtree from (index, depth, slot) triples and names its bin file. It reads
   * indexNodes, basePath and quadNodes, which only restoreIndexList and restoreFixedIndexList set,
   * and only for the length of their native call.
   */
  public static IGeometry createFixedIndex(int layerIndex, int fileNumber, int[] nodeData)
  {
    ShapefileWriter writer = (ShapefileWriter)indexNodes.get(layerIndex);
    // With basePath "tiles/" and fileNumber 3 the name becomes "tiles/map3.bin".
    writer.layerName = String.format("%smap%s.bin", basePath, fileNumber);
    // The root takes the first triple, so its index entry is skipped. Every later group of four
    // triples must follow it completely, which makes nodeData.length / 3 equal to 1 plus a
    // multiple of 4.
    int nodeCount = nodeData.length / 3;
    int depth = nodeData[1];
    int slot = nodeData[2];
    float[] layerBounds = { (float)writer.extent.getXMin(), (float)writer.extent.getYMin(), (float)writer.extent.getXMax(), (float)writer.extent.getYMax() };
    // The root spans the layer extent as [xMin, yMin, xMax, yMax]; the children's bounds below are
    // cut from it.
    quadNodes[0] = (writer.boundsTree = new BoundsTree(layerBounds));
    quadNodes[0].depth = depth;
    quadNodes[0].slot = slot;
    int k = 1;
    int m = 3;
    // each step reads the four children of one parent as (index, depth, slot) triples
    while (k < nodeCount)
    {
      int index = nodeData[(m++)];
      // The level comes from the index: 2 gives floor(log4 7) = 1 and 6 gives floor(log4 19) = 2.
      // It is computed once and reused for the three siblings.
      byte level = (byte)(int)Math.floor(Math.log(index * 3 + 1) / Math.log(4.0));
      depth = nodeData[(m++)];
      slot = nodeData[(m++)];
      quadNodes[index] = new QuadTreeNodeLite(index, null, level);
      QuadTreeNodeLite node = quadNodes[index];
      node.depth = depth;
      node.slot = slot;
      // Only the first child's parent is looked up, so a parent must appear before its children,
      // and each group must list siblings in the order southwest, northwest, northeast, southeast.
      int parent = node.getParentIndex();
      float[] parentBounds = quadNodes[parent].bounds;
      // Parent [0,0,8,4] gives halves 4 and 2, so the quadrants are SW [0,0,4,2], NW [0,2,4,4], NE
      // [4,2,8,4] and SE [4,0,8,2].
      float halfWidth = (parentBounds[2] - parentBounds[0]) / 2.0F;
      float halfHeight = (parentBounds[3] - parentBounds[1]) / 2.0F;
      node.bounds = (new float[] { parentBounds[0], parentBounds[1], parentBounds[0] + halfWidth, parentBounds[1] + halfHeight });
      quadNodes[parent].southWest = node;
      int index2 = nodeData[(m++)];
      depth = nodeData[(m++)];
      slot = nodeData[(m++)];
      quadNodes[index2] = new QuadTreeNodeLite(index2, null, level);
      node = quadNodes[index2];
      node.depth = depth;
      node.slot = slot;
      node.bounds = (new float[] { parentBounds[0], parentBounds[1] + halfHeight, parentBounds[0] + halfWidth, parentBounds[3] });
      quadNodes[parent].northWest = node;
      int index3 = nodeData[(m++)];
      depth = nodeData[(m++)];
      slot = nodeData[(m++)];
      quadNodes[index3] = new QuadTreeNodeLite(index3, null, level);
      node = quadNodes[index3];
      node.depth = depth;
      node.slot = slot;
      node.bounds = (new float[] { parentBounds[0] + halfWidth, parentBounds[1] + halfHeight, parentBounds[2], parentBounds[3] });
      quadNodes[parent].northEast = node;
      int index4 = nodeData[(m++)];
      depth = nodeData[(m++)];
      slot = nodeData[(m++)];
      quadNodes[index4] = new QuadTreeNodeLite(index4, null, level);
      node = quadNodes[index4];
      node.depth = depth;
      node.slot = slot;
      node.bounds = (new float[] { parentBounds[0] + halfWidth, parentBounds[1], parentBounds[2], parentBounds[1] + halfHeight });
      quadNodes[parent].southEast = node;
      k += 4;
    }
    return null;
  }

  /**
   * Points a layer's writer at its bin file and adopts a new native index handle. fileNumber 100
   * instead names the file from the writer's filePath and sets open to false.
   */
  public static IGeometry createFixedIndexUseWrap(int layerIndex, int fileNumber, long handle, int length)
  {
    ShapefileWriter writer = (ShapefileWriter)indexNodes.get(layerIndex);
    if (fileNumber != 100)
    {
      writer.layerName = String.format("%smap%s.bin", basePath, fileNumber);
    }
    else
    {
      writer.layerName = String.format("%s%s.bin", basePath, writer.filePath);
      writer.open = false;
    }
    // A non-zero handle already held is released before being replaced, so each writer keeps at
    // most one; 0 marks that no handle is held.
    if (writer.indexHandle != 0L)
      releaseIndex2(writer.indexHandle);
    writer.indexHandle = handle;
    return null;
  }

  /**
   * Writes into the shared NewDisplayTransformation.screen buffer, the same array restoreIndexList
   * fills with layer envelopes, so callers share one buffer.
   */
  static final float[] getScreenPoints(long handle, int index)
  {
    return getLineStringScreenPoints(handle, index, NewDisplayTransformation.screen);
  }

  static native int[] quadIndexQueryUseWrap(long index, double x1, double y1, double x2, double y2, boolean option1, boolean option2, boolean option3);

  static native int[] quadIndexQueryUseWrap2(long index, double x1, double y1, double x2, double y2, boolean option1, boolean option2, boolean option3, double bound1, double bound2, double bound3, double bound4);

  static final float[] getScreenPointsRotated(long handle, int index)
  {
    return getLineStringScreenPointsWithRotate(handle, index, NewDisplayTransformation.screen);
  }

  static native float[] getLineStringScreenPoints(long lineString, int index, float[] buffer);

  static native float[] getLineStringScreenPointsWithRotate(long lineString, int index, float[] buffer);

  static native double[] getLineStringPoints(long lineString, int index);

  static native double[] getLineStringEnvelope(long lineString, int index);

  static native int getLineStringNumPoints(long lineString, int index);

  static native double[] getLineStringStartPoint(long lineString, int index);

  static native double[] getLineStringEndPoint(long lineString, int index);

  static native double[] getLineStringPoint(long lineString, int index, int pointIndex);

  static native void releaseLineString(long handle);

  static native void releaseLinearRing(long handle);

  static native void releasePolygon(long handle);

  static native void releaseIndex(long handle);

  static native void releaseIndex2(long handle);

  static native int getPolygonNumIntRing(long polygon, int index);

  static native long getPolygonExtRing(long polygon, int index);

  static native long getPolygonIntRing(long polygon, int index, int ringIndex);

  static native void loadFixedNodesUseWrap(String path, int[] nodes);

  static native void loadFixedNodesUseWrap2(String path, int[] nodes, double xMin, double yMin, double xMax, double yMax);

  /**
   * Exposes featureLists to the fixed-node callbacks only during the native call. The split flags
   * are not set here, so the values from the last loadFixedNodesWithFlags call apply, or false if
   * it never ran.
   */
  static void loadFixedNodesWithEnvelope(String path, Vector featureLists, int[] nodes, double xMin, double yMin, double xMax, double yMax) {
    fixedFeatureLists = featureLists;
    loadFixedNodesUseWrap2(path, nodes, xMin, yMin, xMax, yMax);
    fixedFeatureLists = null;
  }

  /**
   * Vector indexed by node index whose elements are Vectors of Feature, filled by the fixed-node
   * callbacks.
   */
  private static Vector fixedFeatureLists;
  /**
   * Nodes addressed by their quadtree index, where entry 0 is the root; createFixedIndex looks up
   * parents here.
   */
  private static QuadTreeNodeLite[] quadNodes;
  /**
   * One ShapefileWriter per layer, indexed by the layerIndex the index callbacks receive.
   */
  private static Vector indexNodes;
  private static String basePath;
  /**
   * These three flags control the attribute splitting in the fixed-node callbacks. Unlike the
   * lists, they are not reset after loading.
   */
  private static boolean dollarSplit;
  private static boolean caretSplit;
  private static boolean atSplit;
  private static Vector nodeFeatureLists;
  private static Vector fixedNodes;

  /**
   * Sets the split flags and target lists, converts the Integer node indexes to an int array, and
   * runs the native loader. A null nodeIndexes is passed on as a null array.
   */
  static void loadFixedNodesWithFlags(String path, Vector featureLists, Vector nodeIndexes, boolean splitDollar, boolean splitCaret, boolean splitAt) {
    dollarSplit = splitDollar;
    caretSplit = splitCaret;
    atSplit = splitAt;
    ShapeDatabase.fixedFeatureLists = featureLists;
    int count;
    int[] nodes = null;
    if (nodeIndexes != null) {
      count = nodeIndexes.size();
      nodes = new int[count];
      for (int i = 0; i < count; i++)
        nodes[i] = ((Integer)nodeIndexes.get(i)).intValue();
    }
    loadFixedNodesUseWrap(path, nodes);
    fixedFeatureLists = null;
  }

  /**
   * Publishes the layers, base path and a fresh node array for createFixedIndex and
   * createFixedIndexUseWrap, then restores every layer's index from one map.idx file.
   */
  static void restoreIndexList(String path, Vector layers) {
    indexNodes = layers;
    basePath = path;
    // Every node index a callback uses must be below this length.
    quadNodes = new QuadTreeNodeLite[87380];
    int count = layers.size();
    // counts holds idxOffset then idxLength for each layer in turn.
    int[] counts = new int[count << 1];
    int screenIndex = 0;
    for (int n = 0; n < count; n++) {
      counts[(n << 1)] = ((ShapefileWriter)layers.get(n)).idxOffset;
      counts[((n << 1) + 1)] = ((ShapefileWriter)layers.get(n)).idxLength;
      // the shared screen buffer carries each layer's envelope to the native side
      NewDisplayTransformation.screen[(screenIndex++)] = (float)((ShapefileWriter)layers.get(n)).extent.getXMin();
      NewDisplayTransformation.screen[(screenIndex++)] = (float)((ShapefileWriter)layers.get(n)).extent.getYMin();
      NewDisplayTransformation.screen[(screenIndex++)] = (float)((ShapefileWriter)layers.get(n)).extent.getXMax();
      NewDisplayTransformation.screen[(screenIndex++)] = (float)((ShapefileWriter)layers.get(n)).extent.getYMax();
    }
    // basePath was stored before this append, so it keeps the bare prefix: "tiles/" reads
    // "tiles/map.idx" while bin files are named like "tiles/map3.bin".
    path = path + "map.idx";
    restoreFixedIndexsUseWrap(path, counts, NewDisplayTransformation.screen);
    indexNodes = null;
    basePath = null;
    quadNodes = null;
  }

  private static native void restoreFixedIndexsUseWrap(String path, int[] counts, float[] envelopes);

  /**
   * Same setup and cleanup as restoreIndexList, but no layer envelopes are sent to the native
   * side.
   */
  static void restoreFixedIndexList(String path, Vector layers) {
    indexNodes = layers;
    basePath = path;
    quadNodes = new QuadTreeNodeLite[87380];
    int count = layers.size();
    int[] counts = new int[count << 1];
    for (int n = 0; n < count; n++) {
      counts[(n << 1)] = ((ShapefileWriter)layers.get(n)).idxOffset;
      counts[((n << 1) + 1)] = ((ShapefileWriter)layers.get(n)).idxLength;
    }
    path = path + "map.idx";
    restoreFixedIndexs(path, counts);
    indexNodes = null;
    basePath = null;
    quadNodes = null;
  }

  private static native void restoreFixedIndexs(String path, int[] counts);
}
