/*
 * Shows a list of image paths full screen in a ViewPager, one ImageView per page loaded through
 * Universal Image Loader, with a position counter that follows the page. The list and the start
 * page both come from the intent, and tapping any page closes the screen.
 */
package com.mellezo.ejianli.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellezo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览: the pictures of extra "imgPath" (web addresses or local files) full screen, swiped
 * from "startIndex". Tapping a picture closes the screen.
 */
public class PicFullScreenShowActivity extends BaseActivity {

    private ViewPager vp_pic_full_screen;
    private TextView tv_index_pic_full_screen;
    private List<String> imgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_full_screen);
        imgPath = (List<String>) getIntent().getSerializableExtra("imgPath");
        // A missing extra becomes an empty list, so the adapter and the counter never read a null
        // list.
        if (imgPath == null) {
            imgPath = new ArrayList<String>();
        }
        int startIndex = getIntent().getIntExtra("startIndex", 0);
        vp_pic_full_screen = (ViewPager) findViewById(R.id.vp_pic_full_screen);
        tv_index_pic_full_screen = (TextView) findViewById(R.id.tv_index_pic_full_screen);
        vp_pic_full_screen.setAdapter(new PicAdapter());
        vp_pic_full_screen.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager clamps the item, so startIndex 7 with 3 images gives page 2. Setting a page
        // that is already current does not report it, so the counter is set once here from
        // getCurrentItem, which also holds the clamped value and shows 3/3.
        vp_pic_full_screen.setCurrentItem(startIndex);
        showIndex(vp_pic_full_screen.getCurrentItem());
    }

    private void showIndex(int position) {
        // Shown one-based: position 0 of 5 images reads 1/5.
        tv_index_pic_full_screen.setText((position + 1) + "/" + imgPath.size());
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(PicFullScreenShowActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = imgPath.get(position);
            // Local files (photos picked or taken here) need the file scheme.
            String uri = path.startsWith("http") ? path : "file://" + path;
            // Loading is asynchronous; the image appears in the view when it is ready.
            ImageLoader.getInstance().displayImage(uri, iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Added here and removed in destroyItem as the pager drops pages.
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
