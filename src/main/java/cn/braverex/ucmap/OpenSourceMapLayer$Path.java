package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.ILineString;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.Point;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A parsed route: one placemark per step, the overview line, and duration and distance read after
 * the last step.
 */
public class OpenSourceMapLayer$Path {

	private OpenSourceMapLayer layer;
	public float duration;
	public float distance;

	public OpenSourceMapLayer$Placemark[] markArray;
	public ILineString[] lines;
	
	public String name;
	
	public OpenSourceMapLayer$Path(OpenSourceMapLayer layer) {
		this.layer = layer;
		name = null;
		markArray = null;
		lines = null;
	}

	/**
	 * Collects only direct text children. Text between a "<" node and a ">" node is skipped, so
	 * markup split into separate nodes is dropped.
	 */
	String getHtmlText(Node node) {
		StringBuilder buf = new StringBuilder();
		NodeList nodeList = node.getChildNodes();
		int count = nodeList.getLength();
		boolean inHtml = false;

		for(int i = 0; i < count; i++) {
			Node child = nodeList.item(i);

			if(child.getNodeType() != Node.TEXT_NODE)
				continue;

			String value = child.getNodeValue();

			if(value.equalsIgnoreCase("<"))
				inHtml = true;
			else if(value.equalsIgnoreCase(">"))
				inHtml = false;
			else if(inHtml == false)
				buf.append(value);
		}

		return buf.toString();
	}

	/**
	 * Returns the first matching element's first child value, or null when no child element has
	 * that name.
	 */
	String getChildValue(Node node, String childName) {
		NodeList nodeList = node.getChildNodes();
		int count = nodeList.getLength();

		for(int i = 0; i < count; i++) {
			Node child = nodeList.item(i);
			
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(childName)) {
				return child.getFirstChild().getNodeValue();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	Vector decodePolyline(String encodedPath) {
		Vector list = new Vector();
		int len = encodedPath.length();
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b, shift, result;

			shift = 0;
			result = 0;

			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encodedPath.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;
			list.add(new Point((double) lng / 100000, (double) lat / 100000));
		}

		return list;
	}

	void reset() {
		name = null;
		markArray = null;
		lines = null;
	}

	/**
	 * length is unused; data is decoded with the platform charset. Returns false only when the XML
	 * cannot be read. Fields filled before a failure stay set.
	 */
	public boolean parse(byte data[], int length) {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// refuse DOCTYPE declarations where the parser supports it
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch(Exception ignored) {
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			String text = new String(data);

			doc = builder.parse(new InputSource(new StringReader(text)));
		} catch(Exception e) {
			return false;
		}

		Element root = doc.getDocumentElement();

		if(root == null)
			return false;

		NodeList nodeList = root.getElementsByTagName("step");
		int count = nodeList.getLength();
		
		markArray = new OpenSourceMapLayer$Placemark[count];
		
		for(int i = 0; i < count; i++) {
			Element node = (Element)nodeList.item(i);

			markArray[i] = new OpenSourceMapLayer$Placemark(this.layer);

			NodeList childList = node.getChildNodes();

			for(int j = 0; j < childList.getLength(); j++) {
				Node child = childList.item(j);

				if(child.getNodeType() != Node.ELEMENT_NODE)
					continue;

				if(child.getNodeName().equalsIgnoreCase("start_location")) {
					String asString = getChildValue(child, "lat");
					String along = getChildValue(child, "lng");

					markArray[i].point = new Point(Double.parseDouble(along), Double.parseDouble(asString));
				} else if(child.getNodeName().equalsIgnoreCase("html_instructions")) {
					String desc = getHtmlText(child);

					markArray[i].description = desc;
				}
			}
			
			// Duration and distance are taken only from the four siblings after the last step,
			// text nodes included.
			if(i != count - 1)
				continue;
			
			int gap = 4;
			Node x = node;
			
			while(gap-- > 0) {
				x = x.getNextSibling();
				
				if(x == null)
					break;

				if(x.getNodeType() != Node.ELEMENT_NODE)
					continue;

				if(x.getNodeName().equalsIgnoreCase("duration")) {
					String durStr = getChildValue(x, "value");
					duration = Float.parseFloat(durStr);
				} else if(x.getNodeName().equalsIgnoreCase("distance")) {
					String distStr = getChildValue(x, "value");
					distance = Float.parseFloat(distStr);
				}
			}
		}
		
		// Only the first overview_polyline is used, and it becomes a single line.
		Node routeNode = root.getElementsByTagName("overview_polyline").item(0);
		String overview = getChildValue(routeNode, "points");
		Vector list = decodePolyline(overview);
		
		IPoint points[] = new IPoint[list.size()];
		
		list.copyInto(points);
		
		lines = new ILineString[1];
		lines[0] = new LineString(points);
		
		return true;
	}
};
