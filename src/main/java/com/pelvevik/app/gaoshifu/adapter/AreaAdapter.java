/*
 * Lists areas by name in single-line text rows and passes a row tap to the listener with -1 as the
 * child id and the row's index, which the caller resolves with getItem. The list given to the
 * constructor replaces the empty one the field starts with, and this class has no method that
 * swaps it afterwards.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.City;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市的adapter
 */
public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<City> cityLists = new ArrayList<>();
    private OnItemChildViewClickListener mChildViewClickListener;

    public AreaAdapter(List<City> cityLists,OnItemChildViewClickListener listener) {
        this.cityLists = cityLists;
        this.mChildViewClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_item_text, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates CityViewHolder rows.
        AreaAdapter.CityViewHolder viewHolder = (AreaAdapter.CityViewHolder) holder;
        final City cityModel = cityLists.get(position);
        viewHolder.tvCityName.setText(cityModel.getArea_name());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so the constructor needs a non-null
                // one.
                mChildViewClickListener.onItemChildViewClickListener(view,-1,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both branches give cityLists.size(); an empty list gives 0.
        return cityLists.size() == 0 ? 0 : cityLists.size();
    }

    public City getItem(int position){
        return cityLists.get(position);
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView tvCityName;
        public CityViewHolder(View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_text);
        }
    }
}
