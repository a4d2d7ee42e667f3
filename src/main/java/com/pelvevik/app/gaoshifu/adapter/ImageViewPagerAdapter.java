/*
 * Turns each item of a JSONArray into a page holding one Fresco image view. The view is built
 * fresh in instantiateItem and removed in destroyItem. The view itself is the page key, which
 * isViewFromObject checks by identity.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image carousel pages: each page shows the image under imgKey of one JSON item, at a width to
 * height ratio of ratio. A tap reports the page view, id -1 and the page position.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private JSONArray mDatas;
    private String mImgKey;
    private float mRatio;
    private OnItemChildViewClickListener mClickListener;

    public ImageViewPagerAdapter(Context context, JSONArray datas, String imgKey, float ratio, OnItemChildViewClickListener clickListener) {
        mContext = context;
        mDatas = datas;
        mImgKey = imgKey;
        mRatio = ratio;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mDatas.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(mContext);
        // The width fills the pager and the height wraps, so the ratio sets the height. With ratio
        // 2 and a pager 1080 px wide, the page is 540 px high.
        imageView.setAspectRatio(mRatio);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // optString gives an empty string when the key is missing. The item must be a JSON object,
        // because getItem yields null otherwise.
        imageView.setImageURI(Utils.getRelUrl(getItem(position).optString(mImgKey)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView of instantiateItem. Without this, the container would keep every page
        // view it was ever given.
        container.removeView((View) object);
    }

    public JSONObject getItem(int position) {
        return mDatas.optJSONObject(position);
    }
}
