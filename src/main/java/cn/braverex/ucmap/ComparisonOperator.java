/*
 * Names comparison operators twice over: once with the Property prefix, then again as a shorter
 * set of names such as Equal and Between.
 */
package cn.braverex.ucmap;

public enum ComparisonOperator {
	PropertyIsEqualTo,  
	PropertyIsNotEqualTo,  
	PropertyIsLessThan,  
	PropertyIsGreaterThan,  
	PropertyIsLessThanOrEqualTo,  
	PropertyIsGreaterThanOrEqualTo,  
	PropertyIsLike,  
	PropertyIsNull,  
	PropertyIsBetween,
	
	Equal,  
	NotEqual,  
	Less,  
	Greater,  
	LessOrEqual,  
	GreaterOrEqual,  
	Like,  
	IsNull,  
	Between
}
