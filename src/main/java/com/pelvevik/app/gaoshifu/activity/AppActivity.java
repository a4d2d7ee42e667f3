/*
 * Base for the single-container activities. onCreate clears Fresco's image caches, inflates the
 * layout, passes the intent to the subclass, adds the subclass's first fragment and wires the back
 * arrow. The back arrow pops one fragment while more than one back-stack entry exists, and
 * otherwise finishes. A subclass may swap the layout, but the new one must still contain tv_title
 * and iv_back.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;

public abstract class AppActivity extends BaseActivity implements View.OnClickListener {

    public static boolean FRAGEMNT_FLAG = true;
    TextView tv_title;
    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeOnCreate();
        setContentView(getContentViewId());
        tv_title=findViewById(R.id.tv_title);
        if (getIntent() != null) {

            // handleIntent runs before getFirstFragment, so a subclass can keep intent values for
            // building its first fragment.
            handleIntent(getIntent());
        }
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the manager already holds the restored fragments, so the first one is not
        // added twice; a null first fragment adds nothing.
        if (fm.getFragments() == null || fm.getFragments().size() == 0) {
            BaseFragment
                  fragment=getFirstFragment();
            if(fragment!=null) addFragment(null, fragment);
        }
        setViewClickListener(R.id.iv_back);
    }

    public void beforeOnCreate(){
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * This String overload sets the tv_title view and works only after onCreate has looked it up.
     */
    public void setTitle(String title){
        tv_title.setText(title);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_mine_base;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.fragment_container;
    }


    public void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        view.setVisibility(visibility);
    }

    public void setViewClickListener(View view) {
        view.setOnClickListener(this);
    }

    public void setViewClickListener(int viewId) {
        View view = findViewById(viewId);
        view.setOnClickListener(this);
    }


    protected abstract BaseFragment getFirstFragment();


    protected abstract void handleIntent(Intent intent);


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                // With one entry left, popping it would empty the container, so the activity
                // finishes instead.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    removeFragment();
                } else {
                    finish();
                }
                break;
        }

    }

}
