/*
 * Builds the 我的 tab from fragment_tab_mine. initView binds the avatar and name views and sends
 * taps on thirteen rows to one onClick. refreshUser reads the stored user through Utils and fills
 * the header. It is called from both onResume and onHiddenChanged, so the header is updated when
 * the fragment resumes and when it is shown after being hidden. onClick opens two screens directly
 * and sends every other tap through a login check that redirects to LoginActivity.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.activity.ActionActivity;
import com.pelvevik.app.gaoshifu.activity.AddressActivity;
import com.pelvevik.app.gaoshifu.activity.BalanceActivity;
import com.pelvevik.app.gaoshifu.activity.CaseListActivity;
import com.pelvevik.app.gaoshifu.activity.GoodsOrderActivity;
import com.pelvevik.app.gaoshifu.activity.IntegralActivity;
import com.pelvevik.app.gaoshifu.activity.LoginActivity;
import com.pelvevik.app.gaoshifu.activity.MasterCertificateActivity;
import com.pelvevik.app.gaoshifu.activity.MessageActivity;
import com.pelvevik.app.gaoshifu.activity.ModifyUserInfoActivity;
import com.pelvevik.app.gaoshifu.activity.ResetPwdActivity;
import com.pelvevik.app.gaoshifu.activity.SettingActivity;
import com.pelvevik.app.gaoshifu.activity.ShopCarActivity;
import com.pelvevik.app.gaoshifu.activity.SignInActivity;
import com.pelvevik.app.gaoshifu.bean.User;
import com.pelvevik.app.gaoshifu.utils.Utils;

/**
 * The 我的 tab: a header with the user's avatar and name (or a login prompt), and rows that open
 * the user's own screens. Rows other than activities and settings need a logged-in user. The
 * header is refreshed whenever the tab is shown or resumed, since logging in happens elsewhere.
 */
public class TabMineFragment extends BaseFragment implements View.OnClickListener {

    SimpleDraweeView iv_icon;
    TextView tv_name;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_mine;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        // Every id listed here must exist in the layout, or findViewById returns null and
        // setOnClickListener throws. A new row needs both an entry here and a case in onClick.
        int[] ids = {R.id.ll_header, R.id.tv_order, R.id.tv_shopcar, R.id.tv_address, R.id.tv_balance,
                R.id.tv_integral, R.id.tv_signIn, R.id.tv_message, R.id.tv_case, R.id.tv_masterCertificate,
                R.id.tv_resetPwd, R.id.tv_action, R.id.tv_setting};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume covers returning from another activity, such as LoginActivity. Switching tabs
        // by show and hide does not call onResume, so onHiddenChanged covers that case.
        refreshUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The header is refreshed only when the tab becomes visible; hiding it needs no refresh.
        if (!hidden) {
            refreshUser();
        }
    }

    private void refreshUser() {
        User user = Utils.getUser(getContext());
        if (user == null) {
            // The String cast picks the setImageURI(String) overload, since a bare null would be
            // ambiguous between the String and Uri versions. Passing null also clears any avatar
            // left from a previous user.
            iv_icon.setImageURI((String) null);
            tv_name.setText("点击登录");
            return;
        }
        iv_icon.setImageURI(user.getUser_log());
        // The shown name falls back from the nick name to the real name to the user name.
        // TextUtils.isEmpty treats null and "" alike, so an empty nick name with a real name set
        // shows the real name. When both are empty, user_name is shown even if it is null.
        if (!TextUtils.isEmpty(user.getNick_name())) {
            tv_name.setText(user.getNick_name());
        } else if (!TextUtils.isEmpty(user.getReal_name())) {
            tv_name.setText(user.getReal_name());
        } else {
            tv_name.setText(user.getUser_name());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // This first switch handles the two rows that open without a login and returns, so those
        // taps never reach the login check.
        switch (v.getId()) {
            case R.id.tv_action:
                startActivity(new Intent(getActivity(), ActionActivity.class));
                return;
            case R.id.tv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                return;
        }
        // Every remaining row, the header included, needs a login. Without one the user gets a
        // toast and LoginActivity, and the tapped screen is not opened afterwards.
        if (!Utils.isLogin(getContext())) {
            Utils.showToast(getContext(), getString(R.string.please_login_first));
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.ll_header:
                intent = new Intent(getActivity(), ModifyUserInfoActivity.class);
                break;
            case R.id.tv_order:
                intent = new Intent(getActivity(), GoodsOrderActivity.class);
                break;
            case R.id.tv_shopcar:
                intent = new Intent(getActivity(), ShopCarActivity.class);
                break;
            case R.id.tv_address:
                intent = new Intent(getActivity(), AddressActivity.class);
                // AddressActivity and CaseListActivity both receive the extra obj1 = true from
                // this tab, while the other rows pass no extras.
                intent.putExtra("obj1", true);
                break;
            case R.id.tv_balance:
                intent = new Intent(getActivity(), BalanceActivity.class);
                break;
            case R.id.tv_integral:
                intent = new Intent(getActivity(), IntegralActivity.class);
                break;
            case R.id.tv_signIn:
                intent = new Intent(getActivity(), SignInActivity.class);
                break;
            case R.id.tv_message:
                intent = new Intent(getActivity(), MessageActivity.class);
                break;
            case R.id.tv_case:
                intent = new Intent(getActivity(), CaseListActivity.class);
                intent.putExtra("obj1", true);
                break;
            case R.id.tv_masterCertificate:
                intent = new Intent(getActivity(), MasterCertificateActivity.class);
                break;
            case R.id.tv_resetPwd:
                intent = new Intent(getActivity(), ResetPwdActivity.class);
                break;
        }
        // intent stays null only when a tapped view has no matching case, so such a tap does
        // nothing instead of crashing.
        if (intent != null)
            startActivity(intent);
    }

    /**
     * A plain factory with no arguments; the fragment reads the user from Utils at run time, not
     * from a Bundle.
     */
    public static TabMineFragment newInstance() {
        return new TabMineFragment();
    }
}
