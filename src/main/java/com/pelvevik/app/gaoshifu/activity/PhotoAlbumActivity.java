/*
 * Shows the "pass_data" image array in a swipeable pager with the intent's title, the total count
 * and a 1-based index of the current page. The pager opens at the position in the obj1 extra, and
 * a downward fling of more than 400 pixels closes the screen.
 */
package com.pelvevik.app.gaoshifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelvevik.app.gaoshifu.R;
import com.pelvevik.app.gaoshifu.adapter.PhotoAlbumAdapter;
import com.pelvevik.app.gaoshifu.fragment.BaseFragment;
import com.pelvevik.app.gaoshifu.photoview.HackyViewPager;

/**
 * 相册相关
 */
public class PhotoAlbumActivity extends AppActivity {

    TextView tv_desc;
    TextView tv_sum;
    TextView tv_index;
    ViewPager mViewPager;
    String[] imgs;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_photo_album;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = findViewById(R.id.view_pager);
        tv_desc = findViewById(R.id.tv_desc);
        tv_sum = findViewById(R.id.tv_sum);
        tv_index = findViewById(R.id.tv_index);
        // The extra is required: if it is absent, imgs is null and the imgs.length call on the
        // next lines throws.
        imgs = getIntent().getStringArrayExtra("pass_data");
        tv_desc.setText(getIntent().getStringExtra("title"));
        tv_sum.setText(imgs.length + "");
        // Starts at "1". The page listener is registered before setCurrentItem, so opening at obj1
        // = 3 fires onPageSelected(3) and the label becomes "4".
        tv_index.setText("1");
        mViewPager.setAdapter(new PhotoAlbumAdapter(getContext(), imgs, new PhotoAlbumAdapter.OnSingleFlingListener() {
            @Override
            public void onSingleFlingListener(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                // a downward fling closes the album
                if (e2.getRawY() - e1.getRawY() > 400) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and above, finishAfterTransition lets any shared-element
                        // return transition play before the activity closes; older versions just
                        // finish.
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
            }
        }));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_index.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With no obj1 extra, the pager stays on the first image.
        mViewPager.setCurrentItem(getIntent().getIntExtra("obj1", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected BaseFragment getFirstFragment() {
        return null;
    }

    private Context getContext() {
        return this;
    }
}
