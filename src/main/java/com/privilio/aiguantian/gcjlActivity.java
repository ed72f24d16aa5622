/*
 * Shows two pages in a ViewPager under tabs, records first and then observed objects, each
 * fragment built here with the caller's red mode. When either fragment reports a Uri, its string
 * goes back to the caller as the target and the screen closes.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Records (gcjlFragment) and observed objects (ygcFragment) as two tabs. A tapped row hands its
 * target back to the caller as extra_data_mdd.
 */
public class gcjlActivity extends BaseActivity implements
        gcjlFragment.OnFragmentInteractionListener,
        ygcFragment.OnFragmentInteractionListener {
    /**
     * These are parallel lists: index i holds a fragment and its tab title.
     */
    List list;
    List titlelist;
    int redmode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcjl);
        redmode=getIntent().getIntExtra("extra_data_redmode", 0);

        // Page order follows the tab order in the layout.
        TabLayout tabLayout = findViewById(R.id.gcjlactivity_tablayout);
        list=new ArrayList();
        titlelist=new ArrayList();
        gcjlFragment f=new gcjlFragment();
        f.redmode=redmode;
        list.add(f);
        // Titles are read from the layout's tabs before setupWithViewPager, which rebuilds the
        // tabs from getPageTitle.
        titlelist.add(tabLayout.getTabAt(0).getText());
        ygcFragment f2=new ygcFragment();
        f2.redmode=redmode;
        list.add(f2);
        titlelist.add(tabLayout.getTabAt(1).getText());

        ViewPager viewPager = findViewById(R.id.gcjlactivity_viewpager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        if(redmode==1) {
            findViewById(android.R.id.content).setBackgroundColor(getColor(R.color.color_redmode_bg));
            tabLayout.setSelectedTabIndicatorColor(getColor(R.color.color_redmode_text));
            tabLayout.setTabTextColors(getColor(R.color.color_redmode_text), getColor(R.color.color_redmode_text));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The launch intent is reused as the result, so the caller's extras come back too,
        // alongside the target.
        Intent it = getIntent();
        it.putExtra("extra_data_mdd", uri.toString());
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * getItem returns the instances already in list, so each page keeps the red mode set in
     * onCreate.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return (Fragment)list.get(position);
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence)titlelist.get(position);
        }
    }
}
