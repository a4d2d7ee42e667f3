/*
 * A wrapping flexbox row of tags built by a BaseTagAdapter, with selection tracked either as a set
 * of positions (multi-select) or as one position (single-select). setAdapter rebuilds every child
 * and resets both kinds of selection state. Each child's click handler first notifies the optional
 * OnTagClickListener, then calls adapter.onSelect or onUnSelect, which handle any visual change.
 * The isMultiSelect attribute, read once in the constructor, decides which mode clicks follow.
 */
package com.pelvevik.app.gaoshifu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.BaseTagAdapter;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlexboxLayout {


    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multi-select defaults to true.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        isMultiSelect = a.getBoolean(R.styleable.TagFlowLayout_isMultiSelect, true);
        // Falls back to bg_flexbox_tag_normal when the layout does not set tagBackground.
        tagDefaultBackground = a.getResourceId(R.styleable.TagFlowLayout_tagBackground, R.drawable.bg_flexbox_tag_normal);
        //布局方向水平
        setFlexDirection(FlexDirection.ROW);
        //布局一旦超出让其换行
        setFlexWrap(FlexWrap.WRAP);
    }

    BaseTagAdapter adapter;
    boolean isMultiSelect;
    /**
     * Used only in multi-select mode. getSelectedItem returns this same set, so callers share it.
     */
    Set<Integer> selectedItem = new HashSet<>();
    /**
     * -1 means nothing is selected. Used only in single-select mode.
     */
    int selectPosition = -1;

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Sets the single selection from code. The adapter must already be set and the position must
     * be a valid child index. For example, moving from 2 to 5 calls onUnSelect for child 2, then
     * onSelect for child 5, then stores 5.
     */
    public void setSelectPosition(int selectPosition) {
        if (this.selectPosition > -1) {
            adapter.onUnSelect(this, getChildAt(this.selectPosition), this.selectPosition);
        }
        adapter.onSelect(this, getChildAt(selectPosition), selectPosition);
        this.selectPosition = selectPosition;
    }

    public Set<Integer> getSelectedItem() {
        return selectedItem;
    }

    OnTagClickListener onTagClickListener;

    int tagDefaultBackground;

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Replaces all child views and clears the selection. Each tag starts with the default
     * background before the adapter's select callbacks change it.
     */
    public void setAdapter(BaseTagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        selectedItem.clear();
        selectPosition = -1;
        // Children are added in order after removeAllViews, so position i is also child index i.
        // getChildAt(selectPosition) depends on this.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i);
            view.setBackgroundResource(tagDefaultBackground);
            addView(view);
            viewClickableSet(view, i);
        }
    }

    /**
     * The position is captured as a final value when the listener is attached, so each listener
     * always reports its own tag.
     */
    private void viewClickableSet(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.tagClickListener(TagFlowLayout.this, v, position);
                }
                if (isMultiSelect) {
                    if (selectedItem.contains(position)) {
                        // Set<Integer> has only remove(Object), so the int is boxed and removed as
                        // a value, not as an index.
                        selectedItem.remove(position);
                        adapter.onUnSelect(TagFlowLayout.this, v, position);
                    } else {
                        selectedItem.add(position);
                        adapter.onSelect(TagFlowLayout.this, v, position);
                    }
                } else {
                    // Clicking the tag that is already selected calls onUnSelect and then onSelect
                    // on it, so it stays selected.
                    if (selectPosition > -1) {
                        adapter.onUnSelect(TagFlowLayout.this, getChildAt(selectPosition), selectPosition);
                    }
                    adapter.onSelect(TagFlowLayout.this, v, position);
                    selectPosition = position;
                }
            }
        });
    }

    public interface OnTagClickListener {
        void tagClickListener(ViewGroup parent, View view, int position);
    }
}
