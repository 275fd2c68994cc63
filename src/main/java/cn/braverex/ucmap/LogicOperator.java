package cn.braverex.ucmap;

/**
 * 支持多种逻辑运算
 * 
 */
public enum LogicOperator
{

	/**
	 * 并操作
	 */
	And,
	/**
	 * 或操作
	 */
	Or,
	/**
	 * 非操作
	 */
	Not
}
