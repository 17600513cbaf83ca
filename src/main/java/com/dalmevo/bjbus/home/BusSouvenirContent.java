/*
 * Shows four souvenir pictures in a swipeable ViewPager with a page indicator and a buy button
 * that opens Order. onCreate inflates the same intro_ad1 layout four times, gives each copy a
 * different background, and keeps the views in mListViews, which ViewPagerAdapter serves by
 * position. The page change listener moves the PageIndicator to each newly selected page.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.PageIndicator;

import java.util.ArrayList;
import java.util.List;

// 班车纪念品
public class BusSouvenirContent extends Activity {
    private ViewPager viewPager;// 页卡内容
    /**
     * Holds every page view for the activity's lifetime; the adapter adds and removes these same
     * instances rather than creating new ones.
     */
    private List<View> mListViews; // Tab页面列表
    private ViewPagerAdapter viewPagerAdapter;// viewpager的适配器

    private int lastIntoCount;

    private PageIndicator pi;
    private int goInfo = 0;
    private Button bt_buy = null;
    private TextView title_text = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bussou_info);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("班车纪念品");
        bt_buy = (Button) findViewById(R.id.bt_buy);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        LayoutInflater inflater = getLayoutInflater();
        viewPagerAdapter = new ViewPagerAdapter();
        mListViews = new ArrayList<View>();
        pi = (PageIndicator) findViewById(R.id.pageIndicator);

        // Each page needs its own inflated instance, because one view can have only one parent
        // inside the pager.
        View view1 = inflater.inflate(R.layout.intro_ad1, null);
        LinearLayout ll1 = (LinearLayout) view1.findViewById(R.id.line_bus);
        ll1.setBackgroundResource(R.drawable.adbus1);
        View view2 = inflater.inflate(R.layout.intro_ad1, null);
        LinearLayout ll2 = (LinearLayout) view2.findViewById(R.id.line_bus);
        ll2.setBackgroundResource(R.drawable.adbus2);
        View view3 = inflater.inflate(R.layout.intro_ad1, null);
        LinearLayout ll3 = (LinearLayout) view3.findViewById(R.id.line_bus);
        ll3.setBackgroundResource(R.drawable.adbus3);
        View view4 = inflater.inflate(R.layout.intro_ad1, null);
        LinearLayout ll4 = (LinearLayout) view4.findViewById(R.id.line_bus);
        ll4.setBackgroundResource(R.drawable.adbus4);
        mListViews.add(view1);
        mListViews.add(view2);
        mListViews.add(view3);
        mListViews.add(view4);

        // 购买
        bt_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusSouvenirContent.this, Order.class);
                startActivity(intent);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                pi.setCurrIndicator(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Asks parent views not to intercept touch events while a drag is under way, so
                // horizontal swipes stay with the pager.
                viewPager.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                switch (arg0) {
                    case 0:
                        if (viewPager.getCurrentItem() == mListViews.size() - 1) {
                            lastIntoCount++;
                        }
                        break;
                    case 2:
                        lastIntoCount = 0;
                        break;
                    default:
                        break;
                }
                if (lastIntoCount > 1) {
                    if (arg0 == 0) {

                    }
                }
            }
        });

        viewPager.setAdapter(viewPagerAdapter);
        // Sized from mListViews, so four dots here, and set to dot 0 to match the pager's first
        // page.
        pi.setIndicator(mListViews.size());
        pi.setCurrIndicator(0);
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Uses the View-based overload; the page view is put at child index 0 of the pager and
         * returned as the page key, which lets isViewFromObject compare by identity.
         */
        @Override
        public Object instantiateItem(View collection, int position) {

            ((ViewPager) collection).addView(mListViews.get(position), 0);

            return mListViews.get(position);
        }

        /**
         * Removes the view from the pager only; it stays in mListViews and is added again when the
         * page comes back into range.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View collection, Object arg1) {
            return collection == arg1;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returning null means the adapter saves no state of its own, so restoreState has nothing
         * to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
