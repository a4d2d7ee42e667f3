/*
 * Lists the areas of one city and returns the user's pick to the host activity. The arguments
 * supply cityCode, which is used for the request and passed back, and optionally cityName, which
 * is used as the title. onViewCreated triggers loadData, which parses the reply into City rows for
 * a new AreaAdapter. The adapter's click callback then ends the screen with the selection.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.AreaAdapter;
import com.pelvevik.app.gaoshifu.bean.City;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * desc:选择区
 */
public class SelectAreaFragment extends BaseFragment implements OnItemChildViewClickListener {

    RecyclerView rv_list;
    LinearLayoutManager mLayoutManager;
    AreaAdapter mAdapter;
    int cityCode;
    String cityName;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Needs an arguments bundle, so the fragment must come from newInstance(Bundle).
            // Without cityName the generic select-area title is used, the same choice initView
            // makes.
            if(getArguments().containsKey("cityName")) {
                ((AppActivity) getActivity()).setTitle(getArguments().getString("cityName"));
            }else{
                ((AppActivity) getActivity()).setTitle(getString(R.string.title_select_area));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_area;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        if(getArguments().containsKey("cityName")) {
            ((AppActivity) getActivity()).setTitle(getArguments().getString("cityName"));
        }else{
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_select_area));
        }
        rv_list=view.findViewById(R.id.rv_list);
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getBaseActivity()).build());

        mLayoutManager=new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_list.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**获取区数据*/
    private void loadData() {
        // The city code is sent as its decimal string, for example 42 becomes "42"; a missing key
        // yields 0.
        Call<ResponseBody> call= mRestClient.getRestService().getAreas("GetCountryList",getArguments().getInt("cityCode")+"");
        call.enqueue(new BaseCallback(){
            @Override
            public void onResponse(String result) {
                Gson gson=new Gson();
                // The reply is parsed as a JSON array of City objects, and each load builds a
                // fresh adapter instead of updating the old one.
                ArrayList<City> cityArray=  gson.fromJson(result,new TypeToken<ArrayList<City>>(){}.getType());
                mAdapter=new AreaAdapter(cityArray,SelectAreaFragment.this);
                rv_list.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    public static SelectAreaFragment newInstance() {
        return new SelectAreaFragment();
    }

    public static SelectAreaFragment newInstance(Bundle bundle){
        SelectAreaFragment fragment=new SelectAreaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // Only clicks reported with id -1 are handled; other ids are ignored.
        if(id==-1){
            City area=   mAdapter.getItem(position);
            Intent intent=new Intent();
            intent.putExtra("cityCode",getArguments().getInt("cityCode"));
            intent.putExtra("cityName",getArguments().getString("cityName"));
            intent.putExtra("areaCode",area.getArea_id());
            intent.putExtra("areaName",area.getArea_name());
            // The result carries the city from the arguments and the chosen area's id and name,
            // under cityCode, cityName, areaCode and areaName. Finishing the host activity
            // delivers it to the caller that started it for a result.
            getBaseActivity().setResult(Activity.RESULT_OK,intent);
            getBaseActivity().finish();
        }
    }
}
