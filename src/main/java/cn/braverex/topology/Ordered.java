/*
 * Ordering contract for BinaryHeap: the item that isBefore the others sits nearer the root.
 */
package cn.braverex.topology;

interface Ordered {
	abstract public boolean isBefore(Ordered o);
}
