package cn.braverex.topology;

/**
 * Stored per visited node by RouteSearch: the node it was reached from and the arc between them,
 * both -1 for the start node.
 */
final class BackLink {
	private int prevNode;
	private int viaArc;

	public BackLink(int prevNode, int viaArc) {
		this.prevNode = prevNode;
		this.viaArc = viaArc;
	}

	public int getPrevNode() {
		return prevNode;
	}

	public int getViaArc() {
		return viaArc;
	}
}
