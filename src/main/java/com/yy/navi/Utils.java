/*
 * Plans driving routes on a yard road network held as string maps, where each row maps column
 * names to text and the literal "null" stands for a missing value. getNaviLine and getExitNaviLine
 * load the segments whose yard id matches, and whose two endpoint nodes carry that same id, into
 * OptiRoute graphs keyed by node id strings. They snap the current position onto its nearest
 * segment as node -1 (and the target as -2) and ask OptiRoute for a path string of ids separated
 * by "|". They map those ids back to MyPoint objects, which getZwxxPointList labels with turns
 * through getTurnDirection and getAngle. isPointContains and getQyzbxx turn vertex rows into
 * polygons; the instance fields are the only state and are set by getQyzbxx.
 */
package com.yy.navi;

import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.util.Azimuth;
import cn.braverex.so.SpatialOperator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Utils
{
  /**
   * Ring of the last area row with qylx 1 that getQyzbxx read; null until such a row has been
   * processed.
   */
  private Polygon dcpg;
  /**
   * Ring of the last area row with qylx 2 that getQyzbxx read; null until such a row has been
   * processed.
   */
  private Polygon zbpg;

  /**
   * Builds one DcxxPO from the row stored under dcKey. It reads id, dc_num, vertex_count and
   * always exactly six vertex pairs, whatever vertex_count says. "null" becomes 0 or "". Each
   * coordinate goes through the "#.000000" format and back, which rounds it to six decimals:
   * 120.1234567 becomes "120.123457". An absent key leaves row null, so the first get throws
   * NullPointerException. The result is a new list holding just this one object.
   */
  public static List<DcxxPO> getAllDczbxx(HashMap<String, HashMap<String, String>> dcMap, String dcKey)
  {
    ArrayList<DcxxPO> list = new ArrayList<DcxxPO>();
    HashMap<String, String> row = dcMap.get(dcKey);
    DecimalFormat format = new DecimalFormat("#.000000");
    DcxxPO dcxx = new DcxxPO();
    dcxx.setDcdm(Integer.parseInt(row.get("id").equals("null") ? "0" : row.get("id")));
    dcxx.setDcmc(row.get("dc_num").equals("null") ? "" : row.get("dc_num"));
    dcxx.setZbs(Integer.parseInt(row.get("vertex_count").equals("null") ? "0" : row.get("vertex_count")));
    dcxx.setWd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    dcxx.setJd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    dcxx.setWd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_latitude").equals("null") ? "0" : row.get("vertex2_latitude")))));
    dcxx.setJd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_long").equals("null") ? "0" : row.get("vertex2_long")))));
    dcxx.setWd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_latitude").equals("null") ? "0" : row.get("vertex3_latitude")))));
    dcxx.setJd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_long").equals("null") ? "0" : row.get("vertex3_long")))));
    dcxx.setWd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_latitude").equals("null") ? "0" : row.get("vertex4_latitude")))));
    dcxx.setJd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_long").equals("null") ? "0" : row.get("vertex4_long")))));
    dcxx.setWd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_latitude").equals("null") ? "0" : row.get("vertex5_latitude")))));
    dcxx.setJd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_long").equals("null") ? "0" : row.get("vertex5_long")))));
    dcxx.setWd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_latitude").equals("null") ? "0" : row.get("vertex6_latitude")))));
    dcxx.setJd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_long").equals("null") ? "0" : row.get("vertex6_long")))));
    list.add(dcxx);
    return list;
  }

  /**
   * Same parsing as getAllDczbxx, but for a parcel row: mass_num replaces id and dc_num, and six
   * vertex pairs are read and rounded to six decimals. The result is wrapped in a one-element
   * list.
   */
  public static List<DwxxPO> getAllDwzbxx(HashMap<String, HashMap<String, String>> dwMap, String dwKey)
  {
    ArrayList<DwxxPO> list = new ArrayList<DwxxPO>();
    HashMap<String, String> row = dwMap.get(dwKey);
    DecimalFormat format = new DecimalFormat("#.000000");
    DwxxPO dwxx = new DwxxPO();
    dwxx.setDwbh(row.get("mass_num").equals("null") ? "" : row.get("mass_num"));
    dwxx.setZbs(Integer.parseInt(row.get("vertex_count").equals("null") ? "0" : row.get("vertex_count")));
    dwxx.setWd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    dwxx.setJd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    dwxx.setWd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_latitude").equals("null") ? "0" : row.get("vertex2_latitude")))));
    dwxx.setJd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_long").equals("null") ? "0" : row.get("vertex2_long")))));
    dwxx.setWd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_latitude").equals("null") ? "0" : row.get("vertex3_latitude")))));
    dwxx.setJd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_long").equals("null") ? "0" : row.get("vertex3_long")))));
    dwxx.setWd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_latitude").equals("null") ? "0" : row.get("vertex4_latitude")))));
    dwxx.setJd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_long").equals("null") ? "0" : row.get("vertex4_long")))));
    dwxx.setWd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_latitude").equals("null") ? "0" : row.get("vertex5_latitude")))));
    dwxx.setJd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_long").equals("null") ? "0" : row.get("vertex5_long")))));
    dwxx.setWd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_latitude").equals("null") ? "0" : row.get("vertex6_latitude")))));
    dwxx.setJd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_long").equals("null") ? "0" : row.get("vertex6_long")))));
    list.add(dwxx);
    return list;
  }

  /**
   * Returns the row's first vertex as a point, with longitude as x and latitude as y, both rounded
   * to six decimals. A "null" coordinate gives 0.
   */
  public static Point getPointByBwbh(HashMap<String, HashMap<String, String>> dwMap, String dwKey)
  {
    DecimalFormat format = new DecimalFormat("#.000000");
    HashMap<String, String> row = dwMap.get(dwKey);
    Point point = new Point();
    point.setX(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    point.setY(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    return point;
  }

  /**
   * Parses the same first-vertex point as the two-argument overload and returns it unchanged.
   * Unlike that overload, it declares Exception.
   */
  public static Point getPointByBwbh(HashMap<String, HashMap<String, String>> dwMap, String dwKey, Point reference)
    throws Exception
  {
    DecimalFormat format = new DecimalFormat("#.000000");
    HashMap<String, String> row = dwMap.get(dwKey);
    Point point = new Point();
    point.setX(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    point.setY(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    getDistance(point, reference);
    return point;
  }

  /**
   * Passes both points to Arithmetic.getDistance in x, y order, so the units are whatever that
   * library returns for longitude/latitude input.
   */
  public static double getDistance(Point from, Point to)
  {
    return Arithmetic.getDistance(from.getX(), from.getY(), to.getX(), to.getY());
  }

  /**
   * Scans nodeMap for a row whose dcid equals dcid and whose type equals kplx. It returns that
   * row's longitude/latitude rounded to six decimals and stops at the first match. HashMap
   * iteration order is unspecified, so when several rows match, which one wins is not fixed. With
   * no match, the result is a default-constructed Point.
   */
  public static Point getPointByDcdmKplx(HashMap<String, HashMap<String, String>> nodeMap, int dcid, int kplx)
    throws Exception
  {
    Point result = new Point();
    DecimalFormat format = new DecimalFormat("#.000000");
    Iterator<String> iterator = nodeMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      HashMap<String, String> row = nodeMap.get(key);
      int rowDcid = Integer.parseInt(row.get("dcid").equals("null") ? "0" : row.get("dcid"));
      int rowType = Integer.parseInt(row.get("type").equals("null") ? "0" : row.get("type"));
      if ((rowDcid != dcid) || (rowType != kplx))
        continue;
      double x = Double.parseDouble(format.format(Double.parseDouble(row.get("longitude").equals("null") ? "0" : row.get("longitude"))));
      double y = Double.parseDouble(format.format(Double.parseDouble(row.get("latitude").equals("null") ? "0" : row.get("latitude"))));
      result = new Point(x, y);
      break;
    }
    return result;
  }

  /**
   * Plans a route from currentPoint to the parcel dwbh inside yard dcid. When the point is outside
   * the yard polygon, the route first reaches the yard's single entrance and then goes on to the
   * parcel. direction is a 1–8 heading sector from getFangxiangjiao, and 0 means no heading. It
   * limits which way the start may join its nearest segment. Failures are thrown as Exception with
   * a user-facing message; on success the result is the turn-annotated node list.
   */
  public static List<MyPoint> getNaviLine(HashMap<String, HashMap<String, String>> dcMap, HashMap<String, HashMap<String, String>> dwMap, HashMap<String, HashMap<String, String>> lineMap, HashMap<String, HashMap<String, String>> nodeMap, Point currentPoint, String dwbh, int dcid, int direction)
    throws Exception
  {
    // Segments of this yard in insertion order; startLineIndex and targetLineIndex are positions
    // in this list.
    ArrayList<LinePO> lines = new ArrayList<LinePO>();
    // Node id to point, including -1 and -2 added later; used at the end to turn path ids back
    // into points.
    HashMap<Integer, MyPoint> nodes = new HashMap<Integer, MyPoint>();
    // "#" rounds to a whole number so results parse as int, e.g. 37.6 formats as "38".
    DecimalFormat format = new DecimalFormat("#");
    // route gets every segment plus both the start and the target connectors, and may lose the
    // start and target segments. entryRoute gets every segment plus the start connectors only, and
    // is used for the leg to the entrance.
    OptiRoute route = new OptiRoute();
    OptiRoute entryRoute = new OptiRoute();
    // entranceCount counts type-1 endpoints that differ from the last one seen, and entranceId
    // keeps that last one. With a single entrance node, repeat sightings match entranceId and the
    // count stays 1.
    int entranceCount = 0;
    int entranceId = 0;
    Iterator<String> iterator = lineMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      HashMap<String, String> lineRow = lineMap.get(key);
      // beginpid and endpid have no "null" guard here, so "null" throws NumberFormatException.
      int beginId = Integer.parseInt(lineRow.get("beginpid"));
      int endId = Integer.parseInt(lineRow.get("endpid"));
      int lineDcid = Integer.parseInt(lineRow.get("dcid").equals("null") ? "0" : lineRow.get("dcid"));
      String lineName = lineRow.get("name").equals("null") ? "" : lineRow.get("name");
      int lxlx = Integer.parseInt(lineRow.get("lxlx").equals("null") ? "0" : lineRow.get("lxlx"));
      // Node rows are keyed by the decimal id string; a missing node leaves beginRow null and the
      // next get throws.
      HashMap<String, String> beginRow = nodeMap.get(new StringBuilder(String.valueOf(beginId)).toString());
      int beginDcid = Integer.parseInt(beginRow.get("dcid").equals("null") ? "0" : beginRow.get("dcid"));
      int beginType = Integer.parseInt(beginRow.get("type").equals("null") ? "0" : beginRow.get("type"));
      HashMap<String, String> endRow = nodeMap.get(new StringBuilder(String.valueOf(endId)).toString());
      int endDcid = Integer.parseInt(endRow.get("dcid").equals("null") ? "0" : endRow.get("dcid"));
      int endType = Integer.parseInt(endRow.get("type").equals("null") ? "0" : endRow.get("type"));
      // Skips segments from other yards and segments whose endpoints are recorded under a
      // different yard than the segment.
      if ((lineDcid != beginDcid) || (lineDcid != endDcid) || (lineDcid != dcid))
        continue;
      // node type 1 marks a yard entrance
      if ((beginType == 1) && (beginId != entranceId))
      {
        entranceCount += 1;
        entranceId = beginId;
      }
      if ((endType == 1) && (endId != entranceId))
      {
        entranceCount += 1;
        entranceId = endId;
      }
      // Coordinates are used unrounded and without a "null" guard, unlike the six-decimal values
      // used elsewhere.
      double beginX = Double.parseDouble(beginRow.get("longitude"));
      double beginY = Double.parseDouble(beginRow.get("latitude"));
      String beginNodeName = beginRow.get("name").equals("null") ? "0" : beginRow.get("name");
      MyPoint beginPoint = new MyPoint();
      beginPoint.setXh(beginId);
      beginPoint.setPoint(new Point(beginX, beginY));
      beginPoint.setNodename(beginNodeName);
      beginPoint.setKplx(beginType);
      double endX = Double.parseDouble(endRow.get("longitude"));
      double endY = Double.parseDouble(endRow.get("latitude"));
      String endNodeName = endRow.get("name").equals("null") ? "0" : endRow.get("name");
      MyPoint endPoint = new MyPoint();
      endPoint.setXh(endId);
      endPoint.setPoint(new Point(endX, endY));
      endPoint.setNodename(endNodeName);
      endPoint.setKplx(endType);
      // Segment length, rounded to a whole number; this is the weight OptiRoute uses.
      int distance = Integer.parseInt(format.format(Arithmetic.getDistance(beginX, beginY, endX, endY)));
      // A node shared by several segments is put again each time, so the map keeps the MyPoint
      // from the last segment that touched it.
      nodes.put(Integer.valueOf(beginId), beginPoint);
      nodes.put(Integer.valueOf(endId), endPoint);
      LinePO line = new LinePO();
      line.setBeginPoint(beginPoint);
      line.setEndPoint(endPoint);
      line.setDistance(distance);
      line.setLxlx(lxlx);
      line.setBz(lineName);
      lines.add(line);
      // Edges are added begin first, then end; the start connectors and removeRoute below use the
      // same order.
      route.addRoute(String.valueOf(beginId), String.valueOf(endId), distance, lxlx);
      entryRoute.addRoute(String.valueOf(beginId), String.valueOf(endId), distance, lxlx);
    }
    route.map.keySet();
    // Exactly one distinct entrance must have been seen; zero or two or more abort with the count
    // in the message.
    if (entranceCount != 1)
      throw new Exception("当前堆场入口个数为" + entranceCount + "!");
    // Decides whether an entrance leg is planned (outside) or the route starts directly at the
    // snapped point (inside).
    boolean inside = isPointContains(dcMap, currentPoint, dcid);
    // -1 marks "no segment examined yet", so the first segment always initialises the minimum.
    double minDistance = -1.0D;
    double nearestX = 0.0D;
    double nearestY = 0.0D;
    int startLineIndex = -1;
    int lineIndex = 0;
    int startLxlx = 0;
    Iterator<LinePO> lineIterator = lines.iterator();
    while (lineIterator.hasNext())
    {
      LinePO line = lineIterator.next();
      MyPoint beginPoint = line.getBeginPoint();
      MyPoint endPoint = line.getEndPoint();
      LineString lineString = new LineString(2, null);
      lineString.setPoint(0, beginPoint.getPoint());
      lineString.setPoint(1, endPoint.getPoint());
      // Projects the current position onto this segment; the distance to that projection ranks the
      // segments.
      IPoint nearest = Arithmetic.GetNearestPoint(currentPoint.getX(), currentPoint.getY(), lineString);
      double distance = Arithmetic.getDistance(currentPoint.getX(), currentPoint.getY(), nearest.getX(), nearest.getY());
      if (minDistance == -1.0D)
      {
        nearestX = nearest.getX();
        nearestY = nearest.getY();
        startLxlx = line.getLxlx();
        minDistance = distance;
        startLineIndex = lineIndex;
      }
      else if (minDistance > distance)
      {
        nearestX = nearest.getX();
        nearestY = nearest.getY();
        startLxlx = line.getLxlx();
        minDistance = distance;
        startLineIndex = lineIndex;
      }
      lineIndex++;
    }
    // An empty segment list leaves nearestX at 0, and this check throws before lines.get(-1) could
    // be reached. A projection whose longitude is exactly 0 is rejected the same way.
    if (nearestX == 0.0D)
      throw new Exception("无法获取当前点的最短道路距离!");
    // node -1 is the projection of the current position onto the nearest road
    MyPoint startPoint = new MyPoint();
    startPoint.setXh(-1);
    startPoint.setNodename("起点");
    startPoint.setPoint(new Point(nearestX, nearestY));
    nodes.put(Integer.valueOf(-1), startPoint);
    // The start segment supplies the start connectors and the name shown in error messages.
    LinePO startLine = lines.get(startLineIndex);
    String startName = startLine.getBz();
    double toBeginDistance = Arithmetic.getDistance(nearestX, nearestY, startLine.getBeginPoint().getPoint().getX(), startLine.getBeginPoint().getPoint().getY());
    // NaN is replaced by 0 before formatting, since the formatted NaN would not parse as an
    // integer.
    int toBegin = Integer.parseInt(format.format(Double.isNaN(toBeginDistance) ? 0.0D : toBeginDistance));
    // Adds begin→-1 only when the heading from the snapped point to the begin node is in the same
    // 45° sector as direction, or when direction is 0. For example, direction 3 accepts an azimuth
    // of 100, which getFangxiangjiao puts in sector 3.
    if ((direction == getFangxiangjiao(new Point(nearestX, nearestY), startLine.getBeginPoint().getPoint())) || (direction == 0))
    {
      route.addRoute(String.valueOf(startLine.getBeginPoint().getXh()), "-1", toBegin, startLxlx);
      entryRoute.addRoute(String.valueOf(startLine.getBeginPoint().getXh()), "-1", toBegin, startLxlx);
    }
    double toEndDistance = Arithmetic.getDistance(nearestX, nearestY, startLine.getEndPoint().getPoint().getX(), startLine.getEndPoint().getPoint().getY());
    int toEnd = Integer.parseInt(format.format(Double.isNaN(toEndDistance) ? 0.0D : toEndDistance));
    // Adds -1→end under the same sector rule, tested against the end node.
    if ((direction == getFangxiangjiao(new Point(nearestX, nearestY), startLine.getEndPoint().getPoint())) || (direction == 0))
    {
      route.addRoute("-1", String.valueOf(startLine.getEndPoint().getXh()), toEnd, startLxlx);
      entryRoute.addRoute("-1", String.valueOf(startLine.getEndPoint().getXh()), toEnd, startLxlx);
    }
    // With a heading, the original begin→end segment is removed from route only, so paths over it
    // must pass through the -1 connectors that passed the sector test.
    if (direction > 0)
      route.removeRoute(String.valueOf(startLine.getBeginPoint().getXh()), String.valueOf(startLine.getEndPoint().getXh()));
    String entryPath;
    try
    {
      // Outside the yard, the entrance leg is the path from -1 to the entrance over entryRoute. An
      // OptiRoute failure whose message is "noroad" is rethrown as a user-facing message naming
      // the start segment; any other failure is rethrown with its message.
      entryPath = !inside ? entryRoute.show(String.valueOf(-1), String.valueOf(entranceId)) : "";
    }
    catch (Exception e)
    {
      if ((e.getMessage() != null) && (e.getMessage().equals("noroad")))
        throw new Exception("当前没有道路!（起点" + startName + "）");
      throw new Exception(e.getMessage());
    }
    // Inside the yard, the main search starts at the snapped point itself. Outside, it starts at
    // the entrance, and entryPath covers the part before it.
    if (inside)
      entranceId = -1;
    DwxxPO dwxx = getDwzbxxByDwbh(dwMap, dwbh);
    // Sized by the parcel's vertex count. A count of 0 makes routes[0] throw
    // ArrayIndexOutOfBoundsException, and a negative count throws NegativeArraySizeException here.
    OptiRoute[] routes = new OptiRoute[dwxx.getZbs().intValue()];
    double bestDistance = Double.MAX_VALUE;
    int bestIndex = -1;
    String targetName = null;
    String shortestLine = null;
    // Only i = 0 runs, so only the parcel's first vertex is used as the destination, and bestIndex
    // can only become 0.
    for (int i = 0; i < 1; i++)
    {
      double targetX = dwxx.getJd(i);
      double targetY = dwxx.getWd(i);
      routes[i] = new OptiRoute();
      // The element is route itself, so the connectors and removal below change route directly.
      routes[i] = route;
      // The start search's nearestX and nearestY are reused and overwritten with the target's
      // projection.
      double targetMin = -1.0D;
      int targetLxlx = 0;
      int targetLineIndex = -1;
      int index = 0;
      Iterator<LinePO> targetIterator = lines.iterator();
      while (targetIterator.hasNext())
      {
        LinePO line = targetIterator.next();
        MyPoint beginPoint = line.getBeginPoint();
        MyPoint endPoint = line.getEndPoint();
        LineString lineString = new LineString(2, null);
        lineString.setPoint(0, beginPoint.getPoint());
        lineString.setPoint(1, endPoint.getPoint());
        IPoint nearest = Arithmetic.GetNearestPoint(targetX, targetY, lineString);
        double distance = Arithmetic.getDistance(targetX, targetY, nearest.getX(), nearest.getY());
        if (targetMin == -1.0D)
        {
          nearestX = nearest.getX();
          nearestY = nearest.getY();
          targetLxlx = line.getLxlx();
          targetLineIndex = index;
          targetMin = distance;
        }
        else if (targetMin > distance)
        {
          nearestX = nearest.getX();
          nearestY = nearest.getY();
          targetLxlx = line.getLxlx();
          targetLineIndex = index;
          targetMin = distance;
        }
        index++;
      }
      if (nearestX == 0.0D)
        throw new Exception("无法获取当前点的最短道路距离!");
      // node -2 is the projection of the target onto the nearest road
      MyPoint targetPoint = new MyPoint();
      targetPoint.setXh(-2);
      targetPoint.setNodename("终点附近");
      targetPoint.setPoint(new Point(nearestX, nearestY));
      nodes.put(Integer.valueOf(-2), targetPoint);
      LinePO targetLine = lines.get(targetLineIndex);
      double toTargetBegin = Arithmetic.getDistance(nearestX, nearestY, targetLine.getBeginPoint().getPoint().getX(), targetLine.getBeginPoint().getPoint().getY());
      if (Double.isNaN(toTargetBegin))
        toTargetBegin = 0.0D;
      int beginDistance = Integer.parseInt(format.format(toTargetBegin));
      // Links the target segment's begin node to -2 and -2 to its end node, then removes the
      // original segment. This happens whatever direction is, so the target is reached through
      // these connectors.
      routes[i].addRoute(String.valueOf(targetLine.getBeginPoint().getXh()), "-2", beginDistance, targetLxlx);
      double toTargetEnd = Arithmetic.getDistance(nearestX, nearestY, targetLine.getEndPoint().getPoint().getX(), targetLine.getEndPoint().getPoint().getY());
      if (Double.isNaN(toTargetEnd))
        toTargetEnd = 0.0D;
      int endDistance = Integer.parseInt(format.format(toTargetEnd));
      routes[i].addRoute("-2", String.valueOf(targetLine.getEndPoint().getXh()), endDistance, targetLxlx);
      routes[i].removeRoute(String.valueOf(targetLine.getBeginPoint().getXh()), String.valueOf(targetLine.getEndPoint().getXh()));
      // When start and target share a segment, a direct -1→-2 edge with the straight-line distance
      // and lxlx 1 is added. This gives a path that stays on that segment.
      if (targetLineIndex == startLineIndex)
      {
        int directDistance = Integer.parseInt(format.format(Arithmetic.getDistance(startPoint.getPoint().getX(), startPoint.getPoint().getY(), targetPoint.getPoint().getX(), targetPoint.getPoint().getY())));
        routes[i].addRoute("-1", "-2", directDistance, 1);
      }
      // -1 means no path. With bestDistance starting at Double.MAX_VALUE, the first reachable
      // result is always accepted.
      double routeDistance = routes[i].getMinDistance(String.valueOf(entranceId), "-2");
      if ((routeDistance != -1.0D) && (routeDistance <= bestDistance))
      {
        nodes.put(Integer.valueOf(-2), targetPoint);
        targetName = targetLine.getBz();
        // The path string is read right after getMinDistance on the same route object, and its
        // first id is the search's start node.
        shortestLine = routes[i].getShortestLine();
        bestIndex = i;
        bestDistance = routeDistance;
      }
    }
    // If no target was reachable, targetName is still null and appears that way in the message.
    if (bestIndex == -1)
      throw new Exception("当前没有道路!（起点" + startName + ",终点" + targetName + "）");
    List<MyPoint> path = new ArrayList<MyPoint>();
    if (!inside)
      try
      {
        // Drops the entrance from the front of the main path and keeps the "|", then appends the
        // rest to the entrance leg. For example, "-1|5|9" plus "9|12|-2" gives "-1|5|9|12|-2". A
        // path with no "|" makes substring(-1) throw, and the catch rethrows that message.
        shortestLine = entryPath + shortestLine.substring(shortestLine.indexOf("|"));
      }
      catch (Exception e)
      {
        if ((e.getMessage() != null) && (e.getMessage().equals("noroad")))
          throw new Exception("当前没有道路!（起点" + startName + ",终点" + targetName + "）");
        throw new Exception(e.getMessage());
      }
    // Writes the chosen id chain to standard output.
    System.out.println("最短路线：" + shortestLine);
    String[] ids = shortestLine.split("\\|");
    int length = ids.length;
    for (int i = 0; i < length; i++)
    {
      // Each id is mapped back through nodes; an id not in the map adds a null entry.
      path.add(nodes.get(new Integer(ids[i])));
    }
    return getZwxxPointList(path);
  }

  /**
   * For each point i, looks from i onward for the first triple that getTurnDirection labels. It
   * stores the triple's middle index and the label on that point, or -1 and null when none is
   * found. For example, with four points turning only at index 2, points 0 and 1 get index 2 and
   * "右转", and points 2 and 3 get -1. The MyPoint objects are changed in place and collected into a
   * new list. This costs up to quadratic time in the path length.
   */
  public static List<MyPoint> getZwxxPointList(List<MyPoint> points)
  {
    ArrayList<MyPoint> result = new ArrayList<MyPoint>();
    int size = points.size();
    for (int i = 0; i < size; i++)
    {
      MyPoint point = points.get(i);
      int turnIndex = -1;
      String turn = null;
      // find the next turn ahead of this point
      for (int j = i; ; j++)
      {
        // Stops once fewer than three points remain from j, so the last two points never get a
        // turn.
        if (j + 2 >= size)
          break;
        MyPoint first = points.get(j);
        MyPoint second = points.get(j + 1);
        MyPoint third = points.get(j + 2);
        turn = getTurnDirection(first, second, third);
        if (turn != null)
        {
          turnIndex = j + 1;
          break;
        }
      }
      point.setZwIndex(turnIndex);
      point.setZwStr(turn);
      result.add(point);
    }
    return result;
  }

  /**
   * Labels the turn at second from the angle computed by getAngle. From 0 to below 120 is "右转". Strictly
   * between 210 and 320 is "左转". Above 320 is "掉头". Anything from 120 to 210 inclusive, or exactly
   * 320, returns null and counts as going straight. A zero-length leg makes getAngle return -1,
   * which also returns null.
   */
  public static String getTurnDirection(MyPoint first, MyPoint second, MyPoint third)
  {
    String turn = null;
    double angle = getAngle(first.getPoint(), second.getPoint(), third.getPoint());
    if ((angle >= 0.0D) && (angle < 120.0D))
      turn = "右转";
    else if ((angle > 210.0D) && (angle < 320.0D))
      turn = "左转";
    else if (angle > 320.0D)
      turn = "掉头";
    return turn;
  }

  /**
   * Returns the angle at vertex between the legs to first and third, in degrees from 0 up to 360.
   * It starts from the unsigned angle from acos. When cross(v2, v1) is positive, it reflects that
   * angle to 2π minus itself. With x east and y north, going east then north gives 270, east then
   * south gives 90, and straight on gives 180. Exactly doubling back gives 0. A null first or
   * third is treated as a unit leg along +x.
   */
  public static double getAngle(Point first, Point vertex, Point third)
  {
    double dx1 = 1.0D;
    if (first != null)
      dx1 = first.getX() - vertex.getX();
    double dx2 = 1.0D;
    if (third != null)
      dx2 = third.getX() - vertex.getX();
    double dy1 = 0.0D;
    if (first != null)
      dy1 = first.getY() - vertex.getY();
    double dy2 = 0.0D;
    if (third != null)
      dy2 = third.getY() - vertex.getY();
    // The product of the two leg lengths is stored at float precision; zero means a leg has no
    // length, and that returns -1.
    double lengthProduct = (float)(Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2));
    if (lengthProduct == 0.0D)
      return -1.0D;
    // Clamping the cosine to [-1, 1] keeps rounding error from pushing acos out of its domain,
    // where it would return NaN.
    double angle = Math.acos(Math.max(-1.0D, Math.min(1.0D, (dx1 * dx2 + dy1 * dy2) / lengthProduct)));
    double cross = dx2 * dy1 - dy2 * dx1;
    // The reflected angle is also cut to float precision before it is converted to degrees.
    if (cross > 0.0D)
      angle = (float)(6.283185307179586D - angle);
    angle *= 57.295779513082323D;
    return angle;
  }

  /**
   * Parses the yard row under the dcid string the same way getAllDczbxx does. Vertices 7 and 8 are
   * read only when vertex_count exceeds 6 or 7. It then closes a ring of vertexCount + 1 points
   * whose last point repeats the first; a count of 4 gives points 0–3 and then vertex 1 again at
   * index 4. SpatialOperator.contains tests the point, which must be longitude as x and latitude
   * as y.
   */
  public static boolean isPointContains(HashMap<String, HashMap<String, String>> dcMap, Point point, int dcid)
  {
    HashMap<String, String> row = dcMap.get(new StringBuilder(String.valueOf(dcid)).toString());
    DecimalFormat format = new DecimalFormat("#.000000");
    DcxxPO dcxx = new DcxxPO();
    dcxx.setDcdm(Integer.parseInt(row.get("id").equals("null") ? "0" : row.get("id")));
    dcxx.setDcmc(row.get("dc_num").equals("null") ? "" : row.get("dc_num"));
    dcxx.setZbs(Integer.parseInt(row.get("vertex_count").equals("null") ? "0" : row.get("vertex_count")));
    dcxx.setWd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    dcxx.setJd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    dcxx.setWd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_latitude").equals("null") ? "0" : row.get("vertex2_latitude")))));
    dcxx.setJd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_long").equals("null") ? "0" : row.get("vertex2_long")))));
    dcxx.setWd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_latitude").equals("null") ? "0" : row.get("vertex3_latitude")))));
    dcxx.setJd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_long").equals("null") ? "0" : row.get("vertex3_long")))));
    dcxx.setWd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_latitude").equals("null") ? "0" : row.get("vertex4_latitude")))));
    dcxx.setJd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_long").equals("null") ? "0" : row.get("vertex4_long")))));
    dcxx.setWd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_latitude").equals("null") ? "0" : row.get("vertex5_latitude")))));
    dcxx.setJd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_long").equals("null") ? "0" : row.get("vertex5_long")))));
    dcxx.setWd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_latitude").equals("null") ? "0" : row.get("vertex6_latitude")))));
    dcxx.setJd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_long").equals("null") ? "0" : row.get("vertex6_long")))));
    if (dcxx.getZbs().intValue() > 6)
    {
      dcxx.setWd7(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex7_latitude").equals("null") ? "0" : row.get("vertex7_latitude")))));
      dcxx.setJd7(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex7_long").equals("null") ? "0" : row.get("vertex7_long")))));
    }
    if (dcxx.getZbs().intValue() > 7)
    {
      dcxx.setWd8(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex8_latitude").equals("null") ? "0" : row.get("vertex8_latitude")))));
      dcxx.setJd8(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex8_long").equals("null") ? "0" : row.get("vertex8_long")))));
    }
    SpatialOperator operator = new SpatialOperator();
    int vertexCount = dcxx.getZbs().intValue();
    LineString lineString = new LineString(vertexCount + 1, null);
    lineString.setPoint(0, new Point(dcxx.getJd1().doubleValue(), dcxx.getWd1().doubleValue()));
    if (vertexCount > 1)
      lineString.setPoint(1, new Point(dcxx.getJd2().doubleValue(), dcxx.getWd2().doubleValue()));
    if (vertexCount > 2)
      lineString.setPoint(2, new Point(dcxx.getJd3().doubleValue(), dcxx.getWd3().doubleValue()));
    if (vertexCount > 3)
      lineString.setPoint(3, new Point(dcxx.getJd4().doubleValue(), dcxx.getWd4().doubleValue()));
    if (vertexCount > 4)
      lineString.setPoint(4, new Point(dcxx.getJd5().doubleValue(), dcxx.getWd5().doubleValue()));
    if (vertexCount > 5)
      lineString.setPoint(5, new Point(dcxx.getJd6().doubleValue(), dcxx.getWd6().doubleValue()));
    if (vertexCount > 6)
      lineString.setPoint(6, new Point(dcxx.getJd7().doubleValue(), dcxx.getWd7().doubleValue()));
    if (vertexCount > 7)
      lineString.setPoint(7, new Point(dcxx.getJd8().doubleValue(), dcxx.getWd8().doubleValue()));
    // close the ring with the first vertex
    lineString.setPoint(vertexCount, new Point(dcxx.getJd1().doubleValue(), dcxx.getWd1().doubleValue()));
    LinearRing ring = lineString.toLinearRing();
    Polygon polygon = new Polygon(ring);
    boolean contains = operator.contains(polygon, point);
    return contains;
  }

  /**
   * Buckets the azimuth from Azimuth.calc into eight 45° sectors numbered 1 to 8 as the azimuth
   * rises. Sector 1 spans from above 337.5 through 22.5, so 100 gives 3 and 350 gives 1. Negative
   * values and values above 360 also fall into sector 1. Only NaN fails every comparison and
   * reaches the final 0, which callers treat as "no heading".
   */
  public static int getFangxiangjiao(Point from, Point to)
  {
    int sector = 0;
    double azimuth = Azimuth.calc(from.getX(), from.getY(), to.getX(), to.getY());
    if ((azimuth > 337.5D) || (azimuth <= 22.5D))
      return 1;
    if ((azimuth > 22.5D) && (azimuth <= 67.5D))
      return 2;
    if ((azimuth > 67.5D) && (azimuth <= 112.5D))
      return 3;
    if ((azimuth > 112.5D) && (azimuth <= 157.5D))
      return 4;
    if ((azimuth > 157.5D) && (azimuth <= 202.5D))
      return 5;
    if ((azimuth > 202.5D) && (azimuth <= 247.5D))
      return 6;
    if ((azimuth > 247.5D) && (azimuth <= 292.5D))
      return 7;
    if ((azimuth > 292.5D) && (azimuth <= 337.5D))
      return 8;
    return sector;
  }

  public List<BlfwPO> getAllBlfw()
  {
    return null;
  }

  /**
   * Parses the parcel row under dwbh the same way as getAllDwzbxx and returns the object itself.
   * getNaviLine relies on its vertex count and its first vertex. An unknown dwbh throws
   * NullPointerException on the first get.
   */
  public static DwxxPO getDwzbxxByDwbh(HashMap<String, HashMap<String, String>> dwMap, String dwbh)
  {
    HashMap<String, String> row = dwMap.get(dwbh);
    DecimalFormat format = new DecimalFormat("#.000000");
    DwxxPO dwxx = new DwxxPO();
    dwxx.setDwbh(row.get("mass_num").equals("null") ? "" : row.get("mass_num"));
    dwxx.setZbs(Integer.parseInt(row.get("vertex_count").equals("null") ? "0" : row.get("vertex_count")));
    dwxx.setWd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_latitude").equals("null") ? "0" : row.get("vertex1_latitude")))));
    dwxx.setJd1(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex1_long").equals("null") ? "0" : row.get("vertex1_long")))));
    dwxx.setWd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_latitude").equals("null") ? "0" : row.get("vertex2_latitude")))));
    dwxx.setJd2(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex2_long").equals("null") ? "0" : row.get("vertex2_long")))));
    dwxx.setWd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_latitude").equals("null") ? "0" : row.get("vertex3_latitude")))));
    dwxx.setJd3(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex3_long").equals("null") ? "0" : row.get("vertex3_long")))));
    dwxx.setWd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_latitude").equals("null") ? "0" : row.get("vertex4_latitude")))));
    dwxx.setJd4(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex4_long").equals("null") ? "0" : row.get("vertex4_long")))));
    dwxx.setWd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_latitude").equals("null") ? "0" : row.get("vertex5_latitude")))));
    dwxx.setJd5(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex5_long").equals("null") ? "0" : row.get("vertex5_long")))));
    dwxx.setWd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_latitude").equals("null") ? "0" : row.get("vertex6_latitude")))));
    dwxx.setJd6(Double.parseDouble(format.format(Double.parseDouble(row.get("vertex6_long").equals("null") ? "0" : row.get("vertex6_long")))));
    return dwxx;
  }

  /**
   * Plans a route from currentPoint to the exit node of yard dcid. It builds the graph as
   * getNaviLine does, with "null" ids read as 0 here. It requires an exit node and requires the
   * point to be inside the yard polygon. It snaps the start with the same direction rule, and
   * searches from -1 to the exit in a single graph. No entrance or target nodes are involved.
   */
  public static List<MyPoint> getExitNaviLine(HashMap<String, HashMap<String, String>> dcMap, HashMap<String, HashMap<String, String>> lineMap, HashMap<String, HashMap<String, String>> nodeMap, Point currentPoint, int dcid, int direction)
    throws Exception
  {
    ArrayList<LinePO> lines = new ArrayList<LinePO>();
    HashMap<Integer, MyPoint> nodes = new HashMap<Integer, MyPoint>();
    DecimalFormat format = new DecimalFormat("#");
    OptiRoute route = new OptiRoute();
    int exitId = -1;
    Iterator<String> iterator = lineMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      HashMap<String, String> lineRow = lineMap.get(key);
      int beginId = Integer.parseInt(lineRow.get("beginpid").equals("null") ? "0" : lineRow.get("beginpid"));
      int endId = Integer.parseInt(lineRow.get("endpid").equals("null") ? "0" : lineRow.get("endpid"));
      int lineDcid = Integer.parseInt(lineRow.get("dcid").equals("null") ? "0" : lineRow.get("dcid"));
      int lxlx = Integer.parseInt(lineRow.get("lxlx").equals("null") ? "0" : lineRow.get("lxlx"));
      HashMap<String, String> beginRow = nodeMap.get(new StringBuilder(String.valueOf(beginId)).toString());
      int beginDcid = Integer.parseInt(beginRow.get("dcid").equals("null") ? "0" : beginRow.get("dcid"));
      int beginType = Integer.parseInt(beginRow.get("type").equals("null") ? "0" : beginRow.get("type"));
      HashMap<String, String> endRow = nodeMap.get(new StringBuilder(String.valueOf(endId)).toString());
      int endDcid = Integer.parseInt(endRow.get("dcid").equals("null") ? "0" : endRow.get("dcid"));
      int endType = Integer.parseInt(endRow.get("type").equals("null") ? "0" : endRow.get("type"));
      if ((lineDcid != beginDcid) || (lineDcid != endDcid) || (lineDcid != dcid))
        continue;
      // node type 4 marks the yard exit
      if (beginType == 4)
        exitId = beginId;
      if (endType == 4)
        exitId = endId;
      String lineName = lineRow.get("name").equals("null") ? "" : lineRow.get("name");
      double beginX = Double.parseDouble(beginRow.get("longitude").equals("null") ? "0" : beginRow.get("longitude"));
      double beginY = Double.parseDouble(beginRow.get("latitude").equals("null") ? "0" : beginRow.get("latitude"));
      String beginNodeName = beginRow.get("name").equals("null") ? "0" : beginRow.get("name");
      MyPoint beginPoint = new MyPoint();
      beginPoint.setXh(beginId);
      beginPoint.setPoint(new Point(beginX, beginY));
      beginPoint.setNodename(beginNodeName);
      beginPoint.setKplx(beginType);
      double endX = Double.parseDouble(endRow.get("longitude").equals("null") ? "0" : endRow.get("longitude"));
      double endY = Double.parseDouble(endRow.get("latitude").equals("null") ? "0" : endRow.get("latitude"));
      String endNodeName = endRow.get("name").equals("null") ? "0" : endRow.get("name");
      MyPoint endPoint = new MyPoint();
      endPoint.setXh(endId);
      endPoint.setPoint(new Point(endX, endY));
      endPoint.setNodename(endNodeName);
      endPoint.setKplx(endType);
      int distance = Integer.parseInt(format.format(Arithmetic.getDistance(beginX, beginY, endX, endY)));
      nodes.put(Integer.valueOf(beginId), beginPoint);
      nodes.put(Integer.valueOf(endId), endPoint);
      LinePO line = new LinePO();
      line.setBeginPoint(beginPoint);
      line.setEndPoint(endPoint);
      line.setDistance(distance);
      line.setLxlx(lxlx);
      line.setBz(lineName);
      lines.add(line);
      route.addRoute(String.valueOf(beginId), String.valueOf(endId), distance, lxlx);
    }
    // exitId stays -1 when no type-4 endpoint was seen among this yard's segments.
    if (exitId == -1)
      throw new Exception("当前堆场没有出口关键点信息(堆场" + dcid + ")!");
    // Leaving the yard polygon is reported as an exception telling the caller that navigation has
    // ended.
    if (!isPointContains(dcMap, currentPoint, dcid))
    {
      throw new Exception("您现在已经离开堆场出口，导航结束!");
    }
    double nearestX = 0.0D;
    double nearestY = 0.0D;
    int startLineIndex = -1;
    int lineIndex = 0;
    double minDistance = -1.0D;
    int startLxlx = 0;
    Iterator<LinePO> lineIterator = lines.iterator();
    while (lineIterator.hasNext())
    {
      LinePO line = lineIterator.next();
      MyPoint beginPoint = line.getBeginPoint();
      MyPoint endPoint = line.getEndPoint();
      LineString lineString = new LineString(2, null);
      lineString.setPoint(0, beginPoint.getPoint());
      lineString.setPoint(1, endPoint.getPoint());
      IPoint nearest = Arithmetic.GetNearestPoint(currentPoint.getX(), currentPoint.getY(), lineString);
      double distance = Arithmetic.getDistance(currentPoint.getX(), currentPoint.getY(), nearest.getX(), nearest.getY());
      if (minDistance == -1.0D)
      {
        nearestX = nearest.getX();
        nearestY = nearest.getY();
        startLxlx = line.getLxlx();
        minDistance = distance;
        startLineIndex = lineIndex;
      }
      else if (minDistance > distance)
      {
        nearestX = nearest.getX();
        nearestY = nearest.getY();
        startLxlx = line.getLxlx();
        minDistance = distance;
        startLineIndex = lineIndex;
      }
      lineIndex++;
    }
    // As in getNaviLine, no segments, or a projection at longitude 0, aborts here.
    if (nearestX == 0.0D)
      throw new Exception("无法获取当前点的最短道路距离!");
    MyPoint startPoint = new MyPoint();
    startPoint.setXh(-1);
    startPoint.setNodename("起点");
    startPoint.setPoint(new Point(nearestX, nearestY));
    nodes.put(Integer.valueOf(-1), startPoint);
    LinePO startLine = lines.get(startLineIndex);
    String startName = startLine.getBz();
    double toBeginDistance = Arithmetic.getDistance(nearestX, nearestY, startLine.getBeginPoint().getPoint().getX(), startLine.getBeginPoint().getPoint().getY());
    int toBegin = Integer.parseInt(format.format(Double.isNaN(toBeginDistance) ? 0.0D : toBeginDistance));
    if ((direction == getFangxiangjiao(new Point(nearestX, nearestY), startLine.getBeginPoint().getPoint())) || (direction == 0))
      route.addRoute(String.valueOf(startLine.getBeginPoint().getXh()), "-1", toBegin, startLxlx);
    double toEndDistance = Arithmetic.getDistance(nearestX, nearestY, startLine.getEndPoint().getPoint().getX(), startLine.getEndPoint().getPoint().getY());
    int toEnd = Integer.parseInt(format.format(Double.isNaN(toEndDistance) ? 0.0D : toEndDistance));
    if ((direction == getFangxiangjiao(new Point(nearestX, nearestY), startLine.getEndPoint().getPoint())) || (direction == 0))
      route.addRoute("-1", String.valueOf(startLine.getEndPoint().getXh()), toEnd, startLxlx);
    // With a heading, the start segment's direct edge is removed so travel along it passes through
    // -1.
    if (direction > 0)
      route.removeRoute(String.valueOf(startLine.getBeginPoint().getXh()), String.valueOf(startLine.getEndPoint().getXh()));
    List<MyPoint> path = new ArrayList<MyPoint>();
    String shortestLine;
    try
    {
      // The search runs from the snapped start to the exit; "noroad" becomes a user-facing message
      // naming the start segment.
      shortestLine = route.show("-1", String.valueOf(exitId));
    }
    catch (Exception e)
    {
      if ((e.getMessage() != null) && (e.getMessage().equals("noroad")))
        throw new Exception("当前没有道路!（起点" + startName + "）");
      throw new Exception(e.getMessage());
    }
    String[] ids = shortestLine.split("\\|");
    int length = ids.length;
    for (int i = 0; i < length; i++)
    {
      path.add(nodes.get(new Integer(ids[i])));
    }
    return getZwxxPointList(path);
  }

  /**
   * Returns true at the first yard segment whose nearest point to point lies strictly closer than
   * maxDistance, as measured by Arithmetic.getDistance. Returns false if no such segment exists or
   * there are no segments. Endpoints are rounded to six decimals before projecting. Segments are
   * filtered by yard exactly as in the navigation methods.
   */
  public static boolean isContaintLine(HashMap<String, HashMap<String, String>> lineMap, HashMap<String, HashMap<String, String>> nodeMap, int dcid, Point point, int maxDistance)
  {
    boolean found = false;
    DecimalFormat format = new DecimalFormat("#.000000");
    Iterator<String> iterator = lineMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      HashMap<String, String> lineRow = lineMap.get(key);
      int beginId = Integer.parseInt(lineRow.get("beginpid").equals("null") ? "0" : lineRow.get("beginpid"));
      int endId = Integer.parseInt(lineRow.get("endpid").equals("null") ? "0" : lineRow.get("endpid"));
      int lineDcid = Integer.parseInt(lineRow.get("dcid").equals("null") ? "0" : lineRow.get("dcid"));
      String lineName = lineRow.get("name").equals("null") ? "" : lineRow.get("name");
      Integer.parseInt(lineRow.get("lxlx").equals("null") ? "0" : lineRow.get("lxlx"));
      HashMap<String, String> beginRow = nodeMap.get(new StringBuilder(String.valueOf(beginId)).toString());
      int beginDcid = Integer.parseInt(beginRow.get("dcid").equals("null") ? "0" : beginRow.get("dcid"));
      Integer.parseInt(beginRow.get("type").equals("null") ? "0" : beginRow.get("type"));
      HashMap<String, String> endRow = nodeMap.get(new StringBuilder(String.valueOf(endId)).toString());
      int endDcid = Integer.parseInt(endRow.get("dcid").equals("null") ? "0" : endRow.get("dcid"));
      Integer.parseInt(endRow.get("type").equals("null") ? "0" : endRow.get("type"));
      if ((lineDcid != beginDcid) || (lineDcid != endDcid) || (lineDcid != dcid))
        continue;
      double beginX = Double.parseDouble(format.format(Double.parseDouble(beginRow.get("longitude").equals("null") ? "0" : beginRow.get("longitude"))));
      double beginY = Double.parseDouble(format.format(Double.parseDouble(beginRow.get("latitude").equals("null") ? "0" : beginRow.get("latitude"))));
      Point beginPoint = new Point(beginX, beginY);
      double endX = Double.parseDouble(format.format(Double.parseDouble(endRow.get("longitude").equals("null") ? "0" : endRow.get("longitude"))));
      double endY = Double.parseDouble(format.format(Double.parseDouble(endRow.get("latitude").equals("null") ? "0" : endRow.get("latitude"))));
      Point endPoint = new Point(endX, endY);
      LineString lineString = new LineString(2, null);
      lineString.setPoint(0, beginPoint);
      lineString.setPoint(1, endPoint);
      IPoint nearest = Arithmetic.GetNearestPoint(point.getX(), point.getY(), lineString);
      // A null projection is skipped rather than compared.
      if ((nearest != null) && (Arithmetic.getDistance(point.getX(), point.getY(), nearest.getX(), nearest.getY()) < maxDistance))
      {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Scans every key and returns the value stored under the key equal to name, or null when none
   * matches.
   */
  public static String getXtcs(HashMap<String, String> params, String name)
  {
    String value = null;
    Iterator<String> iterator = params.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      if (!key.equals(name))
        continue;
      value = params.get(key);
    }
    return value;
  }

  /**
   * Reads area rows (qylx type, qymc name, zbs vertex count, wdN and jdN coordinates) into closed
   * rings. The ring of a type-1 row goes to dcpg and that of a type-2 row to zbpg. Other types are
   * ignored, and a later row of the same type replaces an earlier one in HashMap order. One DcxxPO
   * is reused for every row, but vertices 7 and 8 are re-read whenever the current count needs
   * them.
   */
  public void getQyzbxx(HashMap<String, HashMap<String, String>> areaMap)
  {
    DecimalFormat format = new DecimalFormat("#.000000");
    DcxxPO dcxx = new DcxxPO();
    Iterator<String> iterator = areaMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = iterator.next();
      HashMap<String, String> row = areaMap.get(key);
      int areaType = Integer.parseInt(row.get("qylx").equals("null") ? "0" : row.get("qylx"));
      dcxx.setDcdm(areaType);
      dcxx.setDcmc(row.get("qymc").equals("null") ? "" : row.get("qymc"));
      int vertexCount = Integer.parseInt(row.get("zbs").equals("null") ? "0" : row.get("zbs"));
      dcxx.setZbs(vertexCount);
      dcxx.setWd1(Double.parseDouble(format.format(Double.parseDouble(row.get("wd1").equals("null") ? "0" : row.get("wd1")))));
      dcxx.setJd1(Double.parseDouble(format.format(Double.parseDouble(row.get("jd1").equals("null") ? "0" : row.get("jd1")))));
      dcxx.setWd2(Double.parseDouble(format.format(Double.parseDouble(row.get("wd2").equals("null") ? "0" : row.get("wd2")))));
      dcxx.setJd2(Double.parseDouble(format.format(Double.parseDouble(row.get("jd2").equals("null") ? "0" : row.get("jd2")))));
      dcxx.setWd3(Double.parseDouble(format.format(Double.parseDouble(row.get("wd3").equals("null") ? "0" : row.get("wd3")))));
      dcxx.setJd3(Double.parseDouble(format.format(Double.parseDouble(row.get("jd3").equals("null") ? "0" : row.get("jd3")))));
      dcxx.setWd4(Double.parseDouble(format.format(Double.parseDouble(row.get("wd4").equals("null") ? "0" : row.get("wd4")))));
      dcxx.setJd4(Double.parseDouble(format.format(Double.parseDouble(row.get("jd4").equals("null") ? "0" : row.get("jd4")))));
      dcxx.setWd5(Double.parseDouble(format.format(Double.parseDouble(row.get("wd5").equals("null") ? "0" : row.get("wd5")))));
      dcxx.setJd5(Double.parseDouble(format.format(Double.parseDouble(row.get("jd5").equals("null") ? "0" : row.get("jd5")))));
      dcxx.setWd6(Double.parseDouble(format.format(Double.parseDouble(row.get("wd6").equals("null") ? "0" : row.get("wd6")))));
      dcxx.setJd6(Double.parseDouble(format.format(Double.parseDouble(row.get("jd6").equals("null") ? "0" : row.get("jd6")))));
      if (vertexCount > 6)
      {
        dcxx.setWd7(Double.parseDouble(format.format(Double.parseDouble(row.get("wd7").equals("null") ? "0" : row.get("wd7")))));
        dcxx.setJd7(Double.parseDouble(format.format(Double.parseDouble(row.get("jd7").equals("null") ? "0" : row.get("jd7")))));
      }
      if (vertexCount > 7)
      {
        dcxx.setWd8(Double.parseDouble(format.format(Double.parseDouble(row.get("wd8").equals("null") ? "0" : row.get("wd8")))));
        dcxx.setJd8(Double.parseDouble(format.format(Double.parseDouble(row.get("jd8").equals("null") ? "0" : row.get("jd8")))));
      }
      // Same closing as isPointContains: vertexCount + 1 slots, with the first vertex repeated at
      // index vertexCount.
      LineString lineString = new LineString(vertexCount + 1, null);
      lineString.setPoint(0, new Point(dcxx.getJd1().doubleValue(), dcxx.getWd1().doubleValue()));
      if (vertexCount > 1)
        lineString.setPoint(1, new Point(dcxx.getJd2().doubleValue(), dcxx.getWd2().doubleValue()));
      if (vertexCount > 2)
        lineString.setPoint(2, new Point(dcxx.getJd3().doubleValue(), dcxx.getWd3().doubleValue()));
      if (vertexCount > 3)
        lineString.setPoint(3, new Point(dcxx.getJd4().doubleValue(), dcxx.getWd4().doubleValue()));
      if (vertexCount > 4)
        lineString.setPoint(4, new Point(dcxx.getJd5().doubleValue(), dcxx.getWd5().doubleValue()));
      if (vertexCount > 5)
        lineString.setPoint(5, new Point(dcxx.getJd6().doubleValue(), dcxx.getWd6().doubleValue()));
      if (vertexCount > 6)
        lineString.setPoint(6, new Point(dcxx.getJd7().doubleValue(), dcxx.getWd7().doubleValue()));
      if (vertexCount > 7)
        lineString.setPoint(7, new Point(dcxx.getJd8().doubleValue(), dcxx.getWd8().doubleValue()));
      lineString.setPoint(vertexCount, new Point(dcxx.getJd1().doubleValue(), dcxx.getWd1().doubleValue()));
      LinearRing ring = lineString.toLinearRing();
      if (areaType == 1)
        this.dcpg = new Polygon(ring);
      // Every row except type 2 stops here; type 2 falls through to set zbpg.
      if (areaType != 2)
        continue;
      this.zbpg = new Polygon(ring);
    }
  }

  /**
   * Null until getQyzbxx has processed a qylx 1 row.
   */
  public Polygon getDcpg()
  {
    return this.dcpg;
  }

  /**
   * Null until getQyzbxx has processed a qylx 2 row.
   */
  public Polygon getZbpg()
  {
    return this.zbpg;
  }
}
