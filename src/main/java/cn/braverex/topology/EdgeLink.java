package cn.braverex.topology;

/**
 * A node reached over a link: the node's id and position, the link's cost and the arc it runs
 * along. TopologyIndex.getNode gives cost 0 and arc -1.
 */
final class EdgeLink {
	private int nodeId;
	private int cost;
	private int arcId;
	private float x, y;

	public EdgeLink(int nodeId, int cost, int arcId, float x, float y) {
		this.nodeId = nodeId;
		this.cost = cost;
		this.arcId = arcId;
		this.x = x;
		this.y = y;
	}

	public int getNodeId() {
		return nodeId;
	}

	public int getCost() {
		return cost;
	}

	public int getArcId() {
		return arcId;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
