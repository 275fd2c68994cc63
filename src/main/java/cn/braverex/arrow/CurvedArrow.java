/*
 * Builds the closed outline of a curved arrow from two, three or four user points and keeps it
 * editable by dragging. Each constructor stores the points and derives controlPoint and the handle
 * pair from the ratio fields. moveVertex rewrites one point or ratio, re-derives what depends on
 * it and calls isComplete. isComplete rebuilds the tips, the handle endpoints and the two abc
 * curves. buildOutline then walks start, left side, tips, right side and back, and
 * buildControlPoints lists the draggable points in the index order moveVertex expects; variant
 * picks which formulas apply throughout.
 */
package cn.braverex.arrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 基本的曲线箭头类
 */
class CurvedArrow extends AbstractArrow implements ArrowShape
{
    /**
     * Each constructor sets this field for its own instance, and moveVertex and isComplete read
     * it. 0 is the two-point form, 1 adds a middle point, and 2
     * adds a third point.
     */
    protected int variant;
    // 箭头外观的默认比例参数
    private static double shortRatio=0.3;//左右端点在控制点与手柄点连线上的比例
    /**
     * These four ratios are per-instance and are overwritten when vertex 2 or 3 is dragged, so
     * later start, end, middle or third drags re-derive controlPoint and the handles at the
     * proportion the user chose.
     */
    private double midRatio=0.6;//手柄中心点在起点与中间点（或第三个点）连线上的比例
    private double longRatio=0.75;//控制点在起点与中间点（或第三个点）连线上的比例
    private double farRatio=0.9;//控制点在起点与终点连线上的比例（两点箭头）
    private double nearRatio=0.8;//手柄中心点在起点与终点连线上的比例（两点箭头）
    private static double offsetRatio=0.08;//中间点和第三个点处的偏移比例
    protected Coordinate leftHandle;//左侧曲线的端点
    protected Coordinate rightHandle;//右侧曲线的端点
    /**
     * leftCurve and rightCurve are assigned in this class only by isComplete, which also sets
     * leftHandle and rightHandle; buildOutline reads all four, so isComplete has to run before it.
     */
    protected PointSource leftCurve;
    protected PointSource rightCurve;
    protected Coordinate startPoint = new Coordinate();//画箭头的起始点
    protected Coordinate leftTip = new Coordinate();//终点处的左偏移点
    protected Coordinate rightTip = new Coordinate();//终点处的右偏移点
    protected Coordinate controlPoint = new Coordinate();//控制点
    protected Coordinate handlePoint = new Coordinate();//左侧手柄点
    protected Coordinate mirrorHandle = new Coordinate();//右侧手柄点，与handlePoint关于控制线对称
    protected Coordinate middlePoint = new Coordinate();//中间点
    protected Coordinate thirdPoint = new Coordinate();//第三个点

    /**
     * Unlike the points above, endPoint has no initializer; each constructor assigns it.
     */
    protected Coordinate endPoint;//画箭头的终点

    /**
     * Two-point form: controlPoint sits farRatio of the way from endPoint back to startPoint, and
     * the handle centre sits nearRatio of the way. Start (0,0) and end (100,0) give controlPoint
     * (10,0) and centre (20,0).
     */
    public CurvedArrow(DoublePoint p1, DoublePoint p2)
    {
        variant=0;//两点箭头，variant=0

        startPoint = new Coordinate(p1.getX(), p1.getY());
        endPoint = new Coordinate(p2.getX(), p2.getY());
        controlPoint=new Coordinate((p1.x - endPoint.x) * farRatio + endPoint.x, (p1.y - endPoint.y) * farRatio + endPoint.y);
        //添加handle点
        Coordinate center=new Coordinate((p1.x - endPoint.x) * nearRatio + endPoint.x, (p1.y - endPoint.y) * nearRatio + endPoint.y);
        //center的位置是handle点和mirrorHandle点的中点
        ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
        // offsetPoints on center, startPoint and 0.3 gives a pair; element 1 is copied into
        // handlePoint and element 0 into mirrorHandle, and every other place here that builds the
        // handles uses the same index mapping.
        handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
        mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
    }

    /**
     * Three-point form: the same construction measured from middlePoint instead of endPoint, with
     * longRatio and midRatio. Start (0,0) and middle (100,0) give controlPoint (25,0) and centre
     * (40,0); endPoint does not enter these two points.
     */
    public CurvedArrow(DoublePoint p1, DoublePoint middle, DoublePoint p2)
    {
        variant=1;//拐点箭头，variant=1

        startPoint = new Coordinate(p1.getX(), p1.getY());
        endPoint = new Coordinate(p2.getX(), p2.getY());
        middlePoint = new Coordinate(middle.getX(), middle.getY());
        controlPoint=new Coordinate((p1.x - middlePoint.x) * longRatio + middlePoint.x, (p1.y - middlePoint.y) * longRatio + middlePoint.y);
        //添加handle点
        Coordinate center=new Coordinate((p1.x - middlePoint.x) * midRatio + middlePoint.x, (p1.y - middlePoint.y) * midRatio + middlePoint.y);
        //center的位置是handle点和mirrorHandle点的中点
        ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
        handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
        mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
    }

    /**
     * Four-point form: controlPoint and the handle centre are measured from thirdPoint, so start
     * (0,0) and third (0,100) give controlPoint (0,25) and centre (0,40); middlePoint is only
     * stored here and used later by isComplete.
     */
    public CurvedArrow(DoublePoint p1, DoublePoint middle, DoublePoint third, DoublePoint p2)
    {
        variant=2;//第三点箭头，variant=2

        startPoint = new Coordinate(p1.getX(), p1.getY());
        endPoint = new Coordinate(p2.getX(), p2.getY());
        thirdPoint = new Coordinate(third.getX(), third.getY());
        controlPoint=new Coordinate((p1.x - thirdPoint.x) * longRatio + thirdPoint.x, (p1.y - thirdPoint.y) * longRatio + thirdPoint.y);

        Coordinate stage=new Coordinate((p1.x - thirdPoint.x) * midRatio + thirdPoint.x, (p1.y - thirdPoint.y) * midRatio + thirdPoint.y);
        middlePoint = new Coordinate(middle.getX(), middle.getY());
        //添加handle点
        Coordinate center=stage;//center的位置是handle点和mirrorHandle点的中点
        ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
        handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
        mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
    }

    //移动控制点，返回值表示是否处理了该点
    @Override
    public boolean moveVertex(int vertex, DoublePoint newPoint)
    {
        //0-startPoint 1-endPoint 2-controlPoint 3-handlePoint 4-middlePoint 5-thirdPoint

        if(vertex==-1)return false;
        // Dragging the start re-derives controlPoint and both handles with the current ratios,
        // which keeps any proportion set by an earlier vertex 2 or 3 drag, while any sideways
        // handle position from a vertex 3 drag is replaced by a fresh offsetPoints pair.
        if(vertex==0)//控制startPoint
        {
            startPoint.x = newPoint.getX();
            startPoint.y = newPoint.getY();
            if(variant==0)
            {
                controlPoint=new Coordinate((startPoint.x - endPoint.x) * farRatio + endPoint.x, (startPoint.y - endPoint.y) * farRatio + endPoint.y);
                Coordinate center=new Coordinate((startPoint.x - endPoint.x) * nearRatio + endPoint.x, (startPoint.y - endPoint.y) * nearRatio + endPoint.y);
                //center的位置是handle点和mirrorHandle点的中点
                ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
                handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
                mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }
            if(variant==1)
            {
                controlPoint=new Coordinate((startPoint.x - middlePoint.x) * longRatio + middlePoint.x, (startPoint.y - middlePoint.y) * longRatio + middlePoint.y);
                //添加handle点
                Coordinate center=new Coordinate((startPoint.x - middlePoint.x) * midRatio + middlePoint.x, (startPoint.y - middlePoint.y) * midRatio + middlePoint.y);
                //center的位置是handle点和mirrorHandle点的中点
                ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
                handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
                mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }
            if(variant==2)
            {
                controlPoint=new Coordinate((startPoint.x - thirdPoint.x) * longRatio + thirdPoint.x, (startPoint.y - thirdPoint.y) * longRatio + thirdPoint.y);

                Coordinate stage=new Coordinate((startPoint.x - thirdPoint.x) * midRatio + thirdPoint.x, (startPoint.y - thirdPoint.y) * midRatio + thirdPoint.y);
                //添加handle点
                Coordinate center=stage;//center的位置是handle点和mirrorHandle点的中点
                ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
                handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
                mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }
            // isComplete rebuilds the tips, handle endpoints and curves from the moved points;
            // without it they would still reflect the old positions.
            this.isComplete();
            return true;
        }
        else if(vertex==1)//控制endPoint
        {
            // Only the two-point form re-derives controlPoint and the handles from endPoint; in
            // forms 1 and 2 those depend on startPoint with middlePoint or thirdPoint, so only
            // isComplete's tips and curves change.
            endPoint.x = newPoint.getX();
            endPoint.y = newPoint.getY();
            if(variant==0)
            {
                controlPoint=new Coordinate((startPoint.x - endPoint.x) * farRatio + endPoint.x, (startPoint.y - endPoint.y) * farRatio + endPoint.y);
                Coordinate center=new Coordinate((startPoint.x - endPoint.x) * nearRatio + endPoint.x, (startPoint.y - endPoint.y) * nearRatio + endPoint.y);
                //center的位置是handle点和mirrorHandle点的中点
                ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
                handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
                mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }
            this.isComplete();
            return true;
        }
        else if(vertex==2)//控制点（投影到控制点与startPoint的连线上）
        {
            // The dragged position goes through perpendicularFoot with the current controlPoint
            // and startPoint, and the result replaces controlPoint; the branches below read the
            // matching ratio back so later drags of the other points keep it.
            controlPoint=ArrowGeometry.perpendicularFoot(new Coordinate(newPoint.getX(),newPoint.getY()),controlPoint,startPoint);
            if(variant==0)
            {
                // farRatio becomes the distance from controlPoint to endPoint over the
                // start-to-end length: start (0,0), end (100,0) and controlPoint (30,0) give
                // sqrt(4900/10000) = 0.7. As a distance ratio it is never negative, and with
                // startPoint equal to endPoint the quotient is 0/0, which is NaN in double
                // arithmetic.
                farRatio=Math.sqrt(((controlPoint.x-endPoint.x)*(controlPoint.x-endPoint.x)+(controlPoint.y-endPoint.y)*(controlPoint.y-endPoint.y))/
                        ((endPoint.x-startPoint.x)*(endPoint.x-startPoint.x)+(endPoint.y-startPoint.y)*(endPoint.y-startPoint.y)));
            }
            if(variant==1)
            {
                // The same read-back against middlePoint: start (0,0), middle (100,0) and
                // controlPoint (40,0) give longRatio 0.6.
                longRatio=Math.sqrt(((controlPoint.x-middlePoint.x)*(controlPoint.x-middlePoint.x)+(controlPoint.y-middlePoint.y)*(controlPoint.y-middlePoint.y))/
                        ((middlePoint.x-startPoint.x)*(middlePoint.x-startPoint.x)+(middlePoint.y-startPoint.y)*(middlePoint.y-startPoint.y)));
            }
            if(variant==2)
            {
                // Form 2 reads longRatio against thirdPoint, the point its constructor measured
                // from.
                longRatio=Math.sqrt(((controlPoint.x-thirdPoint.x)*(controlPoint.x-thirdPoint.x)+(controlPoint.y-thirdPoint.y)*(controlPoint.y-thirdPoint.y))/
                        ((thirdPoint.x-startPoint.x)*(thirdPoint.x-startPoint.x)+(thirdPoint.y-startPoint.y)*(thirdPoint.y-startPoint.y)));
            }
            this.isComplete();
            return true;
        }
        else if(vertex==3)//控制handle点
        {
            // handlePoint is moved through perpendicularFoot with its own current position and
            // startPoint, and mirrorHandle is then rebuilt by reflecting handlePoint through foot.
            handlePoint=ArrowGeometry.perpendicularFoot(new Coordinate(newPoint.getX(),newPoint.getY()),handlePoint,startPoint);
            Coordinate handle=handlePoint;
            Coordinate foot=ArrowGeometry.perpendicularFoot(handle,controlPoint,startPoint);
            Coordinate mirror=new Coordinate();
            // mirror = 2*foot - handle makes foot the midpoint of the pair: foot (20,0) and handle
            // (20,5) give mirror (20,-5).
            mirror.x=foot.x*2-handle.x;
            mirror.y=foot.y*2-handle.y;
            mirrorHandle=mirror;
            // axisFoot gives the handle centre's position along the axis, from which the centre
            // ratio is read back.
            Coordinate axisFoot=ArrowGeometry.perpendicularFoot(handlePoint,startPoint,controlPoint);
            if(variant==0)
            {
                // Start (0,0), end (100,0) and axisFoot (30,0) give nearRatio 0.7, the distance of
                // the centre from endPoint over the start-to-end length.
                nearRatio=Math.sqrt(((axisFoot.x-endPoint.x)*(axisFoot.x-endPoint.x)+(axisFoot.y-endPoint.y)*(axisFoot.y-endPoint.y))/
                        ((endPoint.x-startPoint.x)*(endPoint.x-startPoint.x)+(endPoint.y-startPoint.y)*(endPoint.y-startPoint.y)));
            }
            if(variant==1)
            {
                midRatio=Math.sqrt(((axisFoot.x-middlePoint.x)*(axisFoot.x-middlePoint.x)+(axisFoot.y-middlePoint.y)*(axisFoot.y-middlePoint.y))/
                        ((middlePoint.x-startPoint.x)*(middlePoint.x-startPoint.x)+(middlePoint.y-startPoint.y)*(middlePoint.y-startPoint.y)));
            }
            if(variant==2)
            {
                midRatio=Math.sqrt(((axisFoot.x-thirdPoint.x)*(axisFoot.x-thirdPoint.x)+(axisFoot.y-thirdPoint.y)*(axisFoot.y-thirdPoint.y))/
                        ((thirdPoint.x-startPoint.x)*(thirdPoint.x-startPoint.x)+(thirdPoint.y-startPoint.y)*(thirdPoint.y-startPoint.y)));
            }
            this.isComplete();
            return true;
        }
        else if(vertex==4)//控制middlePoint
        {
            // middlePoint is stored for every form, but controlPoint and the handles are
            // re-derived from it only in form 1; form 2 still uses it through isComplete for the
            // tip and middle offset points.
            middlePoint.x= newPoint.getX();
            middlePoint.y = newPoint.getY();
            if(variant==1)
            {
                controlPoint=new Coordinate((startPoint.x - middlePoint.x) * longRatio + middlePoint.x, (startPoint.y - middlePoint.y) * longRatio + middlePoint.y);
                //添加handle点
                Coordinate center=new Coordinate((startPoint.x - middlePoint.x) * midRatio + middlePoint.x, (startPoint.y - middlePoint.y) * midRatio + middlePoint.y);
                //center的位置是handle点和mirrorHandle点的中点
                ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
                handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
                mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }
            this.isComplete();
            return true;
        }
        else if(vertex==5)//控制thirdPoint
        {
            // thirdPoint drives controlPoint and the handles only in form 2, where they are
            // measured from it.
            thirdPoint.x= newPoint.getX();
            thirdPoint.y = newPoint.getY();
            if(variant==2)
            {
            controlPoint=new Coordinate((startPoint.x - thirdPoint.x) * longRatio + thirdPoint.x, (startPoint.y - thirdPoint.y) * longRatio + thirdPoint.y);

            Coordinate stage=new Coordinate((startPoint.x - thirdPoint.x) * midRatio + thirdPoint.x, (startPoint.y - thirdPoint.y) * midRatio + thirdPoint.y);
            //添加handle点
            Coordinate center=stage;//center的位置是handle点和mirrorHandle点的中点
            ArrayList handles = ArrowGeometry.offsetPoints(center,startPoint,0.3);
            handlePoint=new Coordinate(((Coordinate)(handles.get(1))).getX(),((Coordinate)(handles.get(1))).getY());
            mirrorHandle=new Coordinate(((Coordinate)(handles.get(0))).getX(),((Coordinate)(handles.get(0))).getY());
            }

            this.isComplete();
            return true;
        }
        // Indices above 5 or below -1 fall through here with no change and no rebuild.
        return false;
    }


    @Override
    public void refresh()
    {
        // showHandles is an inherited flag; refresh turns it on and finish turns it off, and
        // neither touches the geometry.
        showHandles = true;
    }

    @Override
    public void finish()
    {
        showHandles = false;
    }

    @Override
    public boolean isComplete()
    {
        // curvePoints is reset before the variant check, so even a false return leaves it null.
        curvePoints = null;
        Coordinate center=new Coordinate((startPoint.x - endPoint.x) * 0.5 + endPoint.x, (startPoint.y - endPoint.y) * 0.5 + endPoint.y);
        if(variant==0)
        {
            //endPoint左右偏移的两点
            ArrayList leftORrightOnend= ArrowGeometry.offsetPoints(endPoint,startPoint,0.15);
            // The tips are the offsetPoints pair at endPoint, toward startPoint with 0.15, using
            // the same mapping as the handles: element 1 goes left and element 0 goes right.
            leftTip=new Coordinate(((Coordinate)(leftORrightOnend.get(1))).getX(),((Coordinate)(leftORrightOnend.get(1))).getY());
            rightTip=new Coordinate(((Coordinate)(leftORrightOnend.get(0))).getX(),((Coordinate)(leftORrightOnend.get(0))).getY());

            // Each handle endpoint lies shortRatio of the way from controlPoint to its handle
            // point: controlPoint (10,0) and handlePoint (20,6) give leftHandle (13,1.8).
            rightHandle=new Coordinate((mirrorHandle.x-controlPoint.x)*shortRatio+controlPoint.x,(mirrorHandle.y-controlPoint.y)*shortRatio+controlPoint.y);
            leftHandle=new Coordinate((handlePoint.x-controlPoint.x)*shortRatio+controlPoint.x,(handlePoint.y-controlPoint.y)*shortRatio+controlPoint.y);

            // Form 0 builds each abc from just two points, a tip and a handle endpoint.
            leftCurve = new abc(leftTip,leftHandle);
            rightCurve = new abc(rightTip,rightHandle);
        }

        else if(variant==1)//拐点外观的放置
        {
            //endPoint左右偏移的两点
            ArrayList leftORrightOnend= ArrowGeometry.offsetPoints(endPoint,middlePoint,0.15);
            // Forms 1 and 2 offset the tips toward middlePoint rather than startPoint.
            leftTip=new Coordinate(((Coordinate)(leftORrightOnend.get(1))).getX(),((Coordinate)(leftORrightOnend.get(1))).getY());
            rightTip=new Coordinate(((Coordinate)(leftORrightOnend.get(0))).getX(),((Coordinate)(leftORrightOnend.get(0))).getY());

            rightHandle=new Coordinate((mirrorHandle.x-controlPoint.x)*shortRatio+controlPoint.x,(mirrorHandle.y-controlPoint.y)*shortRatio+controlPoint.y);
            leftHandle=new Coordinate((handlePoint.x-controlPoint.x)*shortRatio+controlPoint.x,(handlePoint.y-controlPoint.y)*shortRatio+controlPoint.y);

            // This pair is taken at middlePoint toward endPoint with offsetRatio; here element 0
            // goes to stageL and element 1 to stageR.
            ArrayList offLandRstartOnmid= ArrowGeometry.offsetPoints(middlePoint,endPoint,offsetRatio);
            Coordinate stageL=(Coordinate)offLandRstartOnmid.get(0);
            Coordinate stageR=(Coordinate)offLandRstartOnmid.get(1);

            // stageL and stageR are each passed twice, giving four-point abc curves whose middle
            // two points coincide.
            leftCurve = new abc(leftTip,stageL,stageL,leftHandle);
            rightCurve = new abc(rightTip,stageR,stageR,rightHandle);
        }
        else if(variant==2)//第三点外观的放置
        {
            //endPoint左右偏移的两点
            ArrayList leftORrightOnend= ArrowGeometry.offsetPoints(endPoint,middlePoint,0.15);
            leftTip=new Coordinate(((Coordinate)(leftORrightOnend.get(1))).getX(),((Coordinate)(leftORrightOnend.get(1))).getY());
            rightTip=new Coordinate(((Coordinate)(leftORrightOnend.get(0))).getX(),((Coordinate)(leftORrightOnend.get(0))).getY());

            rightHandle=new Coordinate((mirrorHandle.x-controlPoint.x)*shortRatio+controlPoint.x,(mirrorHandle.y-controlPoint.y)*shortRatio+controlPoint.y);
            leftHandle=new Coordinate((handlePoint.x-controlPoint.x)*shortRatio+controlPoint.x,(handlePoint.y-controlPoint.y)*shortRatio+controlPoint.y);

            ArrayList offLandRstartOnmid= ArrowGeometry.offsetPoints(middlePoint,endPoint,offsetRatio);
            Coordinate stageL=(Coordinate)offLandRstartOnmid.get(0);
            Coordinate stageR=(Coordinate)offLandRstartOnmid.get(1);
            // Form 2 adds a pair at thirdPoint toward startPoint, taking element 1 as thirdL and
            // element 0 as thirdR. Each curve then runs tip, middle offset, third offset, handle
            // endpoint.
            ArrayList offLandRstartOnthird= ArrowGeometry.offsetPoints(thirdPoint,startPoint,offsetRatio);
            Coordinate thirdL=(Coordinate)offLandRstartOnthird.get(1);
            Coordinate thirdR=(Coordinate)offLandRstartOnthird.get(0);

            leftCurve = new abc(leftTip,stageL,thirdL,leftHandle);
            rightCurve = new abc(rightTip,stageR,thirdR,rightHandle);
        }
        else return false;
        return true;
    }

    @Override
    public List buildCurvePoints()
    {
        // The outline is rebuilt as a new list on every call.
        return buildOutline();
    }

    @Override
    public List buildControlPoints()
    {
        // The order start, end, control, handle, middle, third matches moveVertex indices 0 to 5,
        // and all six are listed for every variant.
        List pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x, startPoint.y));
        pts.add(new DoublePoint(endPoint.x, endPoint.y));
        pts.add(new DoublePoint(controlPoint.x,controlPoint.y));
        pts.add(new DoublePoint(handlePoint.x,handlePoint.y));
        pts.add(new DoublePoint(middlePoint.x,middlePoint.y));
        pts.add(new DoublePoint(thirdPoint.x,thirdPoint.y));
        return pts;
    }

    /**
     * Walks from startPoint up the handle side, along leftCurve, across the two tips, back along
     * rightCurve and down to mirrorHandle; it needs isComplete to have run.
     */
    public ArrayList buildOutline()
    {
        ArrayList pts = new ArrayList();
        pts.add(new DoublePoint(startPoint.x,startPoint.y));//箭头起始点
        pts.add(new DoublePoint(handlePoint.x,handlePoint.y));
        pts.add(new DoublePoint(leftHandle.x,leftHandle.y));
        ArrayList pts2 = leftCurve.getPoints();
        // Collections.reverse flips the returned list itself, so the walk along leftCurve runs the
        // opposite way from rightCurve below.
        Collections.reverse(pts2);//leftCurve逆序加入
        pts.addAll(pts2);//增加leftCurve的点
        pts.add(new DoublePoint(leftTip.x,leftTip.y));
        pts.add(new DoublePoint(rightTip.x,rightTip.y));
        pts.addAll(rightCurve.getPoints());//增加rightCurve的点
        pts.add(new DoublePoint(rightHandle.x,rightHandle.y));
        pts.add(new DoublePoint(mirrorHandle.x,mirrorHandle.y));
        return pts;
    }
}
