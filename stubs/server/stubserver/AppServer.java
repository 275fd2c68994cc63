/*
 * Plays the app's HTTP and HTTPS servers from one handler, which picks a site by the Host header
 * and the path. Paths under /api/roadapp on the app host go to the road-app API, msgForAndroid.do
 * on the tracking and port hosts goes to the GPS and port-info service, /navi/cljk.do on the map
 * host goes to the offline-map service, and every other path is looked up in a file table keyed by
 * host plus path. The constructor reads data.json and fills that table with generated pictures,
 * one-page PDFs, APK-shaped zips and password-protected map packages. API endpoints outside OPEN
 * need the JSESSIONID cookie that login sets; calls run one at a time under the server's lock and
 * change the parsed JSON tree in place. gpsData and accessLog hand out copies of the stored GPS
 * points and request lines.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had here: the road-app API under
 * https://www.harbor-app.example/api/roadapp (every QDG_url endpoint), the GPS upload of
 * tracking.example / tracking.harbor-app.example, the port base info of port-navigation.example,
 * the offline map list, map packages and yard data under maps.example/navi, and the images, web
 * pages, APK and PDF files that the app loads by URL. One handler serves them all on port 80 and
 * 443 and tells the sites apart by the Host header. The app reaches it through
 * -Djdk.net.hosts.file=stubs/server/hosts and a trust store holding this server's certificate.
 * Its starting data is stubs/server/data.json; changes live in memory until it stops.
 */
public class AppServer implements HttpHandler {

    public static final String API = "/api/roadapp";
    public static final String APP_HOST = "www.harbor-app.example";
    public static final String MAP_HOST = "maps.example";

    /** Endpoints that come before a login and answer without a session. */
    private static final Set<String> OPEN = new HashSet<String>(java.util.Arrays.asList(
            "/user/login.do", "/user/logout.do", "/version/appGetVersion.do",
            "/dailyRevelations/appGetDailyRevelations.do", "/regedit/appDbcRegisterDryDriver.do",
            "/driver/appDbcDriverIfExist.do", "/regedit/appSendSmsCode.do", "/regedit/appRetrieveAccount.do",
            "/upload/upload.do", "/driver/changePhone.do"));

    private final JSONObject data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** host + path → stored file (seeded files, APKs, map packages, uploads). */
    private final Map<String, Stored> files = new ConcurrentHashMap<String, Stored>();
    /** phone → the last SMS code sent to it. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final JSONArray gps = new JSONArray();
    /** Access log: method and request URI (path and query string) of each request, in order. */
    private final List<String> accessLog = new CopyOnWriteArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    private HttpServer http;
    private HttpsServer https;

    static class Session {
        int driverId;
        String carId;
        String token;
    }

    static class Stored {
        final byte[] bytes;
        final String type;

        Stored(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static class Request {
        String method;
        String host;
        String path;
        Map<String, String> params = new HashMap<String, String>();
        String fileName;
        byte[] file;
        Session session;
        String sessionId;
    }

    public AppServer(File dataFile) throws Exception {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object o : data.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            URI uri = URI.create(f.getString("url").replace(" ", "%20"));
            String url = f.getString("url");
            String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
            if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
            String type = f.getString("type") != null ? f.getString("type") : typeOf(path);
            byte[] bytes;
            if (type.startsWith("image/")) {
                bytes = image(Color.decode(f.getString("color")), type.endsWith("png") ? "png" : "jpg");
            } else if (type.equals("application/pdf")) {
                bytes = pdf(f.getString("text"));
            } else {
                bytes = f.getString("text").getBytes(StandardCharsets.UTF_8);
            }
            files.put(uri.getHost() + path, new Stored(bytes, type));
        }
        for (Object o : data.getJSONArray("versions")) {
            JSONObject v = (JSONObject) o;
            files.put(APP_HOST + "/apk/" + v.getString("file"), new Stored(apk(v), "application/vnd.android.package-archive"));
        }
        for (Object o : data.getJSONArray("offlineMaps")) {
            JSONObject m = (JSONObject) o;
            byte[] zip = mapPackage(m);
            m.put("LENGTH", String.valueOf(zip.length));
            files.put(MAP_HOST + "/navi/version/" + m.getString("FILENAME"), new Stored(zip, "application/zip"));
        }
    }

    /** Starts on the given ports (0 picks a free one); the key store holds the TLS key pair. */
    public void start(int httpPort, int httpsPort, File keyStore, String password) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Starts with the data file, key store and ports of the README (80 and 443). */
    public static AppServer start() throws Exception {
        AppServer server = new AppServer(new File(System.getProperty("stubserver.data", "stubs/server/data.json")));
        server.start(Integer.getInteger("stubserver.http", 80), Integer.getInteger("stubserver.https", 443),
                new File(System.getProperty("stubserver.keystore", "target/stubserver/keystore.p12")),
                System.getProperty("stubserver.password", "stubserver"));
        return server;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** The GPS points stored by saveGpsData, oldest first. */
    public synchronized JSONArray gpsData() {
        return (JSONArray) gps.clone();
    }

    /** The access log lines so far, such as "GET /api/roadapp/user/logout.do?a=1". */
    public List<String> accessLog() {
        return new ArrayList<String>(accessLog);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("stubserver.data", args[0]);
        AppServer server = start();
        System.out.println("stub server on http " + server.httpPort() + " and https " + server.httpsPort());
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Request req = read(ex);
            if (req.host.equals(APP_HOST) && req.path.startsWith(API + "/")) {
                api(ex, req);
            } else if (req.path.endsWith("/msgForAndroid.do")
                    && (req.host.equals("tracking.example") || req.host.equals("tracking.harbor-app.example")
                    || req.host.equals("port-navigation.example"))) {
                portService(ex, req);
            } else if (req.host.equals(MAP_HOST) && req.path.equals("/navi/cljk.do")) {
                mapService(ex, req);
            } else {
                Stored f = files.get(req.host + req.path);
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        accessLog.add(req.method + " " + ex.getRequestURI());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "";
        if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
        req.host = host.toLowerCase();
        req.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    req.sessionId = kv[1];
                    req.session = sessions.get(kv[1]);
                }
            }
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseMultipart(byte[] body, String type, Request req) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.fileName = fileName;
                req.file = content;
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whole file, or from the first byte of a "Range: bytes=N-" / "bytes=N-M" request on. */
    private static void sendFile(HttpExchange ex, Stored f) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            int total = f.bytes.length;
            int start = se[0].isEmpty() ? total - Integer.parseInt(se[1]) : Integer.parseInt(se[0]);
            int end = se.length > 1 && !se[1].isEmpty() && !se[0].isEmpty() ? Math.min(Integer.parseInt(se[1]), total - 1) : total - 1;
            if (start < 0 || start >= total || end < start) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            send(ex, 206, f.type, java.util.Arrays.copyOfRange(f.bytes, start, end + 1));
            return;
        }
        send(ex, 200, f.type, f.bytes);
    }

    // ---------------------------------------------------------------- road-app API

    private static JSONObject reply(boolean success, String code, String message, JSONObject data) {
        JSONObject r = new JSONObject(true);
        r.put("success", success);
        r.put("code", code);
        r.put("message", message);
        r.put("login", true);
        r.put("data", data == null ? new JSONObject() : data);
        return r;
    }

    private static JSONObject ok(String message, JSONObject data) {
        return reply(true, "1", message, data);
    }

    private static JSONObject fail(String message) {
        return reply(false, "-1", message, null);
    }

    private static JSONObject with(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private void api(HttpExchange ex, Request req) throws Exception {
        String ep = req.path.substring(API.length());
        JSONObject r;
        if (req.session == null && !OPEN.contains(ep)) {
            r = reply(false, "-2", "登录超时，请重新登录", null);
            r.put("login", false);
        } else {
            synchronized (this) {
                r = call(ep, req, ex);
            }
            if (r == null) {
                send(ex, 404, "text/plain", ("no endpoint " + ep).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (req.session != null && !r.containsKey("token")) r.put("token", req.session.token);
        }
        sendJson(ex, r);
    }

    private JSONObject call(String ep, Request req, HttpExchange ex) throws Exception {
        Map<String, String> p = req.params;
        Session s = req.session;
        if (ep.equals("/user/login.do")) return login(p, ex);
        if (ep.equals("/user/logout.do")) {
            if (req.sessionId != null) sessions.remove(req.sessionId);
            return ok("注销成功", null);
        }
        if (ep.equals("/version/appGetVersion.do")) {
            JSONArray list = new JSONArray();
            for (Object o : data.getJSONArray("versions")) {
                JSONObject v = (JSONObject) o;
                JSONObject apk = new JSONObject(true);
                apk.put("version_code", v.getString("version_code"));
                apk.put("version_name", v.getString("version_name"));
                apk.put("download_url", "https://" + APP_HOST + "/apk/" + v.getString("file"));
                apk.put("update_log", v.getString("update_log"));
                apk.put("update_time", v.getString("update_time"));
                list.add(apk);
            }
            return ok("", with("versionCol", list));
        }
        if (ep.equals("/dailyRevelations/appGetDailyRevelations.do")) {
            return ok("", with("DailyRevelationsCol", current(data.getJSONArray("dailyNotices"))));
        }
        if (ep.equals("/announcement/appGetAnnouncement.do")) {
            JSONObject d = with("AnnouncementCol", current(data.getJSONArray("announcements")));
            d.put("totalTitle", data.getString("announcementTitle"));
            return ok("", d);
        }
        if (ep.equals("/regedit/appSendSmsCode.do")) {
            String phone = p.get("phone");
            if (!isMobile(phone)) return fail("手机号格式不正确");
            // No SMS leaves this server. The six-digit code is zero-padded (a draw of 42 gives
            // "000042"), kept in smsCodes for saveCar to check when a car is added, and returned
            // in the reply as verificationCode.
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            return ok("验证码已发送", with("verificationCode", code));
        }
        if (ep.equals("/regedit/appRetrieveAccount.do")) {
            JSONObject d = driverByPersonId(p.get("person_id"));
            if (d == null || !d.getBooleanValue("complete")) return fail("未找到该身份证号注册的账号");
            return ok("", with("phone", d.getString("phone")));
        }
        if (ep.equals("/upload/upload.do")) {
            if (req.file == null || req.file.length == 0) return fail("没有上传文件");
            String type = p.get("type") == null || !p.get("type").matches("[a-z]+") ? "other" : p.get("type");
            String ext = req.fileName != null && req.fileName.lastIndexOf('.') >= 0
                    ? req.fileName.substring(req.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
            if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
            String path = "/files/upload/" + type + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
            files.put(APP_HOST + path, new Stored(req.file, typeOf(path)));
            return ok("上传成功", with("url", "https://" + APP_HOST + path));
        }
        if (ep.equals("/driver/appDbcDriverIfExist.do")) {
            JSONObject d = driverByPersonId(p.get("person_id"));
            if (d == null) return ok("", null);
            JSONObject r = reply(false, "-1", "该身份证号已存在", driverInfo(d));
            return r;
        }
        if (ep.equals("/regedit/appDbcRegisterDryDriver.do")) return register(p);
        if (ep.equals("/driver/changePhone.do")) {
            JSONObject d = driverByPersonId(p.get("idNumber"));
            if (d == null || !d.getString("phone").equals(p.get("oldPhone"))) return fail("原手机号与身份证号不匹配");
            String phone = p.get("phone");
            if (!isMobile(phone)) return fail("手机号格式不正确");
            JSONObject other = driverByPhone(phone);
            if (other != null && other != d) return fail("该手机号已被其他账号使用");
            d.put("phone", phone);
            return ok("手机号修改成功", null);
        }

        // ---- everything below needs a session
        JSONObject me = driverById(s.driverId);
        if (ep.equals("/driver/appGetLoginDriverInfo.do")) return ok("", with("driverCol", driverInfo(me)));
        if (ep.equals("/driver/appDbcUpdateDryDriver.do")) return updateDriver(me, p);
        if (ep.equals("/driver/appGetCarDriverList.do") || ep.equals("/driver/noSyncDriverList.do")) {
            boolean noSync = ep.equals("/driver/noSyncDriverList.do");
            JSONArray list = new JSONArray();
            for (JSONObject d : rows("drivers")) {
                if (d.getString("corp_id").equals(me.getString("corp_id")) && !d.getString("corp_id").isEmpty()
                        && (!noSync || !d.getBooleanValue("sync"))) {
                    list.add(driverInfo(d));
                }
            }
            return ok("", with("driverCol", list));
        }
        if (ep.equals("/driver/appDbcDeleteRelation.do")) {
            JSONObject d = driverById(toInt(p.get("id")));
            if (d == null || !d.getString("corp_id").equals(me.getString("corp_id"))) return fail("该司机不属于本企业");
            d.put("corp_id", "");
            d.put("user_company", "");
            return ok("解绑成功", null);
        }
        if (ep.equals("/regedit/updatePassword.do")) {
            JSONObject car = carByNo(p.get("car_no"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不属于当前账号");
            if (!validPassword(p.get("password"))) return fail("密码需8-20位，且不能是纯数字或纯字母");
            me.put("password", p.get("password"));
            return ok("密码修改成功", null);
        }

        // vehicles
        if (ep.equals("/car/appDbcCarList.do")) return ok("", with("list", carsOf(s.driverId)));
        if (ep.equals("/car/appCarGetCarNo.do")) {
            if (p.get("driver_id") != null && toInt(p.get("driver_id")) != s.driverId) return fail("司机信息不一致");
            return ok("", with("carNoList", carsOf(s.driverId)));
        }
        if (ep.equals("/car/appDbcCheckCar.do")) {
            JSONObject car = carById(p.get("car_id"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不存在");
            s.carId = car.getString("id");
            return ok("绑定成功", with("car", carOut(car)));
        }
        if (ep.equals("/regedit/appDbcCarIfExist.do")) {
            JSONObject car = carByNo(p.get("car_no"));
            if (car == null) return ok("车辆可以注册", null);
            JSONArray one = new JSONArray();
            one.add(carOut(car));
            return reply(false, "-1", "该车辆已存在", with("trailCol", one));
        }
        if (ep.equals("/car/appDbcDryCarAdd.do")) return saveCar(null, p, s);
        if (ep.equals("/car/appDbcDryCarUpdate.do")) {
            JSONObject car = carById(p.get("id"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不存在");
            return saveCar(car, p, s);
        }
        if (ep.equals("/car/appDbcDryCarRemove.do")) {
            JSONObject car = carById(p.get("car_id"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不存在");
            for (JSONObject b : rows("bills")) {
                if (b.getString("car_no").equals(car.getString("car_no")) && b.getIntValue("status") < 2) return fail("该车辆有未完成的任务，不能删除");
            }
            data.getJSONArray("cars").remove(car);
            if (car.getString("id").equals(s.carId)) s.carId = null;
            return ok("删除成功", null);
        }
        if (ep.equals("/car/appCarInfo.do")) {
            JSONObject car = boundCar(s);
            if (car == null) return fail("未绑定车辆");
            return ok("", with("car", carOut(car)));
        }
        if (ep.equals("/car/appBindCarAndStation.do")) {
            JSONObject car = boundCar(s);
            JSONObject st = byKey("stations", "id", p.get("station_id"));
            if (car == null) return fail("未绑定车辆");
            if (st == null) return fail("站点不存在");
            car.put("corp_id", st.getString("id"));
            car.put("corp_name", st.getString("name"));
            return ok("站点绑定成功", null);
        }
        if (ep.equals("/car/checkCarZhouNum.do")) {
            JSONObject car = boundCar(s);
            if (car == null) return fail("未绑定车辆");
            if (isEmpty(car.getString("zhou_num"))) return reply(false, "-1", "请完善车辆轴数", carOut(car));
            return ok("", null);
        }
        if (ep.equals("/car/updateCarZHouNum.do")) {
            JSONObject car = boundCar(s);
            if (car == null) return fail("未绑定车辆");
            if (toInt(p.get("zhou_num")) <= 0 || toDouble(p.get("car_load")) <= 0) return fail("轴数和载重须大于0");
            car.put("zhou_num", p.get("zhou_num"));
            car.put("car_load", p.get("car_load"));
            return ok("更新成功", null);
        }
        if (ep.equals("/car/getLastZhouNumCarLoad.do")) {
            JSONObject car = carByNo(p.get("carNo"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不存在");
            JSONObject d = new JSONObject(true);
            d.put("lastCarLoad", car.getString(car.containsKey("last_car_load") ? "last_car_load" : "car_load"));
            d.put("lastZhouNum", car.getString(car.containsKey("last_zhou_num") ? "last_zhou_num" : "zhou_num"));
            return ok("", d);
        }
        if (ep.equals("/regedit/appGetAllStation.do")) return ok("", with("stationCol", data.getJSONArray("stations")));
        if (ep.equals("/regedit/appGetCarCode.do")) return ok("", with("carCode", data.getJSONArray("carTypes")));
        if (ep.equals("/car/vehicleEmissionStatus.do")) return ok("", with("vehEmissionStandardsList", data.getJSONArray("standards")));

        // trailers
        if (ep.equals("/car/appDbcCarTrailerList.do")) {
            JSONArray list = new JSONArray();
            for (JSONObject t : rows("trailers")) if (t.getIntValue("driver_id") == s.driverId) list.add(t);
            return ok("", with("trailCol", list));
        }
        if (ep.equals("/car/appDbcCarTrailerIfExist.do")) {
            if (isEmpty(p.get("car_no"))) return fail("挂车号不能为空");
            return byKey("trailers", "car_no", p.get("car_no")) == null ? ok("", null) : fail("该挂车已存在");
        }
        if (ep.equals("/car/appDbcCarTrailerInsert.do") || ep.equals("/car/appDbcCarTrailerUpdate.do")) {
            boolean insert = ep.endsWith("Insert.do");
            JSONObject t = insert ? new JSONObject(true) : byKey("trailers", "id", p.get("id"));
            if (t == null || (!insert && t.getIntValue("driver_id") != s.driverId)) return fail("挂车不存在");
            JSONObject same = byKey("trailers", "car_no", p.get("car_no"));
            if (isEmpty(p.get("car_no")) || (same != null && same != t)) return fail("挂车号为空或已存在");
            for (String k : new String[]{"car_no", "car_load", "certificate_no", "if_default", "certificate_date", "license_date",
                    "certificate_photo_url", "license_photo_url"}) {
                if (p.containsKey(k)) t.put(k, p.get(k));
            }
            if (insert) {
                t.put("id", String.valueOf(nextId++));
                t.put("driver_id", s.driverId);
                t.put("if_audit", "0");
                t.put("if_lock", "0");
                data.getJSONArray("trailers").add(t);
            }
            if ("1".equals(t.getString("if_default"))) {
                for (JSONObject o : rows("trailers")) if (o != t && o.getIntValue("driver_id") == s.driverId) o.put("if_default", "0");
            }
            return ok(insert ? "添加成功" : "修改成功", null);
        }
        if (ep.equals("/car/appDbcCarTrailerDel.do")) {
            JSONObject t = byKey("trailers", "id", p.get("id"));
            if (t == null || t.getIntValue("driver_id") != s.driverId) return fail("挂车不存在");
            data.getJSONArray("trailers").remove(t);
            return ok("删除成功", null);
        }

        // tasks
        if (ep.equals("/car/appCarGetLineList.do")) return ok("", with("taskCol", data.getJSONArray("lines")));
        if (ep.equals("/car/appCarGetAimList.do")) {
            JSONArray list = new JSONArray();
            JSONObject line = byKey("lines", "id", p.get("lineId"));
            for (JSONObject pl : rows("places")) {
                if (line != null && pl.getString("line_id").equals(line.getString("id"))) {
                    JSONObject o = pl.clone();
                    o.put("line_name", line.getString("line_name"));
                    list.add(o);
                }
            }
            return ok("", with("taskCol", list));
        }
        if (ep.equals("/task/appCarGetTaskList.do")) return ok("", with("taskCol", page(openTasks(p), p)));
        if (ep.equals("/task/ifKh.do")) {
            JSONObject t = byKey("tasks", "task_id", p.get("task_id"));
            if (t == null) return reply(false, "-1", "任务不存在", null);
            return "1".equals(t.getString("if_kh")) ? ok("该任务货物控货中", null) : reply(false, "-1", "未控货", null);
        }
        if (ep.equals("/task/appDbcCarBillSave.do")) return grab(me, s, p);
        if (ep.equals("/task/appGetCarCurrentTask.do")) {
            JSONObject car = carByNo(p.get("carNo"));
            if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不存在");
            JSONArray list = new JSONArray();
            for (JSONObject b : rows("bills")) {
                if (b.getString("car_no").equals(car.getString("car_no")) && b.getIntValue("status") < 2) list.add(b);
            }
            return ok("", with("taskCol", page(list, p)));
        }
        if (ep.equals("/task/appGetCarHisTask.do")) {
            JSONArray list = new JSONArray();
            for (JSONObject b : rows("bills")) if (b.getIntValue("driver_id") == s.driverId && b.getIntValue("status") == 2) list.add(b);
            // newest first
            java.util.Collections.sort(list, new java.util.Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return String.valueOf(((JSONObject) b).getString("report_time")).compareTo(String.valueOf(((JSONObject) a).getString("report_time")));
                }
            });
            return ok("", with("taskCol", page(list, p)));
        }
        if (ep.equals("/task/appAllTaskNum.do")) {
            int n = 0;
            for (JSONObject b : rows("bills")) if (b.getIntValue("driver_id") == toInt(p.get("driver_id"))) n++;
            return ok("", with("taskNum", String.valueOf(n)));
        }
        if (ep.equals("/task/appDeleteBill.do") || ep.equals("/task/appEndTask.do")
                || ep.equals("/task/appUploadPound.do") || ep.equals("/task/appBzhpTask.do")) {
            JSONObject b = byKey("bills", "id", p.containsKey("bill_id") ? p.get("bill_id") : p.get("id"));
            if (b == null || b.getIntValue("driver_id") != s.driverId || b.getIntValue("status") >= 2) return fail("任务不存在或已结束");
            return billAction(ep, b, p);
        }
        return null;
    }

    private JSONObject login(Map<String, String> p, HttpExchange ex) {
        JSONObject d = driverByPhone(p.get("user_loginname"));
        if (d == null || !d.getString("password").equals(p.get("user_password"))) return fail("用户名或密码错误");
        if ("1".equals(d.getString("if_lock"))) return fail("账号已锁定");
        if (!d.getBooleanValue("complete")) {
            // the account was entered for the driver: he completes it on the registration screen
            return reply(true, "2", "请完善司机信息", driverInfo(d));
        }
        Session s = new Session();
        s.driverId = d.getIntValue("id");
        s.token = UUID.randomUUID().toString().replace("-", "");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, s);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
        JSONObject user = new JSONObject(true);
        user.put("driver_id", d.getString("id"));
        user.put("user_name", d.getString("driver"));
        user.put("corp_type", d.getString("corp_type"));
        user.put("corp_id", d.getString("corp_id"));
        user.put("user_company", d.getString("user_company"));
        user.put("user_code", d.getString("user_code"));
        JSONObject r = ok("登录成功", user);
        r.put("token", s.token);
        return r;
    }

    private JSONObject register(Map<String, String> p) {
        String personId = p.get("person_id") == null ? "" : p.get("person_id").toUpperCase();
        String phone = p.get("phone");
        if (isEmpty(p.get("driver")) || personId.length() != 18) return fail("姓名或身份证号不正确");
        if (!isMobile(phone)) return fail("手机号格式不正确");
        if (!validPassword(p.get("password"))) return fail("密码需8-20位，且不能是纯数字或纯字母");
        JSONObject d = driverByPersonId(personId);
        JSONObject byPhone = driverByPhone(phone);
        if (byPhone != null && byPhone != d) return fail("该手机号已注册");
        if (d != null && d.getBooleanValue("complete") && !d.getString("phone").equals(phone)) {
            JSONObject r = reply(false, "603", "该身份证已用其他手机号注册，是否修改手机号？", with("oldPhone", d.getString("phone")));
            return r;
        }
        if (d != null && d.getBooleanValue("complete")) return fail("该司机已注册，请直接登录");
        if (d == null) {
            d = new JSONObject(true);
            d.put("id", nextId++);
            d.put("personid", personId);
            d.put("if_audit", "0");
            d.put("if_lock", "0");
            d.put("add_time", now());
            d.put("note", "");
            d.put("corp_id", "");
            d.put("corp_type", "");
            d.put("user_company", "");
            d.put("user_code", "");
            d.put("sync", false);
            data.getJSONArray("drivers").add(d);
        }
        copyDriverFields(d, p);
        d.put("complete", true);
        return ok("注册成功", null);
    }

    private JSONObject updateDriver(JSONObject me, Map<String, String> p) {
        if (toInt(p.get("id")) != me.getIntValue("id")) return fail("只能修改本人信息");
        String phone = p.get("phone");
        if (!isMobile(phone)) return fail("手机号格式不正确");
        if (!phone.equals(me.getString("phone"))) {
            // a new phone goes through the phone change screen (SMS to the new number)
            return reply(false, "603", "手机号变更需验证新手机号，是否修改手机号？", with("oldPhone", me.getString("phone")));
        }
        if (!isEmpty(p.get("password")) && !validPassword(p.get("password"))) return fail("密码需8-20位，且不能是纯数字或纯字母");
        String personId = p.get("person_id") == null ? "" : p.get("person_id").toUpperCase();
        JSONObject other = driverByPersonId(personId);
        if (personId.length() != 18 || (other != null && other != me)) return fail("身份证号不正确或已被使用");
        me.put("personid", personId);
        copyDriverFields(me, p);
        return ok("修改成功", null);
    }

    private static void copyDriverFields(JSONObject d, Map<String, String> p) {
        for (String k : new String[]{"driver", "first_time", "certificate_no", "valid_time", "if_default", "relation_type", "phone",
                "personid_photo_url", "personid_back_url", "certificate_photo_url", "real_head_photo"}) {
            if (p.containsKey(k)) d.put(k, p.get(k));
        }
        if (!isEmpty(p.get("password"))) d.put("password", p.get("password"));
    }

    private JSONObject saveCar(JSONObject car, Map<String, String> p, Session s) {
        boolean add = car == null;
        String carNo = p.get("car_no");
        if (isEmpty(carNo) || carNo.length() < 7) return fail("车牌号不正确");
        JSONObject same = carByNo(carNo);
        if (same != null && same != car) return fail("该车辆已存在");
        if (toDouble(p.get("car_load")) <= 0) return fail("配载吨数须大于0");
        if (byKey("carTypes", "id", p.get("car_type_id")) == null) return fail("车辆类型不存在");
        JSONObject st = byKey("stations", "id", p.get("station_id"));
        if (st == null) return fail("站点不存在");
        if (add) {
            String code = smsCodes.get(String.valueOf(p.get("car_tel")));
            if (code == null) return fail("请先获取车辆电话的验证码");
            if (!validPassword(p.get("password"))) return fail("密码需8-20位，且不能是纯数字或纯字母");
            car = new JSONObject(true);
            car.put("id", String.valueOf(nextId++));
            car.put("driver_id", s.driverId);
            car.put("if_audit", "0");
            car.put("audit_status", "0");
            car.put("if_lock", "0");
            car.put("zhou_num", "");
            car.put("note", "");
            car.put("environmental_documents_photo", "");
            car.put("ct_emission_standards", "");
            smsCodes.remove(p.get("car_tel"));
        }
        for (String k : new String[]{"car_no", "car_tel", "car_load", "car_type_id", "certificate_date", "license_date",
                "certificate_photo_url", "license_photo_url", "certificate_no", "if_default", "energy_type", "car_no_color",
                "ct_emission_standards", "environmental_documents_photo", "password"}) {
            if (p.containsKey(k) && !"null".equals(p.get(k))) car.put(k, p.get(k));
        }
        car.put("corp_id", st.getString("id"));
        car.put("corp_name", st.getString("name"));
        if (add) data.getJSONArray("cars").add(car);
        if ("1".equals(car.getString("if_default"))) {
            for (JSONObject o : rows("cars")) if (o != car && o.getIntValue("driver_id") == s.driverId) o.put("if_default", "0");
        }
        return ok(add ? "添加成功" : "修改成功", null);
    }

    private JSONArray openTasks(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject t : rows("tasks")) {
            if (t.getDoubleValue("task_rest") <= 0) continue;
            if (!match(p.get("plan_type"), t.getString("plan_type"))) continue;
            if (!match(p.get("loadPlace"), t.getString("place_type"))) continue;
            if (!match(p.get("lineId"), t.getString("line_id"))) continue;
            if (!match(p.get("unLoadPlace"), t.getString("unload_place_id"))) continue;
            if (!isEmpty(p.get("startTime")) && !"null".equals(p.get("startTime"))
                    && t.getString("end_time").compareTo(p.get("startTime")) < 0) continue;
            if (!contains(t.getString("tdh"), p.get("tdh")) || !contains(t.getString("send_corp"), p.get("send_corp"))) continue;
            list.add(t);
        }
        return list;
    }

    private static boolean match(String filter, String value) {
        return isEmpty(filter) || "null".equals(filter) || filter.equals(value);
    }

    private static boolean contains(String value, String filter) {
        return isEmpty(filter) || "null".equals(filter) || (value != null && value.contains(filter));
    }

    private static JSONArray page(JSONArray list, Map<String, String> p) {
        int size = toInt(p.get("pageSize"));
        if (size <= 0) return list;
        int begin = p.containsKey("beginRow") ? toInt(p.get("beginRow")) : (toInt(p.get("pageNo")) - 1) * size + 1;
        JSONArray out = new JSONArray();
        for (int i = Math.max(begin, 1) - 1; i < list.size() && out.size() < size; i++) out.add(list.get(i));
        return out;
    }

    private JSONObject grab(JSONObject me, Session s, Map<String, String> p) {
        if (toInt(p.get("id")) != me.getIntValue("id")) return fail("司机信息不一致");
        JSONObject t = byKey("tasks", "task_id", p.get("task_id"));
        if (t == null) return fail("任务不存在");
        if (t.getString("end_time").compareTo(now()) < 0) return fail("任务已过期");
        JSONObject car = carByNo(p.get("car_no"));
        if (car == null || car.getIntValue("driver_id") != s.driverId) return fail("车辆不属于当前司机");
        if (isEmpty(car.getString("corp_id"))) return reply(false, "0", "车辆未维护所属站点，请先维护站点", null);
        for (JSONObject b : rows("bills")) {
            if (b.getString("car_no").equals(car.getString("car_no")) && b.getIntValue("status") < 2) return fail("该车辆有未完成的任务");
        }
        double amount = toDouble(p.get("plan_ton"));
        if (amount <= 0) amount = toDouble(p.get("car_load"));
        if (amount <= 0) return fail("请填写吨数");
        double limit = t.getDoubleValue("limit_number");
        if (limit > 0 && amount > limit) return fail("单车吨数不能超过" + t.getString("limit_number"));
        double rest = t.getDoubleValue("task_rest");
        if (amount > rest) return fail("任务余量不足，剩余" + t.getString("task_rest"));
        t.put("task_rest", num(rest - amount));
        JSONObject b = new JSONObject(true);
        b.put("id", String.valueOf(nextId++));
        b.put("task_id", t.getString("task_id"));
        b.put("driver_id", me.getIntValue("id"));
        b.put("car_no", car.getString("car_no"));
        b.put("driver", p.get("driver"));
        b.put("phone", p.get("phone"));
        b.put("personid", p.get("personid"));
        for (String k : new String[]{"mt_code", "plan_type", "unload_place", "load_place", "tdh", "cargoname", "cargoloccode",
                "send_corp", "send_corp_tel", "line_id", "start_time", "end_time", "task_unit", "settle", "settle_type"}) {
            b.put(k, t.getString(k));
        }
        b.put("new_cargoloccode", "");
        b.put("plan_ton", String.valueOf(num(amount)));
        b.put("pick_time", p.get("pick_time"));
        b.put("zhou_num", p.get("zhou_num"));
        b.put("car_load", p.get("car_load"));
        b.put("input_time", now());
        b.put("if_del", "0");
        b.put("if_confirm", "0");
        b.put("if_print", "0");
        b.put("if_upload", "0");
        b.put("if_end", "0");
        b.put("if_inport", "0");
        b.put("if_outport", "0");
        b.put("status", 0);
        data.getJSONArray("bills").add(b);
        if (!isEmpty(p.get("zhou_num"))) car.put("last_zhou_num", p.get("zhou_num"));
        if (!isEmpty(p.get("car_load"))) car.put("last_car_load", p.get("car_load"));
        return ok("抢单成功", with("bill_id", b.getString("id")));
    }

    private JSONObject billAction(String ep, JSONObject b, Map<String, String> p) {
        if (ep.equals("/task/appDeleteBill.do")) {
            if (!"0".equals(b.getString("if_confirm"))) return fail("任务已审核，不能删除");
            JSONObject t = byKey("tasks", "task_id", b.getString("task_id"));
            if (t != null) t.put("task_rest", num(t.getDoubleValue("task_rest") + toDouble(b.getString("plan_ton"))));
            data.getJSONArray("bills").remove(b);
            return ok("删除成功", null);
        }
        if (ep.equals("/task/appBzhpTask.do")) {
            b.put("if_bzhp", "1");
            return ok("已提交扒载/回皮处理", null);
        }
        if (!"1".equals(b.getString("if_confirm"))) return fail("任务未审核");
        if (toDouble(p.get("reach_weight")) <= 0) return fail("请填写净重");
        if (ep.equals("/task/appUploadPound.do")) {
            if (!"1".equals(b.getString("plan_type"))) return fail("卸货任务请使用结束任务");
            if (isEmpty(p.get("upload_url")) || !files.containsKey(hostPath(p.get("upload_url")))) return fail("请上传磅单");
            b.put("reach_weight", p.get("reach_weight"));
            b.put("upload_url", p.get("upload_url"));
            b.put("if_upload", "1");
            b.put("status", 1);
            return ok("磅单上传成功", null);
        }
        if (!"0".equals(b.getString("plan_type"))) return fail("装货任务请上传磅单");
        if (!"1".equals(b.getString("if_print"))) return fail("任务未出单");
        if (!isEmpty(p.get("upload_url")) && !"null".equals(p.get("upload_url"))) {
            if (!files.containsKey(hostPath(p.get("upload_url")))) return fail("磅单不存在，请重新上传");
            b.put("upload_url", p.get("upload_url"));
            b.put("if_upload", "1");
        }
        b.put("reach_weight", p.get("reach_weight"));
        b.put("short_fall", p.get("short_fall"));
        b.put("if_end", "1");
        b.put("report_time", now());
        b.put("status", 2);
        return ok("任务已结束", null);
    }

    // ---------------------------------------------------------------- other sites

    private void portService(HttpExchange ex, Request req) throws IOException {
        String method = req.params.get("method");
        JSONObject r = new JSONObject(true);
        if ("saveGpsData".equals(method)) {
            JSONObject point = new JSONObject(true);
            for (String k : new String[]{"lon", "lat", "speed", "cph"}) point.put(k, req.params.get(k));
            if (toDouble(point.getString("lon")) == 0 && toDouble(point.getString("lat")) == 0) {
                r.put("isTrue", false);
                r.put("errMsg", "坐标无效");
            } else {
                point.put("time", now());
                synchronized (this) {
                    gps.add(point);
                }
                r.put("isTrue", true);
                r.put("errMsg", "");
            }
        } else if ("getAllBaseInfo".equals(method) && req.host.equals("port-navigation.example")) {
            JSONObject port = byKey("ports", "GQDM", req.params.get("gqdm"));
            if (port == null) {
                r.put("isTrue", false);
                r.put("errMsg", "港区代码不存在");
            } else {
                r.putAll(port);
                r.put("isTrue", true);
                r.put("errMsg", "");
            }
        } else {
            r.put("isTrue", false);
            r.put("errMsg", "未知方法 " + method);
        }
        sendJson(ex, r);
    }

    /**
     * maps.example/navi/cljk.do: getOfflineList lists the packages served under /navi/version/;
     * getNaviData gives a port's yard data as the string-keyed row maps that
     * com.yy.navi.Utils.getNaviLine reads (dcMap by yard id, dwMap by mass_num, nodeMap by node id,
     * lineMap by line id; every value a string, "null" for none).
     */
    private void mapService(HttpExchange ex, Request req) throws IOException {
        String method = req.params.get("method");
        JSONObject r = new JSONObject(true);
        if ("getOfflineList".equals(method)) {
            JSONArray list = new JSONArray();
            for (JSONObject m : rows("offlineMaps")) {
                JSONObject o = new JSONObject(true);
                o.put("FILENAME", m.getString("FILENAME"));
                o.put("LENGTH", m.getString("LENGTH"));
                o.put("GQMC", m.getString("GQMC"));
                list.add(o);
            }
            r.put("isTrue", true);
            r.put("mapArray", list);
            r.put("errMsg", "");
        } else if ("getNaviData".equals(method) && data.getJSONObject("yards").containsKey(String.valueOf(req.params.get("gqdm")))) {
            r.put("isTrue", true);
            r.putAll(data.getJSONObject("yards").getJSONObject(req.params.get("gqdm")));
            r.put("errMsg", "");
        } else {
            r.put("isTrue", false);
            r.put("errMsg", "getNaviData".equals(method) ? "港区代码不存在" : "未知方法 " + method);
        }
        sendJson(ex, r);
    }

    // ---------------------------------------------------------------- data helpers

    private List<JSONObject> rows(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : data.getJSONArray(key)) list.add((JSONObject) o);
        return list;
    }

    private JSONObject byKey(String table, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : rows(table)) if (value.equals(o.getString(key))) return o;
        return null;
    }

    private JSONObject driverById(int id) {
        return byKey("drivers", "id", String.valueOf(id));
    }

    private JSONObject driverByPhone(String phone) {
        return byKey("drivers", "phone", phone);
    }

    private JSONObject driverByPersonId(String personId) {
        if (isEmpty(personId)) return null;
        for (JSONObject o : rows("drivers")) if (personId.equalsIgnoreCase(o.getString("personid"))) return o;
        return null;
    }

    private JSONObject carById(String id) {
        return byKey("cars", "id", id);
    }

    private JSONObject carByNo(String carNo) {
        return byKey("cars", "car_no", carNo);
    }

    private JSONObject boundCar(Session s) {
        JSONObject car = carById(s.carId);
        if (car != null) return car;
        for (JSONObject c : rows("cars")) if (c.getIntValue("driver_id") == s.driverId && "1".equals(c.getString("if_default"))) return c;
        return null;
    }

    private JSONArray carsOf(int driverId) {
        JSONArray list = new JSONArray();
        for (JSONObject c : rows("cars")) if (c.getIntValue("driver_id") == driverId) list.add(carOut(c));
        return list;
    }

    /** A car as the app reads it: car_id beside id, the type name, the driver's name and the order state. */
    private JSONObject carOut(JSONObject car) {
        JSONObject o = new JSONObject(true);
        o.putAll(car);
        o.remove("password");
        o.remove("last_car_load");
        o.remove("last_zhou_num");
        o.put("car_id", car.getString("id"));
        JSONObject type = byKey("carTypes", "id", car.getString("car_type_id"));
        o.put("car_type_name", type == null ? "" : type.getString("carType"));
        JSONObject d = driverById(car.getIntValue("driver_id"));
        o.put("driver", d == null ? "" : d.getString("driver"));
        o.put("personid", d == null ? "" : d.getString("personid"));
        // order state: 0 no open bill, 1 a bill waiting for confirmation, 2 a confirmed bill
        o.put("car_receive", "0");
        for (JSONObject b : rows("bills")) {
            if (b.getString("car_no").equals(car.getString("car_no")) && b.getIntValue("status") < 2) {
                o.put("car_receive", "1".equals(b.getString("if_confirm")) ? "2" : "1");
            }
        }
        return o;
    }

    private static JSONObject driverInfo(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.putAll(d);
        o.remove("password");
        o.remove("complete");
        o.remove("sync");
        o.put("relation_id", d.getIntValue("id"));
        return o;
    }

    /** Notices whose start_time..end_time holds now, newest first. */
    private static JSONArray current(JSONArray notices) {
        String now = now();
        JSONArray list = new JSONArray();
        for (Object o : notices) {
            JSONObject n = (JSONObject) o;
            if (n.getString("start_time").compareTo(now) <= 0 && n.getString("end_time").compareTo(now) >= 0) list.add(0, n);
        }
        return list;
    }

    private static String hostPath(String url) {
        try {
            URI uri = URI.create(url);
            return uri.getHost() + uri.getPath();
        } catch (Exception e) {
            return "";
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    private static boolean validPassword(String s) {
        return s != null && s.matches("[\\x21-\\x7e]{8,20}") && !s.matches("\\d+") && !s.matches("[A-Za-z]+");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A whole amount as a long ("170", not "170.0"), any other as it is. */
    private static Number num(double d) {
        return d == Math.rint(d) ? (Number) Long.valueOf((long) d) : (Number) Double.valueOf(d);
    }

    private static String typeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".html")) return "text/html;charset=UTF-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- generated files

    /** A solid picture in the given colour with a darker frame. */
    private static byte[] image(Color color, String format) throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color.darker());
        g.fillRect(0, 0, 320, 160);
        g.setColor(color);
        g.fillRect(8, 8, 304, 144);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A one-page PDF showing one line of (ASCII) text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An APK-shaped zip naming the version it stands for. */
    private static byte[] apk(JSONObject v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"com.garretia.qdg_bulk\" android:versionCode=\"" + v.getString("version_code")
                + "\" android:versionName=\"" + v.getString("version_name") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("assets/update_log.txt"));
        zip.write(v.getString("update_log").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /**
     * The offline map package of one port, made with zip4j 1.3.2 as OfflineMapActivity reads it:
     * standard zip encryption with password 1234 and GBK file names. It holds the port's base
     * info and yard data in a folder named after the port.
     */
    private byte[] mapPackage(JSONObject m) throws Exception {
        String gqdm = m.getString("GQDM");
        JSONObject port = byKey("ports", "GQDM", gqdm);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        String dir = m.getString("GQMC") + "离线地图/";
        entries.put(dir + "港区信息.json", JSON.toJSONString(port).getBytes(StandardCharsets.UTF_8));
        JSONObject yard = data.getJSONObject("yards").getJSONObject(gqdm);
        entries.put(dir + "堆场数据.json", JSON.toJSONString(yard == null ? new JSONObject() : yard).getBytes(StandardCharsets.UTF_8));
        File tmp = File.createTempFile("stubmap", ".zip");
        tmp.delete();
        try {
            ZipFile zip = new ZipFile(tmp);
            zip.setFileNameCharset("GBK");
            for (Iterator<Map.Entry<String, byte[]>> it = entries.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, byte[]> e = it.next();
                ZipParameters zp = new ZipParameters();
                zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                zp.setEncryptFiles(true);
                zp.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                zp.setPassword("1234");
                zp.setSourceExternalStream(true);
                zp.setFileNameInZip(e.getKey());
                zip.addStream(new ByteArrayInputStream(e.getValue()), zp);
            }
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }
}
