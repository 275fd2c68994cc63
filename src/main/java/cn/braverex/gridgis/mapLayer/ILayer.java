package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IDisplay;

/**
 * 图层接口类
 * 
 */
public abstract interface ILayer {
	/**
	 * 删除图层
	 * 
	 * @return
	 */
	boolean delete();

	/**
	 * 显示图层
	 * 
	 * @param display
	 */
	void draw(IDisplay display);

	/**
	 * 得到图层最大显示比率
	 * 
	 * @return
	 */
	float getMaximumScale();

	/**
	 * 得到图层最小显示比率
	 * 
	 * @return
	 */
	float getMinimumScale();

	/**
	 * 得到图层名称
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 得到图层是否可用
	 * 
	 * @return
	 */
	boolean getValid();

	/**
	 * 得到图层是否可显示
	 * 
	 * @return
	 */
	boolean getVisible();

	/**
	 * 设置图层最大显示比率
	 * 
	 * @param scale
	 */
	void setMaximumScale(float scale);

	/**
	 * 设置图层最小显示比率
	 * 
	 * @param scale
	 */
	void setMinimumScale(float scale);

	/**
	 * 设置图层名称
	 * 
	 * @param name
	 */
	void setName(String name);

	/**
	 * 设置图层是否可用
	 * 
	 * @param b
	 */
	void setValid(boolean b);

	/**
	 * 设置图层是否可显示
	 * 
	 * @param b
	 */
	void setVisible(boolean b);
}
