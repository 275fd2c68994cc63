/*
 * Small working replacement written for this project for the banner widget (com.youth.banner):
 * one image view that steps through a list of images.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * start shows the first image through the image loader, then the next one every delay time,
 * going back to the first after the last, while the banner is on screen. A tap reports the index
 * of the image shown.
 */
public class Banner extends FrameLayout {

    private static final int DEFAULT_DELAY = 2000;

    private int delayTime = DEFAULT_DELAY;
    private final List<Object> images = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface imageLoader;
    /**
     * All images share this one view, so the user can't swipe between them and no indicator or
     * title is drawn, unlike the library's Banner, which pages through its images in a ViewPager.
     */
    private View imageView;
    private OnBannerClickListener listener;
    private int current;
    private boolean started;

    /**
     * A touch doesn't pause this cycle, as it does in the library's Banner.
     */
    private final Runnable nextImage = new Runnable() {
        @Override
        public void run() {
            if (images.isEmpty()) {
                return;
            }
            current = (current + 1) % images.size();
            show();
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner start() {
        removeCallbacks(nextImage);
        if (imageLoader == null) {
            throw new IllegalStateException("no image loader set");
        }
        if (imageView != null) {
            removeView(imageView);
        }
        imageView = imageLoader.createImageView(getContext());
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !images.isEmpty()) {
                    listener.OnBannerClick(current);
                }
            }
        });
        current = 0;
        started = true;
        show();
        schedule();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void show() {
        if (!images.isEmpty()) {
            imageLoader.displayImage(getContext(), images.get(current), imageView);
        }
    }

    private void schedule() {
        removeCallbacks(nextImage);
        if (started && images.size() > 1) {
            postDelayed(nextImage, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextImage);
        super.onDetachedFromWindow();
    }
}
