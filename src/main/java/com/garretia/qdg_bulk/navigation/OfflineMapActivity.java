/*
 * Lists offline map packages from a server and lets the user download and unpack them, with pause
 * and resume. A background thread fetches the list as JSON into dataList. Tapping a row starts or
 * pauses a MyThread, which streams the file into a ".tmp" file in the external Download folder and
 * saves its byte offset and percent in SharedPreferences. When the download ends, the handler
 * renames the file and starts an UnZipThread, which extracts it into the external storage root.
 * All worker threads report through one Handler, passing the row View in msg.obj, so every view
 * update runs on the UI thread; threadList and zipList are indexed by list position and exist only
 * after GET_SUCCESS.
 */
package com.garretia.qdg_bulk.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.qdg_bulk.R;
import com.yy.navi.ConnectServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线地图下载
 */
public class OfflineMapActivity extends Activity {
    private TextView title_bar_name;
    private ListView lv_map;
    /**
     * Built by the list-fetching thread and read on the UI thread after GET_SUCCESS; a row's
     * position indexes this list, threadList and zipList alike.
     */
    List<OfflinePO> dataList;
    private ProgressDialog _processBar;
    /**
     * Message codes for the handler; the unzip thread posts the literal codes 10000 to 10003
     * instead of named constants.
     */
    static final int DOWN_FINISH = 1;
    static final int DOWN = 2;
    static final int DOWN_ERROR = 3;
    static final int GET_SUCCESS = 4;
    static final int GET_FAIL = 5;
    /**
     * One slot per row; the slot's isFinish flag decides whether a tap on an already downloaded
     * row starts a new extraction.
     */
    private UnZipThread[] zipList;// 解压线程列表
    /**
     * A non-null slot means a download is running for that row, so the next tap on that row pauses
     * it instead of starting one.
     */
    private MyThread[] threadList;//线程列表
    /**
     * Host and path prefix shared by the list request and the file download URLs.
     */
    private String server_ip = "maps.example/navi";
    /**
     * Per file name, the key fileName holds the byte count written so far and fileName +
     * "_progress" holds the percent; both are written by MyThread and read on resume and when the
     * list is built.
     */
    private SharedPreferences _prefs;
    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * workers send row Views here instead of touching the views themselves.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN:
                    View view;
                    if (msg.obj != null) view = (View) msg.obj;
                    else view = null;

                    ProgressBar pb_loadprogress = null;
                    TextView tv_progress = null;
                    if (view != null) {
                        pb_loadprogress = (ProgressBar) view.findViewById(R.id.pb_loadprogress);
                        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
                    }
                    // Percent from 0 to 100, computed by MyThread from bytes written over total
                    // size.
                    int data = msg.arg1;
                    pb_loadprogress.setProgress(data);
                    tv_progress.setText(data + "%");
                    break;
                case DOWN_FINISH:
                    // Only DOWN_FINISH carries the row position, in arg2.
                    int position = msg.arg2;
                    // MyThread writes to name + ".tmp"; renaming to the bare name is what later
                    // taps test with exists() to choose extraction over downloading.
                    String tmpPath = Environment.getExternalStorageDirectory() + "/Download/" + dataList.get(position).getFileName() + ".tmp";
                    File tmpFile = new File(tmpPath);
                    if (tmpFile.exists()) {
                        tmpFile.renameTo(new File(Environment.getExternalStorageDirectory() + "/Download/" + dataList.get(position).getFileName()));
                    }

                    View zipView;
                    if (msg.obj != null) zipView = (View) msg.obj;
                    else zipView = null;

                    ProgressBar pb_loadprogress1 = null;
                    TextView tv_progress1 = null;
                    TextView tv_progresstext = null;
                    if (zipView != null) {
                        pb_loadprogress1 = (ProgressBar) zipView.findViewById(R.id.pb_loadprogress);
                        tv_progress1 = (TextView) zipView.findViewById(R.id.tv_progress);
                        tv_progresstext = (TextView) zipView.findViewById(R.id.tv_progresstext);
                    }
                    pb_loadprogress1.setProgress(100);
                    tv_progress1.setText("100%");
                    tv_progresstext.setText("下载完成");
                    Toast.makeText(OfflineMapActivity.this, "下载完成，即将解压文件。解压过程中请勿退出本界面！", Toast.LENGTH_LONG).show();
                    // Extraction starts as soon as the download ends; clearing the thread slot
                    // means the next tap on this row is no longer taken as a pause.
                    UnZipThread zipThread = new UnZipThread(dataList.get(position).getFileName(), zipView);
                    threadList[position] = null;
                    zipList[position] = zipThread;
                    zipThread.start();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(OfflineMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Arrays are sized to the list so each row has a slot; with an empty list they
                // stay null and no adapter is set.
                case GET_SUCCESS:
                    _processBar.dismiss();
                    if (dataList != null && dataList.size() > 0) {
                        threadList = new MyThread[dataList.size()];
                        zipList = new UnZipThread[dataList.size()];
                        lv_map.setAdapter(new OfflineAdapter(dataList,
                                OfflineMapActivity.this));
                    }
                    break;
                case GET_FAIL:
                    _processBar.dismiss();
                    Toast.makeText(OfflineMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Sent by the polling thread once, before the first progress read.
                case 10000:
                    View zipView0;
                    if (msg.obj != null) zipView0 = (View) msg.obj;
                    else zipView0 = null;

                    ProgressBar pb_loadprogress0 = null;
                    TextView tv_progress0 = null;
                    TextView tv_progresstext0 = null;
                    if (zipView0 != null) {
                        pb_loadprogress0 = (ProgressBar) zipView0.findViewById(R.id.pb_loadprogress);
                        tv_progress0 = (TextView) zipView0.findViewById(R.id.tv_progress);
                        tv_progresstext0 = (TextView) zipView0.findViewById(R.id.tv_progresstext);
                    }
                    pb_loadprogress0.setProgress(0);
                    tv_progress0.setText("0%");
                    tv_progresstext0.setText("开始解压");
                    break;
                // Unzip progress arrives in the data Bundle under "PERCENT" rather than in arg1.
                case 10001:
                    int pro = msg.getData().getInt("PERCENT");
                    View zipView2;
                    if (msg.obj != null) zipView2 = (View) msg.obj;
                    else zipView2 = null;

                    ProgressBar pb_loadprogress2 = null;
                    TextView tv_progress2 = null;
                    TextView tv_progresstext2 = null;
                    if (zipView2 != null) {
                        pb_loadprogress2 = (ProgressBar) zipView2.findViewById(R.id.pb_loadprogress);
                        tv_progress2 = (TextView) zipView2.findViewById(R.id.tv_progress);
                        tv_progresstext2 = (TextView) zipView2.findViewById(R.id.tv_progresstext);
                    }
                    pb_loadprogress2.setProgress(pro);
                    tv_progress2.setText(pro + "%");
                    tv_progresstext2.setText("正在解压");
                    break;
                case 10002:
                    View zipView3;
                    if (msg.obj != null) zipView3 = (View) msg.obj;
                    else zipView3 = null;

                    ProgressBar pb_loadprogress3 = null;
                    TextView tv_progress3 = null;
                    TextView tv_progresstext3 = null;
                    if (zipView3 != null) {
                        pb_loadprogress3 = (ProgressBar) zipView3.findViewById(R.id.pb_loadprogress);
                        tv_progress3 = (TextView) zipView3.findViewById(R.id.tv_progress);
                        tv_progresstext3 = (TextView) zipView3.findViewById(R.id.tv_progresstext);
                    }
                    pb_loadprogress3.setProgress(100);
                    tv_progress3.setText("100%");
                    tv_progresstext3.setText("解压完成");
                    break;
                // Posted either from UnZipThread.run's catch or from the polling thread; the error
                // text may be null.
                case 10003:
                    View zipView4;
                    if (msg.obj != null) zipView4 = (View) msg.obj;
                    else zipView4 = null;

                    TextView tv_progresstext4 = null;
                    if (zipView4 != null)
                        tv_progresstext4 = (TextView) zipView4.findViewById(R.id.tv_progresstext);
                    String error = msg.getData().getString("ERROR");
                    tv_progresstext4.setText("解压文件异常");
                    Toast.makeText(OfflineMapActivity.this, "解压异常：" + error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_offlinemapactivity);
        // Must be opened before initData, because the list thread reads saved progress from these
        // preferences.
        _prefs = getSharedPreferences("loadposition", Context.MODE_PRIVATE);
        findView();
        initData();
    }

    private void findView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        lv_map = (ListView) findViewById(R.id.lv_map);
    }

    /**
     * Installs the row click handler first, then shows a progress dialog and fetches the list on a
     * separate thread.
     */
    private void initData() {
        title_bar_name.setText("离线地图下载");
        lv_map.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long arg3) {
                final TextView tv_progresstext = (TextView) view.findViewById(R.id.tv_progresstext);
                // An empty slot means no download is running for this row, so the tap either
                // starts a download or extracts; otherwise it pauses.
                if (threadList[position] == null) {
                    String path = Environment.getExternalStorageDirectory() + "/Download/" + dataList.get(position).getFileName();
                    File file = new File(path);
                    // The bare file name exists only after a finished download has been renamed
                    // from ".tmp".
                    if (!file.exists()) {
                        final MyThread receiveFileThread = new MyThread();
                        receiveFileThread.setView(view);
                        receiveFileThread.isContinue = true;
                        receiveFileThread.position = position;
                        receiveFileThread.setFileName(dataList.get(position).getFileName());
                        // The saved offset is used only if the partial ".tmp" file is still there;
                        // otherwise the download starts at 0. For example, a saved 40960 with the
                        // ".tmp" present sends "Range: bytes=40960-".
                        int startPostion = _prefs.getInt(dataList.get(position).getFileName(), 0);
                        path += ".tmp";
                        file = new File(path);
                        if (file.exists()) {
                            receiveFileThread.setStartPosition(startPostion);
                        } else {
                            receiveFileThread.setStartPosition(0);
                        }

                        // No network shows a toast; Wi-Fi starts at once; any other connection
                        // first asks for confirmation and shows the package size string.
                        if (IntenetUtil.getNetworkState(OfflineMapActivity.this) == IntenetUtil.NETWORN_NONE) {
                            Toast.makeText(OfflineMapActivity.this, "当前无网络连接，请稍候重试！", Toast.LENGTH_LONG).show();
                        } else if (IntenetUtil.getNetworkState(OfflineMapActivity.this) == IntenetUtil.NETWORN_WIFI) {
                            threadList[position] = receiveFileThread;
                            threadList[position].start();
                            tv_progresstext.setText("点击暂停下载");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OfflineMapActivity.this);
                            builder.setMessage("您当前上网模式处于移动流量，文件大小" + dataList.get(position).getFileLength() + "是否继续下载?");
                            builder.setTitle("提示");
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    threadList[position] = receiveFileThread;
                                    threadList[position].start();
                                    tv_progresstext.setText("点击暂停下载");
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        // The file is complete: a new extraction starts if none was made yet or
                        // the last one has finished; taps during a running extraction do nothing.
                        if (zipList[position] == null) {
                            UnZipThread zipThread = new UnZipThread(dataList.get(position).getFileName(), view);
                            zipList[position] = zipThread;
                            zipThread.start();
                        } else {
                            if (zipList[position].isFinish) {
                                UnZipThread zipThread = new UnZipThread(dataList.get(position).getFileName(), view);
                                zipList[position] = zipThread;
                                zipThread.start();
                            }
                        }

                    }
                } else {
                    // Clearing the flag makes the download loop stop after its current chunk; the
                    // saved offset lets a later tap resume with a new MyThread.
                    threadList[position].setContinue(false);
                    threadList[position] = null;
                    tv_progresstext.setText("点击开始下载");
                }

            }
        });
        // ProgressDialog.show already displays the dialog; it is dismissed by GET_SUCCESS or
        // GET_FAIL.
        _processBar = ProgressDialog.show(this, "", "正在获取离线地图列表，请稍候...");
        _processBar.show();
        // Network and JSON work run off the UI thread; the result goes back only through the
        // handler.
        new Thread() {
            public void run() {
                String url = "http://" + server_ip + "/cljk.do?method=getOfflineList";
                ConnectServer server = new ConnectServer();
                try {
                    String result = server.getContent(url, "");
                    JSONObject obj = new JSONObject(result);
                    boolean isTrue = obj.getBoolean("isTrue");
                    if (isTrue) {
                        dataList = new ArrayList<OfflinePO>();
                        JSONArray arr = obj.getJSONArray("mapArray");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject map_obj = arr.getJSONObject(i);
                            OfflinePO result_model = new OfflinePO();
                            String FILENAME = map_obj.getString("FILENAME");
                            // Entries whose FILENAME would not land directly inside Download are
                            // skipped and never shown.
                            if (!isInDownloadDir(FILENAME)) {
                                continue;
                            }
                            String length = map_obj.getString("LENGTH");
                            String DISPLAYNAME = map_obj.getString("GQMC") + "离线地图包";
                            // Restores the percent from an earlier, interrupted download so the
                            // row can show it.
                            int progress = _prefs.getInt(FILENAME + "_progress", 0);
                            result_model.setDisplayName(DISPLAYNAME);
                            result_model.setFileLength(length);
                            result_model.setFileName(FILENAME);
                            result_model.setProgress(progress);
                            dataList.add(result_model);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = GET_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        String errMsg = obj.getString("errMsg");
                        Message msg = handler.obtainMessage();
                        msg.what = GET_FAIL;
                        msg.obj = errMsg;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    String errMsg = e.getMessage();
                    Message msg = handler.obtainMessage();
                    msg.what = GET_FAIL;
                    msg.obj = errMsg;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Canonicalises both paths and is true only when the target's direct parent is Download
     * itself: "map.zip" passes, while "sub/map.zip" and "../map.zip" fail.
     */
    private boolean isInDownloadDir(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/Download").getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        return dir.equals(target.getParentFile());
    }

    /**
     * 地图下载线程
     *
     */
    public class MyThread extends Thread {
        private View view;
        private int position;
        /**
         * volatile so the UI thread's setContinue(false) is seen by the loop in downloadZIP.
         */
        private volatile boolean isContinue = true;
        /**
         * Byte offset to resume from; it is both the Range start and the seek position in the
         * ".tmp" file.
         */
        private int startPosition = 0;
        private String fileName;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }


        public int getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public boolean isContinue() {
            return isContinue;
        }

        public void setContinue(boolean isContinue) {
            this.isContinue = isContinue;
        }

        @Override
        public void run() {
            downloadZIP();
        }

        /**
         * Requests the remaining bytes with a Range header, appends them to the ".tmp" file, saves
         * progress after every read and reports to the handler.
         */
        private void downloadZIP() {
            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile fos = null;
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 文件保存路径
                    String dir_path = Environment.getExternalStorageDirectory() + "/";
                    String savePath = dir_path + "Download";
                    // 取得URL对应的资源的连接
                    URL url = new URL("http://" + server_ip + "/version/" + fileName);
                    // 创建连接
                    conn = (HttpURLConnection) url.openConnection();
                    // Only a read timeout is set; no connect timeout is set here.
                    conn.setReadTimeout(5 * 1000);
                    // 设置请求方法为GET
                    conn.setRequestMethod("GET");
                    // 设置返回数据编码格式
                    conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
                    // 设置爬取起始点
                    conn.setRequestProperty("Range", "bytes=" + startPosition
                            + "-");
                    // With a Range request the content length is the remaining byte count, so
                    // adding the offset gives the total: 59040 remaining after 40960 gives max
                    // 100000. An unknown length of -1 at offset 0 gives -1 and is reported as a
                    // missing file.
                    int max = conn.getContentLength() + startPosition;
                    if (max <= 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = DOWN_ERROR;
                        msg.obj = "文件不存在！";
                        handler.sendMessage(msg);
                        return;
                    }
                    is = conn.getInputStream();
                    // The download folder is created if it does not exist yet.
                    File saveDir = new File(savePath);
                    // 不存在创建
                    if (!saveDir.exists()) {
                        saveDir.mkdir();
                    }
                    File file = new File(savePath, fileName + ".tmp");
                    //断点续传
                    fos = new RandomAccessFile(file, "rwd");
                    fos.seek(startPosition);

                    int count = startPosition;
                    int progress;
                    int len;
                    byte buf[] = new byte[1024];
                    SharedPreferences.Editor editor = _prefs.edit();
                    // Each pass reads up to 1 KB, updates count and percent, commits both to
                    // preferences and posts DOWN; at count 50000 of max 100000 the percent is 50.
                    do {
                        len = is.read(buf);
                        count += len;
                        progress = (int) (((float) count / max) * 100);
                        editor.putInt(fileName + "_progress", progress);
                        editor.putInt(fileName, count);
                        editor.commit();
                        Message msg = handler.obtainMessage();
                        msg.what = DOWN;
                        msg.obj = view;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                        // A read of -1 marks the end of the stream; DOWN_FINISH with the row
                        // position makes the UI thread rename the file and start extraction.
                        if (len <= 0) {
                            Message msg1 = handler.obtainMessage();
                            msg1.what = DOWN_FINISH;
                            msg1.obj = view;
                            msg1.arg1 = 100;
                            msg1.arg2 = position;
                            handler.sendMessage(msg1);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, len);
                        // 如果关闭当前线程则停止下载
                    } while (isContinue);
                    fos.close();
                    is.close();
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = DOWN_ERROR;
                    msg.obj = "当前应用没有读写SD卡权限！";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = DOWN_ERROR;
                // String.valueOf turns a null exception message into the text "null" for the
                // toast.
                msg.obj = String.valueOf(e.getMessage());
                handler.sendMessage(msg);
            } finally {
                // The streams may already be closed by the normal path; closing again is harmless,
                // and errors on close are ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * 地图zip包解压
     *
     */
    public class UnZipThread extends Thread {
        private String fileName;
        private View view;
        /**
         * Starts true and is reset to true when extraction ends or fails; while it is false, taps
         * on the row are ignored.
         */
        public boolean isFinish = true;

        public UnZipThread(String fileName, View view) {
            this.fileName = fileName;
            this.view = view;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean isFinish) {
            this.isFinish = isFinish;
        }

        @Override
        public void run() {
            // Reads the finished package from Download and extracts it into the external storage
            // root.
            String filePath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
            String outputDir = Environment.getExternalStorageDirectory().toString();
            try {
                // Cleared before extraction begins; the polling thread or the catch block below
                // sets it back.
                isFinish = false;
                unZipFileWithProgress(new File(filePath), outputDir, false);
            } catch (Exception e) {
                e.printStackTrace();
                isFinish = true;
                Bundle bundle = new Bundle();
                bundle.putString("ERROR", e.getMessage());
                Message msg_fail = handler.obtainMessage();
                msg_fail.what = 10003;
                msg_fail.obj = view;
                msg_fail.setData(bundle);
                handler.sendMessage(msg_fail);
            }
        }

        /**
         * Validates the archive, checks every entry path, then starts extraction in the background
         * and returns at once; the polling thread reports the outcome. run passes false for
         * deleteZipFile, so the archive is kept.
         */
        public void unZipFileWithProgress(final File zipFile, final String destPath, final boolean deleteZipFile) throws ZipException {
            final ZipFile zipfile = new ZipFile(zipFile);
            //为了支持中文,设置编码集
            zipfile.setFileNameCharset("GBK");
            if (!zipfile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            File destDir = new File(destPath);
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            // Encrypted archives are opened with a fixed password set in code.
            if (zipfile.isEncrypted()) {
                zipfile.setPassword("1234");
            }
            // Runs before extractAll, so nothing is written if any entry would land outside the
            // destination.
            checkEntries(zipfile, destDir);
            final ProgressMonitor progressMonitor = zipfile.getProgressMonitor();
            //这个属性表示当前是否在线程中解压
            zipfile.setRunInThread(true);
            // 解压在zip4j自己的线程中进行，返回时进度监视器已处于忙碌状态
            zipfile.extractAll(destPath);
            // 轮询解压进度并通知界面
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (handler != null) {
                            Message msg_init = new Message();
                            msg_init.what = 10000;
                            msg_init.obj = view;
                            handler.sendMessage(msg_init);
                            //状态回到READY就表示解压结束（成功时percentDone会被重置为0）
                            int percentDone;
                            // Polls every 5 ms and posts each percent; the do-while sends at least
                            // one progress message even for very fast extractions.
                            do {
                                sleep(5);
                                percentDone = progressMonitor.getPercentDone();
                                Bundle bundle = new Bundle();
                                bundle.putInt("PERCENT", percentDone);
                                Message msg_prg = new Message();
                                msg_prg.what = 10001;
                                msg_prg.obj = view;
                                msg_prg.setData(bundle);
                                handler.sendMessage(msg_prg);
                            } while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY);
                            // The state has left BUSY by now; the result then tells failure from
                            // success.
                            isFinish = true;
                            if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                                Throwable err = progressMonitor.getException();
                                Bundle bundle = new Bundle();
                                bundle.putString("ERROR", err != null ? err.getMessage() : null);
                                Message msg_fail = new Message();
                                msg_fail.what = 10003;
                                msg_fail.obj = view;
                                msg_fail.setData(bundle);
                                handler.sendMessage(msg_fail);
                                return;
                            }
                            Message msg_success = new Message();
                            msg_success.what = 10002;
                            msg_success.obj = view;
                            handler.sendMessage(msg_success);
                        }
                    } catch (InterruptedException e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ERROR", e.getMessage());
                        Message msg_fail = new Message();
                        msg_fail.what = 10003;
                        msg_fail.obj = view;
                        msg_fail.setData(bundle);
                        handler.sendMessage(msg_fail);
                    } finally {
                        if (deleteZipFile) {
                            zipFile.delete();
                        }
                    }
                }
            }).start();
        }

        /**
         * Base is the canonical destination plus a separator; an entry passes if its canonical
         * path starts with base or is the destination itself. With destination /data/x,
         * "maps/a.dat" gives /data/x/maps/a.dat and passes, while "../a.dat" gives /data/a.dat and
         * throws.
         */
        private void checkEntries(ZipFile zipfile, File destDir) throws ZipException {
            String base;
            try {
                base = destDir.getCanonicalPath() + File.separator;
            } catch (IOException e) {
                throw new ZipException(e.getMessage());
            }
            for (Object header : zipfile.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                String target;
                try {
                    target = new File(destDir, name).getCanonicalPath();
                } catch (IOException e) {
                    throw new ZipException(e.getMessage());
                }
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    throw new ZipException("压缩文件包含非法路径: " + name);
                }
            }
        }
    }

    /**
     * Back sets RESULT_OK and closes the screen; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
