/*
 * Holds one search state: the node id, the predecessor node, the arriving arc, the accumulated
 * cost and the heuristic. The heap orders entries by cost plus heuristic, smallest first.
 */
package cn.braverex.topology;

final class SearchNode implements Ordered
{
	private int nodeId;
	private int prevNode;
	private int viaArc;
	/**
	 * Public so that expandSearch can add its per-link penalty after construction.
	 */
	public  int cost;
	private int heuristic;

	public SearchNode(int n, int p, int v, int c, int h)
	{
		nodeId = n;
		prevNode = p;
		viaArc = v;
		cost = c;
		heuristic = h;
	}
	
	public int getNodeId()
	{
		return nodeId;
	}

	@Override
	public boolean isBefore(Ordered other)
	{
		SearchNode onode = (SearchNode) other;
		return cost + heuristic < onode.cost + onode.heuristic;
	}
	
	public int getPrevNode(){
		return prevNode;
	}
	
	public int getViaArc(){
		return viaArc;
	}
	
	public int getCost(){
		return cost;
	}
}
