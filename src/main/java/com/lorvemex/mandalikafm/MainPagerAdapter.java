/*
 * Feeds a ViewPager two fixed pages, the home page at position 0 and the station list at 1. Each
 * fragment is created once, together with the adapter.
 */
package com.lorvemex.mandalikafm;

public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter{
    HomeFragment homeFragment = new HomeFragment();
    RadiosFragment radiosFragment = new RadiosFragment();

    public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * The count of 2 must match the cases in getItem below.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        switch(position){
            case 0:
                return homeFragment;
            case 1:
                return radiosFragment;
        }
        // Any position other than 0 or 1 returns null.
        return null;
    }
}
