/*
 * Pages SDMEntityFragment instances owned by a host fragment's child fragment manager. A
 * position-to-fragment map holds the pages currently instantiated: instantiateItem fills it and
 * destroyItem empties it, so live pages can be reached by position. setupTabs connects the
 * adapter, a ViewPager and a PagerSlidingTabStrip. On each page selection it hands that page's
 * fragment to an optional callback.
 */
package com.soldelin.sdm.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.view.SDMViewUtils;

public abstract class SDMEntityPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only live pages, so a lookup for a destroyed position returns null.
     */
    private SerializableSparseArray<Fragment> registeredFragments = new SerializableSparseArray<Fragment>();
    private SDMFunction<SDMEntityFragment, Void> onSelectedTab;
    private Fragment parent;

    public SDMEntityPagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        parent = fragment;
    }

    protected Fragment getHostFragment(){
        return parent;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires every page created for this adapter to be an SDMEntityFragment.
        SDMEntityFragment fragment = (SDMEntityFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    protected void setupTabs(SDMFunction<SDMEntityFragment, Void> onSelectedTab,final ViewPager viewPager,View pagerSlidingTabStrip, int initialPage) {
        this.onSelectedTab = onSelectedTab;

        viewPager.setAdapter(SDMEntityPagerAdapter.this);
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) pagerSlidingTabStrip;
        tabsStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(initialPage);
        SDMViewUtils.applyTabFont(tabsStrip, 3, getHostFragment().getContext());
        // Keeps every other page off screen but alive; for example, 4 tabs give a limit of 3, so
        // the selected page stays registered.
        viewPager.setOffscreenPageLimit(getCount() - 1);
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("SDMEntityPagerAdapter", "onPageSelected " + position);
                // The callback gets whatever the map holds for this position, which is null if the
                // page is not instantiated.
                SDMEntityFragment fragment = (SDMEntityFragment) getRegisteredFragment(position);
                if(SDMEntityPagerAdapter.this.onSelectedTab != null)
                    SDMEntityPagerAdapter.this.onSelectedTab.apply(fragment);
                // The pager is moved only when it is not already on the selected position.
                if (viewPager.getCurrentItem() != position)
                    viewPager.setCurrentItem(position);
            }
        });
    }
}
