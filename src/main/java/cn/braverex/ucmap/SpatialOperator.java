/*
 * Names the spatial predicates that can be tested between geometries.
 */
package cn.braverex.ucmap;

public enum SpatialOperator
{
	Equals, Disjoint,Touches,Within,Overlaps,Crosses,Intersects,Contains,DWithin, Beyond, BBOX
}
