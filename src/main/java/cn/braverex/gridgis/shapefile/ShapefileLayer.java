package cn.braverex.gridgis.shapefile;

import android.database.sqlite.SQLiteDatabase;

import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayTransformation;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.display.UniqueValueRenderer;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.Layer;

import java.util.Vector;

/**
 * shapefile文件的图层实现类
 */
public class ShapefileLayer extends Layer implements IFeatureLayer, IShapefileLayer
{	
	/**
	 * Thin per-layer view over the shared ShapeLayerStore singleton: all data calls are keyed by
	 * this layer's name, and the static methods act on the store as a whole.
	 */
	private boolean selectable;
	protected IFeatureRenderer renderer;
	protected IFeatureClass featureClass;
	private short layerId;
	/**
	 * 构造函数
	 * @param id 该图层的ID号
	 * @param name 字符串，该图层的名称
	 * @param minScale 浮点数，最小比例尺
	 * @param maxScale 浮点数，最大比例尺
	 * @param visible 布尔值，是否可见
	 * @param scalable 布尔值
	 * @param renderer 要素渲染者对象
	 */
	public ShapefileLayer(short id, String name, float minScale, float maxScale, 
			boolean visible, boolean scalable, IFeatureRenderer renderer) 
	{
		// super must run first because setRenderer passes the layer name to the store.
		super(name, minScale, maxScale, visible, scalable);
		this.layerId = id;
		setRenderer(renderer);
		selectable = true;
		// inScale stays false until the first draw, so finalDraw does nothing before then.
		inScale = false;
	}
	/**
	 * 创建图层
	 * @param id 该图层的ID号
	 * @param name 该图层的名称
	 * @param minScale 最小比例尺
	 * @param maxScale 最大比例尺
	 * @param visible 是否可见
	 * @param scalable 
	 * @param renderer 要素渲染者对象
	 * @param path shapefile文件路径
	 * @param extent 范围
	 * @param sizes 字段长度数组
	 * @param type 字段类型数组
	 * @param charset 字符集
	 * @return 创建失败时返回null
	 */
	public static ShapefileLayer create(short id, String name, float minScale, float maxScale, 
			boolean visible, boolean scalable, IFeatureRenderer renderer, String path,
			double[] extent, int fieldCount, String[] fields, int[] sizes, char[] type, String charset) {
		// The store creates the layer before any object exists; on failure no ShapefileLayer is
		// constructed and null is returned.
		if(!ShapeLayerStore.getInstance().createLayer(name, path, extent, 
				fieldCount, fields, sizes, null, type, charset))
			return null;
		return new ShapefileLayer(id, name, minScale, maxScale, visible, scalable, renderer);
	}
	/**
	 * 创建图层，字符集为GBK
	 * @param id 该图层的ID号
	 * @param name 该图层的名称
	 * @param minScale 最小比例尺
	 * @param maxScale 最大比例尺
	 * @param visible 是否可见
	 * @param scalable 
	 * @param renderer 要素渲染者对象
	 * @param path shapefile文件路径
	 * @param extent 范围
	 * @param sizes 字段长度数组
	 * @param type 字段类型数组
	 * @return 创建失败时返回null
	 */
	public static ShapefileLayer create(short id, String name, float minScale, float maxScale, 
			boolean visible, boolean scalable, IFeatureRenderer renderer, String path,
			double[] extent, int fieldCount, String[] fields, int[] sizes, char[] type) {
		if(!ShapeLayerStore.getInstance().createLayer(name, path, extent, 
				fieldCount, fields, sizes, null, type, "GBK"))
			return null;
		return new ShapefileLayer(id, name, minScale, maxScale, visible, scalable, renderer);
	}
	/**
	 * 创建图层，字符集为GBK
	 * @param id 该图层的ID号
	 * @param name 该图层的名称
	 * @param minScale 最小比例尺
	 * @param maxScale 最大比例尺
	 * @param visible 是否可见
	 * @param scalable 
	 * @param renderer 要素渲染者对象
	 * @param path shapefile文件路径
	 * @param extent 范围
	 * @param sizes 字段长度数组
	 * @param decimals 字段小数位数组
	 * @param type 字段类型数组
	 * @return 创建失败时返回null
	 */
	public static ShapefileLayer create(short id, String name, float minScale, float maxScale, 
			boolean visible, boolean scalable, 
			IFeatureRenderer renderer, String path, double[] extent,  
			int fieldCount, String[] fields, int[] sizes, int[] decimals,
			char[] type) {
		if(!ShapeLayerStore.getInstance().createLayer(name, path, extent, 
				fieldCount, fields, sizes, decimals, type, "GBK"))
			return null;
		return new ShapefileLayer(id, name, minScale, maxScale, visible, scalable, renderer);
	}
	/**
	 * 创建图层
	 * @param id 该图层的ID号
	 * @param name 该图层的名称
	 * @param minScale 最小比例尺
	 * @param maxScale 最大比例尺
	 * @param visible 是否可见
	 * @param scalable 
	 * @param renderer 要素渲染者对象
	 * @param path shapefile文件路径
	 * @param extent 范围
	 * @param sizes 字段长度数组
	 * @param decimals 字段小数位数组
	 * @param type 字段类型数组
	 * @param charset 字符集
	 * @return 创建失败时返回null
	 */
	public static ShapefileLayer create(short id, String name, float minScale, float maxScale, 
			boolean visible, boolean scalable,
			IFeatureRenderer renderer, String path, double[] extent,  
			int fieldCount, String[] fields, int[] sizes, int[] decimals,
			char[] type, String charset) {
		if(!ShapeLayerStore.getInstance().createLayer(name, path, extent, 
				fieldCount, fields, sizes, decimals, type, charset))
			return null;
		return new ShapefileLayer(id, name, minScale, maxScale, visible, scalable, renderer);
	}
	/**
	 * 图层绘制
	 */
	public void draw(IDisplay display) {
		final float scale = display.getDisplayTransformation().getZoom();
		// The zoom must lie within [minimumScale, maximumScale], bounds included, and the layer
		// must be visible. Otherwise the loaded features are cleared and nothing is queried.
		inScale = (minimumScale <= scale && scale <= maximumScale) && getVisible();
		if(!inScale) {
			if(featureClass != null)
				featureClass.clearFeatures();
			return;
		}
		final DisplayTransformation dt = (DisplayTransformation)display.getDisplayTransformation();
		// Smooth mode passes both the current and the previous visible bounds to the store's
		// incremental query. Otherwise the query covers the current bounds only.
		if(dt.isSmoothMode()) {
			// smooth mode: query with current and last visible bounds
			featureClass = ShapeLayerStore.getInstance().queryIncremental(name, dt.getVisibleBounds(), dt.getLastVisibleBounds());
		} else {
			featureClass = ShapeLayerStore.getInstance().queryByEnvelope(name, dt.getVisibleBounds());
		}
		renderer.draw(featureClass, display);
	}
	private boolean inScale;
	/**
	 * Commits the feature class only when the last draw was in scale, keeping the commit paired
	 * with a query made in draw.
	 */
	public void finalDraw() {
		if(inScale) {
			featureClass = ShapeLayerStore.getInstance().commitFeatureClass(name);
		}
	}
	public SQLiteDatabase getDatabase() {
		return ShapeLayerStore.getInstance().getDatabase();
	}
	public short getID()
	{
		return layerId;
	}
	public IEnvelope getFullExtent() {
		IEnvelope extent = ShapeLayerStore.getInstance().getExtent(name);
		// The 0.05 expansion is applied to the result of Clone() rather than to the envelope held
		// by the store. With no stored extent, null is returned.
		if(extent != null)
			extent = (IEnvelope)((Envelope)extent).Clone();
		else
			return null;
		extent.expand(0.05f, 0.05f, false);
		return extent;
	}
	public IFeatureClass getFeatureClass() {
		// Fetched lazily from the store on first use and replaced by every in-scale draw and
		// finalDraw.
		if(featureClass == null)
			featureClass = ShapeLayerStore.getInstance().getFeatureClass(name);
		return featureClass;
	}
	/**
	 * 以下是要素集合相关的
	 */
	public int getFeatureCount() {
		// Returns the store's highest row id for this layer.
		int count = ShapeLayerStore.getInstance().getMaxRowId(name);
		return count;
	}
	public boolean getScaleSymbols() {
		return false;
	}
	public int getShapeType() {
		return getFeatureClass().getShapeType();
	}
	public void setFeatureClass(IFeatureClass fc) {
	}
	public IFeatureRenderer getRenderer() {
		return this.renderer;
	}
	public boolean getSelectable() {
		return selectable;
	}
	
	/**
	 * 基础属性设置
	 */
	public void setRenderer(IFeatureRenderer renderer) {
		this.renderer = renderer;
		// Only a UniqueValueRenderer pushes its value and angle field indexes to the store; other
		// renderers leave the store's field settings as they were.
		if(renderer instanceof UniqueValueRenderer)
			ShapeLayerStore.getInstance().setFieldIndexes(name, 
					((UniqueValueRenderer) renderer).getFieldIndex(), 
					((UniqueValueRenderer) renderer).getAngleFieldIndex());
	}
	/**
	 * 设置最大内存
	 * @param maxMemory
	 */
	public void setMaxMemory(int maxMemory) {
		ShapeLayerStore.getInstance().setMaxMemory(maxMemory);
	}
	
	public void setScaleSymbols(boolean scalable) {		
	}
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * 要素查询相关
	 */	
	public Vector selectFeature(IEnvelope envelope)
	{
		return ShapeLayerStore.getInstance().queryFeatures(name, envelope);
	}
	public IFeature selectFeature(IDisplayTransformation dt,int x,int y,int padding)
	{
		return ShapeLayerStore.getInstance().identifyFeature(name, dt, x, y, padding);
	}
	/***
	 * 要素增删改相关
	 */
	public static void beginAddUndo() {
		ShapeLayerStore.getInstance().beginAddUndo();
	}
	public static void endAddUndo() {
		ShapeLayerStore.getInstance().endAddUndo();
	}
	/**
	 * 增加要素对象
	 */
	public IFeature addFeature(IGeometry geom, String[] vl) {
		return ShapeLayerStore.getInstance().createFeature(name, geom, vl);
	}
	/**
	 * 修改要素对象
	 * @return 成功true，失败false
	 */
	public boolean updateFeature(IFeature feature, IFeature other, boolean recalc, boolean clone) {
		return ShapeLayerStore.getInstance().replaceFeature(name, feature, other, recalc, clone);
	}
	/**
	 * 修改要素对象
	 * @return 成功true，失败false
	 */
	public boolean updateFeature(IFeature feature, IEnvelope env, boolean recalc, boolean clone) {
		return ShapeLayerStore.getInstance().saveFeature(name, feature, env, recalc, clone);
	}
	/**
	 * 删除要素对象，失败时先按要素范围查询一次再重试
	 * @return 成功true，失败false
	 */
	public boolean deleteFeature(IFeature feature) {
		IEnvelope env;
		boolean success = ShapeLayerStore.getInstance().deleteFeature(name, feature);
		// On failure the feature's area is queried once and the delete is retried a single time.
		// The second result is returned.
		if(!success) {
			feature.getShape().recalcEnvelope();
			env = feature.getShape().getEnvelope();
			// A null envelope is taken to mean a point shape, and a zero-size envelope is built at
			// it. Any other shape type would fail the Point cast.
			if(env == null)
				env = new Envelope(
					((Point)feature.getShape()).getX(), 
					((Point)feature.getShape()).getX(), 
					((Point)feature.getShape()).getY(), 
					((Point)feature.getShape()).getY());
			ShapeLayerStore.getInstance().queryByEnvelope(name, env);
			success = ShapeLayerStore.getInstance().deleteFeature(name, feature);
		}
		return success;
	}
	/**
	 * 批量删除多个要素对象
	 * @param where_clause 删除条件
	 */
	public int deleteFeature(String where_clause) {
		return ShapeLayerStore.getInstance().deleteFeatures(name, where_clause);
	}
	/**
	 * 更新要素字段值
	 * @param fieldIndex
	 * @param oldName
	 * @param newName
	 */
	public boolean updateFeatureValue(int fieldIndex, String oldName, String newName) {
		return ShapeLayerStore.getInstance().updateFieldValue(name, fieldIndex, oldName, newName);
	}
	/**
	 * 保存所有要素对象的编辑修改
	 */
	public int update()
	{
		return ShapeLayerStore.getInstance().saveLayer(name);
	}
	/**
	 * 更新dbf文件头
	 */
	public boolean updateDbfHeader() {
		return ShapeLayerStore.getInstance().updateDbfHeader(name);
	}
	/**
	 * 删除图层
	 * @return 删除成功true，删除失败false
	 */
	public boolean delete() {
		return ShapeLayerStore.getInstance().dropLayer(name);
	}
	/**
	 * 重建索引
	 */
	public void rebuildIndex()
	{
		ShapeLayerStore.getInstance().rebuildIndex(name);
	}
	/**
	 * 设置显示字段，可用逗号分隔给出两个字段
	 * @param refField
	 */
	public void setDisplayField(String refField) {
		if(refField != null) {
			// Only the first two comma-separated names are used, and any further names are
			// dropped. A null refField clears both display fields.
			String[] refs = refField.split(",");
			ShapeLayerStore.getInstance().setNameFields(name, refs[0], (refs.length > 1 ? refs[1] : null));
		}else
			ShapeLayerStore.getInstance().setNameFields(name, null, null);
	}
	public String getDisplayField() {
		return this.getNameField();
	}
	/**
	 * 要素图形相关
	 */
	public static byte[] geometryToByteArray(IGeometry g) {
		return ShapeLayerStore.getInstance().encodeGeometry(g);
	}
	public IGeometry byteArrayToGeometry(byte[] b) {
		ShapeLayerStore.getInstance();
		return ShapeDatabase.bytesToGeometry0(b);
	}
	public static IGeometry byteArrayToGeometry(byte[] b, int len) {
		return ShapeLayerStore.getInstance().readGeometry(b, len);
	}
	public void loadFeatureAttribute(IFeature feature) {
		ShapeLayerStore.getInstance().loadFeatureValues(name, feature);
	}
	public void outputToShapefile(String path) {
		ShapeLayerStore.getInstance().exportShapefile(name, path, false);
	}
	public void outputToShapefile(String path, boolean validOnly) {
		ShapeLayerStore.getInstance().exportShapefile(name, path, validOnly);
	}
	
	public String getNameField()
	{
		return ShapeLayerStore.getInstance().getSourcePath(name);
	}
	public String getNameField2()
	{
		return ShapeLayerStore.getInstance().getAlias(name);
	}
	//////////////////////////////公共图层操作函数////////////////////////////////////
	/**
	 * 关闭共享的图层存储
	 */
	public static void close()
	{
		// Reads the instance field directly rather than calling getInstance, and does nothing when
		// it is null.
		if(ShapeLayerStore.instance != null)
			ShapeLayerStore.instance.close();
	}
	public static void beginEdit() {
		// Static methods act on the single shared store, so they affect every ShapefileLayer at
		// once.
		ShapeLayerStore.getInstance().beginTransaction();
	}
	public static void endEdit() {
		ShapeLayerStore.getInstance().commitTransaction();
	}
	/**
	 * 开启undo,redo功能
	 */
	public static void openUndoRedo()
	{
		if(ShapeLayerStore.getInstance() != null)
			ShapeLayerStore.getInstance().openUndoRedo();
	}
	public static void openUndoRedo(int type) {
		if(ShapeLayerStore.getInstance() != null)
			ShapeLayerStore.getInstance().openUndoRedo(type);
	}
	public static void closeUndoRedo() {
		ShapeLayerStore.getInstance().closeUndoRedo();
	}
	/**
	 * 是否存在可以redo的操作
	 * @return 存在true，不存在false
	 */
	public static boolean canRedo()
	{
		return ShapeLayerStore.getInstance().canRedo();
	}
	/**
	 * 是否存在可以undo的操作
	 * @return 存在true，不存在false
	 */
	public static boolean canUndo()
	{
		return ShapeLayerStore.getInstance().canUndo();
	}
	/**
	 * 执行redo操作
	 */
	public static int redo()
	{
		return ShapeLayerStore.getInstance().redo();
	}
	/**
	 * 执行undo操作
	 */
	public static int undo()
	{
		return ShapeLayerStore.getInstance().undo();
	}
	/**
	 * 生成diff文件
	 */
	public static int makeDiffFile(String filename) {
		return ShapeLayerStore.getInstance().makeDiffFile(filename);
	}
	/**
	 * 载入diff文件
	 */
	public static int loadDiffFile(String filename) {
		return ShapeLayerStore.getInstance().loadDiffFile(filename);
	}
}
