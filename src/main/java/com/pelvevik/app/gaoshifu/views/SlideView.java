package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index bar. While it is touched it reports the letter under the finger
 * (gone = false) each time that letter changes, and on release the letter there with gone = true.
 */
public class SlideView extends View {

    List<String> mPinyinList = new ArrayList<>();
    onTouchListener mListener;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int mTouchIndex = -1;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setListener(onTouchListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list (the caller refills the same list on reload) and redraws.
     */
    public void setPinyinList(List<String> pinyinList) {
        mPinyinList = pinyinList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPinyinList.isEmpty()) return;
        float itemHeight = (float) getHeight() / mPinyinList.size();
        // Baseline that centres the text vertically within its slot.
        float offset = (itemHeight - mPaint.descent() - mPaint.ascent()) / 2;
        for (int i = 0; i < mPinyinList.size(); i++) {
            canvas.drawText(mPinyinList.get(i), getWidth() / 2f, itemHeight * i + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPinyinList.isEmpty()) return false;
        int index = (int) (event.getY() / getHeight() * mPinyinList.size());
        index = Math.max(0, Math.min(index, mPinyinList.size() - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    mListener.showTextView(mPinyinList.get(index), false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.showTextView(mPinyinList.get(index), true);
                mTouchIndex = -1;
                break;
        }
        return true;
    }

    public interface onTouchListener {
        void showTextView(String letter, boolean gone);
    }
}
