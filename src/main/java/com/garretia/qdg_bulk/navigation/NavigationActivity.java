/*
 * Intent extras supply the plate, target slot, server addresses, port code, layer names and
 * bounds. onCreate registers for location events and starts a background fetch of the yard data.
 * The map itself loads later, in onSizeChanged, from an XML file written by writeMapXml. Both the
 * data callback and every location event lead to showNaviLine, which runs only once dcMap and
 * currentPoint both exist; it fills naviLine and the turn prompt, then asks for a repaint, and
 * drawOnScreen draws naviLine. The fetch thread hands its results over through runOnUiThread, so
 * these fields are used on the main thread.
 */
package com.garretia.qdg_bulk.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.EventBusLocation;
import com.yy.navi.ConnectServer;
import com.yy.navi.MyPoint;
import com.yy.navi.UcmapBusiness;
import com.yy.navi.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import cn.braverex.gridgis.controls.ICustomDraw2;
import cn.braverex.gridgis.controls.IMapViewListener;
import cn.braverex.gridgis.controls.MapControl;
import cn.braverex.gridgis.controls.MapView;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.ucmap.MapLoader;

/**
 * 港内导航：按港口基础信息（地图服务、图层、范围）由地图引擎加载港口地图，从导航服务器取堆场数据，
 * 每收到一次定位就重新计算从当前位置到目标货位的路径，显示转向提示并画在地图上。
 */
public class NavigationActivity extends Activity implements IMapViewListener, ICustomDraw2 {

    private String carnum;
    private String massnum;
    private String serverip;
    private String mapip;
    private int gqdm;
    private String layers;
    /**
     * Four comma-separated numbers, read in the order xmin, ymin, xmax, ymax by both onSizeChanged
     * and writeMapXml.
     */
    private String bounds;

    private TextView tv_navi;
    private MapView mapView;
    /**
     * Makes onSizeChanged load the map XML only once per activity, whatever later resizes happen.
     */
    private boolean mapLoaded;
    /**
     * Null until the server answers; showNaviLine tests only dcMap and relies on all four being
     * assigned together.
     */
    private HashMap<String, HashMap<String, String>> dcMap, dwMap, lineMap, nodeMap;
    private Point currentPoint;
    /**
     * Null when there is no route; showNaviLine writes it and drawOnScreen reads it.
     */
    private List<MyPoint> naviLine;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        carnum = intent.getStringExtra("carnum");
        massnum = intent.getStringExtra("massnum");
        serverip = intent.getStringExtra("serverip");
        mapip = intent.getStringExtra("mapip");
        // Defaults to 0 when the extra is missing; it is used in the request URL and in the map
        // file name.
        gqdm = intent.getIntExtra("gqdm", 0);
        layers = intent.getStringExtra("layers");
        bounds = intent.getStringExtra("bounds");

        setContentView(R.layout.activity_navigation);
        ((TextView) findViewById(R.id.tv_carnum)).setText(carnum);
        tv_navi = (TextView) findViewById(R.id.tv_navi);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setListener(this);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        // Registered before the fetch starts, so fixes that arrive early still set currentPoint;
        // showNaviLine waits until the data exists.
        EventBus.getDefault().register(this);
        loadNaviData();
    }

    /**
     * 地图控件在视图得到尺寸时创建，此时加载港口地图（一次），并显示港口的整个范围。
     */
    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if (mapLoaded) {
            return;
        }
        mapLoaded = true;
        MapControl control = mapView.getMapControl();
        // 控件为进程共用，视图改变尺寸时会重绘上次打开的地图：等这次绘制完成再加入绘制、重新加载地图
        control.getRefreshManager().beginNotify();
        control.addCustomDraw(this);
        try {
            MapLoader.loadMapXML(control, writeMapXml());
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Passes b[0], b[2], b[1], b[3], the same reordering writeMapXml uses for the extent, so
        // the first view covers exactly the layer extent.
        String[] b = bounds.split(",");
        control.refreshSync(Envelope.createEnvelope(Double.parseDouble(b[0]), Double.parseDouble(b[2]),
                Double.parseDouble(b[1]), Double.parseDouble(b[3])));
        control.getRefreshManager().endNotify();
    }

    /**
     * 把港口地图写成引擎读取的地图描述：一个带缓存的WMS图层，范围为bounds（按引擎读取的xmin,xmax,ymin,ymax写出），图层为layers。
     */
    private String writeMapXml() throws IOException {
        String[] b = bounds.split(",");
        // Top-level resolution, in map units per pixel, at which the bounds width fills one
        // 256-pixel tile; for example, a width of 0.512 gives 0.512 / 256 = about 0.002.
        double res = (Double.parseDouble(b[2]) - Double.parseDouble(b[0])) / 256;
        StringBuilder resolutions = new StringBuilder();
        // Five zoom levels, each half the previous one; from about 0.002 this gives about 0.001,
        // 0.0005, 0.00025 and 0.000125.
        for (int i = 0; i < 5; i++, res /= 2) {
            resolutions.append(i == 0 ? "" : ",").append(res);
        }
        String extent = b[0] + "," + b[2] + "," + b[1] + "," + b[3];
        String xml = "<Map maxExtent=\"" + extent + "\" numberOfLayers=\"1\"><Layer>"
                + "<Type>WMSWithCache</Type><Name>" + layers + "</Name><Url>http://" + mapip + "</Url>"
                + "<WFSUrl/><Namespace/><NamespaceURL/><Bounds>" + extent + "</Bounds>"
                + "<Resolutions>" + resolutions + "</Resolutions><Projection>EPSG:4326</Projection>"
                + "<Format>image/png</Format><TileWidth>256</TileWidth><TileHeight>256</TileHeight>"
                + "</Layer></Map>";
        // One file per port code in the app's private files directory, overwritten on each load;
        // MapLoader.loadMapXML reads the returned path.
        File file = new File(getFilesDir(), "navimap" + gqdm + ".xml");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The finally block closes the stream even if the write fails, and the IOException
            // still reaches onSizeChanged, which shows it as a toast.
            out.write(xml.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * 取港口的堆场、货位、道路和关键点数据。
     */
    private void loadNaviData() {
        // The network request runs on its own thread, and its results are applied only inside
        // runOnUiThread.
        new Thread() {
            public void run() {
                String url = "http://" + serverip + "/cljk.do?method=getNaviData&gqdm=" + gqdm;
                try {
                    final JSONObject obj = JSON.parseObject(new ConnectServer().getContent(url, ""));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The reply must be an object with isTrue. On success, dcMap, dwMap,
                            // lineMap and nodeMap each arrive as a JSON string; otherwise errMsg
                            // is shown.
                            if (obj.getBooleanValue("isTrue")) {
                                dcMap = rows(obj, "dcMap");
                                dwMap = rows(obj, "dwMap");
                                lineMap = rows(obj, "lineMap");
                                nodeMap = rows(obj, "nodeMap");
                                showNaviLine();
                            } else {
                                Toast.makeText(NavigationActivity.this, obj.getString("errMsg"), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from the request or the parse is shown as a toast with its
                    // message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(NavigationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The value under key is itself JSON text, parsed into an outer string key mapped to a map of
     * string fields.
     */
    private static HashMap<String, HashMap<String, String>> rows(JSONObject obj, String key) {
        return JSON.parseObject(obj.getString(key), new TypeReference<HashMap<String, HashMap<String, String>>>() {
        });
    }

    /**
     * Runs on the main thread for every posted EventBusLocation, so each fix recomputes the route;
     * longitude becomes x and latitude becomes y.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLoc(EventBusLocation location) {
        currentPoint = new Point(location.longitude, location.latitude);
        showNaviLine();
    }

    /**
     * 有了堆场数据和当前位置后，计算到目标货位所在堆场内该货位的路径，显示转向提示。
     */
    private void showNaviLine() {
        if (dcMap == null || currentPoint == null) {
            return;
        }
        // Cleared first so that, if routing throws, drawOnScreen shows no old route.
        naviLine = null;
        try {
            // Finds the yard that holds the target slot's point; its code must parse as an int,
            // and a NumberFormatException falls into the RuntimeException branch.
            int dcid = Integer.parseInt(new UcmapBusiness().getDcdm(dcMap, Utils.getPointByBwbh(dwMap, massnum)));
            naviLine = Utils.getNaviLine(dcMap, dwMap, lineMap, nodeMap, currentPoint, massnum, dcid, 0);
            StringBuilder prompt = new StringBuilder();
            // Each MyPoint carries the index of its turn point, and a segment is added only when
            // that index rises. For example, indexes 0,0,2,2,2 give segments for point 0 and point
            // 2, then 到达 with the last point's name.
            int turn = -1;
            for (MyPoint point : naviLine) {
                if (point.getZwIndex() > turn) {
                    turn = point.getZwIndex();
                    prompt.append(naviLine.get(turn).getNodename()).append(point.getZwStr()).append("，");
                }
            }
            // An empty naviLine makes this index -1 and throws, which the RuntimeException branch
            // turns into an empty prompt.
            prompt.append("到达").append(naviLine.get(naviLine.size() - 1).getNodename());
            tv_navi.setText(prompt);
        } catch (RuntimeException e) {
            // 数据中缺少该货位等：不显示路径
            tv_navi.setText("");
        } catch (Exception e) {
            // Any exception that is not a RuntimeException shows its message in place of a prompt.
            tv_navi.setText(e.getMessage());
        }
        // Repaints even after a failure so that a cleared route disappears; the control may still
        // be null, hence the check.
        MapControl control = mapView.getMapControl();
        if (control != null) {
            control.repaint();
        }
    }

    /**
     * Nothing goes into the cached map image; the route changes with every fix, so drawOnScreen
     * draws it on each frame.
     */
    public void drawOnMapCache(Canvas canvas) {
    }

    /**
     * 把路径画在屏幕上。
     */
    public void drawOnScreen(Canvas canvas) {
        MapControl control = mapView.getMapControl();
        // Needs at least two points to form a line, and waits until the display transformation
        // exists.
        if (naviLine == null || naviLine.size() < 2 || control.getDisplay().getDisplayTransformation() == null) {
            return;
        }
        Path path = new Path();
        Point screen = new Point();
        for (int i = 0; i < naviLine.size(); i++) {
            Point p = naviLine.get(i).getPoint();
            // Converts each map point into pixels of the current view into the reused screen
            // point, so panning or zooming redraws the line in the right place.
            control.getDisplay().getDisplayTransformation().fromMapPoint(p.getX(), p.getY(), screen);
            if (i == 0) {
                path.moveTo((float) screen.getX(), (float) screen.getY());
            } else {
                path.lineTo((float) screen.getX(), (float) screen.getY());
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and removing the custom draw stop the event bus and the shared map control
        // from keeping this finished activity.
        EventBus.getDefault().unregister(this);
        if (mapView.getMapControl() != null) {
            mapView.getMapControl().removeCustomDraw(this);
        }
        super.onDestroy();
    }
}
