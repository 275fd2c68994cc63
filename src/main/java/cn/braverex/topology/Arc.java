package cn.braverex.topology;

import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;

/**
 * One road arc of the topology: its id (as stored in the node links of mapdata.llt) and its
 * vertices, loaded from mapdata.lco by ArcCoordProvider. pts holds ptsCount points.
 */
public class Arc {
	public int id;
	public IPoint[] pts;
	public int ptsCount;

	/**
	 * Copies the vertices too, so trimming or reversing the copy leaves this arc as it is.
	 */
	@Override
	public Arc clone(){
		Arc a=new Arc();
		a.id=this.id;
		a.ptsCount=this.ptsCount;
		if(pts!=null){
			a.pts=new IPoint[pts.length];
			for(int i=0;i<pts.length;i++){
				a.pts[i]=new Point(pts[i].getX(),pts[i].getY());
			}
		}
		return a;
	}
}
