/*
 * Lists payment types as rows with icon, title and radio button, with one row selected at a time.
 * selectIndex is the single record of the choice: onBindViewHolder draws the checked state and
 * background from it. A row click calls setSelectIndex, which refreshes only the old and new rows.
 * Callers read the choice with getSelectIndex and getItem.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.PayType;

import java.util.ArrayList;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.ViewHolder>{
    ArrayList<PayType> mdatas;
    /**
     * Starts at 0, so the first row is selected before any click.
     */
    int selectIndex = 0;

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Notifying both rows redraws the old one unchecked and the new one checked. For example,
     * moving from 0 to 2 rebinds only rows 0 and 2.
     */
    public void setSelectIndex(int position) {
        int old = this.selectIndex;
        this.selectIndex = position;
        notifyItemChanged(old);
        notifyItemChanged(selectIndex);
    }

    public PayTypeAdapter(ArrayList<PayType> data){
        mdatas = data;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_type,null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PayType payType = mdatas.get(position);
        // Types 1, 0 and 2 each pick an icon. Any other type sets none, so the image stays as the
        // recycled view left it.
        if(payType.getType() == 1){
            holder.iv_icon.setImageResource(R.mipmap.img_pay_alipay);
        }else if(payType.getType() == 0){
            holder.iv_icon.setImageResource(R.mipmap.img_icon_balance);
        }else if(payType.getType() == 2){
            holder.iv_icon.setImageResource(R.mipmap.img_pay_weixin);
        }
        holder.tv_type.setText(payType.getTitle());
        // Both branches set the checked state and the background, so a recycled view never keeps
        // an earlier row's look.
        if(selectIndex == position){
            holder.rb_radio.setChecked(true);
            holder.itemView.setBackgroundResource(R.color.gray);
        }else{
            holder.itemView.setBackgroundResource(R.color.white);
        holder.rb_radio.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected changes nothing, so no rows are
                // redrawn.
                if(position != selectIndex) {
                    setSelectIndex(position);
                }
            }
        });
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_type;
        RadioButton rb_radio;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_type = view.findViewById(R.id.tv_type);
            rb_radio = view.findViewById(R.id.rb_radio);
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public PayType getItem(int position){
        return mdatas.get(position);
    }
}
