/*
 * Shows a QR code, or an image loaded from a URL, in a dialog-like window that is 90% as wide as
 * the screen and centred. The caller passes the content, an optional title and a flag telling
 * whether the content is a URL, all as Intent extras.
 */
package com.garretia.qdg_bulk.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.QRCodeUtil;
import com.garretia.qdg_bulk.utils.StringUtils;

public class QRCodeActivity  extends BaseActivity{
    @BindView(R.id.iv_qr_code)
    ImageView imageQRcode;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Intent extra keys the caller uses to pass the content, the title and the URL flag.
     */
    public static final String QRCODE_CONTENT = "qrcode_content";
    public static final String QRCODE_TITLE = "qrcode_title";
    public static final String QRCODE_IS_URL = "qrcode_is_url";


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ButterKnife.bind(this);

        setWindowAttr();
        String title = getIntent().getStringExtra(QRCODE_TITLE);
        // The title view is made visible only when a non-empty title is passed.
        if (StringUtils.isNotEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        String content = getIntent().getStringExtra(QRCODE_CONTENT);
        boolean isUrl = getIntent().getBooleanExtra(QRCODE_IS_URL, false);
        // When the URL flag is true, the content is loaded as an image through PhotoUtils.
        // Otherwise QRCodeUtil renders the content as a QR code.
        if (isUrl) {
            PhotoUtils.glideImage(this,content,imageQRcode);
        } else {
            QRCodeUtil.showThreadImage(this,content, imageQRcode, -1);
        }
    }
    private void setWindowAttr() {
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params= getWindow().getAttributes();
        // Sets the window width from the display width, for example 1080 px gives (int)(1080 *
        // 0.9) = 972 px.
        params.width= (int) (d.getWidth() * 0.9);
        params.alpha=1.0f;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.CENTER);
    }
}
