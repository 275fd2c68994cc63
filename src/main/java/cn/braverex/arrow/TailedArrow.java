/*
 * Extends CurvedArrow with a tailPoint placed between the two tips, so the outline gains a notch
 * at the arrow's end. Each constructor positions tailPoint for its variant after the parent has
 * set up the points. moveVertex repositions it after every successful parent move and reruns
 * isComplete, and buildOutline inserts it between leftTip and rightTip.
 */
package cn.braverex.arrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 尾箭头类，CurvedArrow的子类
 */
class TailedArrow extends CurvedArrow
{
    private Coordinate tailPoint;

    /**
     * tailPoint lies 15% of the way from the end back to startPoint: start (0,0) and end (0,200)
     * give (0,170).
     */
    public TailedArrow(DoublePoint p1, DoublePoint p2)
    {
        super(p1, p2);
        //设置tailPonit 0.15
        tailPoint=new Coordinate((startPoint.x - p2.x) * 0.15 + p2.x, (startPoint.y - p2.y) * 0.15 + p2.y);
    }

    /**
     * tailPoint lies 35% of the way from the end toward middle: middle (100,0) and end (100,100)
     * give (100,65).
     */
    public TailedArrow(DoublePoint p1, DoublePoint middle, DoublePoint p2)
    {
        super(p1, middle, p2);
        //设置tailPonit 0.35
        tailPoint=new Coordinate((middle.x - p2.x) * 0.35 + p2.x, (middle.y - p2.y) * 0.35 + p2.y);
    }

    public TailedArrow(DoublePoint p1, DoublePoint leftTail, DoublePoint rightTail, DoublePoint p2)
    {
        super(p1, leftTail, rightTail, p2);
        //设置tailPonit 0.1
        abc curve=new abc(this.endPoint, this.middlePoint, this.thirdPoint,this.startPoint);
        // tailPoint is a sample of an abc built from endPoint, middlePoint, thirdPoint and
        // startPoint, at index size*0.1 truncated, so 25 points give index 2.
        DoublePoint sample=(DoublePoint)curve.getPoints().get((int)(curve.getPoints().size()*0.1));
        tailPoint=new Coordinate(sample.x,sample.y);
    }

    @Override
    public boolean moveVertex(int vertex, DoublePoint newPoint)
    {
        boolean isMoveSuccesful;
        // The parent moves the point and rebuilds first, so tailPoint below is computed from the
        // updated positions.
        isMoveSuccesful=super.moveVertex(vertex, newPoint);
        if(isMoveSuccesful)
        {
            // After a drag, the two-point tail is placed 15% from endPoint: start (0,0) and end
            // (100,0) give (85,0).
            if(variant==0)
                tailPoint=new Coordinate((this.startPoint.x - endPoint.x) * 0.15 + endPoint.x, (this.startPoint.y - endPoint.y) * 0.15 + endPoint.y);
            if(variant==1)
                tailPoint=new Coordinate((middlePoint.x - endPoint.x) * 0.35 + endPoint.x, (middlePoint.y - endPoint.y) * 0.35 + endPoint.y);
            if(variant==2)
            {
                abc curve=new abc(this.endPoint, this.middlePoint, this.thirdPoint,this.startPoint);
                DoublePoint sample=(DoublePoint)curve.getPoints().get((int)(curve.getPoints().size()*0.1));
                tailPoint=new Coordinate(sample.x,sample.y);
            }
            isComplete();
            return true;
        }
        else return false;
    }

    @Override
    public List buildCurvePoints()
    {
        return buildOutline();
    }

    @Override
    public List buildControlPoints()
    {
        // tailPoint is not listed because it is always derived and cannot be dragged.
        List pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x, startPoint.y));
        pts.add(new DoublePoint(endPoint.x, endPoint.y));
        pts.add(new DoublePoint(controlPoint.x,controlPoint.y));
        pts.add(new DoublePoint(handlePoint.x,handlePoint.y));
        pts.add(new DoublePoint(middlePoint.x,middlePoint.y));
        pts.add(new DoublePoint(thirdPoint.x,thirdPoint.y));
        return pts;
    }

    @Override
    public ArrayList buildOutline()
    {
        // This is the same walk as CurvedArrow.buildOutline except that tailPoint sits between
        // leftTip and rightTip.
        ArrayList pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x,startPoint.y));//箭头起始点
        pts.add(new DoublePoint(handlePoint.x,handlePoint.y));
        pts.add(new DoublePoint(leftHandle.x,leftHandle.y));
        ArrayList pts2 = leftCurve.getPoints();
        Collections.reverse(pts2);//leftCurve逆序加入
        pts.addAll(pts2);//增加leftCurve的点
        pts.add(new DoublePoint(leftTip.x,leftTip.y));
        pts.add(new DoublePoint(tailPoint.x,tailPoint.y));//尾箭头的尖端
        pts.add(new DoublePoint(rightTip.x,rightTip.y));
        pts.addAll(rightCurve.getPoints());//增加rightCurve的点
        pts.add(new DoublePoint(rightHandle.x,rightHandle.y));
        pts.add(new DoublePoint(mirrorHandle.x,mirrorHandle.y));
        return pts;
    }
}
