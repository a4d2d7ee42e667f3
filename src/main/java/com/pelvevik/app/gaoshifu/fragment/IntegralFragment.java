/*
 * Shows the signed-in user's points summary and opens either the point records screen or the
 * transfer screen. initView fills the avatar, point total, registration time and name, all read
 * once through Utils; onClick adds the chosen child fragment on top of this one.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.AppActivity;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.bean.UserInfo;
import com.pelvevik.app.gaoshifu.utils.Utils;

public class IntegralFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Puts the title back whenever the fragment becomes visible again, since the child screens
     * opened from onClick set their own titles.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            ((AppActivity) getActivity()).setTitle(getString(R.string.title_my_integral));
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        ((AppActivity) getActivity()).setTitle(getString(R.string.title_my_integral));
        view.findViewById(R.id.ll_billingDetails).setOnClickListener(this);
        view.findViewById(R.id.ll_integralTransfer).setOnClickListener(this);

        User user = Utils.getUser(getBaseActivity());
        SimpleDraweeView iv_icon = view.findViewById(R.id.iv_icon);
        iv_icon.setImageURI(Uri.parse(user.getUser_log()));

        TextView tv_integral = view.findViewById(R.id.tv_integral);
        // Concatenating with a string makes setText take the point value as text.
        tv_integral.setText("" + user.getPoint());

        UserInfo userInfo = Utils.getUserInfo(getBaseActivity());

        TextView tv_registerTime = view.findViewById(R.id.tv_registerTime);
        tv_registerTime.setText(userInfo.getReg_time());

        TextView tv_name = view.findViewById(R.id.tv_name);
        // A null or empty real name falls back to the nickname.
        tv_name.setText((TextUtils.isEmpty(userInfo.getReal_name()) ? userInfo.getNick_name() : userInfo.getReal_name()));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_integral;
    }

    public static IntegralFragment newInstance() {
        return new IntegralFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_billingDetails:
                // Adds the records screen from this fragment; the transfer case works the same
                // way.
                getBaseActivity().addFragment(this, IntegralDetailsFragment.newInstance());
                break;
            case R.id.ll_integralTransfer:
                getBaseActivity().addFragment(this, IntegralTransferFragment.newInstance());
                break;
            default:
                break;
        }
    }
}
