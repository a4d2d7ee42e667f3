/*
 * Subclasses supply a layout id and an initView hook. onCreate, which Android runs before
 * onCreateView, builds the REST client and the progress dialog. onCreateView then inflates the
 * layout without attaching it, calls initView on it and returns it, so a subclass finds its views
 * in initView.
 */
package com.pelvevik.app.gaoshifu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.activity.BaseActivity;
import com.pelvevik.app.gaoshifu.logic.RestClient;

/**
 * Base of every fragment: inflates getLayoutId, hands the view to initView, and holds the REST
 * client and a progress dialog, both ready before initView.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * TAG is the simple name of the runtime subclass, not BaseFragment, because getClass() is
     * resolved for each instance.
     */
    protected String TAG = getClass().getSimpleName();
    protected RestClient mRestClient;
    protected SweetAlertDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestClient = new RestClient();
        // The dialog is built with getActivity(), so the fragment must already be attached when
        // onCreate runs. The dialog is only created here, never shown.
        mLoadingDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("加载中...");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected BaseActivity getBaseActivity() {
        // This cast throws ClassCastException when the host is not a BaseActivity, and returns
        // null while the fragment is detached.
        return (BaseActivity) getActivity();
    }
}
