/*
 * Builds, for one named layer, an attribute filter and a spatial filter as OGC Filter XML strings,
 * and keeps lists of return and order-by field names. Each filter method only appends text to the
 * current string, so nesting comes from call order: a Begin method, one or more Insert calls, then
 * the matching End method. Nothing checks that groups are balanced. The Insert methods choose an
 * element by operator and require certain arguments to be non-null; when they fail they return
 * false and leave the filter unchanged. Spatial predicates hand geometry encoding to
 * GMLWriter.toGML3.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Locale;
import java.util.Vector;

public class QueryLayerParam {
	
	/**
	 * Field name strings in the order added; the add methods skip nulls, and duplicates are kept.
	 */
	private Vector returnFields;
	private Vector orderbyFields;
	/**
	 * Filter XML fragments that grow only by appending in the Begin, End and Insert methods, or
	 * are replaced whole by the setters.
	 */
	private String attFilter;
	private String spatialFilter;
	private String layerName;
	
	public QueryLayerParam(String layerName)
	{
		this.returnFields = new Vector();
		this.orderbyFields = new Vector();
		// The filters start as the empty string because string += on a null field would write the
		// text "null" before the first fragment.
		this.attFilter = "";
		this.spatialFilter = "";
		this.layerName = layerName;
	}
	
	/** Escapes text for an XML element; null stays null, as String.format prints it. */
	static String escapeXml(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * A null name is dropped without any signal, and the same name can be added more than once.
	 */
	public void addOrderbyField(String field)
	{
		if(field != null)
			this.orderbyFields.addElement(field);
	}
	
	public void addReturnField(String field)
	{
		if(field != null)
			this.returnFields.addElement(field);
	}
	
	public String getAttFilter()
	{
		return this.attFilter;
	}
	
	public String getLayerName()
	{
		return this.layerName;
	}
	
	/**
	 * Returns the internal Vector itself, so changes made through it change this object's list;
	 * getReturnFields does the same.
	 */
	public Vector getOrderbyFields()
	{
		return this.orderbyFields;
	}
	
	public Vector getReturnFields()
	{
		return this.returnFields;
	}
	
	public String getSpatialFilter()
	{
		return this.spatialFilter;
	}
	
	/**
	 * Replaces everything appended so far, including any group that a Begin method opened and that
	 * is not yet closed.
	 */
	public void setAttFilter(String attFilter)
	{
		this.attFilter = attFilter;
	}
	
	public void setSpatialFilter(String spatialFilter)
	{
		this.spatialFilter = spatialFilter;
	}
	
	/**
	 * Example: AttFilterBeginAnd, two AttFilterInsert calls, then AttFilterEndAnd give
	 * "<ogc:And>AB</ogc:And>", where A and B are the inserted elements written back to back.
	 */
	public void AttFilterBeginAnd()
	{
		this.attFilter += "<ogc:And>";
	}
	
	public void AttFilterBeginNot()
	{
		this.attFilter += "<ogc:Not>";
	}
	
	public void AttFilterBeginOr()
	{
		this.attFilter += "<ogc:Or>";
	}
	
	public void AttFilterEndAnd()
	{
		this.attFilter += "</ogc:And>";
	}
	
	public void AttFilterEndNot()
	{
		this.attFilter += "</ogc:Not>";
	}
	
	public void AttFilterEndOr()
	{
		this.attFilter += "</ogc:Or>";
	}
	
	/**
	 * Each comparison has two enum constants, a short name and the OGC name, which fall through to
	 * the same element. The property name goes in unescaped, while literals pass through
	 * escapeXml, so Equal on NAME with "A&B" gives <ogc:Literal>A&amp;B</ogc:Literal>. Only
	 * Between reads literal2, and IsNull reads neither literal.
	 */
	public boolean AttFilterInsert(String fieldName,ComparisonOperator compOp,String literal1,String literal2)
	{
		String filter = "";
		switch(compOp)
		{
		case Between:
		case PropertyIsBetween:
			//检查参数合法性
			if(fieldName == null || literal1 == null)
			{
				return false;
			}
			if(literal2 == null)
			{
				return false;
			}
			//构建Between过滤Xml
			filter = String.format("<ogc:PropertyIsBetween><ogc:PropertyName>%s</ogc:PropertyName><ogc:LowerBoundary>%s</ogc:LowerBoundary><ogc:UpperBoundary>%s</ogc:UpperBoundary></ogc:PropertyIsBetween>", fieldName,escapeXml(literal1),escapeXml(literal2));
			break;
		case Equal:
		case PropertyIsEqualTo:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建IsEqualTo过滤Xml
			filter = String.format("<ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsEqualTo>", fieldName,escapeXml(literal1));
			break;
		case Greater:
		case PropertyIsGreaterThan:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建IsGreaterThan过滤Xml
			filter = String.format("<ogc:PropertyIsGreaterThan><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsGreaterThan>", fieldName,escapeXml(literal1));
			break;
		case GreaterOrEqual:
		case PropertyIsGreaterThanOrEqualTo:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建IsGreaterThanOrEqualTo过滤Xml
			filter = String.format("<ogc:PropertyIsGreaterThanOrEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsGreaterThanOrEqualTo>", fieldName,escapeXml(literal1));
			break;
		case IsNull:
		case PropertyIsNull:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			//构建IsNull过滤Xml
			filter = String.format("<ogc:PropertyIsNull><ogc:PropertyName>%s</ogc:PropertyName></ogc:PropertyIsNull>", fieldName);
			break;
		case Less:
		case PropertyIsLessThan:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建IsLessThan过滤Xml
			filter = String.format("<ogc:PropertyIsLessThan><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLessThan>", fieldName,escapeXml(literal1));
			break;
		case LessOrEqual:
		case PropertyIsLessThanOrEqualTo:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建IsLessThanOrEqualTo过滤Xml
			filter = String.format("<ogc:PropertyIsLessThanOrEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLessThanOrEqualTo>", fieldName,escapeXml(literal1));
			break;
		case Like:
		case PropertyIsLike:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建Like过滤Xml
			filter = String.format("<ogc:PropertyIsLike wildCard=\"*\" singleChar=\"?\" escapeChar=\"\\\"><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLike>", fieldName,escapeXml(literal1));
			break;
		case NotEqual:
		case PropertyIsNotEqualTo:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(literal1 == null)
			{
				return false;
			}
			//构建NotEqualTo过滤Xml
			filter = String.format("<ogc:PropertyIsNotEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsNotEqualTo>", fieldName,escapeXml(literal1));
			break;
		// Any operator not listed above ends here, and the filter is not touched.
		default:
			return false;
		}
		//过滤Xml添加到现有过滤条件之后
		this.attFilter += filter;
		
		return true;
	}
	
	/**
	 * Spatial groups follow the same append-only order as the attribute groups, but are kept in
	 * their own string.
	 */
	public void SpatialFilterBeginAnd()
	{
		this.spatialFilter += "<ogc:And>";
	}
	
	public void SpatialFilterBeginNot()
	{
		this.spatialFilter += "<ogc:Not>";
	}
	
	public void SpatialFilterBeginOr()
	{
		this.spatialFilter += "<ogc:Or>";
	}
	
	public void SpatialFilterEndAnd()
	{
		this.spatialFilter += "</ogc:And>";
	}
	
	public void SpatialFilterEndNot()
	{
		this.spatialFilter += "</ogc:Not>";
	}
	
	public void SpatialFilterEndOr()
	{
		this.spatialFilter += "</ogc:Or>";
	}
	
	/**
	 * BBOX reads only bbox, and the other operators read only geom. Only Beyond and DWithin use
	 * distance, which is written in metres. For BBOX, wkt becomes the srsName attribute; for the
	 * others it goes to GMLWriter. axisInversed reaches only GMLWriter, so BBOX ignores it.
	 */
	public boolean SpatialFilterInsert(SpatialOperator spatialOp,IGeometry geom,IEnvelope bbox,float distance,String fieldName,String wkt,int axisInversed,boolean reprojectToXY)
	{
		String filter = "";
		IEnvelope envelope = bbox;
		switch(spatialOp)
		{
		case BBOX:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(envelope == null)
			{
				return false;
			}
			//构建BBOX过滤Xml
			String lowerCorner = "";
			String upperCorner = "";
			// Without reprojectToXY, corners are written x then y; with it, y then x. An envelope
			// with XMin 10.5 and YMin 20.25 gives a lowerCorner of "10.500000 20.250000" or
			// "20.250000 10.500000". Locale.ROOT keeps the decimal separator a dot whatever the
			// default locale is.
			if(!reprojectToXY)
			{
				lowerCorner = String.format(Locale.ROOT, "%f %f", envelope.getXMin(),envelope.getYMin());
				upperCorner = String.format(Locale.ROOT, "%f %f", envelope.getXMax(),envelope.getYMax());
			}
			else
			{
				lowerCorner = String.format(Locale.ROOT, "%f %f", envelope.getYMin(),envelope.getXMin());
				upperCorner = String.format(Locale.ROOT, "%f %f", envelope.getYMax(),envelope.getXMax());
			}
			filter = String.format("<ogc:BBOX><ogc:PropertyName>%s</ogc:PropertyName><gml:Envelope srsName=\"%s\"><gml:lowerCorner>%s</gml:lowerCorner><gml:upperCorner>%s</gml:upperCorner></gml:Envelope></ogc:BBOX>", fieldName,wkt,lowerCorner,upperCorner);
			break;
		case Beyond:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Beyond过滤Xml
			String geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			// %f under Locale.ROOT prints six decimals with a dot, so a distance of 50 becomes
			// 50.000000 inside the Distance element.
			filter = String.format(Locale.ROOT, "<ogc:Beyond><ogc:PropertyName>%s</ogc:PropertyName>%s<ogc:Distance units=\"m\">%f</ogc:Distance></ogc:Beyond>", fieldName,geomxml,distance);
			break;
		case Contains:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Contains过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			// The topological predicates carry no Distance element, so the distance argument has
			// no effect on them.
			filter = String.format("<ogc:Contains><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Contains>", fieldName,geomxml);
			break;
		case Crosses:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Crosses过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Crosses><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Crosses>", fieldName,geomxml);
			break;
		case DWithin:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建DWithin过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format(Locale.ROOT, "<ogc:DWithin><ogc:PropertyName>%s</ogc:PropertyName>%s<ogc:Distance units=\"m\">%f</ogc:Distance></ogc:DWithin>", fieldName,geomxml,distance);
			break;
		case Disjoint:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Disjoint过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Disjoint><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Disjoint>", fieldName,geomxml);
			break;
		case Equals:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Equals过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Equals><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Equals>", fieldName,geomxml);
			break;
		case Intersects:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Intersects过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Intersects><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Intersects>", fieldName,geomxml);
			break;
		case Overlaps:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Overlaps过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Overlaps><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Overlaps>", fieldName,geomxml);
			break;
		case Touches:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Touches过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Touches><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Touches>", fieldName,geomxml);
			break;
		case Within:
			//检查参数合法性
			if(fieldName == null)
			{
				return false;
			}
			if(wkt == null)
			{
				return false;
			}
			if(geom == null)
			{
				return false;
			}
			//构建Within过滤Xml
			geomxml = GMLWriter.toGML3(geom, wkt, axisInversed, reprojectToXY);
			filter = String.format("<ogc:Within><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Within>", fieldName,geomxml);
			break;
		// Unlisted operators return false and leave the spatial filter as it was.
		default:
			return false;
		}
		
		//过滤Xml添加到现有过滤条件之后
		this.spatialFilter += filter;
		
		return true;
	}
}
