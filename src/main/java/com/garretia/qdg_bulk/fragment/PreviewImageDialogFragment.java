/*
 * Shows a sample image with a title in a dialog that the back key and outside touches cannot
 * dismiss. It reports back through a listener when the user taps confirm. The caller passes an
 * integer "type" argument that selects the picture and sets the listener before showing the
 * dialog. The listener is dropped when the fragment is destroyed. onStart makes the window
 * background transparent, dims what lies behind it by half, and sizes the dialog to 80% of the
 * screen in each direction.
 */
package com.garretia.qdg_bulk.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garretia.qdg_bulk.R;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageDialogFragment extends DialogFragment {

    @BindView(R.id.iv_image)
    PhotoView mPhotoView;
    @BindView(R.id.tv_title)
    TextView mTitle;

    /**
     * Read from the "type" argument; 3 and 2 each select a sample image and title, and only a
     * positive value is passed on to the listener.
     */
    private int mType;

    private OnConfirmListener mOnConfirmListener;

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_preview_image, container, false);
        ButterKnife.bind(this, view);
        // A missing "type" key reads as 0, which sets neither picture nor title and later stops
        // the listener from being called.
        mType = getArguments().getInt("type");

        if(mType == 3){
            mPhotoView.setImageResource(R.mipmap.ic_hbqd);
            mTitle.setText("随车环保清单示例图");
        }else if(mType == 2){
            mPhotoView.setImageResource(R.mipmap.ic_xsz);
            mTitle.setText("行驶证示例图");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, on a 1080x1920 screen the dialog becomes 864x1536 pixels.
            dialogWindow.setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.8));
        }
    }

    @OnClick(R.id.btn_confirm)
    public void click() {
        if (mOnConfirmListener != null && mType > 0)
            mOnConfirmListener.preImageConfirm(mType);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps the fragment from holding on to the caller after it is
        // destroyed.
        mOnConfirmListener = null;
    }

    public interface OnConfirmListener {
        void preImageConfirm(int type);
    }
}
