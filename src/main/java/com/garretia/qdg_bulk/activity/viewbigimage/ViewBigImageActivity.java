/*
 * Shows a swipeable full-screen gallery of images whose URIs, names, start index and type arrive
 * as intent extras. getView reads the extras, attaches the inner adapter and jumps to the start
 * page; the adapter inflates one zoomable page per URI and loads it with Glide, hiding that page's
 * spinner when loading ends. Page changes refresh the counter and name text, and tapping a photo
 * closes the activity.
 */
package com.garretia.qdg_bulk.activity.viewbigimage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.UIHelp;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewBigImageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		PhotoViewAttacher.OnPhotoTapListener {

	ViewPager very_image_viewpager;
	TextView very_image_viewpager_text, very_image_viewpager_name;

	ViewPagerAdapter adapter;

	/**
	 * Extra keys the caller must use: IMG_URI and IMG_NAME hold string array lists, POSITION and
	 * IMG_TYPE hold ints.
	 */
	public static final String POSITION = "position";
	public static final String IMG_TYPE = "imgType";
	public static final String IMG_URI = "imageuri";
	public static final String IMG_NAME = "image_name";
	int position;
	int imgType;
	List<String> imageuri;
	List<String> imageName;
	private int page;
	private TextView tv_save_big_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_big_image);
		getView();
	}

	/**
	 * 获取imagePath
	 */
	private String getImagePath(String path) {
		// Asks Glide for a cached copy of the image at path and blocks the calling thread on
		// future.get() until it arrives; returns its absolute path, or null if the wait is
		// interrupted or the download fails.
		String imagePath = null;
		FutureTarget<File> future = Glide.with(this)
				.load(path)
				.downloadOnly(500, 500);
		try {
			File cacheFile = future.get();
			imagePath = cacheFile.getAbsolutePath();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	//控件初始化
	private void getView() {
		very_image_viewpager_text = findViewById(R.id.very_image_viewpager_text);
		very_image_viewpager_name = findViewById(R.id.very_image_viewpager_name);
		tv_save_big_image = findViewById(R.id.tv_save_big_image);
		very_image_viewpager = findViewById(R.id.very_image_viewpager);

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing key, so an absent POSITION opens the first image and an
		// absent IMG_TYPE skips the title block below.
		position = extras.getInt(POSITION);
		imgType = extras.getInt(IMG_TYPE);
		imageuri = extras.getStringArrayList(IMG_URI);
		imageName = extras.getStringArrayList(IMG_NAME);
		adapter = new ViewPagerAdapter();
		very_image_viewpager.setAdapter(adapter);
		// The listener is added after this jump, so onPageSelected does not run for the start
		// page; page is set by hand instead.
		very_image_viewpager.setCurrentItem(position);
		page = position;
		very_image_viewpager.addOnPageChangeListener(this); // 设置页面切换监听
		very_image_viewpager.setEnabled(false);

		// Only type 2 gets the initial counter and name; for example position 1 of three URIs
		// shows 2 / 3 and imageName.get(1).
		if (imgType == 2) {
			// 设置标题
			very_image_viewpager_text.setText((position + 1) + " / "
					+ imageuri.size());
			very_image_viewpager_name.setText(imageName.get(position));

		}

	}

	//ViewPager数据适配
	class ViewPagerAdapter extends PagerAdapter {


		LayoutInflater inflater;

		ViewPagerAdapter() {
			inflater = getLayoutInflater();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero pages, so the pager shows nothing instead of
			// failing.
			if (imageuri == null || imageuri.size() == 0) {
				return 0;
			} else {
				return imageuri.size();
			}
		}

		Object getItem(int position) {
			return imageuri.get(position);
		}

		// 实例化对象
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching; the layout is added to the container at the end and
			// returned as the page key.
			View imageLayout = inflater
					.inflate(R.layout.viewpager_very_image, container, false);

			final PhotoView zoom_image_view = (PhotoView) imageLayout.findViewById(R.id.zoom_image_view);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			String item = (String) getItem(position);

			spinner.setVisibility(View.VISIBLE);
			spinner.setClickable(false);
			Glide.with(ViewBigImageActivity.this)
					.load(item)
					.transition(DrawableTransitionOptions.withCrossFade(700))
					.listener(new RequestListener<Drawable>() {//监听图片是否加载成功
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean
								isFirstResource) {
							UIHelp.showMessage(ViewBigImageActivity.this, "资源加载异常");
							spinner.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
								dataSource, boolean isFirstResource) {
							spinner.setVisibility(View.GONE);
							// Crops when the view is taller than the display, otherwise fits the
							// whole image inside it.
							if (zoom_image_view.getHeight() > getWindowManager().getDefaultDisplay().getHeight()) {//判断控件的高是否大于屏幕的高
								zoom_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
							} else {
								zoom_image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
							return false;
						}
					})
					.into(zoom_image_view);//将图片加载到zoom_image_view容器
			zoom_image_view.setOnPhotoTapListener(ViewBigImageActivity.this);//给zoom_image_view容器设置一个点击事件
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}


	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}


	@Override
	public void onPageSelected(int page) {
		// Runs for any image type; for page 4 of 5 URIs the counter reads 5 / 5, and imageName
		// needs an entry for every URI.
		very_image_viewpager_text.setText((page + 1) + " / " + imageuri.size());//设置index
		very_image_viewpager_name.setText(imageName.get(page));//设置图片名称

		this.page = page;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Any tap on the photo closes the viewer with the custom animation pair.
		finish();//关闭Activity
		overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
	}

	public void onOutsidePhotoTap() {

	}
}
