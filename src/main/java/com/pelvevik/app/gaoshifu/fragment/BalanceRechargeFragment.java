/*
 * Takes a recharge amount typed by the user, showing the current balance beside the field, and
 * hands the amount to RechargePayFragment as a string under "pass_data". The only check before
 * handing it over is that the field is not empty.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.utils.Utils;

/**
 * 余额充值
 */
public class BalanceRechargeFragment extends BaseFragment implements View.OnClickListener {

    TextView tv_balance;
    EditText et_amount;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_balance_recharge));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_balance_recharge;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_balance_recharge));
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        tv_balance = view.findViewById(R.id.tv_balance);
        et_amount = view.findViewById(R.id.et_amount);
        // The balance comes from locally stored user info rather than a network request, so it
        // shows whatever was last saved there.
        UserInfo userInfo = Utils.getUserInfo(getContext());
        tv_balance.setText("" + userInfo.getAmount());
    }

    public static BalanceRechargeFragment newInstance() {
        return new BalanceRechargeFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // The keyboard is hidden before validation, so it closes even when the
                // empty-amount toast is shown.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_amount.getWindowToken(), 0); //隐藏键盘

                String amount = et_amount.getText().toString();
                // An empty field stops here with a toast. Any other text is forwarded as typed,
                // for example "50" is passed on as "50" without being parsed.
                if (TextUtils.isEmpty(amount)) {
                    Utils.showToast(getContext(), getString(R.string.please_input_recharge_amount));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("pass_data", amount);
                getBaseActivity().addFragment(this, RechargePayFragment.newInstance(bundle));
                break;
        }
    }
}
