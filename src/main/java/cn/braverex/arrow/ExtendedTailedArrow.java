/*
 * Forwards each of its three point sets unchanged to the TailedArrow constructor of the same
 * arity; the final modifier stops any further subclassing.
 */
package cn.braverex.arrow;

/**
 * TailedArrow的final子类，行为与TailedArrow相同
 */
final class ExtendedTailedArrow extends TailedArrow
{
    public ExtendedTailedArrow(DoublePoint p1, DoublePoint p2)
    {
        super(p1, p2);
    }

    public ExtendedTailedArrow(DoublePoint p1, DoublePoint middle, DoublePoint p2)
    {
        super(p1, middle, p2);
    }

    public ExtendedTailedArrow(DoublePoint p1, DoublePoint leftTail, DoublePoint rightTail, DoublePoint p2)
    {
        super(p1, leftTail, rightTail, p2);
    }
}
