/*
 * Computes a route between two coordinates, one request at a time. getPath finds the data files
 * beside the dictionary path and runs RouteSearch over a TopologyIndex. It loads the returned arc
 * ids as a Path through ArcCoordProvider, then orients and trims the end arcs with trimPath. With
 * full set and more than two arcs, it also tries the other three pairings of start and end nodes
 * and keeps the shortest trimmed result. A two-arc path whose arcs share both endpoints is tried
 * in both directions.
 */
package cn.braverex.topology;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.Point;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class Navigate {
	/**
	 * A single permit, so getPath calls run one at a time. Every exit after acquire releases it,
	 * including when a RuntimeException or Error escapes.
	 */
	private static Semaphore lock=new Semaphore(1,false);
	
	/**
	 * Orients the arcs head to tail, then cuts the first arc to start at the point nearest
	 * (fX0,fY0) and the last arc to end at the point nearest (fX1,fY1), replacing their point
	 * arrays in place. With dist true it returns the summed segment lengths as an int, otherwise
	 * 0; cl is 1 when getPath found the start inside longitude and latitude ranges.
	 */
	private static int trimPath(Path p,int len,float fX0,float fY0,float fX1,float fY1,boolean dist,byte cl){
		Arc arc0,arc1;

		if(len>1){
			arc0=p.arcs[0];
			arc1=p.arcs[1];

			int arcpt0=arc0.ptsCount;
			int arcpt1=arc1.ptsCount;
			// If the first arc's last point matches neither end of the second arc, the first arc
			// is reversed so that its end joins the next arc.
			if(arc0.pts[arcpt0-1].getX()!=arc1.pts[0].getX()||arc0.pts[arcpt0-1].getY()!=arc1.pts[0].getY()){
				if(arc0.pts[arcpt0-1].getX()!=arc1.pts[arcpt1-1].getX()||arc0.pts[arcpt0-1].getY()!=arc1.pts[arcpt1-1].getY()){
					Navigate.reversePoints(arc0.pts);
				}
			}
			// When two consecutive arcs end on the same point, the later one is reversed so that
			// each arc starts where the previous one ended.
			for(int i=1;i<len;i++){
				arc0=p.arcs[i-1];
				arc1=p.arcs[i];
				int npts0 = arc0.ptsCount;
				int npts1 = arc1.ptsCount;
				if(((Point)arc0.pts[npts0-1]).equals((Point)arc1.pts[npts1-1])){
					Navigate.reversePoints(arc1.pts);
				}
			}
		}else{
			// With one arc, the direction comes from the positions Arithmetic records after each
			// nearest-point search. If the start projects further along the arc than the end, the
			// arc is reversed.
			arc0=p.arcs[0];
			int pntcnt=arc0.ptsCount,pntidx=0;
			
			double[] corrds=new double[pntcnt<<1];
			for(int m=0;m<pntcnt;m++){
				corrds[m<<1]=arc0.pts[m].getX();
				corrds[(m<<1)+1]=arc0.pts[m].getY();
			}
			LineString ls=new LineString(corrds);
			Arithmetic.GetNearestPoint(fX0, fY0, ls);
			pntidx=Arithmetic.getLastPos();
			Arithmetic.GetNearestPoint(fX1, fY1, ls);
			int paramt1=Arithmetic.getLastPos();
			if(pntidx>paramt1){
				Navigate.reversePoints(arc0.pts);
			}
		}
		arc0=p.arcs[0];
		int 
			pntcnt=arc0.ptsCount,pntidx;
		double[] corrds=new double[pntcnt<<1];
		for(int i=0;i<pntcnt;i++){
			corrds[i<<1]=arc0.pts[i].getX();
			corrds[(i<<1)+1]=arc0.pts[i].getY();
		}
		LineString ls=new LineString(corrds);
		// For a one-arc path, the first and last arc are the same object, so the end trim below
		// works on the arc already cut at its start.
		IPoint np=Arithmetic.GetNearestPoint(fX0, fY0,ls), tp;
		if(np!=null){
			pntidx=Arithmetic.getLastPos();
			// If the nearest point is vertex pntidx, the arc keeps the vertices from pntidx
			// onward. Otherwise the projected point replaces vertex pntidx. For example, with 5
			// points and pntidx 1, 4 points remain either way.
			if(((Point)np).equals(arc0.pts[pntidx])){//the nearest pos coincide with the vertext
				int cnt=pntcnt-pntidx;
				IPoint[] pns=new IPoint[cnt];
				for(int j=0;j<cnt;j++){
					pns[j]=new Point(arc0.pts[j+pntidx].getX(),arc0.pts[j+pntidx].getY());
				}
				arc0.pts=null;
				arc0.pts=pns;
				arc0.ptsCount=cnt;
			}else{
				int cnt =pntcnt-pntidx;
				IPoint[] pns =new IPoint[cnt];
				tp=np;
				pns[0]=new Point(tp.getX(),tp.getY());
				for(int j=1;j<cnt;j++){
					pns[j]=new Point(arc0.pts[j+pntidx].getX(),arc0.pts[j+pntidx].getY());
				}
				arc0.pts=null;
				arc0.pts=pns;
				arc0.ptsCount=cnt;
			}
		}
		arc1=p.arcs[p.arcCount-1];
		pntcnt=arc1.ptsCount;
		double[] corrds1=new double[pntcnt<<1];
		for(int i=0;i<pntcnt;i++){
			corrds1[i<<1]=arc1.pts[i].getX();
			corrds1[(i<<1)+1]=arc1.pts[i].getY();
		}
		ls=new LineString(corrds1);
		np=Arithmetic.GetNearestPoint(fX1, fY1,ls);
		if(np!=null){
			pntidx=Arithmetic.getLastPos();
			// The last arc keeps vertices 0..pntidx. If the nearest point is off that vertex, it
			// is appended. For example, pntidx 2 off-vertex gives 4 points: vertices 0 to 2 plus
			// the projected point.
			if(((Point)np).equals(arc1.pts[pntidx])){//the nearest pos coincide with the vertext
				int cnt=pntidx+1;
				IPoint[] pns=new IPoint[cnt];
				for(int j=0;j<cnt;j++){
					pns[j]=new Point(arc1.pts[j].getX(),arc1.pts[j].getY());
				}
				arc1.pts=null;
				arc1.pts=pns;
				arc1.ptsCount=cnt;
			}else{
				int cnt =pntidx+1;
				IPoint[] pns =new IPoint[cnt+1];
				for(int j=0;j<cnt;j++){
					pns[j]=new Point(arc1.pts[j].getX(),arc1.pts[j].getY());
				}
				pns[cnt]=new Point(np.getX(),np.getY());
				arc1.pts=null;
				arc1.pts=pns;
				arc1.ptsCount=cnt+1;
			}
		}
		if(dist){			
			int dst=0;			
			for(int i=0,m;i<p.arcCount;i++){
				arc0=p.arcs[i];
				m=arc0.ptsCount-1;
				for(int j=0;j<m;j++){
					dst+=Arithmetic.Distance(arc0.pts[j],arc0.pts[j+1],cl);
				}
			}
			return dst;
		}else{
			return 0;
		}
	}

	/**
	 * Swaps entries from both ends toward the middle, over the whole pts.length.
	 */
	private static void reversePoints(IPoint[] pts) {
		int i;
		int l = pts.length;
		int ll = l/2;
		IPoint p;
		for(i=0;i<ll;i++){
			p=pts[i];
			pts[i]=pts[l-1-i];
			pts[l-1-i]=p;
		}
	}

	/**
	 * Uses an expcount of 10.
	 */
	public static Path getPath(float fX0, float fY0, float fX1, float fY1,
			float fCost) {
		return getPath(fX0, fY0, fX1, fY1, fCost, 10);
	}
	
	/**
	 * Uses full set to false, so only the first route found is returned.
	 */
	public static Path getPath(float fX0, float fY0, float fX1, float fY1,
			float fCost,int expcount) {
		return getPath(fX0, fY0, fX1, fY1, fCost, expcount,false);
	}
	
	public static Path getPath(float fX0, float fY0, float fX1, float fY1,
			float fCost,int expcount,boolean full) {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		try {
		byte cl=0;
		// Selects the distance mode passed to Arithmetic.Distance from whether the start lies in
		// longitude/latitude bounds.
		if(-180<=fX0&&fX0<=180&&-90<=fY0&&fY0<=90){
			cl=1;
		}
		DataProvider dp=(DataProvider)DataProvider.getDataProvider();
		String path=dp.getDicPath();
		// Keeps the directory of the dictionary path, including the trailing separator. The static
		// coordFile must be set before any loadPath call reads coordinates.
		path=path.substring(0,path.lastIndexOf(File.separator)+1);
		String topofile=path+"mapdata.llt";
		ArcCoordProvider.coordFile=path+"mapdata.lco";
		TopologyIndex ti=new TopologyIndex(topofile,expcount);
		RouteSearch rs=new RouteSearch(40000);
		Vector<Integer> vi=rs.findRoute(ti, fX0, fY0, fX1, fY1, fCost);
		if(vi==null||vi.size()==0){
			lock.release();
			return null;
		}
		int len=vi.size();
		int[] arcs=new int[len];
		for(int i=0;i<len;i++){
			arcs[i]=vi.get(i);
		}
		Path p = ArcCoordProvider.loadPath(arcs, len);
		if(p!=null){
			if(len>2&&full){// compare routes between every pair of start and end nodes, keep the shortest
				Path p1 = p;
				int d1=trimPath(p1,len,fX0,fY0,fX1,fY1,true,cl);
				// findRoute leaves the start/end arcs and their near/far nodes on rs, so
				// expandSearch can rerun with the other pairings. A pairing with no result keeps
				// Integer.MAX_VALUE and cannot win.
				Vector vpath=rs.expandSearch(ti, rs.startArc, rs.endArc, rs.startNear, rs.endFar, fCost);
				Path p2=null;
				int d2=Integer.MAX_VALUE;
				if(vpath!=null&&vpath.size()!=0){
					len=vpath.size();
					arcs=new int[len];
					for(int i=0;i<len;i++){
						arcs[i]=(Integer)vpath.get(i);					
					}
					p2=ArcCoordProvider.loadPath(arcs, len);
					d2=trimPath(p2,len,fX0,fY0,fX1,fY1,true,cl);
				}
				vpath=rs.expandSearch(ti, rs.startArc, rs.endArc, rs.startFar, rs.endNear, fCost);
				Path p3=null;
				int d3=Integer.MAX_VALUE;
				if(vpath!=null&&vpath.size()!=0){
					len=vpath.size();
					arcs=new int[len];
					for(int i=0;i<len;i++){
						arcs[i]=(Integer)vpath.get(i);					
					}
					p3=ArcCoordProvider.loadPath(arcs, len);
					d3=trimPath(p3,len,fX0,fY0,fX1,fY1,true,cl);
				}
				vpath=rs.expandSearch(ti, rs.startArc, rs.endArc, rs.startFar, rs.endFar, fCost);
				Path p4=null;
				int d4=Integer.MAX_VALUE;
				if(vpath!=null&&vpath.size()!=0){
					len=vpath.size();
					arcs=new int[len];
					for(int i=0;i<len;i++){
						arcs[i]=(Integer)vpath.get(i);						
					}
					p4=ArcCoordProvider.loadPath(arcs, len);
					d4=trimPath(p4,len,fX0,fY0,fX1,fY1,true,cl);
				}
				lock.release();
				// On equal distances, the earlier candidate in p1..p4 order is returned.
				if(d1<=d2&&d1<=d3&&d1<=d4){
					return p1;
				}else if(d2<=d1&&d2<=d3&&d2<=d4){
					return p2;
				}else if(d3<=d1&&d3<=d2&&d3<=d4){
					return p3;
				}else if(d4<=d1&&d4<=d2&&d4<=d3){
					return p4;
				}else{
					return null;
				}
			}else{
				if(len==2){
					Arc arc0,arc1;
					arc0=p.arcs[0];
					arc1=p.arcs[1];
					Point ap11=(Point)arc0.pts[0];
					Point ap12=(Point)arc0.pts[arc0.ptsCount-1];
					Point ap21=(Point)arc1.pts[0];
					Point ap22=(Point)arc1.pts[arc1.ptsCount-1];
					// Two arcs that join the same two points form a loop, so either may lead. The
					// clone is taken before trimPath changes p, and its first arc is reversed.
					// Both are then trimmed with distances, and the shorter wins, with ties going
					// to the clone.
					if((ap11.equals(ap22)&&ap12.equals(ap21))										
							||(ap11.equals(ap21)&&ap12.equals(ap22))
							){
						Path p1=p.clone();
						int d1=trimPath(p,len,fX0,fY0,fX1,fY1,true,cl);
						Navigate.reversePoints(p1.arcs[0].pts);
						int d2=trimPath(p1,len,fX0,fY0,fX1,fY1,true,cl);
						lock.release();
						if(d1>=d2){
							return p1;
						}else{
							return p;
						}
					}else{
						// The result is discarded because only the trimming side effect is needed
						// here.
						trimPath(p,len,fX0,fY0,fX1,fY1,false,cl);
						lock.release();
						return p;
					}
				}else{
					trimPath(p,len,fX0,fY0,fX1,fY1,false,cl);
					lock.release();
					return p;
				}
			}
		}
		lock.release();
		return null;
		} catch (RuntimeException e) {
			lock.release();
			throw e;
		} catch (Error e) {
			lock.release();
			throw e;
		}
	}
}
