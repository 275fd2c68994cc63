/*
 * Drives an Android map view. It owns a static off-screen RGB_565 bitmap and a canvas that a
 * background draw thread renders layers into, and paint() copies that bitmap to the screen canvas
 * with the tool overlay, custom draws, a blinking highlight, a scale bar and a compass on top.
 * Loading a map builds a Map, fits its extent to the control's aspect ratio and installs a
 * DisplayTransformation. After that, pan keys, drag offsets, size changes and animations all
 * compute a new envelope and hand it to the refresh manager. Touch events go to the current tool,
 * and long presses are timed on a separate thread. The control also writes view settings back to
 * map.ini or the map XML, and queries feature attributes from SQLite.
 */
package cn.braverex.gridgis.controls;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Handler;
import android.os.SystemClock;

import cn.braverex.cosmetic.CosmeticLayer;
import cn.braverex.gridgis.display.Display;
import cn.braverex.gridgis.display.DisplayTransformation;
import cn.braverex.gridgis.display.FillSymbol;
import cn.braverex.gridgis.display.IDisplay;
import cn.braverex.gridgis.display.IDisplayListener;
import cn.braverex.gridgis.display.IFeatureRenderer;
import cn.braverex.gridgis.display.IFillSymbol;
import cn.braverex.gridgis.display.ILineSymbol;
import cn.braverex.gridgis.display.IMarkerSymbol;
import cn.braverex.gridgis.display.IPictureMarkerSymbol;
import cn.braverex.gridgis.display.ISimpleLineSymbol;
import cn.braverex.gridgis.display.ISymbol;
import cn.braverex.gridgis.display.LineSymbol;
import cn.braverex.gridgis.display.MarkerLineSymbol;
import cn.braverex.gridgis.display.MarkerSymbol;
import cn.braverex.gridgis.display.MultiLayerSymbol;
import cn.braverex.gridgis.display.SVGFillSymbol;
import cn.braverex.gridgis.display.SVGLineSymbol;
import cn.braverex.gridgis.display.SVGMarkerSymbol;
import cn.braverex.gridgis.display.SimpleLineSymbol;
import cn.braverex.gridgis.display.SimpleRenderer;
import cn.braverex.gridgis.display.UniqueValueRenderer;
import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geodatabase.FeatureInfo;
import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geodatabase.IFeatureClass;
import cn.braverex.gridgis.geometry.Arithmetic;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IClone;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.gridMap.IMap;
import cn.braverex.gridgis.gridMap.Map;
import cn.braverex.gridgis.indexing.IGridNode;
import cn.braverex.gridgis.mapLayer.IFeatureLayer;
import cn.braverex.gridgis.mapLayer.ILayer;
import cn.braverex.gridgis.shapefile.FixedShapefileLayer;
import cn.braverex.gridgis.shapefile.IShapefileLayer;
import cn.braverex.gridgis.shapefile.ShapeDatabase;
import cn.braverex.gridgis.shapefile.ShapefileLayer;
import cn.braverex.gridgis.util.BufferedReader;
import cn.braverex.gridgis.util.Converter;
import cn.braverex.gridgis.util.Image;
import cn.braverex.ucmap.MapLoader;
import cn.braverex.ucmap.OpenSourceMapLayer;
import cn.braverex.ucmap.RasterLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.Vector;

/**
 * 矢量图控件
 * 
 */
public class MapControl {

    /**
     * 创建地图控件
     */
    public MapControl(MapView view, int width, int height) {
        // The static instance is published first, so getMapControl() already returns this control
        // by the time the draw thread is started a few steps later.
        instance = this;
        this.view = view;
        this.width = width;
        this.height = height;
        // The control is passed both as the owner of the draw thread and as the manager's ctrl.
        // Building the manager starts that thread at once, before the bitmap, canvas and display
        // below exist.
        this.refreshManager = new ThreadPoolManager(this, this);
        // image and image2 are static, so they outlive an earlier control. They are created only
        // when absent, and rebuilt only when their size differs from the new width and height. A
        // matching size keeps the old bitmap and its pixels.
        if (image == null) {
            image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            if (smoothMode) {
                image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            }
        } else if (image.getWidth() != width || image.getHeight() != height) {
            // Recycling frees the old pixel memory before a bitmap of the new size replaces it.
            image.recycle();
            image = null;
            image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            if (smoothMode) {
                // image2 is recycled only under smoothMode, which relies on it having been created
                // alongside image under the same mode.
                image2.recycle();
                image2 = null;
                image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            }
        }
        // The drawing canvas targets the static image, and the Display is built on that canvas.
        // Whatever the display renders therefore lands in the bitmap that paint() later copies to
        // the screen.
        this.g = new Canvas();
        this.g.setBitmap(image);
        if (smoothMode) {
            this.g2 = new Canvas();
            this.g2.setBitmap(image2);
        }
        this.paint = new Paint();
        this.display = new Display(this.g, null);
        // Calls into the native library that the static initializer has already loaded, so the
        // native symbol is available here.
        initMapControl560("refdsgfs$%^#jkl)*&(ikjfds");
        // Default blink colours. setFlashColor replaces them.
        this.flashColor1 = Color.RED;
        this.flashColor2 = Color.GREEN;
    }

    /**
     * Gate between the control and its single MapDrawThread. Asynchronous requests store an
     * envelope and a start layer on the thread and then raise its pending flag, and refreshSync
     * draws on the caller's thread instead. A request that arrives while a draw is still pending
     * is dropped, not queued. beginNotify and endNotify bracket a period in which refresh()
     * requests are ignored.
     */
    public static final class ThreadPoolManager {
        /** 所属控件 */
        public MapControl ctrl;
        /** 绘制线程 */
        private MapDrawThread refreshThread;
        /** 开始绘制图层标识 */
        int startLayerId = 0;
        /** 结束绘制图层标识 */
        public int endLayerId = -1;
        /** 是否允许刷新 */
        private boolean notifyEnabled = true;

        /**
         * mc owns the draw thread and ctrl is kept for callers; MapControl passes itself as both.
         * The thread is started here, so every manager has a running thread from construction on.
         */
        ThreadPoolManager(MapControl mc, MapControl ctrl) {
            this.ctrl = ctrl;
            this.refreshThread = new MapDrawThread(mc);
            refreshThread.start();
        }

        /**
         * Asynchronous redraw starting at layer 0. The request is silently dropped when
         * notifications are off or a draw is still pending. For example, two pans in quick
         * succession give one draw of the first envelope, and the second envelope is lost until
         * another refresh.
         */
        final void refresh(IEnvelope env) {
            if (!notifyEnabled) {
                return;
            }
            // The start layer and envelope are written before the pending flag is raised, so the
            // fields are in place before the flag that triggers the draw is set.
            if (!refreshThread.getDrawPending()) {
                this.startLayerId = 0;
                this.refreshThread.setEnvelope(env);
                this.refreshThread.setDrawPending(true);
            }
        }

        /**
         * Same as refresh but starting at the given layer index. It does not consult
         * notifyEnabled, so it still queues a draw between beginNotify and endNotify.
         */
        void refreshWithLevel(IEnvelope env, int level) {
            if (!refreshThread.getDrawPending()) {
                this.startLayerId = level;
                this.refreshThread.setEnvelope(env);
                this.refreshThread.setDrawPending(true);
            }
        }

        /**
         * Draws on the calling thread through draw2, bypassing both the pending flag and
         * notifyEnabled, so it runs even while an asynchronous request is pending.
         */
        final void refreshSync(IEnvelope env) {
            this.refreshThread.draw2(env);
        }

        /**
         * Blocks the caller, polling every 100 ms until the pending draw is done, and only then
         * disables refresh(). An interrupt is printed and the loop keeps waiting.
         */
        public void beginNotify() {
            while (isThreadRunning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.notifyEnabled = false;
        }

        /**
         * Only re-enables requests. It does not start a draw, so anything asked for in between
         * must be requested again.
         */
        public void endNotify() {
            this.notifyEnabled = true;
        }

        /**
         * A draw counts as running from the moment a request raises the pending flag. This is
         * therefore also true for a request the thread has not begun yet.
         */
        public final boolean isThreadRunning() {
            return this.refreshThread.getDrawPending();
        }
    }

    static {
        // Loaded once when the class initialises, before any native method of this class can be
        // called.
        System.loadLibrary("UCMAP");
    }

    /** 获取应用ID */
    public static native String getApplicationID(App app);

    /**
     * The single shared control. It is set by the constructor and reset to null by clear().
     */
    private static MapControl instance = null;

    /**
     * Returns null before the first construction and after clear().
     */
    public final static MapControl getMapControl() {
        return instance;
    }

    /**
     * Creates the control on the first call. Later calls keep the existing one and only swap in
     * the new view, ignoring width and height, so a size change needs setSize or refresh(MapView).
     */
    public static MapControl getMapControl(MapView view, int width, int height) {
        if (instance == null) {
            instance = new MapControl(view, width, height);
        } else {
            instance.view = view;
        }
        return instance;
    }

    /** 绘制线程 */
    protected ThreadPoolManager refreshManager;

    final native void initRefresh0(Canvas canvas, Canvas canvas2, Paint paint, Bitmap cache,
        Bitmap cache2, int width, int height, int cellSize, int level, int pyramidLevel,
        Region.Op op);

    final native void initRefresh2(Canvas canvas, Canvas canvas2, Paint paint, Bitmap cache,
        Bitmap cache2, int width, int height, int cellSize, int level, int pyramidLevel,
        Region.Op op);

    /**
     * 添加自定义绘制类，一般用于高亮等动态矢量绘制。
     */
    public void addCustomDraw(ICustomDraw2 draw) {
        // The list is created lazily on the first add, so it stays null until then.
        if (customDraws == null) {
            customDraws = new LinkedList();
        }
        // contains uses equals, so adding the same draw twice leaves a single entry in the list.
        if (!customDraws.contains(draw)) {
            customDraws.add(draw);
        }
    }

    /**
     * 添加地图标注风格
     */
    public void addLabelStyle(int labelStyle, int backColor, int frontColor) {
        // Replaces any style stored under the same key. This overload never adds to
        // sortedLabelStyles, so the style takes no part in the priority ordering.
        labelStyles.put(labelStyle, new LabelSetting(this, backColor, frontColor));
        hasLabelStyles = true;
    }

    /**
     * 添加地图标注风格，priority大于0时参与排序
     */
    public void addLabelStyle(int labelStyle, int backColor, int frontColor, int width,
        int priority) {
        // Only settings with a positive priority enter sortedLabelStyles. The vector is re-sorted
        // with labelStyleComparator after each insert, so it stays ordered by that comparator.
        LabelSetting setting = new LabelSetting(this, labelStyle, backColor, frontColor, width,
            priority);
        labelStyles.put(labelStyle, setting);
        if (priority > 0) {
            sortedLabelStyles.add(setting);
            Collections.sort(sortedLabelStyles, labelStyleComparator);
        }
        hasLabelStyles = true;
    }

    /**
     * Fits the envelope in place to the control's aspect ratio by shrinking one side, then
     * recentres it on its original centre. With a 400x800 control (rate 2) and an envelope 100
     * wide by 300 tall, 2 < 3, so the height becomes 100*2 = 200. With a 100x100 envelope, 2 >= 1,
     * so the width becomes 100/2 = 50.
     */
    public void adjustEnvelope(IEnvelope envelope) {
        // The centre is captured first, so centerAt can restore it whichever edge setHeight or
        // setWidth keeps fixed.
        IPoint pt = new Point(
            (envelope.getXMin() + envelope.getXMax()) / 2,
            (envelope.getYMin() + envelope.getYMax()) / 2);
        IEnvelope env = new Envelope(0, getWidth(), 0, getHeight());
        double rate = env.getHeight() / env.getWidth();
        if (rate < envelope.getHeight() / envelope.getWidth()) {
            envelope.setHeight(envelope.getWidth() * rate);
        } else {
            envelope.setWidth(envelope.getHeight() / rate);
        }
        envelope.centerAt(pt);
    }

    /**
     * Opposite choice to adjustEnvelope: one side grows, so the whole original box stays visible.
     * With a 400x800 control (rate 2) and a 100x100 envelope, 2 > 1, so the height becomes 200.
     * With an envelope 100 wide by 300 tall, the width becomes 300/2 = 150.
     */
    public void adjustEnvelope2(IEnvelope envelope) {
        IPoint pt = new Point(
            (envelope.getXMin() + envelope.getXMax()) / 2,
            (envelope.getYMin() + envelope.getYMax()) / 2);
        IEnvelope env = new Envelope(0, getWidth(), 0, getHeight());
        double rate = env.getHeight() / env.getWidth();
        if (rate > envelope.getHeight() / envelope.getWidth()) {
            envelope.setHeight(envelope.getWidth() * rate);
        } else {
            envelope.setWidth(envelope.getHeight() / rate);
        }
        envelope.centerAt(pt);
    }

    /**
     * 开始获取自定义图层迭代
     */
    public void beginGetCurstomDraw() {
        // Restarts the iteration at the first custom draw. getNextCustomDraw reads the iterator
        // created here, so this must run after at least one addCustomDraw.
        if (customDraws != null) {
            customDrawIterator = customDraws.listIterator();
        }
    }

    /**
     * Tears the control down for good. After this call the control must not be used again: the
     * view, display, paint, manager and map are all gone.
     */
    public void clear() {
        // The draw thread ends, and the next getMapControl makes a new control instead of
        // handing out this cleared one.
        this.refreshManager.refreshThread.end();
        instance = null;
        this.view = null;
        this.display = null;
        this.g = null;
        // image is static. Recycling and nulling it here makes the next constructor allocate a
        // fresh bitmap instead of reusing this one. image2 is left as it is.
        image.recycle();
        image = null;
        this.refreshManager = null;
        this.paint = null;
        this.map = null;
        this.customDraw = null;
        this.currentTool = null;
        // Cancelling the Timer stops any scheduled blink and ends the timer thread. getFlashTimer
        // creates a new timer if one is needed later.
        if (this.flashTimer != null) {
            this.flashTimer.cancel();
            this.flashTimer = null;
        }
    }

    /**
     * 关闭地图，释放掉所有资源
     */
    public void closeMap() {
        // The static close calls on the three layer types run every time, even with no map loaded.
        // The remaining cleanup runs only when a map exists.
        ShapefileLayer.close();
        RasterLayer.close();
        CosmeticLayer.close();
        if (this.map != null) {
            // Clears the password stored by loadMap(path, password).
            App.getInstance().setPassword(null);
            this.display.clearGrid();
            // Resets the manager's end layer to -1, its initial value.
            this.refreshManager.endLayerId = -1;
            // Releases cached features in every grid node of the data provider, then those held by
            // each feature layer's class, so the old map's features are no longer held there.
            DataProvider dp = (DataProvider) DataProvider.getDataProvider();
            if (dp != null && dp.grids != null) {
                for (int i = 0; i < dp.grids.length; i++) {
                    IGridNode nodes[] = dp.grids[i].getNodes();
                    for (int j = 0; j < nodes.length; j++) {
                        if (nodes[j] != null) {
                            nodes[j].clearFeatures();
                        }
                    }
                }
            }
            for (int i = 0; i < this.map.getLayerCount(); i++) {
                ILayer lay = this.map.getLayer(i);
                if (lay instanceof IFeatureLayer) {
                    ((IFeatureLayer) lay).getFeatureClass().clearFeatures();
                }
            }
            // From here on, getMap, getExtent and getFullExtent return null. System.gc only asks
            // the runtime to collect the released features.
            this.map = null;
            this.currentTool = null;
            this.extent = null;
            System.gc();
        }
    }

    /**
     * 闪烁要素
     * 
     * @param feature
     *            要素
     */
    public void flashFeature(IFeature feature) {
        // Any running blink is cancelled first, so passing null simply stops the current
        // highlight.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        if (feature == null) {
            return;
        }
        // Sleeps in 200 ms steps until the pending map draw finishes, so the blink starts over a
        // finished image. The caller's thread blocks, and an interrupt ends the wait early.
        try {
            while (refreshManager.isThreadRunning()) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(feature != null && feature.getShape() != null)) {
            return;
        }
        ISymbol symbol = null;
        // Picks a transparent symbol by geometry type. Codes 1 and 8 get a marker, 3 and 12 a
        // 2-wide line, and 5 and 10 a fill with a 1-wide outline. Any other code leaves symbol
        // null, and nothing blinks.
        switch (feature.getShape().getGeometryType()) {
        case 1:
            symbol = new MarkerSymbol(8, 0, Color.TRANSPARENT, 0, 0);
            break;
        case 8:
            symbol = new MarkerSymbol(8, 0, Color.TRANSPARENT, 0, 0);
            break;
        case 3:
            symbol = new LineSymbol(2, Color.TRANSPARENT);
            break;
        case 12:
            symbol = new LineSymbol(2, Color.TRANSPARENT);
            break;
        case 5:
            symbol = new FillSymbol(Color.TRANSPARENT, new LineSymbol(1, Color.TRANSPARENT));
            break;
        case 10:
            symbol = new FillSymbol(Color.TRANSPARENT, new LineSymbol(1, Color.TRANSPARENT));
            break;
        }
        if (symbol == null) {
            return;
        }
        // The blink task gets the control, the shape and the symbol; the control is passed twice,
        // matching the other overloads.
        this.flashTask = new BlinkTask(this, feature.getShape(), symbol, this);
        // The first blink comes after 500 ms, then one every 500 ms. All calls share one Timer
        // thread.
        getFlashTimer().schedule(this.flashTask, 500, 500);
    }

    /**
     * 闪烁要素
     * 
     * @param featureLayer
     *            图层
     * @param feature
     *            要素
     */
    public void flashFeature(IFeatureLayer featureLayer, IFeature feature) {
        // Both arguments null cancels the blink and returns without waiting; pointerPressed relies
        // on this to stop the highlight on every press. If only one is null, the method still
        // waits for the draw and then returns.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        if (featureLayer == null && feature == null) {
            return;
        }
        try {
            while (refreshManager.isThreadRunning()) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(featureLayer != null && feature != null)) {
            return;
        }
        // Uses the symbol the layer's renderer gives this feature. A multi-layer symbol is reduced
        // to its first sublayer, so BlinkTask receives a single symbol.
        ISymbol symbol = featureLayer.getRenderer().getSymbolByFeature(feature);
        if (symbol instanceof MultiLayerSymbol) {
            symbol = ((MultiLayerSymbol) symbol).getSymbol(0);
        }
        this.flashTask = new BlinkTask(this, feature.getShape(), symbol, this);
        getFlashTimer().schedule(this.flashTask, 500, 500);
    }

    /**
     * Unlike the other overloads, this one waits for the pending draw before cancelling the old
     * blink, so the previous highlight keeps blinking until that draw ends. The layer at
     * layerIndex must be a feature layer, or the cast throws.
     */
    public void flashFeature(short layerIndex, int featureID) {
        try {
            while (refreshManager.isThreadRunning()) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }

        IFeatureLayer featureLayer = (IFeatureLayer) this.getMap().getLayer(layerIndex);
        IFeatureClass featureClass = featureLayer.getFeatureClass();
        // 把FeatureID转化为RowID
        switch (featureClass.getShapeType()) {
        // For shape types 1 and 8, a linear scan finds the first feature whose oid matches and
        // blinks only that feature. Other types gather the shapes of every feature with that oid
        // and blink them all, using the symbol of the last match.
        case 1:
        case 8: {
            boolean isFound = false;
            int j = 0;
            // The scan is linear in the feature count. If no oid matches, no blink is scheduled,
            // and the old one has already been cancelled.
            while (j < featureClass.getFeatureCount()) {
                if (featureClass.getFeature(j).getOid() == featureID) {
                    isFound = true;
                    break;
                }
                j++;
            }
            if (isFound) {
                IFeature feature = featureClass.getFeature(j);
                ISymbol symbol = featureLayer.getRenderer().getSymbolByFeature(feature);
                if (symbol instanceof MultiLayerSymbol) {
                    symbol = ((MultiLayerSymbol) symbol).getSymbol(0);
                }

                this.flashTask = new BlinkTask(this, feature.getShape(), symbol, this);
                getFlashTimer().schedule(this.flashTask, 500, 500);
            }
            break;
        }
        default:
            // Collects every shape whose feature carries the oid; feature ends up as the last
            // match and supplies the renderer symbol.
            Vector shapes = new Vector();
            IFeature feature = null;
            for (int j = 0; j < featureClass.getFeatureCount(); j++) {
                IFeature current = featureClass.getFeature(j);
                if (current.getOid() == featureID) {
                    shapes.addElement(current.getShape());
                    feature = current;
                }
            }
            if (shapes.size() > 0) {
                ISymbol symbol = featureLayer.getRenderer().getSymbolByFeature(feature);
                if (symbol instanceof MultiLayerSymbol) {
                    symbol = ((MultiLayerSymbol) symbol).getSymbol(0);
                }

                this.flashTask = new BlinkTask(this, shapes, symbol, this);
                getFlashTimer().schedule(this.flashTask, 500, 500);
            }
            break;
        }
    }

    /**
     * 闪烁要素
     * 
     * @param featureLayer
     *            图层
     * @param featureID
     *            要素ID
     */
    public void flashFeatures(IFeatureLayer featureLayer, int featureID) {
        // Cancels the old blink, then waits for any pending draw. It then blinks the shapes of all
        // features whose oid equals featureID, using the renderer symbol of the last match. A null
        // layer only cancels.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        if (featureLayer == null) {
            return;
        }
        try {
            while (refreshManager.isThreadRunning()) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Vector shapes = new Vector();
        IFeatureClass featureClass = featureLayer.getFeatureClass();
        IFeature feature = null;
        for (int j = 0; j < featureClass.getFeatureCount(); j++) {
            IFeature current = featureClass.getFeature(j);
            if (current.getOid() == featureID) {
                shapes.addElement(current.getShape());
                feature = current;
            }
        }
        if (shapes.size() > 0) {
            ISymbol symbol = featureLayer.getRenderer().getSymbolByFeature(feature);
            if (symbol instanceof MultiLayerSymbol) {
                symbol = ((MultiLayerSymbol) symbol).getSymbol(0);
            }

            this.flashTask = new BlinkTask(this, shapes, symbol, this);
            getFlashTimer().schedule(this.flashTask, 500, 500);
        }
    }

    /**
     * Blinks caller-supplied shapes with caller-supplied symbols. Both vectors must be supplied;
     * both null only cancels the current blink, and an empty vector schedules nothing.
     */
    public void flashFeatures(Vector shapes, Vector symbols, int blinkCount) {
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        if (shapes == null && symbols == null) {
            return;
        }
        try {
            while (refreshManager.isThreadRunning()) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shapes.size() == 0 || symbols.size() == 0) {
            return;
        }
        this.flashTask = new BlinkTask(this, shapes, symbols, this);
        // blinkCount is narrowed to a byte before being stored in the task's remaining field. For
        // example, 300 becomes 44, and 200 becomes -56.
        this.flashTask.remaining = (byte) blinkCount;
        getFlashTimer().schedule(this.flashTask, 500, 500);
    }

    /**
     * 获取背景颜色
     * 
     * @return 背景颜色
     */
    public int getBackColor() {
        return this.backColor;
    }

    /**
     * 保存当前图片
     * 
     * @return 图片
     */
    public Bitmap getCache() {
        // Renders a snapshot through paint() onto a new bitmap of the control's size. It therefore
        // includes the tool, highlight, custom draws, scale bar and compass as paint draws them,
        // not only the map image. Returns null only when there is no map image.
        if (image != null) {
            Bitmap smallPic = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas();
            canvas.setBitmap(smallPic);
            paint(canvas);
            return smallPic;
        } else {
            return null;
        }
    }

    /**
     * 获取当前地图工具
     * 
     * @return 当前地图工具
     */
    public IMapTool getCurrentTool() {
        return this.currentTool;
    }

    /**
     * 获取自定义图层
     * 
     * @return 自定义图层
     */
    public ICustomDraw getCustomDraw() {
        return this.customDraw;
    }

    /**
     * 获取显示
     * 
     * @return 显示
     */
    public IDisplay getDisplay() {
        return this.display;
    }

    /**
     * 获取当前页面的范围
     * 
     * @return 范围
     */
    public IEnvelope getExtent() {
        // Returns a clone, so callers such as keyPressed and offsetMap can move the result without
        // moving the control's extent. The stored extent must implement IClone.
        if (this.extent == null) {
            return null;
        } else {
            return (IEnvelope) ((IClone) this.extent).Clone();
        }
    }

    /**
     * 获取全图范围
     * 
     * @return 全图范围
     */
    public IEnvelope getFullExtent() {
        // Without a loaded map there is no full extent, so the result is null.
        if (map != null) {
            return map.getFullExtent();
        }
        return null;
    }

    /**
     * 获取控件的高度
     * 
     * @return 控件的高度
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 获取地图的图片
     * 
     * @return 地图的图片指针
     */
    public Bitmap getImageCache() {
        // Returns the shared static bitmap itself. clear() and setSize may recycle it, so callers
        // should not keep it across those calls.
        return image;
    }

    /**
     * 获取地图图片画板
     * 
     * @return 地图图片画板
     */
    public Canvas getImageCanvas() {
        return this.g;
    }

    /**
     * 获取地图
     * 
     * @return 地图
     */
    public IMap getMap() {
        return this.map;
    }

    /**
     * Yields the next custom draw after beginGetCurstomDraw and null once the list is exhausted.
     * Adding or removing draws between these calls invalidates the list iterator.
     */
    public ICustomDraw2 getNextCustomDraw() {
        if (customDraws != null && customDrawIterator.hasNext()) {
            return (ICustomDraw2) customDrawIterator.next();
        } else {
            return null;
        }
    }

    /**
     * 获取绘制管理器
     */
    public ThreadPoolManager getRefreshManager() {
        return refreshManager;
    }

    /**
     * 获取版本信息
     * 
     * @return 读取版本信息
     */
    public String getVersion() {
        // Delegates to the App singleton.
        return App.getInstance().getVersion();
    }

    /**
     * 获取父容器
     * 
     * @return 父容器
     */
    public MapView getView() {
        return this.view;
    }

    /**
     * 获取控件的宽度
     * 
     * @return 控件的宽度
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * 隐藏指北针
     */
    public void hideCompass() {
        // Takes effect on the next paint, which tests this flag before drawing the compass.
        compassVisible = false;
    }

    /**
     * 隐藏比例尺
     */
    public void hideScaleBar() {
        // Takes effect on the next paint, which tests this flag before drawing the scale bar.
        scaleBarVisible = false;
    }

    /**
     * 获取动画状态
     * 
     * @return 动画状态
     */
    public boolean inAnimation() {
        // True from the start of a rotate or slide animation until the fling task calls
        // refreshAfterRotating(false).
        return animating;
    }

    /**
     * Called by the fling tasks when their last step is shown: false ends the animation, so paint
     * shows the redrawn map image again.
     */
    void refreshAfterRotating(boolean animating) {
        this.animating = animating;
    }

    /**
     * 初始化地图范围
     * 
     * @param extent
     *            范围
     */
    public void initMap(IEnvelope extent) {
        // Starts an empty map over the given extent instead of loading one. Any current map is
        // closed first. The extent is then fitted to the control's aspect ratio in place, using
        // the rule in adjustEnvelope but without recentring, and a new transformation maps the
        // control's pixel frame onto it. The background colour is reset to white.
        if (this.map != null) {
            closeMap();
        }
        this.map = new Map();
        this.map.init(extent);
        // The caller's envelope object becomes the control's extent and is then resized in place,
        // so the caller sees the fitted size too.
        this.extent = extent;
        IEnvelope envelope = new Envelope(0, this.width, 0, this.height);
        double x_x = envelope.getHeight() / envelope.getWidth();
        // With a 480x800 control, x_x is about 1.667. A 1000x1000 extent has ratio 1, so the else
        // branch sets the width to 1000/1.667 = 600.
        if (x_x < extent.getHeight() / extent.getWidth()) {
            extent.setHeight(extent.getWidth() * x_x);
        } else {
            extent.setWidth(extent.getHeight() / x_x);
        }
        // Built from the device frame, the fitted map extent, a null argument, the constant 11 and
        // the smooth mode, exactly as in the load methods and setSize.
        DisplayTransformation dt = new DisplayTransformation(
            envelope,
            extent,
            null,
            11,
            this.smoothMode);
        this.display.setDisplayTransformation(dt);
        this.display.setLabelColor(this.map.getLabelColor());
        this.backColor = Color.WHITE;
    }

    public native void initMapControl560(String id);

    /**
     * 按键被按的界面
     * 
     * @param keyCode
     *            19: 上 20: 下 21: 左 22: 右 23: 执行当前工具动作
     */
    public void keyPressed(int keyCode) {
        // Without a map, keys are ignored.
        if (this.map == null) {
            return;
        }
        // Arrow keys pan by one fifth of the current extent. For example, up shifts the envelope
        // by +height/5 in y, so an extent 500 tall moves by 100. A current tool sees the key
        // first, and the pan happens only when it returns true or when no tool is set.
        if (keyCode == 19) {
            if (this.currentTool == null || this.currentTool.keyPressed(keyCode)) {
                IEnvelope env = getExtent();
                env.offset(0, env.getHeight() / 5);
                // With fixed zoom levels, clearBack is set false before the refresh, so the next
                // draw does not clear the background first.
                if (getDisplay().getDisplayTransformation().getZooms() != null) {
                    this.clearBack = false;
                }
                refresh(env);
            }
        } else if (keyCode == 20) {
            if (this.currentTool == null || this.currentTool.keyPressed(keyCode)) {
                IEnvelope env = getExtent();
                env.offset(0, -env.getHeight() / 5);
                if (getDisplay().getDisplayTransformation().getZooms() != null) {
                    this.clearBack = false;
                }
                refresh(env);
            }
        } else if (keyCode == 21) {
            if (this.currentTool == null || this.currentTool.keyPressed(keyCode)) {
                IEnvelope env = getExtent();
                env.offset(-env.getWidth() / 5, 0);
                if (getDisplay().getDisplayTransformation().getZooms() != null) {
                    this.clearBack = false;
                }
                refresh(env);
            }
        } else if (keyCode == 22) {
            if (this.currentTool == null || this.currentTool.keyPressed(keyCode)) {
                IEnvelope env = getExtent();
                env.offset(env.getWidth() / 5, 0);
                if (getDisplay().getDisplayTransformation().getZooms() != null) {
                    this.clearBack = false;
                }
                refresh(env);
            }
        } else if (keyCode == 23) {
            // Key 23 runs the current tool's action. With no tool it does nothing.
            if (this.currentTool != null) {
                this.currentTool.action();
            }
        }
    }

    /**
     * 加载完成后的绘制
     * 
     * @param refreshAsync
     *            为0时立即同步绘制
     */
    private void refreshAfterLoad(byte refreshAsync) {
        // A non-zero value leaves drawing to a later refresh call.
        if (refreshAsync != 0) {
            return;
        }
        // Draws on the calling thread, so loadMap returns only after the first image is drawn. An
        // exception here is caught by loadMap and becomes false.
        refreshManager.refreshSync(this.extent);
    }

    /**
     * 载入地图
     * 
     * @param path
     *            地址
     * @param refreshAsync
     *            为0时加载后立即同步绘制
     * @return 是否成功
     */
    public boolean loadMap(String path, byte refreshAsync) {
        // The directory prefix keeps its trailing separator, so for a/b/map.ini it is a/b/ and
        // map.dat is looked up beside the map file. A path without a separator gives an empty
        // prefix. If ShapeDatabase.has reports on that map.dat, the load is refused with last
        // error 2.
        String pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1);
        String idpath = pwdpath + "map.dat";
        File f = new File(idpath);
        boolean isEn = f.exists() && ShapeDatabase.has(idpath);
        if (isEn) {
            App.getInstance().setLastError(2);
            return false;
        }

        // mapPath is set before closeMap and before the load is known to succeed, so it keeps this
        // path even if loading fails. rewriteIni and saveMapVisibleBounds use it.
        this.mapPath = path;
        closeMap();
        this.map = new Map();
        // A null extent means the load failed. The control is then left with an empty Map and a
        // null extent.
        this.extent = this.map.load(path);
        if (this.extent == null) {
            return false;
        }
        IEnvelope env = new Envelope(0, this.getWidth(), 0, this.getHeight());
        // The loaded extent is fitted and recentred in place before it is handed to the
        // transformation.
        adjustEnvelope(this.extent);
        DisplayTransformation dt = new DisplayTransformation(
            env,
            this.extent,
            null,
            11,
            this.smoothMode);
        this.display.setDisplayTransformation(dt);
        this.display.setLabelColor(this.map.getLabelColor());
        // Zoom levels and the start index come from the map. When levels exist, the current zoom
        // is set to the level at the transformation's zoom index, so that index must lie inside
        // the array.
        this.display.getDisplayTransformation().setZooms(
            this.map.getZooms(),
            this.map.getStartZoomIndex());
        if (this.map.getZooms() != null) {
            this.display.getDisplayTransformation().setZoom(
                this.map.getZooms()[this.display.getDisplayTransformation().getZoomIndex()]);
        }
        // Raster layers are checked for a cache1.dat that ShapeDatabase.has reports on (error 2).
        // They are then initialised with extent width over device width, the map units per pixel;
        // for example, 2000 units on 500 pixels gives 4. Shapefile layers only set
        // hasShapefileLayer.
        for (int i = 0; i < this.map.getLayerCount(); i++) {
            if (this.map.getLayer(i) instanceof RasterLayer) {
                RasterLayer rasterLayer = (RasterLayer) this.map.getLayer(i);
                pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + rasterLayer.getName()
                    + File.separator + "cache1.dat";
                f = new File(pwdpath);
                isEn = f.exists() && ShapeDatabase.has(pwdpath);
                if (isEn) {
                    App.getInstance().setLastError(2);
                    return false;
                }
                // A failed raster init aborts with false. The map stays loaded but is not drawn.
                if (!rasterLayer.init(this, this.extent.getWidth() / this.getDisplay()
                    .getDisplayTransformation().getDeviceFrame().getWidth())) {
                    return false;
                }
            } else if (this.map.getLayer(i) instanceof IShapefileLayer) {
                this.hasShapefileLayer = true;
            }
        }
        // Drawing happens only when refreshAsync is 0. An exception during that first draw turns
        // into false.
        try {
            this.refreshAfterLoad(refreshAsync);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 载入地图
     * 
     * @param path
     *            地址
     * @param password
     *            password
     * @return 是否成功
     */
    public boolean loadMap(String path, String password) {
        // A null or empty password is rejected with last error 4. Comparing ignoring case against
        // an empty string is just an emptiness test.
        if (password == null || password.equalsIgnoreCase("")) {
            App.getInstance().setLastError(4);
            return false;
        }
        // 校验map.dat的密码
        String pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
        File f = new File(pwdpath);
        // If map.dat exists and ShapeDatabase.check fails for the password, the result is last
        // error 3. An absent map.dat skips the check, and the load goes on.
        if (f.exists() && !ShapeDatabase.check(password, pwdpath)) {
            App.getInstance().setLastError(3);
            return false;
        }
        // Stored in App until closeMap clears it.
        App.getInstance().setPassword(password);
        // ShapeDatabase.de is applied to map.dat before loading. ShapeDatabase.en is applied to it
        // again after drawing, when the load fails, when a raster layer or its cache check fails,
        // and when drawing throws.
        ShapeDatabase.de(password, pwdpath);
        this.mapPath = path;
        closeMap();
        this.map = new Map();
        this.extent = this.map.load(path);
        if (this.extent == null) {
            ShapeDatabase.en(password, pwdpath);
            return false;
        }
        IEnvelope env = new Envelope(0, this.getWidth(), 0, this.getHeight());
        adjustEnvelope(this.extent);
        DisplayTransformation dt = new DisplayTransformation(
            env,
            this.extent,
            null,
            11,
            this.smoothMode);
        this.display.setDisplayTransformation(dt);
        this.display.setLabelColor(this.map.getLabelColor());
        this.display.getDisplayTransformation().setZooms(
            this.map.getZooms(),
            this.map.getStartZoomIndex());
        if (this.map.getZooms() != null) {
            this.display.getDisplayTransformation().setZoom(
                this.map.getZooms()[this.display.getDisplayTransformation().getZoomIndex()]);
        }

        // For each raster layer, cache1.dat and cache2.dat are checked in turn. A failed check
        // applies de and checks again. A second failure re-applies en to map.dat, sets error 3 and
        // returns false.
        for (int i = 0; i < this.map.getLayerCount(); i++) {
            if (this.map.getLayer(i) instanceof RasterLayer) {
                RasterLayer rasterLayer = (RasterLayer) this.map.getLayer(i);
                // cache1
                pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + rasterLayer.getName()
                    + File.separator + "cache1.dat";
                f = new File(pwdpath);
                // A missing cache file skips both the check and the de step.
                if (f.exists() && !ShapeDatabase.check(password, pwdpath)) {
                    ShapeDatabase.de(password, pwdpath);
                    if (!ShapeDatabase.check(password, pwdpath)) {
                        String mapDat = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
                        if (new File(mapDat).exists()) {
                            ShapeDatabase.en(password, mapDat);
                        }
                        App.getInstance().setLastError(3);
                        return false;
                    }
                }

                // cache2
                pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + rasterLayer.getName()
                    + File.separator + "cache2.dat";
                f = new File(pwdpath);
                if (f.exists() && !ShapeDatabase.check(password, pwdpath)) {
                    ShapeDatabase.de(password, pwdpath);
                    if (!ShapeDatabase.check(password, pwdpath)) {
                        String mapDat = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
                        if (new File(mapDat).exists()) {
                            ShapeDatabase.en(password, mapDat);
                        }
                        App.getInstance().setLastError(3);
                        return false;
                    }
                }
                // After init, en is applied to both cache files whether init succeeded or not,
                // without an existence check, unlike map.dat. On failure, map.dat gets en as well
                // and the method returns false.
                if (!rasterLayer.init(this, this.extent.getWidth() / this.getDisplay()
                    .getDisplayTransformation().getDeviceFrame().getWidth())) {
                    String mapDat = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
                    if (new File(mapDat).exists()) {
                        ShapeDatabase.en(password, mapDat);
                    }
                    String cache1 = path.substring(0, path.lastIndexOf(File.separator) + 1)
                        + rasterLayer.getName() + File.separator + "cache1.dat";
                    ShapeDatabase.en(password, cache1);
                    String cache2 = path.substring(0, path.lastIndexOf(File.separator) + 1)
                        + rasterLayer.getName() + File.separator + "cache2.dat";
                    ShapeDatabase.en(password, cache2);
                    return false;
                } else {
                    String cache1 = path.substring(0, path.lastIndexOf(File.separator) + 1)
                        + rasterLayer.getName() + File.separator + "cache1.dat";
                    ShapeDatabase.en(password, cache1);
                    String cache2 = path.substring(0, path.lastIndexOf(File.separator) + 1)
                        + rasterLayer.getName() + File.separator + "cache2.dat";
                    ShapeDatabase.en(password, cache2);
                }
            } else if (this.map.getLayer(i) instanceof IShapefileLayer) {
                this.hasShapefileLayer = true;
            }
        }
        // Unlike the byte overload, drawing here is always synchronous. map.dat gets en only after
        // the draw completes, so the draw runs while the effect of de on map.dat is still in
        // place.
        try {
            this.refreshAfterLoad((byte) 0);
            pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
            if (new File(pwdpath).exists()) {
                ShapeDatabase.en(password, pwdpath);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            pwdpath = path.substring(0, path.lastIndexOf(File.separator) + 1) + "map.dat";
            ShapeDatabase.en(password, pwdpath);
            return false;
        }
    }

    /**
     * 载入地图
     * 
     * @param path
     *            地址
     * @return 是否成功
     */
    public boolean loadMapAsync(String path, byte refreshAsync) {
        // Runs the same load steps as loadMap(path, byte), but without any map.dat or cache checks
        // and without drawing. A refresh call afterwards produces the first image.
        this.mapPath = path;
        closeMap();
        this.map = new Map();
        this.extent = this.map.load(path);
        if (this.extent == null) {
            return false;
        }
        IEnvelope env = new Envelope(0, this.getWidth(), 0, this.getHeight());
        adjustEnvelope(this.extent);
        DisplayTransformation dt = new DisplayTransformation(
            env,
            this.extent,
            null,
            11,
            this.smoothMode);
        this.display.setDisplayTransformation(dt);
        this.display.setLabelColor(this.map.getLabelColor());
        this.display.getDisplayTransformation().setZooms(
            this.map.getZooms(),
            this.map.getStartZoomIndex());
        if (this.map.getZooms() != null) {
            this.display.getDisplayTransformation().setZoom(
                this.map.getZooms()[this.display.getDisplayTransformation().getZoomIndex()]);
        }
        for (int i = 0; i < this.map.getLayerCount(); i++) {
            if (this.map.getLayer(i) instanceof RasterLayer) {
                RasterLayer rasterLayer = (RasterLayer) this.map.getLayer(i);
                if (!rasterLayer.init(this, this.extent.getWidth() / this.getDisplay()
                    .getDisplayTransformation().getDeviceFrame().getWidth())) {
                    return false;
                }
            } else if (this.map.getLayer(i) instanceof IShapefileLayer) {
                this.hasShapefileLayer = true;
            }
        }
        return true;
    }

    /**
     * Pans by a pixel offset. The screen points (0,0) and (offsetX, offsetY) are converted to map
     * points, and the extent moves by their difference. With no rotation at 2 map units per pixel,
     * offset (10, 0) puts pt2 20 units further along x than pt1, so the extent shifts 20 units
     * toward smaller x.
     */
    public void offsetMap(int offsetX, int offsetY) {
        if (offsetX == 0 && offsetY == 0) {
            return;
        }
        // While a draw is pending the offset is ignored, so drags during a draw do not pile up
        // requests. A zero offset is a no-op too.
        if (this.refreshManager.isThreadRunning()) {
            return;
        }
        // The offsets are stored in the public fields before the refresh is queued.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        IPoint pt1 = new Point();
        IPoint pt2 = new Point();
        this.display.getDisplayTransformation().toMapPoint(0, 0, pt1);
        this.display.getDisplayTransformation().toMapPoint(offsetX, offsetY, pt2);
        IEnvelope env = getExtent();
        env.offset(pt1.getX() - pt2.getX(), pt1.getY() - pt2.getY());
        // Cancels the blink before the map moves.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        refreshManager.refresh(env);
    }

    /**
     * 绘制控件外观
     * 
     * @param g
     *            绘制画板
     */
    public void paint(Canvas g) {
        // Composes one frame on the given canvas in this order: background fill, the map bitmap or
        // its animation variants, then the tool, blink and custom draws when not animating, and
        // finally the scale bar and compass. Each step paints over the earlier ones.
        this.paint.setColor(this.backColor);
        g.drawRect(0, 0, getWidth(), getHeight(), this.paint);
        // In customDrawMode the custom draw renders into the map image canvas g, not the screen
        // canvas, so its output becomes part of the bitmap drawn next.
        if (!noCustomDraw && this.customDrawMode && customDraw != null) {
            customDraw.draw(this.g);
        }
        // 内部图层
        if (this.animating && this.slideBitmap != null) {
            // Slide animation. The new map image is drawn offset by the remaining distance to the
            // target, and the old snapshot at the current offset, so the two move together. With a
            // target of (100, 0) and an offset of 40, the new image sits at -60 and the snapshot
            // at 40. When the offset reaches the target, the new image is at 0,0.
            g.drawBitmap(image, this.slideOffsetX - this.slideTargetX, this.slideOffsetY
                - this.slideTargetY, this.paint);
            g.drawBitmap(slideBitmap, this.slideOffsetX, this.slideOffsetY, paint);
        } else if (this.animating && this.rotateBitmap != null) {
            // Rotation animation. The redrawn image stays fixed, and the snapshot taken before the
            // rotation is turned by rotateAngle about the control centre on top of it.
            g.drawBitmap(image, 0, 0, this.paint);
            g.save();
            g.rotate(rotateAngle, width / 2, height / 2);
            g.drawBitmap(rotateBitmap, 0, 0, paint);
            g.restore();
        } else {
            // With mapVisible false, only the background fill is shown behind the overlays.
            if (mapVisible && image != null) {
                g.drawBitmap(image, 0, 0, this.paint);
            }
        }
        if (!animating) {
            // 画地图工具
            if (this.currentTool != null) {
                this.currentTool.draw(g);
            }
            if (this.flashTask != null) {
                this.flashTask.draw(g);
            }
            // ICustomDraw2 draws get drawOnScreen in insertion order. The single customDraw
            // follows only when it draws to the screen rather than into the image.
            if (!this.noCustomDraw) {
                if (this.customDraws != null) {
                    ListIterator li = customDraws.listIterator();
                    while (li.hasNext()) {
                        ((ICustomDraw2) li.next()).drawOnScreen(g);
                    }
                }
                if (!this.customDrawMode && customDraw != null) {
                    customDraw.draw(g);
                }
            }
        }

        // 绘制比例尺
        if (map != null && this.display.getDisplayTransformation() != null) {
            // A mostly opaque white backing box is drawn first. The two end ticks and the baseline
            // follow, then the length label centred above the bar.
            if (scaleBarVisible) {
                scalePaint.setColor(0xd0ffffff);
                scalePaint.setStyle(Paint.Style.FILL);
                g.drawRect(
                    scaleBarX - scaleBarHeight,
                    scaleBarY - scaleBarTextBaseline + scaleBarHeight,
                    scaleBarX + scaleBarLength + scaleBarHeight,
                    scaleBarY + scaleBarHeight,
                    scalePaint);
                scalePaint.setColor(scaleBarColor);
                scalePaint.setStyle(Paint.Style.STROKE);
                scalePaint.setStrokeWidth(1);
                g.drawLine(
                    scaleBarX + 1,
                    scaleBarY - scaleBarHeight,
                    scaleBarX + 1,
                    scaleBarY,
                    scalePaint);
                g.drawLine(
                    scaleBarX + scaleBarLength - 1,
                    scaleBarY,
                    scaleBarX + scaleBarLength - 1,
                    scaleBarY - scaleBarHeight,
                    scalePaint);
                scalePaint.setStrokeWidth(scaleBarStrokeWidth);
                g.drawLine(scaleBarX, scaleBarY, scaleBarX + scaleBarLength, scaleBarY, scalePaint);
                scalePaint.setColor(scaleBarFillColor);
                scalePaint.setStyle(Paint.Style.FILL);
                // lValue is the ground length of the bar. For map units 1, the screen points (0,0)
                // and (length,0) are converted to map points and measured with Arithmetic.Distance
                // mode 1. For an open-source first layer, those points are first converted to
                // lon/lat. Otherwise it is zoom times the bar length in pixels. Only the top
                // screen row is measured, not the bar's own y.
                double lValue = 0;
                if (map.getMapUnits() == 1) {
                    IPoint p1 = new Point();
                    IPoint p2 = new Point();
                    IPoint src = new Point(0, 0);
                    this.display.getDisplayTransformation().toMapPoint(src, p1);
                    src.setX(scaleBarLength);
                    this.display.getDisplayTransformation().toMapPoint(src, p2);
                    lValue = Arithmetic.Distance(p1, p2, (byte) 1);
                } else if (map.getLayerCount() > 0 && map.getLayer(0) instanceof OpenSourceMapLayer) {
                    OpenSourceMapLayer oml = (OpenSourceMapLayer) map.getLayer(0);
                    IPoint p1 = new Point();
                    IPoint p2 = new Point();
                    IPoint src = new Point(0, 0);
                    this.display.getDisplayTransformation().toMapPoint(src, p1);
                    IPoint ll1 = oml.toLonLat((int) p1.getX(), (int) p1.getY());
                    src.setX(scaleBarLength);
                    this.display.getDisplayTransformation().toMapPoint(src, p2);
                    IPoint ll2 = oml.toLonLat((int) p2.getX(), (int) p2.getY());
                    lValue = Arithmetic.Distance(ll1, ll2, (byte) 1);
                } else {
                    lValue = display.getDisplayTransformation().getZoom() * scaleBarLength;
                }
                String strLength = null;
                // Unit choice: 1 up to 1000 prints metres, 1000 and above kilometres (2500 gives
                // 2.5), 0.01 up to 1 centimetres, and anything smaller, including zero and
                // negatives, millimetres.
                if (1 <= lValue && lValue < 1000) {
                    strLength = String.format("%.1f米", lValue);
                } else if (lValue >= 1e3) {
                    strLength = String.format("%.1f千米", lValue / 1e3);
                } else if (1e-2 <= lValue && lValue < 1) {
                    strLength = String.format("%.1f厘米", lValue * 1e2);
                } else {
                    strLength = String.format("%.1f毫米", lValue * 1e3);
                }
                if (strLength != null) {
                    g.drawText(strLength, scaleBarX + scaleBarLength / 2, scaleBarY
                        - scaleBarHeight, scalePaint);
                }
            }
            if (compassVisible) {
                // -1111 marks the angle as not yet taken. On the first paint it is set from the
                // transformation angle, converted from radians to degrees, and it is not
                // recomputed here afterwards.
                if (this.compassAngle == -1111) {
                    compassAngle = (float) (this.display.getDisplayTransformation().getAngle() / Math.PI * 180);
                }
                g.save();
                // Rotates about the bitmap's centre. restore undoes the rotation, so later drawing
                // is upright.
                g.rotate(compassAngle, compassX + compassBitmap.getWidth() / 2, compassY
                    + compassBitmap.getHeight() / 2);
                g.drawBitmap(compassBitmap, compassX, compassY, null);
                g.restore();
            }
        }
    }

    /** 长按计时器 */
    private Runnable longPressRunnable = new LongPressTimer(this);
    /** 按键按下坐标 */
    private int pressX;
    /** 按键按下坐标 */
    private int pressY;
    /** 按键偏移误差 */
    private int longPressTolerance;
    /** 按键长按等待时间 */
    int longPressTime;
    /** 按键上次按下时间 */
    long lastPressTime;
    /** 长按响应工具 */
    IMapTool2 longPressTool;
    /** 是否已触发长按响应 */
    boolean longPressTriggered = false;
    /** 是否计时中 */
    boolean longPressPending = false;
    /** 长按响应处理 */
    Handler uiHandler = new LongPressHandler(this);
    /** 状态（0按下，1放开，2拖动） */
    public int pointerStatus = 2;

    /**
     * 鼠标拖动
     * 
     * @param x
     * @param y
     * @param touchIndex
     * @param pointerCount
     */
    public void pointerDragged(int x, int y, int touchIndex, int pointerCount) {
        // The status is updated before the map check, so it follows the gesture even with no map.
        pointerStatus = 2;
        if (this.map == null) {
            return;
        }
        // Once a long press has fired, the rest of the drag is swallowed and the tool sees no more
        // moves.
        if (this.longPressTool != null && this.longPressTriggered) {
            return;
        }
        if (this.currentTool != null) {
            this.currentTool.pointerDragged(x, y, touchIndex, pointerCount);
        }

        // Moving at least the tolerance away from the press point resets lastPressTime, which
        // restarts the long-press wait; with tolerance 10, a move from (100,100) to (112,100)
        // resets it. pressX and pressY stay at the press point, so every later move that far away
        // resets it again.
        if (this.longPressTool != null) {
            if (Math.abs(x - pressX) >= longPressTolerance
                || Math.abs(y - pressY) >= longPressTolerance) {
                lastPressTime = SystemClock.uptimeMillis();
            }
        }
    }

    /**
     * 鼠标按下
     * 
     * @param x
     * @param y
     * @param touchIndex
     * @param pointerCount
     */
    public void pointerPressed(int x, int y, int touchIndex, int pointerCount) {
        // The status is set before the map check, as in the other pointer methods.
        pointerStatus = 0;
        if (this.map == null) {
            return;
        }

        // Two nulls cancel any blink and return at once, so every press stops the highlight.
        this.flashFeature(null, null);

        // A press strictly inside the compass bitmap starts a rotation back to angle 0 and
        // consumes the event, so the tool never sees it.
        if (compassVisible) {
            if (compassX < x && x < compassX + compassBitmap.getWidth() && compassY < y
                && y < compassY + compassBitmap.getHeight()) {
                rotateAnimation(0);
                return;
            }
        }

        // 获取长按参数
        if (this.currentTool != null && (this.currentTool instanceof IMapTool2)) {
            // Long press applies only to IMapTool2 tools that report a positive tolerance. A
            // tolerance of 0 or less turns it off for this press.
            this.longPressTool = (IMapTool2) this.currentTool;
            this.longPressTolerance = longPressTool.getLongPressTolerance();
            this.longPressTime = longPressTool.getLongPressTime();
            if (this.longPressTolerance <= 0) {
                this.longPressTool = null;
            }
        } else {
            this.longPressTool = null;
        }
        if (this.currentTool != null) {
            // The tool receives the press before the long-press timer starts.
            this.currentTool.pointerPressed(x, y, touchIndex, pointerCount);
        }

        // 记录按键坐标及时间
        if (this.longPressTool != null) {
            // The state is reset and a new thread runs LongPressTimer for this press.
            // longPressPending is the flag that pointerReleased clears to end the wait.
            this.longPressTriggered = false;
            this.lastPressTime = SystemClock.uptimeMillis();
            this.pressX = x;
            this.pressY = y;
            this.longPressPending = true;
            Thread thread = new Thread(longPressRunnable);
            thread.start();
        }
    }

    /**
     * 鼠标松开
     * 
     * @param x
     * @param y
     * @param touchIndex
     * @param pointerCount
     */
    public void pointerReleased(int x, int y, int touchIndex, int pointerCount) {
        // The status is set before the map check.
        pointerStatus = 1;
        if (this.map == null) {
            return;
        }

        // Releasing ends the long-press wait. If the long press already fired, the release is kept
        // from the tool, just as the drags were.
        if (this.longPressTool != null) {
            this.longPressPending = false;
            if (this.longPressTriggered) {
                return;
            }
        }

        if (this.currentTool != null) {
            this.currentTool.pointerReleased(x, y, touchIndex, pointerCount);
        }
    }

    /**
     * 刷新地图
     */
    public void refresh() {
        ((DisplayTransformation) display.getDisplayTransformation()).setSmoothMode(false);
        // Smooth mode on the transformation is turned off and the blink is cancelled. An
        // asynchronous redraw of the current extent is then queued, which is dropped if a draw is
        // pending.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        refreshManager.refresh(this.extent);
    }

    /**
     * 刷新地图
     */
    public void refresh(MapView mapView) {
        // Adopts the given view and resizes first when its size differs. setSize returns unchanged
        // while a draw is pending, and the old size is then kept.
        this.view = mapView;
        if (this.width != mapView.getWidth() || this.height != mapView.getHeight()) {
            setSize(mapView.getWidth(), mapView.getHeight());
        }
        refresh();
    }

    /**
     * 刷新
     * 
     * @param env
     *            范围
     */
    public void refresh(IEnvelope env) {
        ((DisplayTransformation) display.getDisplayTransformation()).setSmoothMode(false);
        // Same steps as refresh(), but for the given envelope.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        refreshManager.refresh(env);
    }

    /**
     * 刷新
     * 
     * @param env
     *            范围
     * @param clearFeature
     *            为true时保持当前平滑模式
     */
    public void refresh(IEnvelope env, boolean clearFeature) {
        // true leaves the transformation's smooth mode as it is. false goes through refresh(env),
        // which turns it off. Both paths cancel the blink.
        if (!clearFeature) {
            refresh(env);
        } else {
            if (this.flashTask != null) {
                this.flashTask.cancel();
                this.flashTask = null;
            }
            refreshManager.refresh(env);
        }
    }

    /**
     * 延时绘制
     * 
     * @param delay
     *            延迟时间（毫秒）
     */
    public void refreshAfter(int delay) {
        ((DisplayTransformation) display.getDisplayTransformation()).setSmoothMode(false);
        // The delay reaches RefreshWaitThread through the refreshDelay field rather than a
        // parameter, and a later call overwrites it.
        this.refreshDelay = delay;
        new RefreshWaitThread(this, this).start();
    }

    /**
     * Delay in milliseconds, set by refreshAfter.
     */
    int refreshDelay;

    /**
     * 立即刷新地图
     */
    public void refreshSync() {
        ((DisplayTransformation) display.getDisplayTransformation()).setSmoothMode(false);
        // Draws on the calling thread, bypassing both the pending flag and the notify gate.
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        refreshManager.refreshSync(this.extent);
    }

    /**
     * 立即刷新
     * 
     * @param env
     *            范围
     */
    public void refreshSync(IEnvelope env) {
        ((DisplayTransformation) display.getDisplayTransformation()).setSmoothMode(false);
        if (this.flashTask != null) {
            this.flashTask.cancel();
            this.flashTask = null;
        }
        refreshManager.refreshSync(env);
    }

    /**
     * 立即刷新
     * 
     * @param env
     *            范围
     * @param clearFeature
     *            为true时保持当前平滑模式
     */
    public void refreshSync(IEnvelope env, boolean clearFeature) {
        // true leaves smooth mode unchanged, and false goes through refreshSync(env). Both cancel
        // the blink and draw on the calling thread.
        if (!clearFeature) {
            refreshSync(env);
        } else {
            if (this.flashTask != null) {
                this.flashTask.cancel();
                this.flashTask = null;
            }
            refreshManager.refreshSync(env);
        }
    }

    /**
     * 移除自定义绘制类。
     */
    public void removeCustomDraw(ICustomDraw2 draw) {
        // Removing a draw that is not in the list changes nothing.
        if (customDraws != null) {
            customDraws.remove(draw);
        }
    }

    /**
     * 移除地图标注风格
     */
    public void removeLabelStyle(int labelStyle) {
        // hasLabelStyles becomes false only once the last style is removed.
        labelStyles.remove(labelStyle);
        if (labelStyles.size() == 0) {
            hasLabelStyles = false;
        }
    }

    /**
     * 重绘地图
     */
    public void repaint() {
        // Skipped while a draw is pending or isMoving is set. Otherwise it asks the view to
        // repaint, which ends in paint(). The view must be set, which clear() undoes.
        if (!getRefreshManager().isThreadRunning()) {
            if (this.isMoving) {
                return;
            }
            this.view.repaint();
        }
    }

    /**
     * 重写ini文件
     * 
     * @return 是否成功
     */
    public boolean rewriteIni() {
        // Regenerates map.ini beside the map from the current state: visible bounds, label styles,
        // and for each layer its type, scale range and renderer symbols. The old file is deleted
        // first, so a failure midway leaves a partial or empty map.ini.
        IEnvelope ext = this.display.getDisplayTransformation().getVisibleBounds();
        String pathName = this.mapPath;
        // Without a mapPath, the map's own ini path is used.
        if (mapPath == null) {
            pathName = ((Map) this.map).getIniPathName();
        }
        if (pathName == null) {
            return false;
        }
        // Keeps the directory including its separator, so map.ini lands next to the map file.
        int posSetting = pathName.lastIndexOf(File.separatorChar);
        pathName = pathName.substring(0, posSetting + 1);
        File file = new File(pathName + "map.ini");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            writer = new OutputStreamWriter(fos, "utf-8");
            writer.write("[Map]\r\n");
            // The label colour is always written as 0,0,0, whatever the map's label colour is.
            writer.write("labelColor=0,0,0\r\n");
            writer.write("LabelStyleCount=" + labelStyles.size() + "\r\n");
            // 写入标注风格
            Enumeration it = labelStyles.keys();
            // Hashtable enumeration order is unspecified, so the LabelStyle lines may appear in
            // any order. Each line carries key, style and RGB, without alpha.
            while (it.hasMoreElements()) {
                int ls = (Integer) it.nextElement();
                LabelSetting setting = (LabelSetting) labelStyles.get(ls);
                writer.write(String.format("LabelStyle=%d,%d,%d,%d,%d\r\n", ls, setting.style,
                    Color.red(setting.color), Color.green(setting.color), Color.blue(setting.color)));
            }
            // The bounds come from the transformation's visible bounds, not from this.extent as in
            // saveMapVisibleBounds.
            writer.write("XMin=" + ext.getXMin() + "\r\n");
            writer.write("YMin=" + ext.getYMin() + "\r\n");
            writer.write("XMax=" + ext.getXMax() + "\r\n");
            writer.write("YMax=" + ext.getYMax() + "\r\n");
            writer.write("LayerCount=" + this.map.getLayerCount() + "\r\n");
            for (int i = 0; i < this.map.getLayerCount(); i++) {
                ILayer layer = this.map.getLayer(i);
                // An open-source map layer is swapped for whatever getFirstLayer returns before
                // the type checks. The LayerCount line above still counts it.
                if (layer instanceof OpenSourceMapLayer) {
                    layer = ((Map) this.map).getFirstLayer();
                }
                if (layer instanceof RasterLayer) {
                    RasterLayer layer1 = (RasterLayer) layer;
                    writer.write("[RasterLayer]\r\n");
                    writer.write("name=" + layer1.fileName + "\r\n");
                } else {
                    IFeatureClass featureClass = null;
                    IFeatureRenderer renderer = null;
                    // Shapefile and fixed shapefile layers write the same keys and differ only in
                    // the section header, which adds the layer index, name and shape type
                    // separated by two spaces. Any other non-raster layer writes no header and has
                    // a null renderer, so nothing is written for it.
                    if (layer instanceof ShapefileLayer) {
                        ShapefileLayer layer1 = (ShapefileLayer) layer;
                        featureClass = layer1.getFeatureClass();
                        writer.write("[ShapefileLayer]" + i + "  " + layer1.getName() + "  "
                            + featureClass.getShapeType() + "\r\n");
                        writer.write("MinScale=" + layer1.getMinimumScale() + "\r\n");
                        writer.write("MaxScale=" + layer1.getMaximumScale() + "\r\n");
                        writer.write("Valid=1\r\n");
                        writer.write("Visible=1\r\n");
                        writer.write("Name=" + layer1.getName() + "\r\n");
                        writer.write("Selectable=1\r\n");
                        writer.write("ScaleSymbols=0\r\n");
                        renderer = layer1.getRenderer();
                    } else if (layer instanceof FixedShapefileLayer) {
                        FixedShapefileLayer layer1 = (FixedShapefileLayer) layer;
                        featureClass = layer1.getFeatureClass();
                        writer.write("[FixedShapefileLayer]" + i + "  " + layer1.getName() + "  "
                            + featureClass.getShapeType() + "\r\n");
                        writer.write("MinScale=" + layer1.getMinimumScale() + "\r\n");
                        writer.write("MaxScale=" + layer1.getMaximumScale() + "\r\n");
                        writer.write("Valid=1\r\n");
                        writer.write("Visible=1\r\n");
                        writer.write("Name=" + layer1.getName() + "\r\n");
                        writer.write("Selectable=1\r\n");
                        writer.write("ScaleSymbols=0\r\n");
                        renderer = layer1.getRenderer();
                    }

                    // A simple renderer's symbol is fetched with a null feature. If writeSymbol
                    // rejects it, the method returns false with map.ini partly written, and the
                    // finally block closes the streams.
                    if (renderer instanceof SimpleRenderer) {
                        SimpleRenderer simpleRenderer = (SimpleRenderer) renderer;
                        writer.write("[SimpleRenderer]\r\n");
                        if (!writeSymbol(simpleRenderer.getSymbolByFeature(null), writer)) {
                            return false;
                        }
                    } else if (renderer instanceof UniqueValueRenderer) {
                        UniqueValueRenderer uniqueRenderer = (UniqueValueRenderer) renderer;
                        writer.write("[UniqueValueRenderer]\r\n");
                        // The SymbolCount and FieldIndex keys embed the standard zoom and the
                        // angle field index in their names, and the values hold the count and the
                        // field index.
                        int count = uniqueRenderer.getSymbolCount();
                        writer.write("SymbolCount_" + uniqueRenderer.getStandardZoom() + "=" + count
                            + "\r\n");
                        writer.write("FieldIndex_" + uniqueRenderer.getAngleFieldIndex() + "="
                            + uniqueRenderer.getFieldIndex() + "\r\n");

                        // Values come from getKeys in its order. count must not exceed that
                        // array's length.
                        String vals[] = uniqueRenderer.getKeys();
                        for (int j = 0; j < count; j++) {
                            writer.write("UniqueValue=" + vals[j] + "\r\n");
                            if (!writeSymbol(uniqueRenderer.getSymbol(vals[j]), writer)) {
                                return false;
                            }
                        }
                    }
                }
            }
            // The streams are closed here and again in finally. A second close on these streams
            // has no effect.
            writer.flush();
            writer.close();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serialises one symbol as an ini section, recursing into multi-layer and marker-line symbols.
     * Colours are written as Key_alpha=r,g,b; opaque red 0xFFFF0000 gives Color_255=255,0,0.
     * Returns false only for a simple line style outside 0 to 6.
     */
    private boolean writeSymbol(ISymbol symbol, OutputStreamWriter writer)
        throws IOException {
        // The nested symbols are written one after another after the SymbolCount line, each as its
        // own section.
        if (symbol instanceof MultiLayerSymbol) {
            MultiLayerSymbol mulSymbol = (MultiLayerSymbol) symbol;
            writer.write("[MultiLayerSymbol]\r\n");
            int count = mulSymbol.getSymbolCount();
            writer.write("SymbolCount=" + count + "\r\n");
            for (int k = 0; k < count; k++) {
                writeSymbol(mulSymbol.getSymbol(k), writer);
            }
        } else if (symbol instanceof IMarkerSymbol) {
            // picture starts as "0" and each picture branch replaces it before it is written.
            String picture = "0";
            if (symbol instanceof IPictureMarkerSymbol) {
                Image picImg = null;
                // SVG markers write the scale rates, angle, offsets, original and replacement
                // colours, and finally the SVG file name.
                if (symbol instanceof SVGMarkerSymbol) {
                    SVGMarkerSymbol markerSymbol = (SVGMarkerSymbol) symbol;
                    picImg = markerSymbol.getPicture();

                    writer.write("[SVGMarkerSymbol]\r\n");
                    writer.write("XRate=" + markerSymbol.getSVGImage().getRateX() + "\r\n");
                    writer.write("YRate=" + markerSymbol.getSVGImage().getRateY() + "\r\n");
                    writer.write("Angle=" + markerSymbol.getSVGImage().getAngle() + "\r\n");
                    writer.write("Xoffset=" + markerSymbol.getXOffset() + "\r\n");
                    writer.write("Yoffset=" + markerSymbol.getYOffset() + "\r\n");

                    picture = String.format(
                        "OColor_%d=%d,%d,%d\r\n",
                        Color.alpha(markerSymbol.getSVGImage().getOriginalColor()),
                        Color.red(markerSymbol.getSVGImage().getOriginalColor()),
                        Color.green(markerSymbol.getSVGImage().getOriginalColor()),
                        Color.blue(markerSymbol.getSVGImage().getOriginalColor()));
                    writer.write(picture);
                    picture = String.format(
                        "RColor_%d=%d,%d,%d\r\n",
                        Color.alpha(markerSymbol.getSVGImage().getReplaceColor()),
                        Color.red(markerSymbol.getSVGImage().getReplaceColor()),
                        Color.green(markerSymbol.getSVGImage().getReplaceColor()),
                        Color.blue(markerSymbol.getSVGImage().getReplaceColor()));
                    writer.write(picture);

                    picture = "SVG=" + picImg.fileName + "\r\n";
                } else {
                    // Other picture markers write a fixed size, angle, colour and offsets. Only
                    // the picture file name comes from the symbol.
                    picImg = ((IPictureMarkerSymbol) symbol).getPicture();
                    writer.write("[PictureMarkerSymbol]\r\n");
                    writer.write("Size=4\r\n");
                    writer.write("Angle=0\r\n");
                    writer.write("Color=255,255,255\r\n");
                    writer.write("Xoffset=0\r\n");
                    writer.write("Yoffset=0\r\n");
                    picture = "Picture=" + picImg.fileName + "\r\n";
                }

                writer.write(picture);
            } else {
                // Plain markers take size, angle and colour from the symbol. The offsets are
                // always written as 0.
                IMarkerSymbol markerSymbol = (IMarkerSymbol) symbol;
                writer.write("[MarkerSymbol]\r\n");
                writer.write("Size=" + markerSymbol.getSize() + "\r\n");
                writer.write("Angle=" + markerSymbol.getAngle() + "\r\n");
                picture = String.format(
                    "Color_%d=%d,%d,%d\r\n",
                    Color.alpha(markerSymbol.getColor()),
                    Color.red(markerSymbol.getColor()),
                    Color.green(markerSymbol.getColor()),
                    Color.blue(markerSymbol.getColor()));
                writer.write(picture);

                writer.write("Xoffset=0\r\n");
                writer.write("Yoffset=0\r\n");
            }
        } else if (symbol instanceof ILineSymbol) {
            // Every ISimpleLineSymbol reaching here must be a SimpleLineSymbol, or the cast
            // throws.
            if (symbol instanceof ISimpleLineSymbol) {
                SimpleLineSymbol lineSymbol = (SimpleLineSymbol) symbol;
                writer.write("[SimpleLineSymbol]\r\n");
                writer.write("Width=" + lineSymbol.getWidth() + "\r\n");
                writer.write(String.format(
                    "Color_%d=%d,%d,%d\r\n",
                    Color.alpha(lineSymbol.getColor()),
                    Color.red(lineSymbol.getColor()),
                    Color.green(lineSymbol.getColor()),
                    Color.blue(lineSymbol.getColor())));
                // Styles 0 to 6 map to named keywords. Any other style returns false after Width
                // and Color have already been written.
                switch (lineSymbol.getStyle()) {
                case 0:
                    writer.write("Style=Road\r\n");
                    break;
                case 1:
                    writer.write("Style=Railway\r\n");
                    break;
                case 2:
                    writer.write("Style=DashDot\r\n");
                    break;
                case 3:
                    writer.write("Style=Dash\r\n");
                    break;
                case 4:
                    writer.write("Style=CarStorageBracket\r\n");
                    break;
                case 5:
                    writer.write("Style=TrafficBarrier\r\n");
                    break;
                case 6:
                    writer.write("Style=FloodControlWall\r\n");
                    break;
                default:
                    return false;
                }
                // The second colour follows the style line.
                writer.write(String.format(
                    "Color2_%d=%d,%d,%d\r\n",
                    Color.alpha(lineSymbol.getColor2()),
                    Color.red(lineSymbol.getColor2()),
                    Color.green(lineSymbol.getColor2()),
                    Color.blue(lineSymbol.getColor2())));
            } else if (symbol instanceof SVGLineSymbol) {
                SVGLineSymbol lineSymbol = (SVGLineSymbol) symbol;
                writer.write("[SVGLineSymbol]\r\n");

                writer.write(String.format(
                    "OColor_%d=%d,%d,%d\r\n",
                    Color.alpha(lineSymbol.getOriginalColor()),
                    Color.red(lineSymbol.getOriginalColor()),
                    Color.green(lineSymbol.getOriginalColor()),
                    Color.blue(lineSymbol.getOriginalColor())));
                writer.write(String.format(
                    "RColor_%d=%d,%d,%d\r\n",
                    Color.alpha(lineSymbol.getColor()),
                    Color.red(lineSymbol.getColor()),
                    Color.green(lineSymbol.getColor()),
                    Color.blue(lineSymbol.getColor())));
                writer.write("SVG=" + lineSymbol.fileName + "\r\n");
            } else if (symbol instanceof MarkerLineSymbol) {
                MarkerLineSymbol lineSymbol = (MarkerLineSymbol) symbol;
                writer.write("[MarkerLineSymbol]\r\n");
                writer.write("Interval=" + lineSymbol.getInterval() + "\r\n");
                writer.write("Offset=" + lineSymbol.getOffset() + "\r\n");
                writer.write("Rotate=" + lineSymbol.getRotateMarker() + "\r\n");
                writeSymbol(lineSymbol.getMarker(), writer);
            } else {
                // Any other line symbol is written with width and colour only.
                ILineSymbol lineSymbol = (ILineSymbol) symbol;
                writer.write("[LineSymbol]\r\n");
                writer.write("Width=" + lineSymbol.getWidth() + "\r\n");
                writer.write(String.format(
                    "Color_%d=%d,%d,%d\r\n",
                    Color.alpha(lineSymbol.getColor()),
                    Color.red(lineSymbol.getColor()),
                    Color.green(lineSymbol.getColor()),
                    Color.blue(lineSymbol.getColor())));
            }
        } else if (symbol instanceof IFillSymbol) {
            if (symbol instanceof SVGFillSymbol) {
                SVGFillSymbol fillSymbol = (SVGFillSymbol) symbol;

                writer.write("[SVGFillSymbol]\r\n");
                writer.write("XRate=" + fillSymbol.getSVGImage().getRateX() + "\r\n");
                writer.write("YRate=" + fillSymbol.getSVGImage().getRateY() + "\r\n");
                writer.write("Angle=" + fillSymbol.getSVGImage().getAngle() + "\r\n");

                writer.write(String.format(
                    "OColor_%d=%d,%d,%d\r\n",
                    Color.alpha(fillSymbol.getSVGImage().getOriginalColor()),
                    Color.red(fillSymbol.getSVGImage().getOriginalColor()),
                    Color.green(fillSymbol.getSVGImage().getOriginalColor()),
                    Color.blue(fillSymbol.getSVGImage().getOriginalColor())));
                writer.write(String.format(
                    "RColor_%d=%d,%d,%d\r\n",
                    Color.alpha(fillSymbol.getSVGImage().getReplaceColor()),
                    Color.red(fillSymbol.getSVGImage().getReplaceColor()),
                    Color.green(fillSymbol.getSVGImage().getReplaceColor()),
                    Color.blue(fillSymbol.getSVGImage().getReplaceColor())));

                // A missing outline is written as width 0 with a fixed colour line that has no
                // alpha suffix, unlike the OutlineColor_alpha form used when an outline exists.
                if (fillSymbol.getOutline() == null) {
                    writer.write("OutlineWidth=0\r\n");
                    writer.write("OutlineColor=0,255,0\r\n");
                } else {
                    writer.write("OutlineWidth=" + fillSymbol.getOutline().getWidth() + "\r\n");
                    writer.write(String.format(
                        "OutlineColor_%d=%d,%d,%d\r\n",
                        Color.alpha(fillSymbol.getOutline().getColor()),
                        Color.red(fillSymbol.getOutline().getColor()),
                        Color.green(fillSymbol.getOutline().getColor()),
                        Color.blue(fillSymbol.getOutline().getColor())));
                }
                writer.write("SVG=" + fillSymbol.getSVGImage().fileName + "\r\n");
            } else {
                // Plain fills write the fill colour and then the outline, with the same rule for a
                // missing outline.
                IFillSymbol fillSymbol = (IFillSymbol) symbol;
                writer.write("[FillSymbol]\r\n");
                writer.write(String.format(
                    "FillColor_%d=%d,%d,%d\r\n",
                    Color.alpha(fillSymbol.getColor()),
                    Color.red(fillSymbol.getColor()),
                    Color.green(fillSymbol.getColor()),
                    Color.blue(fillSymbol.getColor())));
                if (fillSymbol.getOutline() == null) {
                    writer.write("OutlineWidth=0\r\n");
                    writer.write("OutlineColor=0,255,0\r\n");

                } else {
                    writer.write("OutlineWidth=" + fillSymbol.getOutline().getWidth() + "\r\n");
                    writer.write(String.format(
                        "OutlineColor_%d=%d,%d,%d\r\n",
                        Color.alpha(fillSymbol.getOutline().getColor()),
                        Color.red(fillSymbol.getOutline().getColor()),
                        Color.green(fillSymbol.getOutline().getColor()),
                        Color.blue(fillSymbol.getOutline().getColor())));
                }
            }
        }
        // Also returned for a null or unrecognised symbol, which writes nothing.
        return true;
    }

    /**
     * 执行旋转动画
     * 
     * @param angle
     *            旋转角度（弧度）
     */
    public void rotateAnimation(float angle) {
        // Ignored while another animation runs. The gap between the target and the current angle
        // is converted to degrees; for example, from 0 to PI/2 gives 90. A zero gap does nothing.
        if (this.animating) {
            return;
        }
        float target = angle;
        double d = ((target - this.display.getDisplayTransformation().getAngle()) / Math.PI) * 180;
        if (d == 0) {
            return;
        }
        // The current angle in degrees, reduced by Java's %, which keeps the sign: -450 becomes
        // -90.
        double from = ((this.display.getDisplayTransformation().getAngle() / Math.PI) * 180) % 360;
        this.animating = true;
        this.rotateAngle = 0;
        // The image is snapshotted before the new angle is set and refresh queues the rotated
        // redraw. paint shows this snapshot turned over the image while FlingTask runs on its own
        // thread.
        this.rotateBitmap = Bitmap.createBitmap(image);
        this.display.getDisplayTransformation().setAngle(target);
        refresh();
        new Thread(new FlingTask(this, d, from)).start();
    }

    /**
     * 保存地图范围
     * 
     * @return 是否成功
     */
    public boolean saveMapVisibleBounds() {
        // 1.第一图层为开源地图
        if (!(this.map == null || this.map.getLayerCount() <= 0 || !(this.map.getLayer(0) instanceof OpenSourceMapLayer))) {
            // When the first layer is an open-source map layer, the map XML is copied line by line
            // to a .temp file. The first center= line is replaced by the current centre in lon/lat
            // and the zoom, and the temp file then takes the original's place.
            File pathname = new File(MapLoader.XMLPathName);
            try {
                FileInputStream fis = new FileInputStream(pathname);
                InputStreamReader scanner = new InputStreamReader(fis);
                // The project's own BufferedReader, sized to the file length cast to int.
                BufferedReader br = new BufferedReader(scanner, (int) pathname.length());
                String line;
                String s;

                pathname = new File(MapLoader.XMLPathName + ".temp");
                if (pathname.exists()) {
                    pathname.delete();
                }
                FileOutputStream fos = new FileOutputStream(pathname);
                OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");

                int pos = 0;
                boolean flag = false;
                while (true) {
                    line = br.readLine();
                    if (line == null)
                        break;
                    if (!flag) {
                        // Only the first line containing center= is rewritten. flag makes later
                        // matches copy through unchanged.
                        pos = line.indexOf("center=");
                        if (pos != -1) {
                            OpenSourceMapLayer os = (OpenSourceMapLayer) map.getLayer(0);
                            // The (int) cast applies to the sum before halving, so the division is
                            // integer: XMin 10.6 and XMax 20.2 give (int)30.8 = 30, then 15.
                            int px = (int) (this.extent.getXMin() + this.extent.getXMax()) / 2;
                            int py = (int) (this.extent.getYMin() + this.extent.getYMax()) / 2;
                            IPoint p = os.toLonLat(px, py);
                            // 有偏移地图的经纬度计算
                            IPoint offset = os.getOffset(p.getX(), p.getY());
                            // The offset at that lon/lat is subtracted from the map coordinates,
                            // and the result is converted again, so the written centre is the
                            // corrected lon/lat.
                            px = (int) (px - offset.getX());
                            py = (int) (py - offset.getY());
                            p = os.toLonLat(px, py);
                            // Keeps the text up to eight characters past the start of center=,
                            // which is the key plus one more character. lon,lat, a closing quote,
                            // the zoom and the tag end follow. Anything after the old centre on
                            // that line is dropped.
                            s = line.substring(0, pos + 8) + p.getX() + "," + p.getY()
                                + "\" zoom=\""
                                + this.display.getDisplayTransformation().getZoom() + "\">\r\n";
                            writer.write(s);
                            flag = true;
                            continue;
                        }
                    }
                    writer.write(line);
                    writer.write("\r\n");
                }
                writer.close();
                fos.close();
                br.close();
                scanner.close();
                fis.close();
                // The original is deleted before the rename moves the temp file into its place. On
                // an exception before this point, the original file is left unchanged.
                File origin = new File(MapLoader.XMLPathName);
                origin.delete();
                pathname.renameTo(origin);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // 2.不为开源地图
        else if (this.mapPath != null) {
            // ini文件
            String pathName = this.mapPath;
            // Otherwise, with a mapPath, map.ini beside it is rewritten the same way. Every XMin,
            // YMin, XMax and YMax line gets this.extent's value, and other lines pass through.
            int posSetting = pathName.lastIndexOf(File.separatorChar);
            pathName = pathName.substring(0, posSetting + 1);
            File pathname = new File(pathName + "map.ini");
            try {
                FileInputStream fis = new FileInputStream(pathname);
                InputStreamReader scanner = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(scanner, (int) pathname.length());
                String line;
                String s;

                pathname = new File(pathName + "map.ini.temp");
                if (pathname.exists()) {
                    pathname.delete();
                }
                FileOutputStream fos = new FileOutputStream(pathname);
                OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
                while (true) {
                    line = br.readLine();
                    if (line == null)
                        break;
                    if (line.startsWith("XMin=")) {
                        s = "XMin=" + this.extent.getXMin() + "\r\n";
                        writer.write(s);
                        continue;
                    } else if (line.startsWith("YMin=")) {
                        s = "YMin=" + this.extent.getYMin() + "\r\n";
                        writer.write(s);
                        continue;
                    } else if (line.startsWith("XMax=")) {
                        s = "XMax=" + this.extent.getXMax() + "\r\n";
                        writer.write(s);
                        continue;
                    } else if (line.startsWith("YMax=")) {
                        s = "YMax=" + this.extent.getYMax() + "\r\n";
                        writer.write(s);
                        continue;
                    } else {
                        writer.write(line);
                        writer.write("\r\n");
                    }
                }
                writer.close();
                fos.close();
                br.close();
                scanner.close();
                fis.close();
                File origin = new File(pathName + "map.ini");
                origin.delete();
                pathname.renameTo(origin);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // With neither an open-source first layer nor a mapPath, nothing is saved.
            return false;
        }
    }

    /**
     * 查询图层属性
     * 
     * @param layerName
     *            图层名称
     * @param columns
     *            查询字段
     * @param selection
     *            查询条件
     * @param groupBy
     *            分组
     * @param having
     *            分组条件
     * @param orderBy
     *            排序
     * @return 查询结果，无结果时为null
     */
    public FeatureInfo[] searchFeature(String layerName, String[] columns, String selection,
        String groupBy, String having, String orderBy) {
        // Looks up features by attribute through SQL. If an attrib.ind index database sits beside
        // the dictionary path, it is queried; otherwise the named shapefile layer's own database
        // is used. Each row becomes a FeatureInfo of the selected values, a layer index, a feature
        // or row id and a bounding box. selection, groupBy, having and orderBy go straight to
        // SQLiteDatabase.query.
        String[] queryColumns = columns;
        String dicPath = DataProvider.getDataProvider().getDicPath();
        if (dicPath == null) {
            return null;
        }
        // The directory of dicPath up to the last '/', so /a/b/dic.db gives /a/b/attrib.ind.
        String indexPath = dicPath.substring(0, dicPath.lastIndexOf('/') + 1) + "attrib.ind";
        File file = new File(indexPath);
        // The layer name in square brackets is the table name; SQLite accepts bracket-quoted
        // identifiers, so names with spaces still work.
        String table = "[" + layerName + "]";
        // 1.存在属性索引库
        if (file.exists()) {
            // The index database is opened read-write and closed on both of its return paths and
            // when the query throws. Query errors here still reach the caller, unlike in the
            // layer-database branches below.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(indexPath, null, SQLiteDatabase.OPEN_READWRITE);
            // Six fixed columns are appended after the caller's columns, and the reading loop
            // expects them last. With 2 caller columns, indexes 2 to 7 hold LayerID, FeatureID and
            // the four bounds. With columns null, all table columns come back, and the last six
            // are read as these.
            if (columns != null) {
                queryColumns = new String[columns.length + 6];
                System.arraycopy(columns, 0, queryColumns, 0, columns.length);
                int n = columns.length;
                queryColumns[n] = "LayerID";
                queryColumns[n + 1] = "FeatureID";
                queryColumns[n + 2] = "xmin";
                queryColumns[n + 3] = "ymin";
                queryColumns[n + 4] = "xmax";
                queryColumns[n + 5] = "ymax";
            }
            Cursor cursor;
            try {
                cursor = db.query(table, queryColumns, selection, null, groupBy, having, orderBy);
            } catch (RuntimeException e) {
                db.close();
                throw e;
            }
            // An empty result gives null, not an empty array.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                db.close();
                return null;
            }
            int count = cursor.getCount();
            // fieldCount excludes the six trailing columns, so values holds only the caller's
            // fields.
            int fieldCount = cursor.getColumnCount() - 6;
            FeatureInfo[] infos = new FeatureInfo[count];
            int index = 0;
            while (!cursor.isAfterLast()) {
                String[] values = new String[fieldCount];
                int col;
                for (col = 0; col < fieldCount; col++) {
                    values[col] = cursor.getString(col);
                }
                // LayerID is narrowed to a byte, so 200 becomes -56.
                byte layerId = (byte) cursor.getShort(col);
                int featureId = cursor.getInt(col + 1);
                float xmin = cursor.getFloat(col + 2);
                float ymin = cursor.getFloat(col + 3);
                float xmax = cursor.getFloat(col + 4);
                float ymax = cursor.getFloat(col + 5);
                infos[index] = new FeatureInfo(layerId, featureId, values, xmin, ymin, xmax, ymax);
                cursor.moveToNext();
                index++;
            }
            cursor.close();
            db.close();
            return infos;
        }
        // 2.直接查询图层数据库
        if (this.map != null) {
            if (this.map.getLayerCount() == 0) {
                return null;
            }
            SQLiteDatabase db = null;
            boolean fixed = false;
            byte layerIndex = 0;
            // The first layer whose name matches ignoring case and that is a shapefile layer is
            // used. Its index is narrowed to a byte, so an index of 130 becomes -126.
            for (int i = 0; i < this.map.getLayerCount(); i++) {
                ILayer layer = this.map.getLayer(i);
                if (layer != null && layer.getName() != null && layer.getName().equalsIgnoreCase(layerName)
                    && layer instanceof IShapefileLayer) {
                    fixed = layer instanceof FixedShapefileLayer;
                    db = ((IShapefileLayer) layer).getDatabase();
                    layerIndex = (byte) i;
                    break;
                }
            }
            if (db == null) {
                return null;
            }
            // Non-fixed layers append the four bounds, shape and rowid, six columns in all, so
            // fieldCount again subtracts six. With columns null, the query asks for * plus rowid,
            // and the last six columns are read the same way.
            if (!fixed) {
                String[] cols;
                if (columns != null) {
                    cols = new String[columns.length + 6];
                    System.arraycopy(columns, 0, cols, 0, columns.length);
                    int n = columns.length;
                    cols[n] = "xmin";
                    cols[n + 1] = "ymin";
                    cols[n + 2] = "xmax";
                    cols[n + 3] = "ymax";
                    cols[n + 4] = "shape";
                    cols[n + 5] = "rowid";
                } else {
                    cols = new String[] { "*", "rowid" };
                }
                Cursor cursor;
                try {
                    // Query errors here return null instead of propagating. The layer's database
                    // is not closed in this method.
                    cursor = db.query(table, cols, selection, null, groupBy, having, orderBy);
                } catch (Exception e) {
                    return null;
                }
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    cursor.close();
                    return null;
                }
                int count = cursor.getCount();
                int fieldCount = cursor.getColumnCount() - 6;
                FeatureInfo[] infos = new FeatureInfo[count];
                int index = 0;
                while (!cursor.isAfterLast()) {
                    String[] values = new String[fieldCount];
                    int col;
                    for (col = 0; col < fieldCount; col++) {
                        values[col] = cursor.getString(col);
                    }
                    float xmin = cursor.getFloat(col);
                    float ymin = cursor.getFloat(col + 1);
                    float xmax = cursor.getFloat(col + 2);
                    float ymax = cursor.getFloat(col + 3);
                    // 跳过shape字段，读取rowid
                    int rowId = cursor.getInt(col + 5);
                    infos[index] = new FeatureInfo(layerIndex, rowId, values, xmin, ymin, xmax, ymax);
                    cursor.moveToNext();
                    index++;
                }
                cursor.close();
                return infos;
            }
            // Fixed layers append only the __mbr blob and rowid, so fieldCount subtracts two.
            String[] cols;
            if (columns != null) {
                cols = new String[columns.length + 2];
                System.arraycopy(columns, 0, cols, 0, columns.length);
                int n = columns.length;
                cols[n] = "__mbr";
                cols[n + 1] = "rowid";
            } else {
                cols = new String[] { "*", "rowid" };
            }
            Cursor cursor;
            try {
                cursor = db.query(table, cols, selection, null, groupBy, having, orderBy);
            } catch (Exception e) {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return null;
            }
            int count = cursor.getCount();
            int fieldCount = cursor.getColumnCount() - 2;
            FeatureInfo[] infos = new FeatureInfo[count];
            int index = 0;
            while (!cursor.isAfterLast()) {
                String[] values = new String[fieldCount];
                int col;
                for (col = 0; col < fieldCount; col++) {
                    values[col] = cursor.getString(col);
                }
                // 外包矩形：点为8字节，其他为16字节
                byte[] mbr = cursor.getBlob(col);
                // The bounds are little-endian floats. A 16-byte blob holds xmin, ymin, xmax and
                // ymax at offsets 0, 4, 8 and 12. Any other length is read as a point, with max
                // equal to min.
                float xmin = Converter.bytesToFloatLittleEndian(mbr, 0);
                float ymin = Converter.bytesToFloatLittleEndian(mbr, 4);
                float xmax;
                float ymax;
                if (mbr.length == 16) {
                    xmax = Converter.bytesToFloatLittleEndian(mbr, 8);
                    ymax = Converter.bytesToFloatLittleEndian(mbr, 12);
                } else {
                    xmax = xmin;
                    ymax = ymin;
                }
                int rowId = cursor.getInt(col + 1);
                infos[index] = new FeatureInfo(layerIndex, rowId, values, xmin, ymin, xmax, ymax);
                cursor.moveToNext();
                index++;
            }
            cursor.close();
            return infos;
        }
        // No index database and no map: nothing to query.
        return null;
    }

    /**
     * 设置背景颜色
     * 
     * @param color
     *            背景颜色
     */
    public void setBackColor(int color) {
        this.backColor = color;
    }

    /**
     * 设置当前地图工具
     * 
     * @param curTool
     *            地图工具
     */
    public void setCurrentTool(IMapTool curTool) {
        // An outgoing IMapTool2 gets onRemove before it is replaced. longPressTool is cleared, and
        // pointerPressed sets it again for the new tool.
        if (this.currentTool != null) {
            if (this.currentTool instanceof IMapTool2) {
                ((IMapTool2) currentTool).onRemove();
            }
            this.currentTool = null;
        }
        this.currentTool = curTool;
        this.longPressTool = null;
    }

    /**
     * 设置自定义图层
     * 
     * @param customDraw
     *            自定义图层
     */
    public void setCustomDraw(ICustomDraw customDraw) {
        // The old custom draw is simply dropped, and no callback is made on it.
        if (this.customDraw != null) {
            this.customDraw = null;
        }
        this.customDraw = customDraw;

    }

    /**
     * 设置自定义绘制模式
     * 
     * @param customDrawMode
     *            true—绘制到地图图片上，false—绘制到屏幕上
     */
    public void setCustomDrawMode(boolean customDrawMode) {
        // paint() reads this flag: true draws into the map image canvas, and false draws onto the
        // screen after the map.
        this.customDrawMode = customDrawMode;
    }

    /**
     * 设置显示监听器
     * 
     * @param listener
     *            监听器
     */
    public void setDisplayListener(IDisplayListener listener) {
        // Only stored; other code reads it from this field.
        this.displayListener = listener;
    }

    /**
     * 设置前景、背景闪烁颜色
     * 
     * @param fixedColor
     *            前景色
     * @param blinkColor
     *            背景色
     */
    public void setFlashColor(int fixedColor, int blinkColor) {
        // Replaces the red and green defaults set in the constructor.
        this.flashColor1 = fixedColor;
        this.flashColor2 = blinkColor;
    }

    /**
     * 设置Shape内存（MB）
     * 
     * @param max_memory
     *            内存大小
     */
    public void setMaxMemory(int max_memory) {
        // Non-positive sizes are ignored, and only the first shapefile layer receives the limit. A
        // map must be loaded.
        if (max_memory <= 0) {
            return;
        }
        for (int i = 0; i < this.map.getLayerCount(); i++) {
            ILayer layer = this.map.getLayer(i);
            if (layer instanceof IShapefileLayer) {
                ((IShapefileLayer) layer).setMaxMemory(max_memory);
                // 只设置第一个矢量图层
                break;
            }
        }
    }

    /**
     * 设置平移工具
     */
    public void setPanTool() {
        // A pan tool with default settings replaces the current tool.
        PanTool pt = new PanTool(this);
        setCurrentTool(pt);
    }

    public void setPanTool(boolean smooth) {
        PanTool pt = new PanTool(this);
        // smooth enables fling on the tool through openSmooth.
        if (smooth) {
            pt.openSmooth();
        }
        setCurrentTool(pt);
    }

    /**
     * 设置平移
     * 
     * @param smooth
     *            是否Fling
     * @param twoFingeMode
     *            双指手势模式
     */
    public void setPanTool(boolean smooth, int twoFingeMode) {
        PanTool pt = new PanTool(this);
        if (smooth) {
            pt.openSmooth();
        }
        // The mode value is passed to PanTool unchanged.
        pt.setTwoFingerMode(twoFingeMode);
        setCurrentTool(pt);
    }

    /**
     * 设置控件的大小
     * 
     * @param width
     *            宽度
     * @param height
     *            高度
     */
    public void setSize(int width, int height) {
        // Rebuilds the bitmaps, display and transformation for a new size, keeping the map centre,
        // zoom levels or zoom, rotation angle and label shadow colour. It does nothing while a
        // draw is pending or before a transformation exists, so a map must be loaded or
        // initialised first.
        if (this.refreshManager.isThreadRunning()) {
            return;
        }
        if (display == null) {
            return;
        }
        if (display.getDisplayTransformation() == null) {
            return;
        }
        this.width = width;
        this.height = height;
        // Bitmaps follow the constructor's rule: created when absent, and rebuilt only when the
        // size differs.
        if (image == null) {
            image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            if (smoothMode) {
                image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            }
        } else {
            if (image.getWidth() != width || image.getHeight() != height) {
                image.recycle();
                image = null;
                image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                if (smoothMode) {
                    image2.recycle();
                    image2 = null;
                    image2 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                }
            }
        }

        // The state that must survive is read from the old display first. Zoom levels are copied
        // into a new array, so the rebuild does not share the old one.
        float zoom = this.display.getDisplayTransformation().getZoom();
        float[] zooms = null;
        byte zoomIndex = 0;
        if (this.display.getDisplayTransformation().getZooms() != null) {
            zooms = new float[this.display.getDisplayTransformation().getZooms().length];
            System.arraycopy(
                this.display.getDisplayTransformation().getZooms(),
                0,
                zooms,
                0,
                zooms.length);
            zoomIndex = this.display.getDisplayTransformation().getZoomIndex();
        }

        int backColor = this.display.getLabelShadowColor();
        float angle = this.display.getDisplayTransformation().getAngle();
        // The old display is dropped. The new one below draws on the same canvas, now targeting
        // the new bitmap.
        this.display = null;

        // g keeps its object; only its target bitmap changes, so references held elsewhere stay
        // valid.
        this.g.setBitmap(image);
        if (smoothMode) {
            g2.setBitmap(image2);
        }
        this.paint = new Paint();
        IDisplay display = new Display(this.g, null);
        this.display = display;
        this.display.setLabelShadowColor(backColor);
        // Without an extent, the new display gets no transformation, and a later setSize returns
        // at the check above.
        if (this.extent != null) {
            // Fits this.extent in place, as adjustEnvelope does. The centre is restored only after
            // the transformation is built.
            IEnvelope extent = this.extent;
            IPoint pt = new Point(
                (extent.getXMin() + extent.getXMax()) / 2,
                (extent.getYMin() + extent.getYMax()) / 2);
            IEnvelope env = new Envelope(0, width, 0, height);
            double rate = env.getHeight() / env.getWidth();
            if (rate < extent.getHeight() / extent.getWidth()) {
                extent.setHeight(extent.getWidth() * rate);
            } else {
                extent.setWidth(extent.getHeight() / rate);
            }
            DisplayTransformation dt = new DisplayTransformation(
                env,
                extent,
                null,
                11,
                this.smoothMode);
            this.display.setDisplayTransformation(dt);
            this.display.getDisplayTransformation().setAngle(angle);
            this.display.setLabelColor(this.map.getLabelColor());
            // With zoom levels, the saved index is restored. Without them, only the plain zoom
            // value is restored.
            if (zooms != null) {
                this.display.getDisplayTransformation().setZooms(zooms, zoomIndex);
            } else {
                this.display.getDisplayTransformation().setZoom(zoom);
            }
            extent.centerAt(pt);
        }
    }

    /**
     * 设置缩放工具
     */
    public void setZoomInTool() {
        // Makes a ZoomInTool the current tool, which removes the previous one.
        ZoomInTool zt = new ZoomInTool(this);
        setCurrentTool(zt);
    }

    /**
     * 设置缩放工具
     */
    public void setZoomOutTool() {
        // Makes a ZoomOutTool the current tool, which removes the previous one.
        ZoomOutTool zt = new ZoomOutTool(this);
        setCurrentTool(zt);
    }

    /**
     * 显示指北针
     * 
     * @param x
     *            图片左上角X坐标
     * @param y
     *            图片左上角Y坐标
     * @param bitmap
     *            图片
     */
    public void showCompass(int x, int y, Bitmap bitmap) {
        // The bitmap must stay valid while the compass is visible, since paint and pointerPressed
        // read its size.
        this.compassBitmap = bitmap;
        this.compassX = x;
        this.compassY = y;
        this.compassVisible = true;
    }

    /**
     * 显示比例尺
     * 
     * @param barHeight
     *            刻度高度
     * @param length
     *            比例尺长度
     * @param x
     *            左端点X坐标
     * @param y
     *            左端点Y坐标
     * @param color
     *            比例尺线颜色
     * @param textColor
     *            文字颜色
     * @param strokeWidth
     *            比例尺线宽
     * @param fontSize
     *            文字大小
     */
    public void showScaleBar(
        int barHeight,
        float length,
        int x,
        int y,
        int color,
        int textColor,
        int strokeWidth,
        int fontSize) {
        // textColor is stored as scaleBarFillColor, which paint uses for the label.
        this.scaleBarHeight = barHeight;
        this.scaleBarLength = length;
        this.scaleBarX = x;
        this.scaleBarY = y;
        this.scaleBarColor = color;
        this.scaleBarStrokeWidth = strokeWidth;
        this.scaleBarFillColor = textColor;

        scalePaint.setTextSize(fontSize);
        scalePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = scalePaint.getFontMetrics();

        // The backing box height above the bar is the tick height plus the text line height from
        // the font metrics. A tick height of 10 and a font spanning 24 pixels from top to bottom
        // give 34.
        this.scaleBarTextBaseline = scaleBarHeight + (fm.bottom - fm.top);
        this.scaleBarVisible = true;
    }

    /**
     * Centres the map on the map point (px, py) with a slide. The point's current screen position
     * is measured against the device centre: on a 480x800 frame, a point at (300, 500) gives a
     * target of (-60, -100). FlingTask2D then runs on its own thread.
     */
    public void slideAnimation(double px, double py) {
        if (animating) {
            return;
        }
        IPoint pt = new Point();
        display.getDisplayTransformation().fromMapPoint(px, py, pt);
        int detX = (int) (display.getDisplayTransformation().getDeviceFrame().getWidth() / 2 - pt
            .getX());
        int detY = (int) (display.getDisplayTransformation().getDeviceFrame().getHeight() / 2 - pt
            .getY());
        animating = true;
        this.slideOffsetX = 0;
        this.slideOffsetY = 0;
        this.slideTargetX = detX;
        this.slideTargetY = detY;
        // The old image is copied before the refresh is queued, so paint still has the old map to
        // slide while the new one draws.
        this.slideBitmap = Bitmap.createBitmap(image);
        // getExtent returns a clone, so centring it moves this.extent only through the refresh.
        IEnvelope env = getExtent();
        env.centerAt(new Point(px, py));
        this.refresh(env);
        new Thread(new FlingTask2D(this, detX, detY)).start();
    }

    /** 当前地图工具 */
    IMapTool currentTool;
    /** 自定义绘制监听 */
    private ICustomDraw customDraw;
    /** 平滑模式 */
    public boolean smoothMode = true;
    /** 是否正在移动 */
    public boolean isMoving = false;
    /** 是否禁用自定义绘制 */
    public boolean noCustomDraw = false;
    /** 绘制耗时 */
    public long costTime;
    /** 地图X偏移 */
    public int offsetX;
    /** 地图Y偏移 */
    public int offsetY;
    /** 控件的宽度 */
    protected int width;
    /** 控件的高度 */
    protected int height;
    /** 父容器 */
    protected MapView view;
    /** 地图 */
    protected IMap map;
    /** 显示类 */
    protected IDisplay display;
    /** 地图图片画板 */
    protected Canvas g;
    /** 平滑画布 */
    protected Canvas g2;
    /** 地图图片指针 */
    protected static Bitmap image;
    /** 平滑图片指针 */
    protected static Bitmap image2;
    /** 地图画板 */
    protected Paint paint;
    /** 地图范围 */
    protected IEnvelope extent;
    /** 是否显示地图 */
    boolean mapVisible = true;
    /** 是否处于动画状态 */
    boolean animating = false;
    /** 动态X偏移（斜方向滑动时用） */
    float slideOffsetX;
    /** 动态Y偏移（斜方向滑动时用） */
    float slideOffsetY;
    /** 目标X偏移（斜方向滑动时用） */
    private float slideTargetX;
    /** 目标Y偏移（斜方向滑动时用） */
    private float slideTargetY;
    /** 旋转角度 */
    float rotateAngle;
    /** 缓存Bitmap（动画时用） */
    Bitmap slideBitmap;
    /** 缓存Bitmap（旋转时用） */
    Bitmap rotateBitmap;
    /** 背景颜色 */
    int backColor = Color.WHITE;
    /** 是否需要先clearBack */
    public boolean clearBack = true;

    /** 自定义图片监听器列表 */
    List customDraws;
    /** 自定义绘制模式 */
    private boolean customDrawMode = false;

    /** 是否可视比例尺 */
    private boolean scaleBarVisible = false;

    /** 比例尺高度 */
    private int scaleBarHeight;
    /** 比例尺长度 */
    private float scaleBarLength;
    /** 比例尺X坐标 */
    private int scaleBarX;
    /** 比例尺Y坐标 */
    private int scaleBarY;
    /** 比例尺颜色 */
    private int scaleBarColor;
    /** 比例尺线宽度 */
    private int scaleBarStrokeWidth;
    /** 比例尺文字颜色 */
    private int scaleBarFillColor;
    /** 比例尺画笔 */
    private Paint scalePaint = new Paint();
    /** 比例尺背景高度 */
    private float scaleBarTextBaseline;

    /** 是否可视指北针 */
    private boolean compassVisible = false;
    /** 指北针左端X坐标 */
    private int compassX; // 左上角
    /**
     * Top edge of the compass bitmap, paired with compassX.
     */
    private int compassY;
    /** 指北针图片 */
    private Bitmap compassBitmap;
    /** 指北针旋转角度 */
    float compassAngle = -1111;

    /**
     * Path given to the last load call. rewriteIni and saveMapVisibleBounds use it to find
     * map.ini, and closeMap leaves it set.
     */
    private String mapPath;
    /** 显示监听类 */
    IDisplayListener displayListener;
    /** 前景闪动颜色 */
    int flashColor1;
    /** 背景闪动颜色 */
    int flashColor2;
    /**
     * Set when a load finds a shapefile layer.
     */
    boolean hasShapefileLayer = false;
    /** 闪动定时器 */
    BlinkTask flashTask;
    /** 闪动定时线程 */
    private Timer flashTimer;

    /**
     * Created lazily, one per control, and shared by every blink. clear() cancels it and sets it
     * back to null.
     */
    private Timer getFlashTimer() {
        if (flashTimer == null) {
            flashTimer = new Timer();
        }
        return flashTimer;
    }
    /** 自定义绘制迭代器 */
    private ListIterator customDrawIterator = null;
    /** 标注风格 */
    Hashtable labelStyles = new Hashtable();
    /** 是否有标注风格 */
    boolean hasLabelStyles = false;
    /** 标注集 */
    Vector sortedLabelStyles = new Vector();
    /** 排序规则 */
    private Comparator labelStyleComparator = new DescendingComparator(this);

}
