/*
 * Binds a list of GoodsOrder records to order cards in a RecyclerView, one card per order.
 * onBindViewHolder fills in the order number, the total goods count and the amount. It picks the
 * status label and which action views to show from the order state, and nests a RecyclerView of
 * the order's goods. Clicks on the card, the nested goods list or a visible action view all go to
 * the single OnItemChildViewClickListener with the adapter position. Card and goods clicks pass -1
 * as the id, and action views pass their own view id so the listener can tell them apart.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.GoodsOrder;
import com.pelvevik.app.gaoshifu.bean.OrderGoods;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

public class GoodsOrderListAdatper extends RecyclerView.Adapter<GoodsOrderListAdatper.ViewHolder>{

    /**
     * Backing list held by reference: refresh replaces it, while append, updateItem and remove
     * change it in place.
     */
    ArrayList<GoodsOrder> mdatas;

    /**
     * May be null; every click handler checks it before forwarding.
     */
    OnItemChildViewClickListener mClickListener;
    public GoodsOrderListAdatper(ArrayList<GoodsOrder> mdatas,OnItemChildViewClickListener clickListener)
    {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public GoodsOrderListAdatper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_order, parent, false);
        return new GoodsOrderListAdatper.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GoodsOrderListAdatper.ViewHolder holder
            , final int position) {
        GoodsOrder bean = mdatas.get(position);
        holder.tv_orderNo.setText(bean.getOrder_sn());
        // The total shown is the sum of goods_num over all goods lines, not the number of lines;
        // for example, two goods with numbers 2 and 3 show 5.
        int count = 0;
        for (OrderGoods goods : bean.getOrder_goods()) {
            count += goods.getGoods_num();
        }
        // Each case sets all five action views because holders are recycled and would otherwise
        // keep the visibility of the order bound before. A state outside 1 to 4 matches no case,
        // so the label and visibility stay as the recycled holder had them.
        switch (bean.getOrder_state())
        {
            case 1:
                holder.tv_status.setText("未支付");
                holder.tv_calcelOrder.setVisibility(View.VISIBLE);
                holder.tv_payOrder.setVisibility(View.VISIBLE);
                holder.tv_receiptOrder.setVisibility(View.GONE);
                holder.tv_delOrder.setVisibility(View.GONE);
                holder.tv_reviewsOrder.setVisibility(View.GONE);
                break;
            case 2:
                holder.tv_status.setText("待发货");
                holder.tv_calcelOrder.setVisibility(View.GONE);
                holder.tv_payOrder.setVisibility(View.GONE);
                holder.tv_receiptOrder.setVisibility(View.GONE);
                holder.tv_delOrder.setVisibility(View.GONE);
                holder.tv_reviewsOrder.setVisibility(View.GONE);
                break;
            case 3:
                holder.tv_status.setText("待收货");
                holder.tv_calcelOrder.setVisibility(View.GONE);
                holder.tv_payOrder.setVisibility(View.GONE);
                holder.tv_receiptOrder.setVisibility(View.VISIBLE);
                holder.tv_delOrder.setVisibility(View.GONE);
                holder.tv_reviewsOrder.setVisibility(View.GONE);
                break;
            case 4:
                holder.tv_status.setText("已完成");
                holder.tv_calcelOrder.setVisibility(View.GONE);
                holder.tv_payOrder.setVisibility(View.GONE);
                holder.tv_receiptOrder.setVisibility(View.GONE);
                holder.tv_delOrder.setVisibility(View.VISIBLE);
                // In state 4, tv_reviewsOrder is hidden when evaluation_state is 1 and shown for
                // any other value.
                if (bean.getEvaluation_state() == 1)
                {
                    holder.tv_reviewsOrder.setVisibility(View.GONE);
                }else {
                    holder.tv_reviewsOrder.setVisibility(View.VISIBLE);
                }

                break;

        }
        // Appending an empty string turns the int into text; passing an int to setText would be
        // read as a string resource id.
        holder.tv_count.setText(count + "");
        holder.tv_amount.setText(bean.getOrder_amout() + "");

        // Exactly one goods line uses OrderSingleGoodsAdapter in a vertical list. Any other count,
        // including zero, uses OrderMultipleGoodsAdapter in a four-column grid. A new layout
        // manager and adapter are created on every bind, so a recycled holder never keeps the
        // previous order's goods.
        if (bean.getOrder_goods().size() != 1)
        {
            holder.rv_list.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(),4));
            // A click inside the goods list is reported as a click on the whole order: id -1 and
            // this order's position, with the inner index dropped.
            holder.rv_list.setAdapter(new OrderMultipleGoodsAdapter(bean.getOrder_goods(), new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(View v, int id, int index) {
                    if (mClickListener != null)
                    {
                        mClickListener.onItemChildViewClickListener(v,-1,position);
                    }
                }
            }));
        }else {
            holder.rv_list.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(),LinearLayoutManager.VERTICAL,false));
            holder.rv_list.setAdapter(new OrderSingleGoodsAdapter(bean.getOrder_goods(), new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(View v, int id, int index) {
                    if (mClickListener != null)
                    {
                        mClickListener.onItemChildViewClickListener(v,-1,position);
                    }
                }
            }));
        }

        // position is captured at bind time, so it stays correct only while rows are rebound after
        // list changes, as remove does.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null)
                {
                    mClickListener.onItemChildViewClickListener(v,-1,position);
                }
            }
        });
        // Listeners are attached only to action views that can be visible in this state, and state
        // 2 gets none. Views hidden as GONE cannot receive clicks even if an earlier bind left a
        // listener on them.
        switch (bean.getOrder_state())
        {
            case 1:
                holder.tv_calcelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null)
                        {
                            // Passing v.getId() tells the listener which action view was pressed,
                            // unlike the -1 used for card clicks.
                            mClickListener.onItemChildViewClickListener(v,v.getId(),position);
                        }
                    }
                });
                holder.tv_payOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null)
                        {
                            mClickListener.onItemChildViewClickListener(v,v.getId(),position);
                        }
                    }
                });
                break;

            case 3:
                holder.tv_receiptOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null)
                        {
                            mClickListener.onItemChildViewClickListener(v,v.getId(),position);
                        }
                    }
                });
                break;
            case 4:
                holder.tv_delOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null)
                        {
                            mClickListener.onItemChildViewClickListener(v,v.getId(),position);
                        }
                    }
                });
                holder.tv_reviewsOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null)
                        {
                            mClickListener.onItemChildViewClickListener(v,v.getId(),position);
                        }
                    }
                });
                break;

        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside mdatas, as ArrayList.get does.
     */
    public GoodsOrder getItem(int position)
    {
        return mdatas.get(position);
    }
    // 刷新数据
    public void refresh(ArrayList<GoodsOrder> mdatas)
    {
        this.mdatas = mdatas;
        this.notifyDataSetChanged();
    }
    // 刷新数据
    public void append(ArrayList<GoodsOrder> mdatas)
    {
        this.mdatas.addAll(mdatas);
        this.notifyDataSetChanged();
    }
    // 刷新数据中单个数据
    public void updateItem(int position,GoodsOrder goodsOrder)
    {
        mdatas.remove(position);
        mdatas.add(position,goodsOrder);
        this.notifyItemChanged(position);
    }
    //  刷新adapter
    public void remove(int position)
    {
        mdatas.remove(position);
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position,getItemCount()-position);
    }
    /**
     * Looks up each view once per inflated row, so binding does not search the view tree again.
     */
    protected static class  ViewHolder extends RecyclerView.ViewHolder
    {

        TextView tv_orderNo;
        TextView tv_status;
        TextView tv_count;
        TextView tv_amount;
        TextView tv_calcelOrder;
        TextView tv_payOrder;
        TextView tv_receiptOrder;
        TextView tv_delOrder;
        TextView tv_reviewsOrder;

        RecyclerView rv_list;


        public ViewHolder(final View view) {
            super(view);
            tv_orderNo = view.findViewById(R.id.tv_orderNo);
            tv_status = view.findViewById(R.id.tv_status);
            tv_count = view.findViewById(R.id.tv_count);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_calcelOrder = view.findViewById(R.id.tv_calcelOrder);
            tv_payOrder = view.findViewById(R.id.tv_payOrder);
            tv_receiptOrder = view.findViewById(R.id.tv_receiptOrder);
            tv_delOrder = view.findViewById(R.id.tv_delOrder);
            tv_reviewsOrder = view.findViewById(R.id.tv_reviewsOrder);

            rv_list = view.findViewById(R.id.rv_list);
            // rv_list does not take click or focus state itself; goods clicks are routed through
            // the listener handed to the nested adapter in onBindViewHolder.
            rv_list.setClickable(false);
            rv_list.setFocusable(false);
        }
    }
}
