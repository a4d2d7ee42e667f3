/*
 * Shows the certificate price tiers for a master. It fetches one price object from the rest
 * service and builds four tiers from its month, quarter, halfyear and oneyear fields. The tiers
 * are laid out in a four-column grid. The displayed amount starts at the monthly price and then
 * follows tier taps through the item click callback. The commit button passes the selected tier's
 * name, price and position to MasterCertificatePayFragment. The adapter exists only after the
 * price response parses, so commit does nothing before then.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.adapter.MasterCertificateTypeAdapter;
import com.pelvevik.app.gaoshifu.bean.MasterCertificateType;
import com.pelvevik.app.gaoshifu.listener.OnItemChildViewClickListener;
import com.pelvevik.app.gaoshifu.logic.BaseCallback;
import com.pelvevik.app.gaoshifu.recycleviewdivider.VerticalDividerItemDecoration;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;
import com.pelvevik.app.gaoshifu.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 认证类型
 */

public class MasterCertificateTypeFragment extends BaseFragment implements View.OnClickListener, OnItemChildViewClickListener {
    /**
     * tv_balance shows the amount from the saved user info; tv_amount shows the price of the tier
     * last picked.
     */
    TextView tv_balance, tv_amount;
    RecyclerView rv_list;
    /**
     * Stays null until loadData's response parses; both click handlers read it.
     */
    MasterCertificateTypeAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_master_certificate_type;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resets the title when the fragment is shown again after being hidden, since initView
        // runs only once.
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_master_certificate_type));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_master_certificate_type));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_balance = view.findViewById(R.id.tv_balance);
        tv_amount = view.findViewById(R.id.tv_amount);
        rv_list = view.findViewById(R.id.rv_type);
        rv_list.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext()).
                colorResId(R.color.white).sizeResId(R.dimen.list_divier).build());
        // Four columns, so the four tiers fit in one row.
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The balance is read once from the saved user info and is not refreshed anywhere in this
        // class.
        tv_balance.setText("" + Utils.getUserInfo(getContext()).getAmount());
        loadData();

    }

    public static MasterCertificateTypeFragment newInstance() {
        return new MasterCertificateTypeFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Without an adapter there is no tier to read, either because prices have not
                // loaded yet or because parsing failed.
                if (mAdapter == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The adapter's selected position picks the tier, and the same index is sent as
                // pass_data.
                MasterCertificateType type = mAdapter.getItem(mAdapter.getSelectPosition());
                bundle.putString("title", type.getType());
                // The price travels as a string, so 30.0 becomes "30.0".
                bundle.putString("obj1", "" + type.getPrice());
                bundle.putInt("pass_data", mAdapter.getSelectPosition());
                getBaseActivity().addFragment(this, MasterCertificatePayFragment.newInstance(bundle));
                break;
        }
    }

    private void loadData() {
        Call<ResponseBody> data = mRestClient.getRestService().getMasterCertificateType("GetCertPrice");
        // The dialog is shown before enqueue and is dismissed in both callbacks.
        mLoadingDialog.show();
        data.enqueue(new BaseCallback() {
            @Override
            public void onResponse(String result) {
                mLoadingDialog.dismiss();

                try {
                    // Each getDouble throws JSONException if its key is missing or not numeric. In
                    // that case no adapter is set and the grid stays empty.
                    JSONObject jsonObject = new JSONObject(result);
                    ArrayList<MasterCertificateType> types = new ArrayList<>();
                    double monthPrice = jsonObject.getDouble("month");
                    types.add(new MasterCertificateType("一月", monthPrice));
                    // The amount starts at the monthly price, which matches the first tier.
                    tv_amount.setText("" + monthPrice);
                    double quarterPrice= jsonObject.getDouble("quarter");
                    types.add(new MasterCertificateType("季度", quarterPrice));
                    double halfyearPrice = jsonObject.getDouble("halfyear");
                    types.add(new MasterCertificateType("半年", halfyearPrice));
                    double oneyearPrice = jsonObject.getDouble("oneyear");
                    types.add(new MasterCertificateType("一年", oneyearPrice));
                    // The tiers sit in the order month, quarter, half year, year, at positions 0
                    // to 3.
                    mAdapter = new MasterCertificateTypeAdapter(types, MasterCertificateTypeFragment.this);
                    rv_list.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                mLoadingDialog.dismiss();
                SweetAlertDialogFactory.build(getContext(), SweetAlertDialog.ERROR_TYPE).
                        setContentText(error).show();
            }
        });
    }

    @Override
    public void onItemChildViewClickListener(View view, int id, int position) {
        // The position comes from the tier adapter, and the displayed amount changes to that
        // tier's price.
        MasterCertificateType type = mAdapter.getItem(position);
        tv_amount.setText("" + type.getPrice());
    }
}
