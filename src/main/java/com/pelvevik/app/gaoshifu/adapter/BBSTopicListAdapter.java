/*
 * Renders forum topic rows from R.layout.item_bbs_topic, each with an author avatar, name, title
 * text, two counters and a nested RecyclerView grid of the topic's images. On every bind, the
 * topic's image list is written to JSON with Gson and parsed back into a JSONArray, so that
 * ImageAdapter can read each entry's "img_url" field. One OnItemChildViewClickListener receives
 * two kinds of click. An image click passes (view, topic position, image index), and a click on
 * the row passes (view, -1, topic position). refresh and append redraw everything, while
 * updateItem replaces one topic and rebinds only that row.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.BBSTopic;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BBSTopicListAdapter extends RecyclerView.Adapter<BBSTopicListAdapter.ViewHolder> {
    /**
     * The backing list, held by reference, so append and updateItem change the caller's list as
     * well.
     */
    ArrayList<BBSTopic> mdatas;

    /**
     * Receives both image clicks and whole-row clicks; the argument order for each is set in
     * onBindViewHolder.
     */
    OnItemChildViewClickListener mClickListener;

    public BBSTopicListAdapter(ArrayList<BBSTopic> mdatas, OnItemChildViewClickListener clickListener) {
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bbs_topic, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Only JSONException, which the JSONArray constructor can throw, is caught; it is printed,
        // and the binding steps after the failing line are skipped for this row.
        try {
            BBSTopic topic = mdatas.get(position);
            //一进行数据填充
            holder.tv_name.setText(topic.getNick_name());
            holder.tv_content.setText(topic.getTite());
            // Appending "" turns the counts into Strings, so setText gets a CharSequence rather
            // than an int, which setText would read as a string resource id.
            holder.tv_reviewsCount.setText(topic.getPingcount() + "");
            holder.tv_praiseCount.setText(topic.getZancount() + "");
            holder.iv_icon.setImageURI(Uri.parse(topic.getUser_logo()));
            ArrayList<BBSTopic.Images> images = topic.getImglist();
            //按图片数量设置列数:1张一列,2张或4张两列,3张或多于4张三列
            GridLayoutManager layoutManager;
            // A size of 0 also falls into the one-column branch; for example, 5 images fail the
            // first test and get 3 columns, laid out as a row of 3 and a row of 2.
            if (images.size() <= 4 && images.size() != 3) {
                if (images.size() == 4 || images.size() == 2) {
                    layoutManager = new GridLayoutManager(holder.itemView.getContext(), 2);
                } else {
                    layoutManager = new GridLayoutManager(holder.itemView.getContext(), 1);
                }

            } else {
                layoutManager = new GridLayoutManager(holder.itemView.getContext(), 3);
            }

            // A fresh layout manager is set on every bind because the column count depends on this
            // topic, and a recycled holder may last have shown a topic with a different image
            // count.
            holder.rv_list.setLayoutManager(layoutManager);
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type for Gson; the JSON round trip exists
            // only because ImageAdapter takes a JSONArray plus a field name.
            String imgs = gson.toJson(images, new TypeToken<ArrayList<BBSTopic.Images>>() {
            }.getType());
            // The inner callback ignores the viewId it receives and puts the outer topic position
            // in its place, so the receiver gets (view, topic position, image index).
            ImageAdapter imgAdapter = new ImageAdapter(new JSONArray(imgs), "img_url", new OnItemChildViewClickListener() {
                @Override
                public void onItemChildViewClickListener(View view, int viewId, int index) {
                    if (mClickListener != null) {
                        mClickListener.onItemChildViewClickListener(view, position, index);
                    }
                }
            });
            holder.rv_list.setAdapter(imgAdapter);
            // A row click uses -1 as the second argument, as the other adapters here do for a
            // whole-item click, with the topic position third.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemChildViewClickListener(v, -1, position);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public BBSTopic getItem(int position) {
        return mdatas.get(position);
    }

    public void refresh(ArrayList<BBSTopic> mdatas) {
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }

    public void append(ArrayList<BBSTopic> mdatas) {
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    /**
     * Removing and then re-adding at the same index keeps the list size unchanged, so only that
     * row needs rebinding; position must be an existing index, or remove throws
     * IndexOutOfBoundsException.
     */
    public void updateItem(BBSTopic topic, int position) {
        mdatas.remove(position);
        mdatas.add(position, topic);
        notifyItemChanged(position);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_icon;
        TextView tv_name;
        TextView tv_content;
        TextView tv_reviewsCount;
        TextView tv_praiseCount;
        RecyclerView rv_list;

        public ViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            tv_reviewsCount = view.findViewById(R.id.tv_reviewsCount);
            tv_praiseCount = view.findViewById(R.id.tv_praiseCount);
            rv_list = view.findViewById(R.id.rv_list);
            // The decorations are added once per holder in its constructor, not per bind, so
            // recycled holders do not stack up extra spacing; both are transparent dividers of
            // R.dimen.list_divier size, which spaces the images apart both horizontally and
            // vertically.
            rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(itemView.getContext())
                    .sizeResId(R.dimen.list_divier)

                    .colorResId(android.R.color.transparent)
                    .build());
            rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(itemView.getContext())
                    .sizeResId(R.dimen.list_divier)

                    .colorResId(android.R.color.transparent)
                    .build());
        }
    }
}
