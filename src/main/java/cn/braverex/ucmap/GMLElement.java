/*
 * Holds one parsed GML node's index, child Vector and geometry; the sender argument is not kept.
 * The static helpers step through DOM children, skip non-element nodes and return null when none
 * remain.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Vector;

import org.w3c.dom.Node;

class GMLElement {
	public Vector children;
	public IGeometry geometry;
	public int index;

	public GMLElement(GMLReader pSender, int Index, Vector pChildren,
			IGeometry pGeometry) {
		this.index = Index;
		this.children = pChildren;
		this.geometry = pGeometry;
	}

	public static Node firstElementChild(Node node) {
		Node child = node.getFirstChild();

		if (child.getNodeType() == Node.ELEMENT_NODE) {
			return child;
		} else {
			return nextElementSibling(child);
		}
	}

	public static Node nextElementSibling(Node node) {
		do {
			node = node.getNextSibling();
		} while (node != null && node.getNodeType() != Node.ELEMENT_NODE);
		return node;
	}
}
