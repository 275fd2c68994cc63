package cn.braverex.topology;

/**
 * A route as a sequence of arcs; arcs holds arcCount entries.
 */
public class Path {
	 /**Number of arcs in path*/
	public int arcCount;
	 /** Refferences to arcs of given path or null*/
	public Arc[] arcs;         
		@Override
		public Path clone(){
			Path p=new Path();
			p.arcCount=this.arcCount;
			if(arcCount>0){
				p.arcs=new Arc[arcCount];
				for(int i=0;i<arcCount;i++){
					p.arcs[i]=this.arcs[i].clone();
				}
				return p;
			}			
			return p;
	 }
}
