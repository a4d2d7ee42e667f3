package com.pelvevik.app.gaoshifu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.logic.RestClient;

/**
 * Base of every screen: holds the REST client and a progress dialog, and stacks fragments in the
 * container named by getFragmentContentId. Subclasses set their own content view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();
    protected RestClient mRestClient;
    protected SweetAlertDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestClient = new RestClient();
        mLoadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("加载中...");
    }

    protected abstract int getContentViewId();

    protected abstract int getFragmentContentId();

    /**
     * Hides from (when non-null) and adds to on top of it. Every fragment, the first one too, goes
     * on the back stack, so removeFragment shows the previous one again.
     */
    public void addFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.hide(from);
        }
        transaction.add(getFragmentContentId(), to).addToBackStack(null).commit();
    }

    public void removeFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Back pops the top fragment while another lies under it, and otherwise closes the screen, as
     * iv_back does: the first fragment is on the back stack too and must not be popped alone.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            removeFragment();
        } else {
            finish();
        }
    }

    public void showLoadingDialog() {
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }
}
