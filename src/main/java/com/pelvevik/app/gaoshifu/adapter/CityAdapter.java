/*
 * Binds City beans to item_city rows and decides for each row whether its letter header shows, by
 * comparing its first pinyin letter with that of the row above. A tap on the name, not on the
 * whole row, goes to the listener set with setListener. getItem lets that listener map the
 * position back to a city.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.City;

import java.util.List;

/**
 * Cities sorted by pinyin. The first city of each letter shows that letter above its name. Every
 * row carries its letter as content description and a tag for the pinned header: 2 when the row
 * shows a letter, 3 when it does not.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private Context mContext;
    private List<City> mCities;
    private OnItemClickListener mListener;

    public CityAdapter(Context context, List<City> cities) {
        mContext = context;
        mCities = cities;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        City city = mCities.get(position);
        String letter = city.getFirstPinYin();
        holder.tv_name.setText(city.getArea_name());
        holder.tv_letter.setText(letter);
        // Needs the list grouped by letter. With letters A, A, B, rows 0 and 2 show their letter
        // and take tag 2, while row 1 hides it and takes tag 3. getFirstPinYin must not return
        // null, as equals is called on it.
        if (position == 0 || !letter.equals(mCities.get(position - 1).getFirstPinYin())) {
            holder.tv_letter.setVisibility(View.VISIBLE);
            holder.itemView.setTag(2);
        } else {
            // Both branches set visibility and tag because a recycled view keeps the values of the
            // row it showed before.
            holder.tv_letter.setVisibility(View.GONE);
            holder.itemView.setTag(3);
        }
        holder.itemView.setContentDescription(letter);
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are dropped.
                if (mListener != null) {
                    mListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCities.size();
    }

    public City getItem(int position) {
        return mCities.get(position);
    }

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_letter;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            tv_letter = view.findViewById(R.id.tv_letter);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
