/*
 * Takes 4 or 5 control points and, during construction, turns them into a smoothed point list
 * through the native construct1. getPoints returns that list.
 */
package cn.braverex.arrow;

import java.util.ArrayList;

class abc implements PointSource {
	private DoublePoint[] inputPoints;
	private ArrayList smoothPoints = new ArrayList();
	/**
	 * Passed to construct1 as t.
	 */
	private double smoothness = 0.025;
	private int pointCount;
	
	public abc()
	{
		inputPoints = new DoublePoint[4];
		// Used alone, this leaves inputPoints unfilled and smoothPoints empty.
		pointCount = 4;
	}
	
	/**
	 * Three points become four by repeating the middle one: p1, p2, p2, p3.
	 */
	private abc(DoublePoint p1, DoublePoint p2, DoublePoint p3)
	      {  this(p1, p2, p2, p3);   }

	private abc(DoublePoint p1, DoublePoint p2, DoublePoint p3,
	                   DoublePoint p4) {
		this();
		inputPoints[0] = p1;
		inputPoints[1] = p2;
		inputPoints[2] = p3;
		inputPoints[3] = p4;
		buildSmoothCurve();
	}
	
	public abc(Coordinate p1, Coordinate p2)
    {
    	// Expands to p1, p1, p1, p2.
    	this(p1, p1, p2);
    }
	
	 public abc(Coordinate p1, Coordinate p2, Coordinate p3) 
	{
		  this(new DoublePoint(p1.getX(), p1.getY()), new DoublePoint(
					p2.getX(), p2.getY()), new DoublePoint(p3.getX(),
					p3.getY()));
    }
    public abc(Coordinate p1, Coordinate p2, Coordinate p3,
    	            Coordinate p4)
    {
    	this();
        inputPoints[0] = new DoublePoint(p1.x,p1.y);
        inputPoints[1] = new DoublePoint(p2.x,p2.y);
        inputPoints[2] = new DoublePoint(p3.x,p3.y);
        inputPoints[3] = new DoublePoint(p4.x,p4.y);
        buildSmoothCurve();
    }
	public abc(Coordinate p1, Coordinate p2, Coordinate p3,
                   Coordinate p4, Coordinate p5)
    {
        // Does not call this(), so it sets its own size of five.
        inputPoints = new DoublePoint[5];
        pointCount = 5;
        inputPoints[0] = new DoublePoint(p1.x , p1.y);
        inputPoints[1] = new DoublePoint(p2.x,p2.y);
        inputPoints[2] = new DoublePoint(p3.x,p3.y);
        inputPoints[3] = new DoublePoint(p4.x,p4.y);
        inputPoints[4] = new DoublePoint(p5.x,p5.y);
        buildSmoothCurve();
    }
	
	
    private void buildSmoothCurve(){
    	DoublePoint p[] = inputPoints;
    	int num = pointCount;
    	double t = smoothness;
    	// Interleaved layout: point i sits at 2i and 2i+1. The native result is read back the same
    	// way, giving length/2 points.
    	double pd[] = new double[num << 1];
    	for(int i = 0; i < num; i++)
    	{
    		int id = i << 1;
    		pd[id] = p[i].x;
    		pd[id + 1] = p[i].y;
    	}
    	double cpd[] = construct1(pd, num, t);
    	int SmoothNum = cpd.length >> 1;
    	for(int i = 0; i < SmoothNum; i++)
    	{
    		int id = i << 1;
    		smoothPoints.add(new DoublePoint(cpd[id], cpd[id + 1]));
    	}
    	
    }
     
   // 原生实现：由控制点坐标序列生成平滑曲线的坐标序列
   private native double[] construct1(double p[], int num, double t);
	
	@Override
	public ArrayList getPoints() {
		// Returns the internal list itself.
		return smoothPoints;
	}
	
}
