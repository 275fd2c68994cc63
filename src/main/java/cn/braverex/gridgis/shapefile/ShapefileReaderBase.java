/*
 * Holds one shapefile layer's shared state: the paths of its .shp, .shx, .dbf and .prj files,
 * field metadata, records, extent, shape type and feature quadtree; the text charset defaults to
 * GBK.
 */
package cn.braverex.gridgis.shapefile;

import cn.braverex.gridgis.geodatabase.FeatureClass;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.util.Vector;

class ShapefileReaderBase
{
    String shpPath;
    String shxPath;
    String dbfPath;
    String prjPath;
    Vector records;
    String[] fieldNames;
    Vector fields;
    FeatureClass featureClass;
    String layerName;
    byte shapeType;
    IEnvelope extent;
    String charset;
    boolean modified;
    FeatureQuadTree spatialIndex;
    String filePath;
    Vector queryNodes = new Vector();

    ShapefileReaderBase(ShapeLayerStore store)
    {
        this.charset = "GBK";
        this.records = new Vector();
    }
}
