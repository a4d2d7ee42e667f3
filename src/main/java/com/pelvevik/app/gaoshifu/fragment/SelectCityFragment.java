/*
 * Shows a list of cities fetched from the server, sorted by pinyin, with an index bar of first
 * letters and a section header pinned at the top. initView wires up the list and its scroll
 * handler, then calls loadData. loadData's reply fills cityList, pinyinList and the adapter.
 * showTextView and scroll2Position then jump to a letter's section. itemClick either opens area
 * selection for the chosen city or returns cityCode and cityName to the calling activity as its
 * result, depending on the "is_select_area" argument.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.CityAdapter;
import com.pelvevik.app.gaoshifu.bean.City;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.utils.LogUtils;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.views.CircleTextView;
import com.pelvevik.app.gaoshifu.views.SlideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SelectCityFragment extends BaseFragment implements SlideView.onTouchListener, CityAdapter.OnItemClickListener {
    private static final String TAG = SelectCityFragment.class.getSimpleName();
    
    private RecyclerView recyclerView;
    private TextView tvStickyHeaderView;
    /**
     * Replaced, not filled in place, by each successful load: it points at the list Gson parses,
     * which is also the list handed to the adapter.
     */
    private List<City> cityList = new ArrayList<>();
    /**
     * A LinkedHashSet keeps first letters unique and in the order they are first seen, so
     * iterating the sorted cities yields them alphabetically.
     */
    private Set<String> firstPinYin = new LinkedHashSet<>();
    /**
     * Static, so it is shared by every instance of this fragment. Each load clears it before
     * refilling it, and the same list object is given to the slide view.
     */
    public static List<String> pinyinList = new ArrayList<>();
    
    private SlideView mySlideView;
    private LinearLayoutManager layoutManager;
    private CircleTextView circleTxt;
    private CityAdapter adapter;

    public SelectCityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment shares the host activity's title bar, so the title is set again whenever
        // the fragment is shown after being hidden.
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_select_city));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_city;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_select_city));
        mySlideView= view.findViewById(R.id.my_slide_view);
        mySlideView.setListener(this);
        circleTxt= view.findViewById(R.id.my_circle_view);
        tvStickyHeaderView = view.findViewById(R.id.tv_sticky_header_view);
        recyclerView = view.findViewById(R.id.rv_sticky_example);
        layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // move to next section.
                View stickyInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, 5);

                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }

                // A second probe one pixel below the header's bottom edge finds the row that is
                // about to slide under the header.
                View transInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);

                if (transInfoView != null && transInfoView.getTag() != null) {

                    int transViewStatus = (int) transInfoView.getTag();
                    // Negative while the row's top is inside the header's height. For example,
                    // with a 40 px header and a row top of 25, dealtY is -15 and the header shifts
                    // 15 px up, so the next section pushes it out.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();

                    // 2: item carries a sticky header, 3: item without one
                    if (transViewStatus == 2) {
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == 3) {
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }


            }
        });
        // The dialog stays up until one of loadData's callbacks dismisses it.
        mLoadingDialog.show();
        loadData();
    }

    private void loadData() {
        Call<ResponseBody> cityCall = mRestClient.getRestService().getAllCity("GetCityList");
        cityCall.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                // All three collections are reset before parsing, so a repeated load does not
                // append duplicate cities or letters.
                cityList.clear();
                firstPinYin.clear();
                pinyinList.clear();
                Gson gson = new Gson();
                cityList = gson.fromJson(result, new TypeToken<ArrayList<City>>() {

                }.getType());
                PinyinComparator pinyinComparator = new PinyinComparator();
                // The first-letter pass below needs this sort to run first; otherwise firstPinYin
                // and the index bar would come out in server order.
                Collections.sort(cityList, pinyinComparator);
                for (City city : cityList) {
                    // Each city needs a non-null, non-empty pinyin here. For example, sorted
                    // pinyins "baoding", "beijing", "chengdu" give the letters "b", "c".
                    firstPinYin.add(city.getPinYin().substring(0, 1));
                }
                for (String string : firstPinYin) {
                    pinyinList.add(string);
                }
                mySlideView.setPinyinList(pinyinList);
                adapter = new CityAdapter(getBaseActivity(), cityList);
                adapter.setListener(SelectCityFragment.this);
                recyclerView.setAdapter(adapter);
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(String error) {
                // When the fragment is no longer attached, getContext() returns null, so no dialog
                // is built.
                if (!isAdded()) {
                    return;
                }
                mLoadingDialog.dismiss();
                LogUtils.d(TAG, "获取城市列表失败");
                LogUtils.d(TAG, error);
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE, false)
                        .setContentText("获取城市列表失败")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Confirming the error dialog removes this fragment, because it
                                // has no city data to show.
                                getBaseActivity().removeFragment();
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Reads "is_select_area" from the arguments; a fragment made through newInstance() has none
     * and returns the city.
     */
    @Override
    public void itemClick(int position) {
        City city = adapter.getItem(position);
        // With the flag set, the city is passed on to SelectAreaFragment. Otherwise the activity
        // result carries the same "cityCode" and "cityName" keys that
        // TabHomeFragment.onActivityResult reads.
        if (getArguments() != null && getArguments().getBoolean("is_select_area", false)) {
            Bundle bundle = new Bundle();
            bundle.putInt("cityCode", city.getArea_id());
            bundle.putString("cityName", city.getArea_name());
            getBaseActivity().addFragment(this, SelectAreaFragment.newInstance(bundle));
        }else{
            Intent intent = new Intent();
            intent.putExtra("cityCode", city.getArea_id());
            intent.putExtra("cityName", city.getArea_name());
            getBaseActivity().setResult(Activity.RESULT_OK,intent);
            getBaseActivity().finish();
        }
    }

    @Override
    public void showTextView(String letter, boolean gone) {

        if (gone){
            circleTxt.setVisibility(View.GONE);
        }else{
            circleTxt.setVisibility(View.VISIBLE);
            circleTxt.setText(letter);  //这里就是设置是哪个字母；

        }
        // If no city's getFirstPinYin() equals the letter (the match is case-sensitive),
        // selectposition stays 0 and the list scrolls to the top.
        int selectposition=0;
        for (int i = 0; i <cityList.size(); i++) {

            if (cityList.get(i).getFirstPinYin().equals(letter)){

                selectposition=i;
                break;
            }

        }
        //RecyclerView上下滑
        scroll2Position(selectposition);
    }

    /**
     * scrollToPosition only brings an item into view, so an item already on screen is moved to the
     * top with scrollBy instead.
     */
    private void scroll2Position(int index) {

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem =  layoutManager.findLastVisibleItemPosition();

        if (index <= firstItem ){
            recyclerView.scrollToPosition(index);
        }else if ( index <= lastItem ){
            // getChildAt counts from the first visible child. For example, with items 10 to 18
            // visible and index 14, child 4's top is the distance scrolled.
            int top = recyclerView.getChildAt(index - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        }else{
            recyclerView.scrollToPosition(index);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static SelectCityFragment newInstance(){
        return new SelectCityFragment();
    }

    public static SelectCityFragment newInstance(Bundle bundle){
        SelectCityFragment fragment = new SelectCityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Orders cities by String.compareTo on the full pinyin, which compares UTF-16 code units, so
     * uppercase letters sort before lowercase. Both pinyin values must be non-null.
     */
    public class PinyinComparator implements Comparator<City> {

        @Override
        public int compare(City p1, City p2) {
            String str1 = p1.getPinYin();
            String str2 = p2.getPinYin();
            return str1.compareTo(str2);
        }

    }
}
