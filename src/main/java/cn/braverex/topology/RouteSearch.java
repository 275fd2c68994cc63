/*
 * Finds a sequence of arc ids between two coordinates over a TopologyIndex. findRoute chooses the
 * arcs nearest each point among the arcs touching the index's start and end nodes. It records each
 * arc's two nodes as near and far, orders them by estimated remaining length, and calls
 * expandSearch. expandSearch runs a best-first search, with SearchNode entries in a BinaryHeap and
 * back-links in visited, then walks the back-links into an arc list. The shared visited and queue
 * are cleared when a search finishes. The public start/end fields stay set for Navigate's extra
 * searches.
 */
package cn.braverex.topology;

import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.Point;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class RouteSearch
{
	/**
	 * Maps each expanded node id to the BackLink it was first reached by.
	 */
	private Hashtable visited;
	private BinaryHeap queue;
	public EdgeLink startNear,startFar;
	public EdgeLink endNear,endFar;
	public Arc startArc,endArc;

	/**
	 * Euclidean distance truncated to an int, e.g. (0,0) to (3,4) gives 5.
	 */
	private static int distance(float x0,float y0,float x1,float y1)
	{
		float dx = x1 - x0;
		float dy = y1 - y0;
		return (int)Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * Cost is prev's cost plus the link's cost, and the heuristic is the straight line from the
	 * link's point to the target. Without prev, the node is a root with predecessor -1, arc -1 and
	 * cost 0.
	 */
	private SearchNode newSearchNode(SearchNode prev,EdgeLink link,float tx,float ty)
	{
		if ( prev != null ) 
		{
			int nav_cost = prev.getCost() + link.getCost();
			int dist = distance(link.getX(), link.getY(), tx, ty);
			return new SearchNode(link.getNodeId(), prev.getNodeId(), link.getArcId(), nav_cost, dist);
		}
		else 
		{
			int dist = distance(link.getX(), link.getY(), tx, ty);
			return new SearchNode(link.getNodeId(), -1, -1, 0, dist);
		}
	}
	/**
	 * Written by computeOffsets and read right after it in findRoute.
	 */
	private double distToPrev,distToNext;
	/**
	 * Splits the arc's length at the point nearest (x,y): distToPrev is measured from the first
	 * vertex to that point, and distToNext is the rest. When the point is vertex pos, the first
	 * pos+1 points are measured. Otherwise the point overwrites the next vertex slot, so the first
	 * pos+2 points end at it; for pos 1 these are v0, v1 and the point. If the point lies past the
	 * last segment, everything counts as prev, and both stay 0 when no point is found.
	 */
	private void computeOffsets(Arc arc,float x,float y){
		distToPrev=0;
		distToNext=0;
		int npts=arc.ptsCount,pos;
		double[] pair=new double[npts<<1];
		for(int i=0;i<npts;i++){
			pair[i<<1]=arc.pts[i].getX();
			pair[(i<<1)+1]=arc.pts[i].getY();
		}
		IPoint np=Arithmetic.GetNearestPoint(x,y,new LineString(pair));
		if(np!=null){
			pos=Arithmetic.getLastPos();
			double total=Arithmetic.getDistance(pair, npts);
			if(((Point)np).equals(arc.pts[pos])){
				pos++;
			}else{
				if(pos>=npts-1){
					distToPrev=Arithmetic.getDistance(pair, npts);
					distToNext=0;
					return;
				}
				pair[(pos+1)<<1]=np.getX();
				pair[((pos+1)<<1)+1]=np.getY();
				pos+=2;
			}
			distToPrev=Arithmetic.getDistance(pair, pos);
			distToNext=total-distToPrev;		
		}
	
	}

	
	public RouteSearch(int initial_size)
	{
		visited = new Hashtable();
		queue = new BinaryHeap(40000);
	}
	
	public Vector findRoute(TopologyIndex tindex,float fx1,float fy1,float fx2,float fy2,float extend)
	{
		// Must run before getStartNodes and getEndNodes are read.
		tindex.findNearestNodes(fx1, fy1, fx2, fy2);
		IPoint fp1=new Point(fx1,fy1);
		int[] nodes=tindex.getStartNodes();
		// Maps each arc touching a start node to that node. An arc touching two start nodes keeps
		// the last node put.
		Hashtable table=new Hashtable();
		for(int i=0;i<nodes.length;i++){
			EdgeLink[] links=tindex.getNeighbors(nodes[i]);
			for(EdgeLink link:links){
				table.put(link.getArcId(), nodes[i]);
			}
		}
		int[] arcs=new int[table.size()];
		int j=0;
		for(Enumeration em=table.keys();em.hasMoreElements();j++){
			arcs[j]=(Integer)em.nextElement();
		}
		Path path=ArcCoordProvider.loadPath(arcs, arcs.length);
		if(path==null)
			return null;
		int arcCount=path.arcCount;
		startArc = null;
		double minDist=Double.MAX_VALUE,d;
		// Arcs for which hasMapData returns 1 are skipped, and the nearest remaining arc becomes
		// startArc.
		for(int i=0;i<arcCount;i++){
			if(tindex.hasMapData(path.arcs[i].id)==1)
				continue;
			d= Arithmetic.GetNearest(fp1, path.arcs[i].pts);
			if(minDist>d){
				startArc=path.arcs[i];
				minDist=d;
			}
		}
		int node_id=(Integer)table.get(startArc.id);
		EdgeLink[] links=tindex.getNeighbors(node_id);
				
		// startNear is the start node that reached startArc, and startFar is the neighbour across
		// that arc.
		startNear=tindex.getNode(node_id);
		startFar=null;
		for(int i=0,m=links.length;i<m;i++){
			if(links[i].getArcId()==startArc.id){
				startFar=tindex.getNode(links[i].getNodeId());
				break;
			}
		}
		
		// Reuses fp1 as the destination point for the end-arc search.
		fp1.setX(fx2);
		fp1.setY(fy2);
		nodes=tindex.getEndNodes();
		table.clear();
		for(int i=0;i<nodes.length;i++){
			EdgeLink[] links1=tindex.getNeighbors(nodes[i]);
			for(EdgeLink link:links1){
				table.put(link.getArcId(), nodes[i]);
			}
		}
		arcs=new int[table.size()];
		j=0;
		for(Enumeration em=table.keys();em.hasMoreElements();j++){
			arcs[j]=(Integer)em.nextElement();
		}
		path=ArcCoordProvider.loadPath(arcs, arcs.length);
		if(path==null)
			return null;
		arcCount=path.arcCount;
		endArc = null;
		minDist=Double.MAX_VALUE;
		for(int i=0;i<arcCount;i++){
			if(tindex.hasMapData(path.arcs[i].id)==1)
				continue;
			d= Arithmetic.GetNearest(fp1, path.arcs[i].pts);
			if(minDist>d){			
				endArc=path.arcs[i];
				minDist=d;
			}
		}
		node_id=(Integer)table.get(endArc.id);
		links=tindex.getNeighbors(node_id);
				
		endNear=tindex.getNode(node_id);
		endFar=null;
		// There is no break here, so the last matching link sets endFar.
		for(int i=0,m=links.length;i<m;i++){
			if(links[i].getArcId()==endArc.id){
				endFar=tindex.getNode(links[i].getNodeId());
			}
		}
		
		// When both points are nearest the same arc, that arc alone is the route.
		if(startArc.id==endArc.id){		
			Vector<Integer> vi=new Vector<Integer>(1);
			vi.addElement(startArc.id);
			return vi;
		}
		
		// choose the end node of the start arc that leads closer to the destination
		computeOffsets(startArc, fx1, fy1);
		double len0,len00;

		// If startNear is the arc's first vertex, the stretch from the start point back to it is
		// distToPrev; otherwise distToNext. Each estimate adds a straight line from the node to
		// the destination. For example, 30+100 against 70+50 gives 130 versus 120, so the nodes
		// swap.
		if(startNear.getX()==startArc.pts[0].getX()&&startNear.getY()==startArc.pts[0].getY()){
			len0=distToPrev+Arithmetic.Distance(startNear.getX(), startNear.getY(),fx2,fy2);
			len00=distToNext+Arithmetic.Distance(startFar.getX(), startFar.getY(),fx2,fy2);
		}else{
			len0=distToNext+Arithmetic.Distance(startNear.getX(), startNear.getY(),fx2,fy2);
			len00=distToPrev+Arithmetic.Distance(startFar.getX(), startFar.getY(),fx2,fy2);
		}

		if(len0<len00){
			// the near node already is the better one
		}else{
			EdgeLink tmp = startFar;
			startFar=startNear;
			startNear=tmp;
		}
		// choose the end node of the end arc that lies closer to the origin
		computeOffsets(endArc, fx2, fy2);
		// Same choice for the end arc, measured toward the origin point.
		if(endNear.getX()==endArc.pts[0].getX()&&endNear.getY()==endArc.pts[0].getY()){
			len0=distToPrev+Arithmetic.Distance(endNear.getX(), endNear.getY(),fx1,fy1);
			len00=distToNext+Arithmetic.Distance(endFar.getX(), endFar.getY(),fx1,fy1);
		}else{
			len0=distToNext+Arithmetic.Distance(endNear.getX(), endNear.getY(),fx1,fy1);
			len00=distToPrev+Arithmetic.Distance(endFar.getX(), endFar.getY(),fx1,fy1);
		}
		if(len0<len00){
			// the near node already is the better one
		}else{
			EdgeLink tmp = endFar;
			endFar=endNear;
			endNear=tmp;
		}

		return expandSearch( tindex,startArc, endArc,this.startNear, this.endNear, extend);
	}
	
	/**
	 * Returns null when either node is null or the target is never reached.
	 */
	public Vector expandSearch(TopologyIndex tindex,Arc startA,Arc endA,EdgeLink startB,EdgeLink endB,float statusFactor)
	{
		if ( startB == null ) 
			return null;
		if ( endB == null ) 
			return null;
		SearchNode head = null;
		SearchNode tempNode;
		tempNode=newSearchNode(null, startB, endB.getX(), endB.getY());
		queue.add(tempNode);
		boolean found = false;
		// Pops the lowest cost plus heuristic and stops when the target is popped. A node is
		// expanded only on its first pop; later copies are skipped through visited.
		while ( ! found && !queue.isEmpty()) 
		{
			SearchNode node = (SearchNode) queue.poll();
			if (node.getNodeId()==endB.getNodeId()) 
			{
				head = node;
				found = true;
				break;
			}
			if ( visited.get(node.getNodeId())==null)
			{
				BackLink bl = new BackLink(node.getPrevNode(), node.getViaArc());
				visited.put(node.getNodeId(), bl);
				EdgeLink[] delta = tindex.getNeighbors(node.getNodeId());		
				if (delta != null )
				{
					int len = delta.length;
					for(int i=0;i<len;i++)
					{
						if(visited.get(delta[i].getNodeId())!=null){
							continue;
						}
						node.getViaArc();
						delta[i].getArcId();
						tempNode = newSearchNode(node, delta[i], endB.getX(), endB.getY());
						// Adds statusFactor, truncated to an int, for each link traversed, which
						// penalises routes with more arcs; 2.7 adds 2 per link.
						tempNode.cost += (int)(1.0F * statusFactor);
						queue.add(tempNode);
					}
				}
			}
		}
		Vector<Integer> vi=null;
		if(found){
			vi=new Vector<Integer>();
			// Collects the arcs from the target backward: endA if it differs, then the arriving
			// arc, then each back-link's arc up to the root.
			int id=head.getViaArc();
			if(id!=endA.id){
				vi.addElement(endA.id);
			}
			vi.addElement(id);
			BackLink bl;
			for(int pn=head.getPrevNode();pn != -1;){
				bl = (BackLink)visited.get(pn);
				vi.addElement(bl.getViaArc());
				pn = bl.getPrevNode();
			}
			// Drops the root's -1 arc. If start and end coincide, the list goes from [endA, -1] to
			// [endA], and startA is added next.
			vi.remove(vi.size()-1);
			if(vi.size()>0&&vi.get(vi.size()-1)!=startA.id)
				vi.addElement(startA.id);
			// Reversing turns the backward walk into start-to-end order.
			Collections.reverse(vi);
		}
		// Clears the shared state so the next expandSearch on this instance starts fresh.
		visited.clear();
		queue.clear();
		return vi;
	}
	
}
