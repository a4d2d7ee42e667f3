/*
 * Binds question-and-answer pairs to RecyclerView rows and reports a row tap to the listener with
 * -1 as the child view id and the row index. The backing list is held by reference: refresh swaps
 * it for a new one and append adds into the current one, and both redraw every row.
 */
package com.pelvevik.app.gaoshifu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.bean.Answers;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;

import java.util.ArrayList;

/**
 * 问答列表
 */
public class AnswersListAdapter extends RecyclerView.Adapter<AnswersListAdapter.ViewHolder> {

    ArrayList<Answers> mdatas;
    OnItemChildViewClickListener mClickListener;

    public AnswersListAdapter(ArrayList<Answers> mdatas, OnItemChildViewClickListener clickListener){
        this.mdatas = mdatas;
        this.mClickListener = clickListener;
    }

    @Override
    public AnswersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_answers, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Answers bean = mdatas.get(position);
        holder.tv_ask.setText(bean.getQuestion());
        holder.tv_answers.setText(bean.getAnswer());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; taps are then ignored.
                if(mClickListener != null){
                    // position is the index captured at bind time; refresh and append rebind every
                    // row, so it is updated after either one.
                    mClickListener.onItemChildViewClickListener(view,-1,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public Answers getItem(int position){
        return mdatas.get(position);
    }

    public void refresh(ArrayList<Answers> mdatas){
        this.mdatas = mdatas;
        notifyDataSetChanged();
    }
    public void append(ArrayList<Answers> mdatas){
        // Adds to the list last passed in, so the caller's own list object grows too.
        this.mdatas.addAll(mdatas);
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_ask,tv_answers;
        public ViewHolder(View view){
            super(view);
            tv_ask = view.findViewById(R.id.tv_ask);
            tv_answers = view.findViewById(R.id.tv_answers);
        }
    }
}
