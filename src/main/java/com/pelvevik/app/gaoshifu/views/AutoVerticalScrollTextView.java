package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.json.JSONArray;

/**
 * One-line vertical ticker: shows the `key` text of each item of a JSONArray in turn, sliding the
 * next one up from below every few seconds.
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 400;

    JSONArray mDatas = new JSONArray();
    String mKey;
    int mIndex;
    Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            mIndex = (mIndex + 1) % mDatas.length();
            setText(getItemText(mIndex));
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    /**
     * Replaces the items; each item is a JSONObject whose `key` value is shown.
     */
    public void setDatas(JSONArray datas, String key) {
        mDatas = datas;
        mKey = key;
    }

    /**
     * Shows the first item at once, then moves on every few seconds. Calling it again restarts from
     * the first item.
     */
    public void startScroll() {
        mHandler.removeCallbacks(mScrollRunnable);
        mIndex = 0;
        setCurrentText(getItemText(0));
        mHandler.postDelayed(mScrollRunnable, INTERVAL);
    }

    private String getItemText(int index) {
        return mDatas.optJSONObject(index).optString(mKey);
    }
}
