/*
 * Binds a PreviewImageDialogFragment's image and title fields to its layout and sends taps on the
 * confirm button to the fragment's click method. The constructor throws if any view is missing or
 * has the wrong type. unbind clears everything once.
 */
package com.garretia.qdg_bulk.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garretia.qdg_bulk.R;

import uk.co.senab.photoview.PhotoView;

public class PreviewImageDialogFragment_ViewBinding implements Unbinder {
    private PreviewImageDialogFragment target;

    /**
     * Only the confirm button is kept, because it is the one view whose listener unbind must
     * remove; the image and title only need their fields nulled.
     */
    private View view2131296307;

    @UiThread
    public PreviewImageDialogFragment_ViewBinding(final PreviewImageDialogFragment target, View source) {
        this.target = target;

        View view;
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mPhotoView'", PhotoView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        // The button has no matching field, so it is looked up only to attach the handler.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'click'");
        view2131296307 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PreviewImageDialogFragment target = this.target;
        // Calling unbind a second time throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPhotoView = null;
        target.mTitle = null;

        view2131296307.setOnClickListener(null);
        view2131296307 = null;
    }
}
