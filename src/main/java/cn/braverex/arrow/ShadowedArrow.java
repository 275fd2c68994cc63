/*
 * Keeps CurvedArrow's geometry unchanged; moveVertex delegates to the parent and, on success, runs
 * this class's isComplete once more, which rebuilds the parent curves and then constructs an
 * ArrowGeometry from leftTip and rightTip.
 */
package cn.braverex.arrow;

/**
 * CurvedArrow的子类，每次更新后以左右端点构造ArrowGeometry
 */
final class ShadowedArrow extends CurvedArrow
{
    public ShadowedArrow(DoublePoint p1, DoublePoint p2)
    {
        super(p1, p2);
    }

    public ShadowedArrow(DoublePoint p1, DoublePoint middle, DoublePoint p2)
    {
        super(p1, middle, p2);
    }

    public ShadowedArrow(DoublePoint p1, DoublePoint left, DoublePoint right, DoublePoint p2)
    {
        super(p1,left,right,p2);
    }

    @Override
    public boolean moveVertex(int vertex, DoublePoint newPoint)
    {
        // A false result from the parent, for -1 or indices above 5, is passed through with no
        // rebuild.
        if (super.moveVertex(vertex, newPoint))
        {
            this.isComplete();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean isComplete()
    {
        super.isComplete();
        new ArrowGeometry(leftTip,rightTip);//以左右端点构造ArrowGeometry
        return true;
    }
}
