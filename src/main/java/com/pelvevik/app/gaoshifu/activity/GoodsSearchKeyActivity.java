/*
 * Takes a search keyword and opens ShopActivity with it as both the title and the obj1 extra, then
 * closes. Tapping cancel also closes the screen.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.utils.SweetAlertDialogFactory;

/**
 * 输入搜索关键字, 跳转到 商城用品列表
 */

public class GoodsSearchKeyActivity extends AppActivity {
    EditText et_search;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_search_key;
    }

    @Override
    protected BaseFragment getFirstFragment() {
        return null;
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        // Content transitions have to be requested before the window's content is set, which is
        // why this runs in beforeOnCreate and not in onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        et_search= findViewById(R.id.et_searchGoodsKey);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware search key press. The
                // event can be null for keyboard actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event
                        .getAction() == KeyEvent.ACTION_DOWN)) {
                    String key_word=et_search.getText().toString().trim();
                    // The keyword is trimmed first, so input of only spaces counts as empty and
                    // shows the warning.
                    if(!TextUtils.isEmpty(key_word)){
                        Intent intent=new Intent(getContext(),ShopActivity.class);
                        intent.putExtra("title",key_word);
                        intent.putExtra("obj1",key_word);
                        startActivity(intent);
                        finish();

                    }else {
                        SweetAlertDialogFactory.build(getContext(),SweetAlertDialog.WARNING_TYPE).setContentText("请输入搜索关键字").show();
                    }
                    // Returning true consumes the search action even when the input was empty.
                    // Other actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first; only the cancel view also finishes this
        // screen.
        super.onClick(v);
        if(v.getId()==R.id.tv_cancel){
            finish();
        }
    }

    Context getContext(){
        return this;
    }
}
