/*
 * Builds the download dialog from its layout. Its percent text, size text and progress bar are
 * public fields, so ApkDownloadHandler can update them as an APK downloads.
 */
package com.garretia.qdg_bulk.apk;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;

public class ApkDownloadDialog extends AnimationDialog {

    public TextView downloadProgressTextView;                 // 下载进度。
    public TextView apkSizeTextView;                          // 当前大小。 / 总大小。
    public ProgressBar downloadProgressBar;

    public ApkDownloadDialog(Context context) {
        super(context, R.layout.base_download_apk_dialog);
        downloadProgressTextView = (TextView)findViewById(R.id.downloadProgressTextView);
        apkSizeTextView = (TextView)findViewById(R.id.apkSizeTextView);
        downloadProgressBar = (ProgressBar)findViewById(R.id.downloadProgressBar);
        // The back key and taps outside the dialog do not close it.
        setCancelable(false);
    }
}
