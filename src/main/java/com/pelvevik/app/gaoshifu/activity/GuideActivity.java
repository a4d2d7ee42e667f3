/*
 * Shows the three images in imgs as an auto-scrolling pager that turns every 2000 ms, with a
 * horizontal row of dots tracking the selected page, then hands off to MainActivity. Selecting the
 * last page arms a shared Timer that opens MainActivity after 1800 ms if that page is still
 * selected. Tapping tv_over or pressing back opens it at once. start() stops scrolling, cancels
 * the Timer, forwards any launch extras and finishes this screen.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.DotAdapter;
import com.pelvevik.app.gaoshifu.adapter.WelAdapter;
import com.pelvevik.app.gaoshifu.asvp.AutoScrollViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The length of this array sets the number of dots, and its last index marks the page that
     * arms the timed hand-off.
     */
    private static final int[] imgs = new int[]{R.mipmap.wel1, R.mipmap.wel2, R.mipmap.wel3};
    Timer mTimer;
    AutoScrollViewPager vp_pager;
    RecyclerView rv_dot;
    DotAdapter mDotAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel);

        mTimer = new Timer();
        findViewById(R.id.tv_over).setOnClickListener(this);
        vp_pager = findViewById(R.id.vp_wel);
        vp_pager.setInterval(2000);
        vp_pager.startAutoScroll();
        vp_pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        vp_pager.setAdapter(new WelAdapter(imgs, getContext()));
        rv_dot = findViewById(R.id.rv_dot);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_dot.setLayoutManager(manager);
        mDotAdapter = new DotAdapter(getContext(), imgs.length);
        rv_dot.setAdapter(mDotAdapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mDotAdapter.setSelectPosition(position);
                // With three images, selecting page 2 sets the flag and schedules a task; swiping
                // back to page 1 within 1800 ms clears the flag, so the task does nothing when it
                // fires.
                if (position == imgs.length - 1) {
                    mCanFinish = true;
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The flag is read when the task fires, not when it is scheduled, so a
                            // swipe away from the last page cancels the launch.
                            if (mCanFinish) {
                                start();
                            }
                        }
                    }, 1800);
                } else {
                    mCanFinish = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shared by the page listener and the timer tasks; it is true only while the last page is
     * selected.
     */
    boolean mCanFinish = false;

    private Context getContext(){
        return this;
    }

    private void start() {
        vp_pager.stopAutoScroll();
        // Cancelling discards tasks still scheduled, so a tap or back press during the 1800 ms
        // wait is not followed by a second launch.
        mTimer.cancel();
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Copies whatever extras started this screen, so data passed in reaches MainActivity.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_over) {
            start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true is returned) and moves on to MainActivity instead of leaving; all
        // other keys get the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            start();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
