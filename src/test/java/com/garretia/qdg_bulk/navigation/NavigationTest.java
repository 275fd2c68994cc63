package com.garretia.qdg_bulk.navigation;

import android.content.Intent;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.bean.EventBusLocation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.braverex.gridgis.controls.MapView;
import cn.braverex.gridgis.geometry.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Yard navigation with the port info that the task detail hands on: the port map up to the engine's licence
 * refusal, the car number, and the route to the cargo's unit with its turns, computed again as the location
 * moves and drawn inside the map, which shows the whole port.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void routeToTheUnitIsShownAndDrawnInsideTheMap() throws Exception {
        NavigationActivity navi = open(2, "C03", "119.9890,35.5980,120.0020,35.6040");
        ServerSupport.waitFor(() -> ShadowToast.showedToast("License Error,your machine code is\n-1"));
        assertEquals("鲁B12345", ((TextView) navi.findViewById(R.id.tv_carnum)).getText().toString());

        TextView prompt = navi.findViewById(R.id.tv_navi);
        locate(120.0002, 35.6000);
        ServerSupport.waitFor(() -> prompt.length() > 0);
        assertEquals("东路口左转，到达终点附近", prompt.getText().toString());
        // a port wider than tall: the fix on its east road and both ends of the port are in view
        MapView map = navi.findViewById(R.id.map_view);
        Point screen = new Point();
        for (double[] p : new double[][]{{120.0002, 35.6000}, {120.0019, 35.6010}, {119.9891, 35.6010}}) {
            map.getMapControl().getDisplay().getDisplayTransformation().fromMapPoint(p[0], p[1], screen);
            assertTrue(screen.getX() >= 0 && screen.getX() <= map.getWidth() && screen.getY() >= 0 && screen.getY() <= map.getHeight());
        }
        locate(120.0010, 35.6001);
        assertEquals("到达终点附近", prompt.getText().toString());
    }

    @Test
    public void errorsShowTheirMessageOrNothing() throws Exception {
        // a server that answers 404, more times than the client keeps connections: each time its message
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            open("maps.example/gone", 2, "C03", BOUNDS);
            ServerSupport.waitFor(() -> ShadowToast.showedToast("Exception:服务器状态异常！"));
        }
        // no yard data for the port
        open(9, "C03", BOUNDS);
        ServerSupport.waitFor(() -> ShadowToast.showedToast("港区代码不存在"));
        // a unit the yard lacks: nothing shown, no crash; a unit outside every yard's roads: no route
        TextView none = open(4, "Z99", BOUNDS).findViewById(R.id.tv_navi);
        TextView prompt = open(4, "B09", BOUNDS).findViewById(R.id.tv_navi);
        locate(119.9002, 35.5000);
        ServerSupport.waitFor(() -> prompt.length() > 0);
        assertEquals("当前堆场入口个数为0!", prompt.getText().toString());
        locate(119.9005, 35.5000);
        assertEquals("", none.getText().toString());
    }

    private static final String BOUNDS = "119.8990,35.4990,119.9020,35.5020";

    private static NavigationActivity open(int gqdm, String massnum, String bounds) {
        return open("maps.example/navi", gqdm, massnum, bounds);
    }

    private static NavigationActivity open(String serverip, int gqdm, String massnum, String bounds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra("carnum", "鲁B12345").putExtra("massnum", massnum).putExtra("serverip", serverip)
                .putExtra("mapip", "maps.example/navi/map").putExtra("gqdm", gqdm).putExtra("layers", "road,yard,mass")
                .putExtra("bounds", bounds);
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    private static void locate(double longitude, double latitude) {
        EventBusLocation location = new EventBusLocation();
        location.longitude = longitude;
        location.latitude = latitude;
        EventBus.getDefault().post(location);
    }
}
