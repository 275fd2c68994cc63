/*
 * Builds a broad arrow from two base points (leftBase, rightBase), a startPoint, an endPoint and a
 * midPoint. The constructors fix these five. isComplete derives leftControl and rightControl
 * halfway along each side, places inner and tip points near startPoint and endPoint through
 * ArrowGeometry.offsetPoints, and builds leftCurve, rightCurve and shaftCurve. moveVertex
 * overwrites one of the five in place and calls isComplete, and buildOutline chains points and
 * curves into one list. The private constructors order the base points by x and use the extra
 * points to pick orientation.
 */
package cn.braverex.arrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 由起点、终点、左右根部点和中点控制的箭头
 */
final class MultiHeadArrow extends AbstractArrow implements ArrowShape {
    
    /**
     * startPoint, endPoint, leftBase, rightBase and midPoint are set by a constructor and moved by
     * moveVertex; leftControl and rightControl are recomputed by isComplete.
     */
    private Coordinate startPoint = new Coordinate();
    private Coordinate endPoint = new Coordinate();
    private Coordinate leftBase = new Coordinate();
    private Coordinate rightBase = new Coordinate();
    private Coordinate midPoint = new Coordinate();
    private Coordinate leftControl = new Coordinate();
    private Coordinate rightControl = new Coordinate();

    /**
     * Each of these is replaced on every isComplete call by an element of an offsetPoints result.
     */
    private Coordinate leftInner = new Coordinate();
    private Coordinate startInner = new Coordinate();
    private Coordinate leftTip = new Coordinate();
    private Coordinate startTip = new Coordinate();
    private Coordinate rightTip = new Coordinate();
    private Coordinate endInner = new Coordinate();
    private Coordinate rightInner = new Coordinate();
    private Coordinate endControl = new Coordinate();
    
    /**
     * leftCurve经过leftBase、leftControl旁的偏移点和leftTip
     * rightCurve经过rightBase、rightControl旁的偏移点和endControl
     * shaftCurve经过startTip、midPoint和rightInner
     */
    private PointSource leftCurve;
    /**
     * rightCurve and shaftCurve, like leftCurve, are assigned in this class only by isComplete,
     * and buildOutline calls getPoints on all three, so isComplete must have run first.
     */
    private PointSource rightCurve;
    private PointSource shaftCurve;
    
    /**
     * 由起点和终点构造
     * @param beginPoint
     * @param endPoint
     */
    public MultiHeadArrow(DoublePoint beginPoint, DoublePoint endPoint)
    {
        // The first point serves as both startPoint and leftBase, and the second as both endPoint
        // and rightBase; midPoint is their average, so (0,0) and (100,40) give (50,20). Controls
        // and tips wait for isComplete.
        this.endPoint = new Coordinate(endPoint.getX(), endPoint.getY());
        leftBase = new Coordinate(beginPoint.getX(), beginPoint.getY());
        this.startPoint = new Coordinate(beginPoint.getX(), beginPoint.getY());
        rightBase = new Coordinate(endPoint.getX(), endPoint.getY());
        midPoint = new Coordinate((beginPoint.getX() + endPoint.getX()) / 2, (beginPoint.y + endPoint.y) / 2);
    }
    
    /**
     * 由两个根部点和一个指向点构造
     * @param beginPoint
     * @param endPoint
     * @param widthPoint
     */
    public MultiHeadArrow(DoublePoint beginPoint, DoublePoint endPoint, DoublePoint widthPoint)
    {
        // Copies the DoublePoints into Coordinates and hands them to the private three-Coordinate
        // constructor, which decides orientation.
        this(new Coordinate(beginPoint.x, beginPoint.y), new Coordinate(endPoint.x, endPoint.y), new Coordinate(widthPoint.x, widthPoint.y));
    }
    
    /**
     * 由两个根部点和两个指向点构造
     * @param beginPoint
     * @param leftTailPoint
     * @param rightTailPoint
     * @param endPoint
     */
    public MultiHeadArrow(DoublePoint beginPoint, DoublePoint leftTailPoint, DoublePoint rightTailPoint, DoublePoint endPoint)
    {
        // Copies the four DoublePoints into Coordinates for the private four-Coordinate
        // constructor.
        this(new Coordinate(beginPoint.x, beginPoint.y), new Coordinate(leftTailPoint.x, leftTailPoint.y), new Coordinate(rightTailPoint.x, rightTailPoint.y), new Coordinate(endPoint.x, endPoint.y));
    }
    

    /**
     * 按横坐标排序两个根部点，再根据第三个点的位置确定左右根部点以及起点和终点
     */
    private MultiHeadArrow(Coordinate leftBasePoint, Coordinate rightBasePoint, Coordinate endBoint)
    {
        // With equal x values the strict < fails, so rightBasePoint becomes leftPointOnFlatCom:
        // (5,0) and (5,10) give left (5,10) and right (5,0).
        Coordinate leftPointOnFlatCom = new Coordinate(leftBasePoint.x < rightBasePoint.x ? leftBasePoint.x : rightBasePoint.x, 
        		leftBasePoint.x < rightBasePoint.x ? leftBasePoint.y : rightBasePoint.y);  // 横坐标较小的点
        Coordinate rightPointOnFlatCom = new Coordinate(leftBasePoint.x < rightBasePoint.x ? rightBasePoint.x : leftBasePoint.x, 
        		leftBasePoint.x < rightBasePoint.x ? rightBasePoint.y : leftBasePoint.y);
        // 在两点中点处向两侧偏移得到两个参考点
        ArrayList leftAndRightMidPt = ArrowGeometry.offsetPoints(leftPointOnFlatCom, rightPointOnFlatCom, 0.5);
        // endBoint is compared with the two offset reference points; being nearer element 0 takes
        // the swapped branch, and a tie falls to the else branch.
        if(ArrowGeometry.distance(endBoint, (Coordinate)leftAndRightMidPt.get(0)) < ArrowGeometry.distance(endBoint, (Coordinate)leftAndRightMidPt.get(1)))  // endBoint更靠近第一个参考点时，左右根部点交换
        {
            leftBase=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());
            rightBase=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());

            // In this branch endBoint becomes endPoint when it is nearer leftPointOnFlatCom; for
            // example, with bases (0,0) and (100,0) and endBoint (10,30), startPoint is (100,0)
            // and endPoint is (10,30). Otherwise endBoint becomes startPoint.
            if(ArrowGeometry.distance(endBoint, leftPointOnFlatCom) < ArrowGeometry.distance(endBoint, rightPointOnFlatCom))
            {
                this.startPoint=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());
                this.endPoint=new Coordinate(endBoint.getX(), endBoint.getY());
            }
            else
            {
                this.startPoint=new Coordinate(endBoint.getX(), endBoint.getY());
                this.endPoint=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());
            }
        }
        else
        {
            this.leftBase=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());
            this.rightBase=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());

            // The same distance test with the result negated: a tie between the two bases makes
            // leftPointOnFlatCom the startPoint and endBoint the endPoint.
            if(!(ArrowGeometry.distance(endBoint, leftPointOnFlatCom) < ArrowGeometry.distance(endBoint, rightPointOnFlatCom)))
            {
                this.startPoint=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());
                this.endPoint=new Coordinate(endBoint.getX(), endBoint.getY());
            }
            else
            {
                this.startPoint=new Coordinate(endBoint.getX(), endBoint.getY());
                this.endPoint=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());
            }
        }
        // 中点根据修改后的点确定
        this.midPoint=new Coordinate((leftBasePoint.getX() + this.endPoint.getX()) / 2, (leftBasePoint.y - this.endPoint.y) * 0.1 + leftBasePoint.y);
    }
    
    // 注释同上
    private MultiHeadArrow(Coordinate leftBasePoint, Coordinate rightBasePoint, Coordinate leftTailPoint, Coordinate rightTailPoint)
    {
        Coordinate leftPointOnFlatCom = new Coordinate(leftBasePoint.x < rightBasePoint.x ? leftBasePoint.x : rightBasePoint.x, 
        		leftBasePoint.x < rightBasePoint.x ? leftBasePoint.y : rightBasePoint.y);  // 横坐标较小的点
        Coordinate rightPointOnFlatCom = new Coordinate(leftBasePoint.x < rightBasePoint.x ? rightBasePoint.x : leftBasePoint.x, 
        		leftBasePoint.x < rightBasePoint.x ? rightBasePoint.y : leftBasePoint.y);
        ArrayList leftAndRightMidPt = ArrowGeometry.offsetPoints(leftPointOnFlatCom, rightPointOnFlatCom, 0.5);
        
        // The same base sorting and reference-point test as the three-point form, but
        // leftTailPoint alone steers it and the two tail points fill startPoint and endPoint in
        // either order.
        if(ArrowGeometry.distance(leftTailPoint, (Coordinate)leftAndRightMidPt.get(0)) < ArrowGeometry.distance(leftTailPoint, (Coordinate)leftAndRightMidPt.get(1)))  // leftTailPoint更靠近第一个参考点时，左右根部点交换
        {
            leftBase=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());
            rightBase=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());

            if(ArrowGeometry.distance(leftTailPoint, leftPointOnFlatCom) < ArrowGeometry.distance(leftTailPoint, rightPointOnFlatCom))
            {
                this.startPoint=new Coordinate(rightTailPoint.getX(), rightTailPoint.getY());
                this.endPoint=new Coordinate(leftTailPoint.getX(), leftTailPoint.getY());
            }
            else
            {
                this.startPoint=new Coordinate(leftTailPoint.getX(), leftTailPoint.getY());
                this.endPoint=new Coordinate(rightTailPoint.getX(), rightTailPoint.getY());
            }
        }
        else
        {
            this.leftBase=new Coordinate(leftPointOnFlatCom.getX(), leftPointOnFlatCom.getY());
            this.rightBase=new Coordinate(rightPointOnFlatCom.getX(), rightPointOnFlatCom.getY());

            // When leftTailPoint is no nearer leftPointOnFlatCom, including a tie, rightTailPoint
            // becomes startPoint and leftTailPoint becomes endPoint.
            if(!(ArrowGeometry.distance(leftTailPoint, leftPointOnFlatCom) < ArrowGeometry.distance(leftTailPoint, rightPointOnFlatCom)))
            {
                this.endPoint=new Coordinate(leftTailPoint.getX(), leftTailPoint.getY());
                this.startPoint=new Coordinate(rightTailPoint.getX(), rightTailPoint.getY());
            }
            else
            {
                this.startPoint=new Coordinate(leftTailPoint.getX(), leftTailPoint.getY());
                this.endPoint=new Coordinate(rightTailPoint.getX(), rightTailPoint.getY());
            }
        }

        // midPoint comes from the constructor arguments rather than the assigned fields:
        // leftBasePoint (0,0) and rightTailPoint (100,50) give (50,-5).
        this.midPoint=new Coordinate((leftBasePoint.getX() + rightTailPoint.getX()) / 2, (leftBasePoint.y - rightTailPoint.y) * 0.1 + leftBasePoint.y);
    }

    // 收集箭头轮廓上的点
    private ArrayList buildOutline()
    {
        // The outline runs around startPoint, along shaftCurve to the end side, around endPoint,
        // back down rightCurve, across the two bases, and up leftCurve to leftInner.
        ArrayList pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x, startPoint.y));  // 起点为startPoint
        pts.add(new DoublePoint(startInner.x, startInner.y));
        pts.add(new DoublePoint(startTip.x , startTip.y));
        pts.addAll(shaftCurve.getPoints());  // shaftCurve的点
        pts.add(new DoublePoint(rightInner.x, rightInner.y));
        pts.add(new DoublePoint(rightTip.x, rightTip.y));
        pts.add(new DoublePoint(endPoint.x, endPoint.y));  // 终点为endPoint
        pts.add(new DoublePoint(endInner.x, endInner.y));
        pts.add(new DoublePoint(endControl.x, endControl.y));
        ArrayList pts_later;
        pts_later = rightCurve.getPoints();
        // Reversed so these points run the other way from rightCurve's own list; leftCurve below
        // is added in its own order.
        Collections.reverse(pts_later);  // rightCurve逆序加入
        pts.addAll(pts_later);  // rightCurve的点
        pts.add(new DoublePoint(rightBase.x, rightBase.y));
        pts.add(new DoublePoint(leftBase.x, leftBase.y));
        pts.addAll(leftCurve.getPoints());  // leftCurve的点
        pts.add(new DoublePoint(leftTip.x , leftTip.y));
        pts.add(new DoublePoint(leftInner.x, leftInner.y));
        return pts;
    }

    /**
     * 可拖动startPoint，endPoint，leftBase，rightBase，midPoint 5点
     */
    @Override
    public boolean moveVertex(int vertex, DoublePoint newPoint)
    {
        // Indices 0 to 4 match the order of buildControlPoints; any other index besides -1 reaches
        // the final else and also returns false.
        if(vertex == -1) return false;
        
        if(vertex == 0)
        {
            // The existing Coordinate is changed in place rather than replaced.
            this.startPoint.x = newPoint.getX();
            this.startPoint.y = newPoint.getY();
        }
        else if(vertex == 1)
        {
            this.endPoint.x = newPoint.getX();
            this.endPoint.y = newPoint.getY();
        }
        else if(vertex == 2)
        {
            this.leftBase.x = newPoint.getX();
            this.leftBase.y = newPoint.getY();
        }
        else if(vertex == 3)
        {
            this.rightBase.x = newPoint.getX();
            this.rightBase.y = newPoint.getY();
        }
        else if(vertex == 4)  // 控制midPoint
        {
            this.midPoint.x = newPoint.x;
            this.midPoint.y = newPoint.y;
        }
        else
        	return false;

        // Every handled drag rebuilds all derived points and curves.
        isComplete();
        return true;
    }

    @Override
    public void refresh()
    {
        showHandles = true;
    }

    @Override
    public void finish()
    {
        showHandles = false;
    }
    
    // 根据控制点重新计算各曲线
    @Override
    public boolean isComplete()
    {
	    curvePoints = null;  // 清空curvePoints中的点
        Coordinate center = new Coordinate((this.leftBase.x + this.rightBase.x) / 2, (this.leftBase.y + this.rightBase.y) / 2);

        // Each control point is the midpoint of its base and its outer point: leftBase (0,0) and
        // startPoint (0,100) give leftControl (0,50).
        leftControl=new Coordinate((this.startPoint.x - this.leftBase.x) / 2 + this.leftBase.x, (this.startPoint.y - this.leftBase.y) * 0.5 + this.leftBase.y);  // leftControl取0.5
        rightControl=new Coordinate((this.endPoint.x - this.rightBase.x) / 2 + this.rightBase.x, (this.endPoint.y - this.rightBase.y) * 0.5 + this.rightBase.y);  // rightControl取0.5
        // The pair is centred 60% of the way from leftControl to startPoint; with leftControl
        // (0,0) and startPoint (0,100) that is (0,60), and the next pair uses 70%, (0,70), with
        // the smaller 0.1 width.
        ArrayList out_startInner = ArrowGeometry.offsetPoints((this.startPoint.x - leftControl.x) * 0.6 + leftControl.x, (this.startPoint.y - leftControl.y) * 0.6 + leftControl.y, startPoint.x, startPoint.y, 0.3);
        this.leftInner = (Coordinate)out_startInner.get(1);
        this.startInner = (Coordinate)out_startInner.get(0);
        ArrayList out_leftTip = ArrowGeometry.offsetPoints((this.startPoint.x - leftControl.x) * 0.7 + leftControl.x, (this.startPoint.y - leftControl.y) * 0.7 + leftControl.y, startPoint.x, startPoint.y, 0.1);
        this.leftTip = (Coordinate)out_leftTip.get(1);
        this.startTip = (Coordinate)out_leftTip.get(0);
        ArrayList out_rightInner = ArrowGeometry.offsetPoints((this.endPoint.x - rightControl.x) * 0.6 + rightControl.x, (this.endPoint.y - rightControl.y) * 0.6 + rightControl.y, endPoint.x, endPoint.y, 0.3);
        // On the end side, element 1 of the 0.6 pair goes to rightTip and element 1 of the 0.7
        // pair goes to rightInner, while element 0 of each goes to endInner and endControl.
        this.rightTip = (Coordinate)out_rightInner.get(1);
        this.endInner = (Coordinate)out_rightInner.get(0);
        ArrayList out_endControl = ArrowGeometry.offsetPoints((this.endPoint.x - rightControl.x) * 0.7 + rightControl.x, (this.endPoint.y - rightControl.y) * 0.7 + rightControl.y, endPoint.x, endPoint.y, 0.1);
        this.rightInner = (Coordinate)out_endControl.get(1);
        this.endControl = (Coordinate)out_endControl.get(0);

        // Pairs with width 0.1 at each control point: leftToStart and innerRightC feed shaftCurve,
        // and innerLeftC and rightToEnd feed the side curves.
        ArrayList outer_leftC = ArrowGeometry.offsetPoints(this.leftControl.x, this.leftControl.y, startPoint.x, startPoint.y, 0.1);  // offset值为0.1
        Coordinate leftToStart = (Coordinate) outer_leftC.get(0);
        Coordinate innerLeftC = (Coordinate) outer_leftC.get(1);
        ArrayList outer_rightC = ArrowGeometry.offsetPoints(this.rightControl.x, this.rightControl.y, endPoint.x, endPoint.y, 0.1);  // offset值为0.1
        Coordinate rightToEnd = (Coordinate) outer_rightC.get(0);
        Coordinate innerRightC = (Coordinate) outer_rightC.get(1);
        this.leftCurve = new abc(this.leftBase, innerLeftC, this.leftTip);
        this.rightCurve = new abc(this.rightBase, rightToEnd, this.endControl);
        this.shaftCurve = new abc(this.startTip, leftToStart, midPoint, innerRightC, this.rightInner);

        // This version has no failing branch and always returns true.
        return true;
    }
    
    @Override
    public List buildCurvePoints()
    {
        return buildOutline();
    }

    @Override
    public List buildControlPoints()
    {
        // The order must stay in step with moveVertex indices 0 to 4.
        List pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x, startPoint.y));
        pts.add(new DoublePoint(endPoint.x, endPoint.y));
        pts.add(new DoublePoint(leftBase.x, leftBase.y));
        pts.add(new DoublePoint(rightBase.x, rightBase.y));
        pts.add(new DoublePoint(midPoint.x, midPoint.y));
        return pts;
    }
}
