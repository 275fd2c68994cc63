package cn.braverex.gridgis.mapLayer;

import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.geodatabase.IFeatureClass;

/**
 * 要素图层
 */
public interface IFeatureLayer {
	/**
	 * 得到要素图层的显示字段
	 * 
	 * @return
	 */
	String getDisplayField();

	/**
	 * 得到要素图层的要素集
	 * 
	 * @return
	 */
	IFeatureClass getFeatureClass();

	/**
	 * 得到要素图层的要素渲染器
	 * 
	 * @return
	 */
	IFeatureRenderer getRenderer();

	/**
	 * 得到要素图层符号是否按比例缩放的标志
	 * 
	 * @return
	 */
	boolean getScaleSymbols();

	/**
	 * 得到要素图层是否可选择的标志
	 * 
	 * @return
	 */
	boolean getSelectable();

	/**
	 * 得到要素集的要素类型
	 * 
	 * @return
	 */
	int getShapeType();

	/**
	 * 设置要素图层的显示字段
	 * 
	 * @param displayField
	 */
	void setDisplayField(String displayField);

	/**
	 * 设置要素图层的要素集
	 * 
	 * @param featureClass
	 */
	void setFeatureClass(IFeatureClass featureClass);

	/**
	 * 设置要素图层的要素渲染器
	 * 
	 * @param renderer
	 */
	void setRenderer(IFeatureRenderer renderer);

	/**
	 * 设置要素图层符号是否按比例缩放的标志
	 * 
	 * @param b
	 */
	void setScaleSymbols(boolean b);

	/**
	 * 设置要素图层是否可选择的标志
	 * 
	 * @param b
	 */
	void setSelectable(boolean b);

    /**
     * Takes no arguments and returns nothing; FeatureLayer implements it as a no-op.
     */
    void finalDraw();

}
