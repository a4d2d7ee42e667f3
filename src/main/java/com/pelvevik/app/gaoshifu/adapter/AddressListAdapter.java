package com.pelvevik.app.gaoshifu.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Address;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * 地址列表
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    ArrayList<Address> mdatas;
    OnItemChildViewClickListener mClickListener;
    /**
     * Row of the current default address, or -1 while none is default.
     */
    int defaultPosition = -1;

    public int getDefaultPosition() {
        return defaultPosition;
    }

    /**
     * Moves the default flag to one row. The old row, if any, is set to 0 and redrawn before the
     * new row is set to 1. position must be a valid index.
     */
    public void setDefaultPosition(int position) {
        if(defaultPosition >= 0){
            mdatas.get(defaultPosition).setIs_default(0);
            notifyItemChanged(defaultPosition);
        }
        mdatas.get(position).setIs_default(1);
        notifyItemChanged(position);
        defaultPosition = position;
    }

    public AddressListAdapter(ArrayList<Address> mdatas, OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
        for (int i = 0; i < mdatas.size(); i++) {
            if (mdatas.get(i).getIs_default() == 1) {
                defaultPosition = i;
            }
        }
    }

    @Override
    public AddressListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, unlike the other adapters' layouts.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_address_list, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Address address = mdatas.get(position);
        holder.tv_name.setText(address.getAccept_name());
        holder.tv_phone.setText(address.getTelphone());
        holder.tv_address.setText(address.getArea() + "  " +address.getAddress());

        // Binding a default row also records its index. The constructor has found it already,
        // and remove and setDefaultPosition keep it up to date.
        if(address.getIs_default() == 1){
            defaultPosition = position;
            holder.tv_default.setText("默认地址");
            holder.tv_default.setTextColor(Color.parseColor("#11c3ad"));
        }else{
            holder.tv_default.setText("设为默认地址");
            holder.tv_default.setTextColor(Color.parseColor("#333333"));
        }
        // The delete, edit and default buttons pass their own view id, so the listener can tell
        // them apart. The position is the holder's position at the time of the click; a row that
        // is on its way out has none and ignores the click.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    mClickListener.onItemChildViewClickListener(view,view.getId(),holder.getAdapterPosition());
                }
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    mClickListener.onItemChildViewClickListener(view,view.getId(),holder.getAdapterPosition());
                }
            }
        });
        holder.tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    mClickListener.onItemChildViewClickListener(view,view.getId(),holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    // -1 as the id marks a tap on the whole row, not on a child button.
                    mClickListener.onItemChildViewClickListener(view,-1,holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public Address getItem(int position){
        return mdatas.get(position);
    }
    /**
     * Notifies the removal, then takes the item out of the list, and rebinds the rows after it.
     * A default row after it moves up by one.
     */
    public void remove(int position){
        notifyItemRemoved(position);
        mdatas.remove(position);
        if (position < defaultPosition) {
            defaultPosition--;
        }
        notifyItemRangeChanged(position, mdatas.size() - position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name,tv_phone,tv_address,tv_del,tv_edit,tv_default;
        public ViewHolder(View view){
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_address = view.findViewById(R.id.tv_address);
            tv_del = view.findViewById(R.id.tv_del);
            tv_edit = view.findViewById(R.id.tv_edit);
            tv_default = view.findViewById(R.id.tv_default);
        }
    }
}
