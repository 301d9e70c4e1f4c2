/*
 * Pages through the texts of a string array in a ViewPager, one centred white TextView per page. A
 * page-change listener shows the start button only on the last page, and the button opens Login
 * and closes this screen.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mellezo.R;

/**
 * 引导页: shown by Welcome on the first run. The pages are swiped through; the button on the last
 * page goes on to Login. MainActivity marks the first run as done ("isstartmain").
 */
public class Guide extends BaseActivity {

    private ViewPager vp_guide;
    private Button bt_start_guide;
    /**
     * Each entry is one page; the array's length is the page count and marks the last page.
     */
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pages);
        pages = getResources().getStringArray(R.array.screens_guide_pages);
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        bt_start_guide = (Button) findViewById(R.id.bt_start_guide);
        vp_guide.setAdapter(new GuideAdapter());
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 4 pages, the button shows only at position 3 and hides again when swiping
                // back. ViewPager does not report the first page on setAdapter, so the button's
                // state before any swipe comes from the layout.
                bt_start_guide.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        bt_start_guide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_start_guide) {
            startActivity(new Intent(Guide.this, Login.class));
            // Finishing keeps back from Login from returning to the guide.
            finish();
        }
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's own view is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(Guide.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setTextColor(getResources().getColor(R.color.white));
            page.setText(pages[position]);
            // The adapter adds the page itself; destroyItem removes it when the pager drops pages
            // away from the current one.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
