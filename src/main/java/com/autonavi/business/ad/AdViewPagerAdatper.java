/*
 * Builds one splash-ad page view per ad item when the adapter is constructed and then hands those
 * prebuilt views to a ViewPager. The constructor inflates every page up front, in list order, so
 * page position i always shows the i-th ad item. instantiateItem and destroyItem only attach and
 * detach these cached views, never rebuild them. Every page's start button shares the single click
 * listener passed in.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.minimap.common.R;

import java.util.ArrayList;
import java.util.List;

public class AdViewPagerAdatper extends PagerAdapter {
    /**
     * Holds every page view for the adapter's lifetime, so all ad images stay in memory while the
     * pager exists.
     */
    private List<View> mViewList = new ArrayList<View>();
    private OnClickListener mStartBtnClickListener;

    public AdViewPagerAdatper(AdResult adResult, OnClickListener mClick, Activity activity) {
        mStartBtnClickListener = mClick;
        // A null adItemList throws here; an empty list gives a pager with zero pages.
        for (AdItem adContent : adResult.adItemList) {
            mViewList.add(createView(adContent, activity));
        }
    }

    @SuppressWarnings("deprecation")
    private View createView(AdItem adContent, Activity activity) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // until the pager adds it.
        View view = activity.getLayoutInflater().inflate(R.layout.ad_image_splash_view, null);

        // 广告页面
        ImageView imageView = view.findViewById(R.id.ad_imageView);
        imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), adContent.resFilePath));

        // 广告文字
        TextView textView = view.findViewById(R.id.ad_title);
        if (!TextUtils.isEmpty(adContent.titleStr)) {
            textView.setText(adContent.titleStr);
            if (!TextUtils.isEmpty(adContent.titleColor)) {
                // Color.parseColor throws IllegalArgumentException on a malformed colour string,
                // which would abort construction of the whole adapter.
                textView.setTextColor(Color.parseColor(adContent.titleColor));
            }
        } else {
            textView.setVisibility(View.GONE);
        }

        // 广告背景
        View rootView = view.findViewById(R.id.ad_root_layout);
        // A background colour takes precedence over a background picture; with neither set the
        // layout's own background stays.
        if (!TextUtils.isEmpty(adContent.bgColor)) {
            rootView.setBackground(new ColorDrawable(Color.parseColor(adContent.bgColor)));
        } else if (!TextUtils.isEmpty(adContent.bgPicFilePath)) {
            rootView.setBackground(new BitmapDrawable(activity.getResources(), adContent.bgPicFilePath));
        }

        // 广告按钮
        Button button = view.findViewById(R.id.ad_btn_start);
        if (!TextUtils.isEmpty(adContent.buttonStr)) {
            button.setText(adContent.buttonStr);
            if (!TextUtils.isEmpty(adContent.btnTextColor)) {
                button.setTextColor(Color.parseColor(adContent.btnTextColor));
            }

            if (!TextUtils.isEmpty(adContent.btnBgColor)) {
                int btnBgColor = Color.parseColor(adContent.btnBgColor);
                // Both drawables use the same parsed colour and differ only in the second
                // argument, 225 versus 255.
                button.setBackground(ImageUtil.generatePressedSelector(
                        ImageUtil.createRoundRectDrawable(btnBgColor, 225),
                        ImageUtil.createRoundRectDrawable(btnBgColor, 255)));
            } else if (!TextUtils.isEmpty(adContent.btnBgPicFilePath)) {
                button.setBackground(new BitmapDrawable(button.getResources(), adContent.btnBgPicFilePath));
            }
        } else {
            button.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden, so it has no effect on pages
        // without button text.
        button.setOnClickListener(mStartBtnClickListener);

        return view;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in mViewList so a later instantiateItem can add the
        // same instance back.
        container.removeView(mViewList.get(position));
    }
}
