/*
 * Downloads an APK into the external cache directory and then offers it for installation, showing
 * progress in an ApkDownloadDialog. startDownload resets a shared HttpGetter, shows the dialog and
 * starts the transfer on the application executor. The getter's listener runs on that worker
 * thread and only posts WHAT_ codes to this handler. handleMessage then reads the getter's size,
 * readBytes, state and file fields on the handler's thread to update the dialog, start the install
 * or report failure. If the weakly held activity is gone or finishing when a message arrives, the
 * transfer is cancelled.
 */
package com.garretia.qdg_bulk.apk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.garretia.qdg_bulk.app.BulkApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

// 后台线程下载APK。
public final class ApkDownloadHandler extends Handler {

    /**
     * Message codes carry no payload, so handleMessage reads the current values from httpGetter
     * each time.
     */
    static final int WHAT_DOWNLOADING = 1;
    static final int WHAT_DOWNLOADED = 2;
    static final int WHAT_ERROR = 3;

    /**
     * The name is fixed and startDownload never appends, so each download overwrites the previous
     * APK in the cache directory.
     */
    static final String DOWNLOADED_APK = "qdg_bulk.apk";

    ApkDownloadDialog apkDownloadDialog;
    HttpGetter httpGetter;
    /**
     * Held weakly so that a pending message or a running download does not keep a closed activity
     * reachable.
     */
    WeakReference<Activity> ref;
    String url;

    public ApkDownloadHandler(Activity activity, String url) {
        ref = new WeakReference<>(activity);
        this.url = url;
    }

    /**
     * Called on the executor thread, so it only posts codes and leaves all view work to
     * handleMessage.
     */
    private final class ApkDownloadStateChangeListener implements HttpGetter.StateChangeListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onReading(int readBytes) {
            // One message is posted per chunk read, each up to 4 KB, so the dialog refreshes as
            // often as data arrives.
            Message msg = obtainMessage(WHAT_DOWNLOADING);
            sendMessage(msg);
        }

        @Override
        public void onCompleted() {
            Message msg = obtainMessage(WHAT_DOWNLOADED);
            sendMessage(msg);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(Throwable throwable) {
            Message msg = obtainMessage(WHAT_ERROR);
            sendMessage(msg);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before startDownload has created the getter are ignored.
        if(httpGetter == null) {
            return;
        }
        final Activity activity = ref.get();
        if(activity == null || activity.isFinishing()) {
            httpGetter.cancel();
            return;
        }
        switch(msg.what) {
            case WHAT_DOWNLOADING:
                // size comes from the Content-Length header and stays -1 when the server omits it,
                // in which case only the byte count is shown and the bar stays at zero.
                int total = httpGetter.size;
                if(total < 0) {
                    apkDownloadDialog.downloadProgressTextView.setText("");
                    apkDownloadDialog.apkSizeTextView.setText(Formatter.formatFileSize(activity, httpGetter.readBytes));
                    apkDownloadDialog.downloadProgressBar.setProgress(0);
                    break;
                }
                // The value is widened to long before multiplying, because 30,000,000 bytes times
                // 100 would exceed Integer.MAX_VALUE. For example, 512,000 of 2,048,000 bytes
                // gives 25.
                int progress = (int)(((long)httpGetter.readBytes * 100L) / total);
                apkDownloadDialog.downloadProgressTextView.setText(progress +" %");
                apkDownloadDialog.apkSizeTextView.setText(Formatter.formatFileSize(activity, httpGetter.readBytes) +" / "+
                        Formatter.formatFileSize(activity, total));
                apkDownloadDialog.downloadProgressBar.setProgress(progress);
                break;
            case WHAT_DOWNLOADED:
                if(apkDownloadDialog.isShowing()) {
                    apkDownloadDialog.dismiss();
                }
                install(activity, httpGetter.file);
                break;
            case WHAT_ERROR:
                if(apkDownloadDialog.isShowing()) {
                    apkDownloadDialog.dismiss();
                }
                // Only a failure during the transfer is reported: after a cancel the state is
                // STATE_CANCELLED and no alert appears. The negative button hands the same url to
                // whatever app handles ACTION_VIEW.
                if(httpGetter.state == HttpGetter.STATE_READING) {
                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("应用程序安装文件下载失败！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("其他方式下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(
                                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
        }
    }

    // 开始下载APK。
    public void startDownload() {
        final Activity activity = ref.get();
        if(activity == null || activity.isFinishing()) {
            return;
        }
        // The getter is reused across calls. reset returns it to STATE_INIT, which getFile
        // requires, and clears url and file, so both must be set after reset.
        if(httpGetter == null) {
            httpGetter = new HttpGetter();
        }
        httpGetter.reset();
        httpGetter.url = url;
        httpGetter.file = new File(activity.getExternalCacheDir(), DOWNLOADED_APK);
        httpGetter.stateChangeListener = new ApkDownloadStateChangeListener();
        if(apkDownloadDialog == null) {
            apkDownloadDialog = new ApkDownloadDialog(activity);
            // When the dialog is cancelled, the transfer stops and the partial APK is removed from
            // the cache.
            apkDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    httpGetter.cancel();
                    if(httpGetter.file != null && httpGetter.file.isFile()) {
                        httpGetter.file.delete();
                    }
                }
            });
        }
        if(!apkDownloadDialog.isShowing()) {
            apkDownloadDialog.show();
        }
        // Passing append as false truncates any earlier file before writing.
        httpGetter.getFile(BulkApplication.getInstance().executorService, false);
    }

    /**
     * Makes the file readable by other processes so the system installer can open it, then sends a
     * package-archive view intent.
     */
    public static void install(Context context, File file) {
        // 给apk文件可读的权限（仅所有者可写）。
        String[] command = {"chmod", "644", file.getAbsolutePath()};
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        // A failed chmod is ignored and the install is still attempted. An interrupt is re-flagged
        // on the current thread.
        try {
            process = processBuilder.start();
            process.waitFor();
        }catch(IOException ex) {
        }catch(InterruptedException ex) {
            Thread.currentThread().interrupt();
        }finally {
            if(process != null) {
                process.destroy();
            }
        }
        // 安装apk。
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.garretia.qdg_bulk.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
