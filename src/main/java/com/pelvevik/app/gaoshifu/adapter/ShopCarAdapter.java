/*
 * Binds shopping-cart goods into swipe-menu rows. Each row has an image, title, price, count, a
 * selection checkbox and plus/minus buttons. The selection is a set of row positions shared by
 * binding, select-all, the selected-goods query, item update and removal. Each of those changes
 * fires the amount listener, and checkbox changes also report whether every row is now selected.
 * Row taps and the plus/minus buttons go to the caller's child-view listener with -1, R.id.iv_add
 * or R.id.iv_minus as the id, plus the row position.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.ShopCarGoods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.utils.Utils;
import com.pelvevik.app.swiperecyclerview.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ShopCarAdapter extends SwipeMenuAdapter<ShopCarAdapter.ViewHolder> {

    /**
     * The caller's list, held by reference; its indices are the positions stored in
     * selectPosition.
     */
    ArrayList<ShopCarGoods> mdatas;
    /**
     * Holds row indices, not goods, so any removal from mdatas has to shift the indices after it,
     * as removeItem does.
     */
    Set<Integer> selectPosition;
    OnItemChildViewClickListener mClickListener;

    /**
     * Returns the live set, so changes a caller makes to it show only at the next bind, with no
     * notify.
     */
    public Set<Integer> getSelectPosition() {
        return selectPosition;
    }

    /**
     * Told after each checkbox change whether the selection now covers every row.
     */
    public interface OnCheckAllChangeListener {
        void onCheckAllChangeListener(boolean isCheckAll);
    }

    /**
     * Fired after any selection or item change; it carries no values.
     */
    public interface OnAmountChangeListener {
        void onAmountChangeListener();
    }

    OnCheckAllChangeListener mOnCheckAllChangeListener;
    OnAmountChangeListener mOnAmountChangeListener;

    public void setOnCheckAllChangeListener(OnCheckAllChangeListener onCheckAllChangeListener) {
        mOnCheckAllChangeListener = onCheckAllChangeListener;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        mOnAmountChangeListener = onAmountChangeListener;
    }

    public ShopCarAdapter(ArrayList<ShopCarGoods> goods, OnItemChildViewClickListener childViewClickListener) {
        mdatas = goods;
        mClickListener = childViewClickListener;
        // Starts with nothing selected.
        selectPosition = new HashSet<>();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the view is not attached, because RecyclerView
        // attaches it itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopcar, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ShopCarGoods bean = mdatas.get(position);
        holder.iv_icon.setImageURI(Utils.getRelUrl(bean.getGoodimg()));
        holder.tv_name.setText(bean.getGood_title());
        holder.tv_price.setText(bean.getSpec_id() == 0 ? "" + bean.getSell_price() : "" + bean.getSpecsellsprice());
        // Concatenating with "" turns the numbers into text; setText(int) would treat an int as a
        // string resource id.
        holder.tv_count.setText("" + bean.getCount());
        // Detach the listener of a recycled holder so setChecked does not change the previous position's selection
        holder.cb_box.setOnCheckedChangeListener(null);
        // Runs while no listener is attached, so restoring the checkbox from the set fires
        // nothing.
        if (selectPosition.contains(position)) {
            holder.cb_box.setChecked(true);
        } else {
            holder.cb_box.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 id marks a tap on the whole row rather than on a child button.
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });

        holder.cb_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the set, then compares its size with the row count: 3 of 3 selected
                // reports true, 2 of 3 reports false.
                if (isChecked) {
                    selectPosition.add(position);
                } else {
                    selectPosition.remove(position);
                }
                if (mOnCheckAllChangeListener != null) {
                    if (selectPosition.size() == getItemCount()) {
                        mOnCheckAllChangeListener.onCheckAllChangeListener(true);
                    } else {
                        mOnCheckAllChangeListener.onCheckAllChangeListener(false);
                    }
                }
                if (mOnAmountChangeListener != null) {
                    mOnAmountChangeListener.onAmountChangeListener();
                }
            }
        });
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemChildViewClickListener(v, R.id.iv_add,position);
            }
        });
        holder.iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onItemChildViewClickListener(v, R.id.iv_minus,position);
            }
        });
    }

    /**
     * Adds indices 0 to size-1, or clears the set, then rebinds every row so the checkboxes match.
     * Only the amount listener is fired: binding detaches checkbox listeners before setting the
     * checkboxes, so the check-all listener is not told.
     */
    public void setCheckAll(boolean flag) {
        if (flag) {
            for (int i = 0; i < mdatas.size(); i++) {
                selectPosition.add(i);
            }
        } else {
            selectPosition.clear();
        }
        notifyItemRangeChanged(0, getItemCount());
        if (mOnAmountChangeListener != null) {
            mOnAmountChangeListener.onAmountChangeListener();
        }
    }

    /**
     * Builds a new list in the set's iteration order; a HashSet does not keep that order tied to
     * row order.
     */
    public ArrayList<ShopCarGoods> getSelect() {
        ArrayList<ShopCarGoods> goodses = new ArrayList<>();
        for (Integer position : selectPosition) {
            goodses.add(getItem(position));
        }
        return goodses;
    }

    /**
     * Puts the new goods object at the position, marks that row selected, rebinds it and fires the
     * amount listener. The position must lie within 0 to size-1, or remove throws.
     */
    public void setItemUpdate(ShopCarGoods goods, int position) {
        selectPosition.add(position);
        mdatas.remove(position);
        mdatas.add(position, goods);
        notifyItemChanged(position);
        if (mOnAmountChangeListener != null) {
            mOnAmountChangeListener.onAmountChangeListener();
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public ShopCarGoods getItem(int position) {
        return mdatas.get(position);
    }

    public void removeItem(int position) {
        mdatas.remove(position);
        notifyItemRemoved(position);
        // The rows below move up; rebinding them gives their listeners their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
        // The int is boxed for Set.remove(Object), so this drops that position value from the
        // selection; the selected positions after it move up by one, and the total is redone.
        selectPosition.remove(position);
        // With {1,3,5} selected and position 3 removed, 3 is dropped first, then 5 becomes 4 and 1
        // stays, giving {1,4}.
        Set<Integer> moved = new HashSet<>();
        for (Integer i : selectPosition) {
            moved.add(i > position ? i - 1 : i);
        }
        selectPosition.clear();
        selectPosition.addAll(moved);
        if (mOnAmountChangeListener != null) {
            mOnAmountChangeListener.onAmountChangeListener();
        }
    }

    /**
     * Looks up the row's child views once, so binding does not search the view tree each time.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_icon;
        ImageView iv_add;
        ImageView iv_minus;
        TextView tv_name, tv_price, tv_count;
        CheckBox cb_box;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            iv_add = view.findViewById(R.id.iv_add);
            iv_minus = view.findViewById(R.id.iv_minus);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_count = view.findViewById(R.id.tv_count);
            cb_box = view.findViewById(R.id.cb_box);
        }
    }

}
