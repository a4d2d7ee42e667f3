/*
 * Shows the specialities fetched from the server in a four-column grid and returns the ones the
 * user ticks to the screen that opened it. onCreate sets up the grid and the loading dialog, then
 * calls loadData, which sends an asynchronous request. On success the response is parsed into a
 * new adapter; on success or failure the dialog is dismissed. The commit button goes through
 * onClick to commit, which reads the adapter's checked positions and hands ids and names back as
 * result extras.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.SpecialAdapter;
import com.pelvevik.app.gaoshifu.bean.Special;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 师傅的专长列表
 */
public class SpecialListActivity extends AppActivity {
    RecyclerView rv_list;
    /**
     * Stays null until the first successful response, which is why commit checks it before reading
     * selections.
     */
    SpecialAdapter mSpecialAdapter;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_special_list;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewVisibility(R.id.iv_back, View.VISIBLE);
        setTitle(getString(R.string.title_spcial));
        rv_list = findViewById(R.id.rv_list);
        // Four cells per row; the horizontal and vertical dividers below share one colour and
        // size, so cells are separated in both directions.
        rv_list.setLayoutManager(new GridLayoutManager(getContext(),4));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.base_bg).sizeResId(R.dimen.list_divier).build());
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .colorResId(R.color.base_bg).sizeResId(R.dimen.list_divier).build());
        // Shown before the request is queued; both callbacks in loadData dismiss it, so a failed
        // load does not leave it on screen.
        mLoadingDialog.show();
        findViewById(R.id.tv_commit).setOnClickListener(this);
        loadData();
    }

    private void loadData(){
        // The action name is the only argument passed to getMasterSpecials.
        Call<ResponseBody> call = mRestClient.getRestService().getMasterSpecials("GetWordTypeList");
        call.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();
                Gson gson = new Gson();
                // The body is expected to be a JSON array of Special objects; the anonymous
                // TypeToken keeps the generic element type so Gson can build the list.
                ArrayList<Special> specials = gson.fromJson(result,new TypeToken<ArrayList<Special>>(){}.getType());
                mSpecialAdapter = new SpecialAdapter(specials);
                rv_list.setAdapter(mSpecialAdapter);
            }

            @Override
            public void onFailure(String error) {
                // No adapter is set on failure, so the grid stays empty and commit shows the
                // please-select toast.
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_commit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the chosen specials to the caller as a result. With none checked, or no list loaded,
     * it only shows a toast and the activity stays open.
     */
    private void commit(){
        Set<Integer> selecteds = mSpecialAdapter == null ? new HashSet<Integer>() : mSpecialAdapter.getCheckedPosition();
        if(selecteds.size() < 1){
            Utils.showToast(getContext(),getString(R.string.please_select_special));
        }else{
            String idStr = "";
            String nameStr = "";
            // Each id is wrapped in pipes and followed by a comma, and each name is followed by a
            // space; e.g. ids 3 and 7 build "|3|,|7|,".
            for(int position : selecteds){
                Special special = mSpecialAdapter.getItem(position);
                idStr += "|"+special.getId()+"|"+",";
                nameStr += special.getType_name()+" ";
            }
            // The size check above guarantees at least one pass through the loop, so both strings
            // are non-empty and cutting the last character only removes the trailing comma or
            // space, giving "|3|,|7|".
            idStr = idStr.substring(0,idStr.length()-1);
            nameStr = nameStr.substring(0,nameStr.length()-1);
            Intent intent = new Intent();
            intent.putExtra("idStr",idStr);
            intent.putExtra("nameStr",nameStr);
            // The caller reads the idStr and nameStr extras from this result.
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private Context getContext(){
        return this;
    }
}
