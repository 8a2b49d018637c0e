/*
 * Shows a multi-page splash ad in the given FrameLayout, one ViewPager page per entry in the ad
 * result's item list. Page changes recolor the root layout from the item's background color and
 * switch the skip text and status bar between light and dark styles. Indicator dots are created
 * only when there are at least two items. Both the skip button and a successful link click log an
 * event with the ad id and hand control back through the completion listener's startApp.
 * showSplashAd must run first, since it sets up the views that every callback uses.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;

public class AdMutiImageSplashManager {
	private Activity mActivity;
	private AdManager.AdSplashCompleteListener mAdSplashListener;
	AdResult mAdResult;
	FrameLayout mSplashLayout;

	private ViewPager mViewPager;
	private LinearLayout mPointLLayout;
	private View[] mPointImgs;
	private int mCount;
	private int mCurrentItem;
	private View mRootLayout;
	private TextView mSkipTextView;
	
	/**
	 * Set together with mLastClickIndex once a link page is opened, so that a later click on the
	 * same item does not open it again.
	 */
	private boolean mIsButtonClicked = false;
	private int mLastClickIndex = -1;

	public AdMutiImageSplashManager(Activity act, FrameLayout splashLayout, AdResult adResult, AdManager.AdSplashCompleteListener listener) {
		mActivity = act;
		mAdSplashListener = listener;
		mAdResult = adResult;
		mSplashLayout = splashLayout;
	}

	/**
	 * Inflates and attaches the layout, then wires the skip button, the adapter and the page
	 * listener. With fewer than two items it returns before creating dots, so mPointImgs stays
	 * null, and the page listener and setCurrentPoint check for that.
	 */
	public void showSplashAd() throws Exception {
		View splashAdView = mActivity.getLayoutInflater().inflate(R.layout.ad_muti_image_splash, null);
		mSplashLayout.addView(splashAdView);

		mPointLLayout = mSplashLayout.findViewById(R.id.pos_points_layout);
		mSplashLayout.setVisibility(View.VISIBLE);
		mRootLayout = mSplashLayout.findViewById(R.id.ad_root_layout);
		
		// Pads the status area by the status bar height so content starts below a translucent
		// status bar.
		if(ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
			View statusLayout = mSplashLayout.findViewById(R.id.status_layout);
			statusLayout.setPadding(0, ImmersiveStatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
		}
		
		mSkipTextView = mSplashLayout.findViewById(R.id.ad_time);
		View skipBtn = mSplashLayout.findViewById(R.id.ad_btn_skip);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject params = new JSONObject();
				try {
					params.put("id", mAdResult.adId);
				} catch (Exception ex) {
				}

				// Package type 1 logs under a different page and action name pair; both branches
				// send the same ad id.
				if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
					Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage",
							"eventopenapppage_close", params);
				} else {
					Ajx3ActionLogUtil.actionEventOnline("openapppage",
							"close_eventopenapppage", params);

				}
				startApp();
			}
		});

		mViewPager = mSplashLayout.findViewById(R.id.viewpager);
		mViewPager.setDrawingCacheEnabled(false);
		mViewPager.setPersistentDrawingCache(View.DRAWING_CACHE_QUALITY_AUTO);
				
		AdViewPagerAdatper adpater = new AdViewPagerAdatper(mAdResult, mLinkBtnClickLentener, mActivity);
		mViewPager.setAdapter(adpater);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// An offset of zero or less means there is no partial scroll between pages.
				if (positionOffset <= 0 || mPointImgs == null) {
					return;
				}
				boolean isSlideToNext = position == mCurrentItem;
				if (isSlideToNext && mPointImgs.length - 1 == mCurrentItem) {
				} else if (!isSlideToNext && mCurrentItem == 0) {
				}
			}

			public void onPageSelected(int currentIndex) {
				updateBackground(currentIndex);
			}

			public void onPageScrollStateChanged(int state) {
				// Dots are updated only once scrolling settles, using the page the pager finally
				// rests on.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					setCurrentPoint(mViewPager.getCurrentItem(), false);
				}
			}
		});
		mCount = mAdResult.adItemList.size();
		if (mCount < 2) {
			return;
		}

		mPointImgs = new View[mCount];
		// One layout params object, with a fixed square size and a right margin, is shared by
		// every dot.
		int dotSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.guide_dot_width_6dp);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
		lp.rightMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.guide_dot_margin_right);

		mPointLLayout.removeAllViews();
		for (int i = 0; i < mCount; i++) {
			mPointImgs[i] = new View(mActivity);
			mPointImgs[i].setLayoutParams(lp);
			mPointImgs[i].setBackgroundResource(R.drawable.guide_pos_points);
			mPointImgs[i].setTag(i);
			mPointLLayout.addView(mPointImgs[i], i);
		}
		// Highlights the first dot and applies the first item's colors when the ad opens.
		mCurrentItem = 0;
		mPointImgs[mCurrentItem].setBackgroundResource(R.drawable.guide_pos_points_hl);
		updateBackground(0);
	}

	/**
	 * Does nothing when the item has no bgColor. Color.parseColor throws IllegalArgumentException
	 * for an unparsable string.
	 */
	private void updateBackground(int index) {
		AdItem item = mAdResult.adItemList.get(index);
		if (!TextUtils.isEmpty(item.bgColor)) {
			int color = Color.parseColor(item.bgColor);
			mRootLayout.setBackground(new ColorDrawable(color));
			if(ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
				if (isLightColor(color)) {
					mSkipTextView.setTextColor(Color.parseColor("#80000000"));
					ImmersiveStatusBarUtil.setStatusBarLightMode(mActivity, Color.parseColor("#00000000"));
				} else {
					mSkipTextView.setTextColor(Color.parseColor("#80ffffff"));
					ImmersiveStatusBarUtil.setStatusBarDarkMode(mActivity, Color.parseColor("#00000000"));
				}
			}
		}
	}

	/**
	 * Weights red, green and blue at 0.299, 0.587 and 0.114. For white, the sum is 255, so
	 * darkness is 0 and the color is light. For pure red, 255 × 0.299 ≈ 76.2, giving darkness ≈
	 * 0.70, so it is not light.
	 */
	public boolean isLightColor(int color) {
		double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return darkness < 0.5;
	}
	private void setCurrentPoint(int pointTo, boolean force) {
		// indicator dots only exist when there are at least two items
		if (mPointImgs == null || pointTo < 0 || pointTo > mCount - 1) {
			return;
		}
		// Resets every dot before highlighting the target, so exactly one dot stays highlighted.
		for (View v : mPointImgs) {
			v.setBackgroundResource(R.drawable.guide_pos_points);
		}

		mPointImgs[pointTo].setBackgroundResource(R.drawable.guide_pos_points_hl);
		// onPageSelected already recolored for the new index without touching mCurrentItem, so
		// this recolors again only when the tracked index actually changes.
		if (mCurrentItem == pointTo && !force) {
			return;
		}
		mCurrentItem = pointTo;
		updateBackground(pointTo);
	}

	/**
	 * Opens the current item's adLink in a WebViewPage, then returns to the app. An early return
	 * still runs the finally block, so a repeat click on the same item calls startApp again
	 * without reopening the page.
	 */
	private View.OnClickListener mLinkBtnClickLentener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (mLastClickIndex == mCurrentItem && mIsButtonClicked) {
					return;
				}
				AdItem item = mAdResult.adItemList.get(mCurrentItem);
				if (!TextUtils.isEmpty(item.adLink)) {
					WebViewPageConfig h5Config = new WebViewPageConfig(item.adLink);
					IPageContext page = AMapPageUtil.getPageContext();
					PageBundle bundle = new PageBundle();

					bundle.putObject("h5_config", h5Config);
					if (page != null) {
						mLastClickIndex = mCurrentItem;
						mIsButtonClicked = true;
						 page.startPage(WebViewPage.class, bundle);
						JSONObject params = new JSONObject();
						try {
							params.put("id", mAdResult.adId);
						} catch (Exception ex) {
						}

						if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
							Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_click", params);
						} else {
							Ajx3ActionLogUtil.actionEventOnline("openapppage", "click_eventopenapppage", params);
						}
					} else {
						// Without a page context nothing opens, so the flags are cleared and the
						// finally block does not start the app.
						mLastClickIndex = -1;
						mIsButtonClicked = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Starts the app only after a link page has been opened, including when an
				// exception is thrown after the flag was set.
				if(mIsButtonClicked) {
					startApp();
				}
			}
		}
	};
	
	 private void startApp() {
		 mAdSplashListener.startApp();
	 }
}
