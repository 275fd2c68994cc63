/*
 * Pairs an index with a double key and orders entries by the smaller key first. The constructor
 * stores only these two values.
 */
package cn.braverex.topology;

final class QueueEntry implements Ordered
{
    int index;
    
    private double key;

    public QueueEntry(TopologyIndex p, int s, double keyvalue)
    {
        index = s;
        key = keyvalue;
    }

    @Override
    public boolean isBefore(Ordered other)
    {
        QueueEntry ob = (QueueEntry) other;
        return key < ob.key;
    }
}
