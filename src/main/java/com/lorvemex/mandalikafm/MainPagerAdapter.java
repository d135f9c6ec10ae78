package com.lorvemex.mandalikafm;

public class MainPagerAdapter extends b.j.a.m{
    HomeFragment homeFragment = new HomeFragment();
    RadiosFragment radiosFragment = new RadiosFragment();

    public MainPagerAdapter(b.j.a.h fm) {
        super(fm);
    }

    /**
     * The count of 2 must match the cases in m below.
     */
    @Override
    public int c() {
        return 2;
    }

    @Override
    public b.j.a.c_2 m(int position) {
        switch(position){
            case 0:
                return homeFragment;
            case 1:
                return radiosFragment;
        }
        return null;
    }
}
