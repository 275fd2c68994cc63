/*
 * Turns a range of GML bytes into feature classes: readAllGML3 parses the bytes into a DOM and
 * hands each element under featureMember or featureMembers to parseFeature. parseFeature groups
 * features by type name into GMLParseState entries, lining up each feature's child values against
 * a shared column list. parseGeometry and parsePoints turn recognised geometry elements and their
 * coordinate text into geometry objects. Once every member has been read, readAllGML3 builds one
 * DynamicFeatureClass per type and stores it in fClasses under the type name. The static idField
 * must be set before reading features that carry no attributes.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;
import cn.braverex.gridgis.geodatabase.Feature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.ILinearRing;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GMLReader {
    /**
     * Static, so it is shared by every reader. It names the child element (prefix stripped,
     * matched case-insensitively) whose text gives the feature id when a feature element has no
     * attributes. When it is null, equalsIgnoreCase never matches, so such features get id -1.
     */
    public static String idField;

    /**
     * Bytes handed to the XML parser: only data[offset .. offset+length) is read, not the whole
     * array.
     */
    private byte[] data;
    private int offset;
    private int length;

    /**
     * Filled only by readAllGML3 once every member has been read; it maps a type name to its
     * DynamicFeatureClass, and a later call replaces any class under the same name.
     */
    public Hashtable fClasses = new Hashtable();

    /**
     * Reads the first length bytes of data, starting at index 0.
     */
    public GMLReader(byte[] data, int length) {
        this.data = data;
        this.length = length;
        this.offset = 0;
    }

    public GMLReader(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Picks the geometry kind from the element name, case-insensitively and with or without a
     * "gml:" prefix. Any other name gives null, which parseFeature takes to mean the child is a
     * plain value rather than a geometry.
     */
    private IGeometry parseGeometry(Node node) {
        String name = node.getNodeName();
        if (name.equalsIgnoreCase("gml:Point") || name.equalsIgnoreCase("Point")) {
            // Expects the coordinates element as the first child and its text as that element's
            // first child, e.g. Point/pos/"116.3 39.9".
            Node n = node.getFirstChild().getFirstChild();
            if (n == null)
                return null;
            String text = n.getNodeValue();
            IPoint[] pts = parsePoints(text);
            // Text with fewer than two numbers yields no points, so the point is dropped rather
            // than indexing an empty array.
            if (pts.length == 0)
                return null;
            return pts[0];
        } else if (name.equalsIgnoreCase("gml:LineString") || name.equalsIgnoreCase("LineString") || name.equalsIgnoreCase("gml:Curve") || name.equalsIgnoreCase("Curve")) {
            // Same two-level nesting as a point, e.g. LineString/posList/text; every parsed pair
            // becomes a vertex.
            Node n = node.getFirstChild().getFirstChild();
            if (n == null)
                return null;
            String text = n.getNodeValue();
            IPoint[] pts = parsePoints(text);
            int numOfPoints = pts.length;
            LineString ls = new LineString(pts, numOfPoints, null);
            ls.recalcEnvelope();
            return ls;
        } else if (name.equalsIgnoreCase("gml:MultiLineString") || name.equalsIgnoreCase("MultiLineString") || name.equalsIgnoreCase("gml:MultiCurve") || name.equalsIgnoreCase("MultiCurve")) {
            // Each child is read as member/curve/posList/text; a member without coordinate text
            // makes the whole multi-line null rather than skipping that piece.
            Vector v = new Vector();
            int count = node.getChildNodes().getLength();
            int i = 0;
            Node curve = node.getFirstChild();
            while (curve != null) {
                Node n = curve.getFirstChild();
                Node pos = n.getFirstChild();
                n = pos.getFirstChild();
                if (n == null)
                    return null;
                String text = n.getNodeValue();
                IPoint[] pts = parsePoints(text);
                int numOfPoints = pts.length;
                LineString ls = new LineString(pts, numOfPoints, null);
                ls.recalcEnvelope();
                v.addElement(ls);
                i++;
                // Since each pass moves one sibling on, comparing with the child count stops the
                // walk after the last child.
                if (i < count) {
                    curve = curve.getNextSibling();
                } else
                    curve = null;
            }

            int numOfPieces = v.size();
            // Pieces keep their document order, because index i of the vector becomes slot i of
            // the multi-line.
            MultiLineString mls = new MultiLineString(numOfPieces, null);
            for (i = 0; i < numOfPieces; i++) {
                mls.setGeometry(i, (LineString) v.get(i));
            }
            mls.recalcEnvelope();
            return mls;
        } else if (name.equalsIgnoreCase("gml:Surface") || name.equalsIgnoreCase("Surface") || name.equalsIgnoreCase("gml:Polygon") || name.equalsIgnoreCase("Polygon")) {
            Node n;
            LinearRing ext = null;
            int count = node.getChildNodes().getLength();
            int i = 0;
            Node patch = node.getFirstChild();
            Vector v = new Vector();
            while (patch != null) {
                if (patch.getNodeName().equalsIgnoreCase("gml:exterior") || patch.getNodeName().equalsIgnoreCase("exterior")) {
                    n = patch.getFirstChild().getFirstChild().getFirstChild();
                    if (n == null)
                        return null;
                    String text = n.getNodeValue();
                    IPoint[] pts = parsePoints(text);
                    int numOfPoints = pts.length;
                    ext = new LinearRing(pts, numOfPoints);
                } else {
                    n = patch.getFirstChild().getFirstChild().getFirstChild();
                    if (n == null)
                        return null;
                    String text = n.getNodeValue();
                    IPoint[] pts = parsePoints(text);
                    int numOfPoints = pts.length;
                    LinearRing linearRing = new LinearRing(pts, numOfPoints);
                    v.addElement(linearRing);
                }
                i++;
                if (i < count) {
                    patch = patch.getNextSibling();
                } else
                    patch = null;
            }
            int numRings = v.size();
            Polygon polygon = null;
            // With no inner rings the single-ring constructor is used, so an empty ring array is
            // never built.
            if (numRings == 0) {
                polygon = new Polygon(ext);
            } else {
                ILinearRing[] rings = new ILinearRing[numRings];
                v.copyInto(rings);
                polygon = new Polygon(ext, rings);
            }
            polygon.recalcEnvelope();
            return polygon;
        } else if (name.equalsIgnoreCase("gml:MultiSurface") || name.equalsIgnoreCase("MultiSurface") || name.equalsIgnoreCase("gml:MultiPolygon") || name.equalsIgnoreCase("MultiPolygon")) {
            Node n;
            LinearRing ext = null;
            Vector pv = new Vector();
            int count1 = node.getChildNodes().getLength();
            int j = 0;
            Node surface = node.getFirstChild();
            while (surface != null) {
                Node patch = surface.getFirstChild();
                Node patch1 = patch.getFirstChild();
                int count2 = patch.getChildNodes().getLength();
                int k = 0;
                Vector v = new Vector();
                // Reset for each surface so that a polygon lacking an exterior does not inherit
                // the previous polygon's one.
                ext = null;
                while (patch1 != null) {
                    if (patch1.getNodeName().equalsIgnoreCase("gml:exterior") || patch1.getNodeName().equalsIgnoreCase("exterior")) {
                        n = patch1.getFirstChild().getFirstChild().getFirstChild();
                        if (n == null)
                            return null;
                        String text = n.getNodeValue();
                        IPoint[] pts = parsePoints(text);
                        int numOfPoints = pts.length;
                        ext = new LinearRing(pts, numOfPoints);
                    } else {
                        n = patch1.getFirstChild().getFirstChild().getFirstChild();
                        if (n == null)
                            return null;
                        String text = n.getNodeValue();
                        IPoint[] pts = parsePoints(text);
                        int numOfPoints = pts.length;
                        LinearRing linearRing = new LinearRing(pts, numOfPoints);
                        v.addElement(linearRing);
                    }
                    k++;
                    if (k < count2) {
                        patch1 = patch1.getNextSibling();
                    } else
                        patch1 = null;
                }
                int numRings = v.size();
                Polygon polygon = null;
                if (numRings == 0) {
                    polygon = new Polygon(ext);
                } else {
                    ILinearRing[] rings = new ILinearRing[numRings];
                    v.copyInto(rings);
                    polygon = new Polygon(ext, rings);
                }
                polygon.recalcEnvelope();
                pv.addElement(polygon);
                j++;
                if (j < count1) {
                    surface = surface.getNextSibling();
                } else
                    surface = null;
            }
            int numPolygons = pv.size();
            MultiPolygon mpolygon = new MultiPolygon(numPolygons, null);
            for (int i = 0; i < numPolygons; i++) {
                mpolygon.setGeometry(i, (Polygon) pv.get(i));
            }
            mpolygon.recalcEnvelope();
            return mpolygon;
        }
        return null;
    }

    /**
     * Builds one GMLElement for a feature element and files it under its type's GMLParseState,
     * creating that state on the type's first feature. The first feature fixes the column order
     * and geometry type; later ones are aligned to it. It returns false only when the first
     * attribute has no dot, and a non-numeric id lets NumberFormatException escape.
     */
    private boolean parseFeature(Node node, Hashtable states) {
        Node attr = null;
        int count = 0;
        GMLParseState state = null;
        boolean newStructure = true;
        String name = null;
        Vector fieldNames = null;
        Vector attributes = null;
        Node membertype = null;
        Node n = null;
        String str = null;
        String shapeName = null;
        IGeometry geom = null;
        Vector children = null;
        GMLElement elem = null;

        // Only the first attribute is looked at, whatever its name, e.g. gml:id="Roads.12".
        if (node.getAttributes().getLength() > 0) {
            attr = node.getAttributes().item(0);
        }
        int index = 0;
        String membername = "";
        if (attr == null) {
            // no "type.id" attribute: the id is read from the child named idField
            membername = node.getNodeName();
            // Type name from the element itself with any prefix removed, e.g. "app:Roads" gives
            // "Roads".
            int c = membername.indexOf(':');
            if (c != -1)
                membername = membername.substring(c + 1, membername.length());
            membertype = node.getFirstChild();
            while (membertype != null) {
                name = membertype.getNodeName();
                int k = name.indexOf(':');
                if (k != -1)
                    name = name.substring(k + 1, name.length());
                if (name.equalsIgnoreCase(idField)) {
                    str = membertype.getFirstChild().getNodeValue();
                    index = Integer.parseInt(str);
                    break;
                } else {
                    membertype = membertype.getNextSibling();
                }
            }
            // The loop ends with membertype null only when no child matched idField.
            if (membertype == null)
                index = -1;
        } else {
            str = attr.getNodeValue();
            int dot = str.indexOf('.');
            if (dot == -1)
                return false;
            // For "Roads.12" the dot is at 5, so the id is 12 and the type is "Roads"; the split
            // is at the first dot.
            index = Integer.parseInt(str.substring(dot + 1, str.length()));
            membername = str.substring(0, dot);
        }

        // For a known type, fieldNames and attributes are the state's own vectors, so columns
        // inserted below change the state directly; children is always new for each feature.
        state = (GMLParseState) states.get(membername);
        if (state == null) {
            fieldNames = new Vector();
            children = new Vector();
            attributes = new Vector();
            newStructure = true;
        } else {
            fieldNames = state.fieldNames;
            children = new Vector();
            attributes = state.attributes;
            newStructure = false;
        }

        // Skipped gml: children don't add to count, so when any are present the walk ends when the
        // siblings run out instead.
        membertype = node.getFirstChild();
        int totalNodes = node.getChildNodes().getLength();
        int k = 0;

        while (membertype != null) {
            // First feature of its type: every child not in the gml namespace becomes a column in
            // document order. A geometry child stores "" as its value and keeps the geometry, with
            // the last one found winning.
            if (newStructure) {
                name = membertype.getNodeName();
                // Drops children such as gml:boundedBy; the "gml" test ignores case but the colon
                // must follow directly.
                if (name.length() > 3 && (name.charAt(0) == 'g' || name.charAt(0) == 'G') && (name.charAt(1) == 'm' || name.charAt(1) == 'M') && (name.charAt(2) == 'l' || name.charAt(2) == 'L') && name.charAt(3) == ':') {
                    membertype = membertype.getNextSibling();
                    continue;
                }
                int c = name.indexOf(':');
                if (c != -1)
                    name = name.substring(c + 1, name.length());
                fieldNames.addElement(name);
                attributes.addElement(name);
                // A child whose first node is a recognised geometry element gives a geometry.
                // Otherwise that first node's value is used, which for a text node is its text,
                // and an empty element gives "".
                n = membertype.getFirstChild();
                if (n != null) {
                    IGeometry g = parseGeometry(n);
                    if (g != null) {
                        shapeName = (String) fieldNames.get(fieldNames.size() - 1);
                        children.addElement("");
                        geom = g;
                    } else {
                        str = n.getNodeValue();
                        children.addElement(str);
                    }
                } else {
                    str = "";
                    children.addElement(str);
                }
            } else {
                // Later feature of a known type: k is the column this child is expected to fill
                // next.
                name = membertype.getNodeName();
                if (name.length() > 3 && (name.charAt(0) == 'g' || name.charAt(0) == 'G') && (name.charAt(1) == 'm' || name.charAt(1) == 'M') && (name.charAt(2) == 'l' || name.charAt(2) == 'L') && name.charAt(3) == ':') {
                    membertype = membertype.getNextSibling();
                    continue;
                }
                int c = name.indexOf(':');
                if (c != -1)
                    name = name.substring(c + 1, name.length());
                // align this feature's values with the known columns, adding new columns as needed
                int slot = -1;
                // Worked example with columns [name, type, geom] and children in the order name,
                // geom, type. name matches k=0, so k becomes 1. geom sits at 2, so "" pads column
                // 1 and k reaches 3 after its value is appended at 2. type is found at 1 < k, so
                // its value is appended and then moved into slot 1, giving [name, type, geom].
                if (k >= fieldNames.size() || !((String) fieldNames.get(k)).equalsIgnoreCase(name)) {
                    int index1 = attributes.indexOf(name);
                    if (index1 != -1 && index1 < k) {
                        slot = index1;
                    } else if (index1 != -1) {
                        while (k < index1) {
                            children.addElement("");
                            k++;
                        }
                    } else {
                        // An unknown name becomes a new column at k, and earlier features of this
                        // type get "" there so their values stay under the right names.
                        fieldNames.insertElementAt(name, k);
                        attributes.insertElementAt(name, k);
                        Enumeration items = state.items.elements();
                        while (items.hasMoreElements()) {
                            GMLElement it = (GMLElement) items.nextElement();
                            // an earlier feature that lacks trailing values is shorter than k
                            if (k <= it.children.size())
                                it.children.insertElementAt("", k);
                        }
                    }
                }
                // k moves on only when the value takes a new position; a value moved back into an
                // earlier slot leaves it where it is.
                if (slot == -1)
                    k++;
                n = membertype.getFirstChild();
                if (n != null) {
                    IGeometry g = parseGeometry(n);
                    if (g != null) {
                        shapeName = (String) fieldNames.get(fieldNames.size() - 1);
                        children.addElement("");
                        geom = g;
                    } else {
                        str = n.getNodeValue();
                        children.addElement(str);
                    }
                } else {
                    str = "";
                    children.addElement(str);
                }
                // Appended last, then moved over the "" already held at the earlier column, so the
                // vector doesn't grow.
                if (slot != -1)
                    children.set(slot, children.remove(children.size() - 1));
            }
            count++;
            if (count < totalNodes)
                membertype = membertype.getNextSibling();
            else
                membertype = null;
        }

        // The geometry type and shape column come from the type's first feature only, or 0 when it
        // had no geometry; later features never change them.
        if (newStructure) {
            state = new GMLParseState(this, fieldNames, (geom != null) ? geom.getGeometryType() : 0, shapeName, attributes);
            states.put(membername, state);
            elem = new GMLElement(this, index, children, geom);
            state.items.addElement(elem);
        } else {
            elem = new GMLElement(this, index, children, geom);
            state.items.addElement(elem);
        }
        return true;
    }

    /**
     * Splits on single spaces and reads the tokens in pairs; an odd trailing token is ignored, so
     * 5 tokens give 2 points.
     */
    private static IPoint[] parsePoints(String text) {
        IPoint[] pts = null;

        String[] coords = text.split(" ");
        int count = coords.length / 2;
        pts = new IPoint[count];
        for (int i = 0; i < count; i++) {
            // Order within a pair is not trusted: "39.9 116.3" and "116.3 39.9" both give
            // Point(116.3, 39.9).
            float x = Float.parseFloat(coords[i * 2]);
            float y = Float.parseFloat(coords[i * 2 + 1]);
            // the larger value of each pair is taken as x
            if (x > y)
                pts[i] = new Point(x, y);
            else
                pts[i] = new Point(y, x);
            coords[i * 2] = null;
            coords[i * 2 + 1] = null;
        }
        return pts;
    }

    /**
     * Returns how many feature elements were read. It returns 0 when parsing fails, there is no
     * root, or no featureMember(s) child exists. If parseFeature rejects a member, the count so
     * far is returned and fClasses is left unchanged.
     */
    public int readAllGML3() {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // These standard SAX feature names switch off expansion of external general and
                // parameter entities where the parser supports them; a parser that rejects them
                // throws, and the catch lets parsing go on.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception ignored) {
                // not supported by every parser
            }
            try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // not supported by every parser
            }
            // The factory is not namespace-aware by default, so node names keep prefixes such as
            // "gml:Point", which is the form the name tests in this class compare against.
            DocumentBuilder builder = factory.newDocumentBuilder();
            byte[] gml = data;
            int start = offset;
            int len = length;
            // The parser is given the bytes, so it decodes them by the encoding the XML
            // declaration names.
            InputSource is = new InputSource(new ByteArrayInputStream(gml, start, len));
            doc = builder.parse(is);
        } catch (Exception ex) {
            // Any failure while building the parser or parsing gives 0 before fClasses is touched.
            return 0;
        }
        Element root = doc.getDocumentElement();

        if (root == null)
            return 0;
        Hashtable states = new Hashtable();
        Node member = null;
        Node pos = root.getFirstChild();
        int count = root.getChildNodes().getLength();
        int k = 0;
        boolean hasMembers = false;
        int featureCount = 0;
        while (pos != null) {
            // The plural name has to be tested first, because "featureMember" is a substring of
            // "featureMembers" and would also match it.
            if (pos.getNodeName().indexOf("featureMembers") != -1) {
                hasMembers = true;
                member = pos.getFirstChild();
                int numOfObjects = pos.getChildNodes().getLength();
                int j = 0;
                while (member != null) {
                    // Whitespace text and other non-element children are skipped and not counted
                    // as features.
                    if (member.getNodeType() == Node.ELEMENT_NODE && !parseFeature(member, states)) {
                        return featureCount;
                    }
                    if (member.getNodeType() == Node.ELEMENT_NODE)
                        featureCount++;
                    j++;
                    if (j < numOfObjects)
                        member = member.getNextSibling();
                    else
                        member = null;
                }
            } else if (pos.getNodeName().indexOf("featureMember") != -1) {
                // A featureMember wraps a single feature, so only its first element child is read.
                member = pos.getFirstChild();
                while (member != null && member.getNodeType() != Node.ELEMENT_NODE)
                    member = member.getNextSibling();
                if (!parseFeature(member, states)) {
                    return featureCount;
                }
                hasMembers = true;
                featureCount++;
            }
            k++;
            if (k < count)
                pos = pos.getNextSibling();
            else
                pos = null;
        }
        if (!hasMembers)
            return 0;

        // One feature class per type name, with columns in the type's column order; Hashtable key
        // order is unspecified, so classes are not built in document order.
        for (String key : (Set<String>) states.keySet()) {
            GMLParseState state = (GMLParseState) states.get(key);

            Vector names = state.fieldNames;
            int numOfNames = names.size();
            String[] fieldNames = new String[numOfNames];
            names.copyInto(fieldNames);

            DynamicFeatureClass fc = new DynamicFeatureClass(fieldNames, state.geometryType);
            fc.setShapeFieldName(state.shapeFieldName);

            Enumeration items = state.items.elements();
            while (items.hasMoreElements()) {
                GMLElement it = (GMLElement) items.nextElement();
                Vector children = it.children;
                // The feature id is the index found in parseFeature: the number after the dot, the
                // idField child's value, or -1 when neither was present.
                Feature feature = new Feature(it.geometry, null, it.index, 0, 0);
                int numOfValues = children.size();
                String[] values = new String[numOfValues];
                children.copyInto(values);
                feature.setValues(values);
                fc.addFeature(feature);
            }
            // Stored under the type name, so a later call replaces a class of the same name.
            fClasses.put(key, fc);
        }
        return featureCount;
    }

}
