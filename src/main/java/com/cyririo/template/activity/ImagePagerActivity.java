/*
 * Shows a swipeable, full-screen gallery of the "image_urls" extra, opening at the "image_index"
 * page, where a tap on any image closes the screen. Images come from the shared loader with memory
 * and disk caching, and the "avatar" flag adds default-avatar placeholders. Each page view is made
 * on demand by the adapter and removed when the pager drops it.
 */
package com.cyririo.template.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;

import java.util.ArrayList;

/**
 * Pages through extra "image_urls", starting at "image_index"; a tap closes it. With "avatar"
 * "true" the default avatar stands in while an image loads or when it fails.
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private ArrayList<String> urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager_layout);
		urls = getIntent().getStringArrayListExtra("image_urls");
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		// Only the exact string "true" switches the placeholders on; with any other value or none,
		// the new ImageView gets no placeholder.
		if ("true".equals(getIntent().getStringExtra("avatar"))) {
			builder.showImageOnLoading(R.mipmap.default_avatar).showImageForEmptyUri(R.mipmap.default_avatar)
					.showImageOnFail(R.mipmap.default_avatar);
		}
		options = builder.build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing extra gives a null list, which counts as zero pages.
				return urls == null ? 0 : urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check matches a view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Called after setAdapter so the pager knows the page count; ViewPager clamps an index
		// past the last page to the last one and a negative one to 0.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImagePagerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImagePagerActivity");
		MobclickAgent.onPause(this);
	}
}
