/*
 * Shows News entries as rows with an optional image, a title, a description and a time. Rows read
 * from the held list. refresh replaces that list, append adds the entries of any List of News to
 * it, and both then redraw every row. Row clicks go to the listener with -1 as the child id and
 * the bound position.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.News;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {
    /**
     * Held list. append grows it in place through addAll, so it is the list passed to the
     * constructor or to the latest refresh that changes.
     */
    ArrayList<News> mdatas;
    OnItemChildViewClickListener mClickListener;

    public NewsListAdapter(ArrayList<News> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        News news = mdatas.get(position);
        // TextUtils.isEmpty covers both null and "", so the image is set only when a URL is
        // present; otherwise a recycled row's earlier image is cleared.
        if (!TextUtils.isEmpty(news.getImg_url())) {
            holder.iv_icon.setImageURI(Uri.parse(news.getImg_url()));
        } else {
            holder.iv_icon.setImageURI((Uri) null);
        }
        // Title, description and time are set on every bind, so a recycled row shows only the
        // current entry's text.
        holder.tv_title.setText(news.getNtitle());
        holder.tv_desc.setText(news.getNdescription());
        holder.tv_date.setText(news.getAdd_time());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is invoked without a null check, so the constructor must receive a
                // non-null one.
                mClickListener.onItemChildViewClickListener(v, -1, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public News getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<News> mdatas) {
        this.mdatas = mdatas;
        // A full redraw is needed because the replacement list may differ in length and in any
        // row.
        notifyDataSetChanged();
    }

    /**
     * Takes any List rather than only an ArrayList, since addAll needs only a Collection. New
     * items are added at the end in their given order.
     */
    public void append(List<News> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_date;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_title = view.findViewById(R.id.tv_title);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }
}
