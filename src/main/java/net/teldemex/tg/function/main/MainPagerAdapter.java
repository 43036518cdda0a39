/*
 * Fragment pager adapter whose page count is the length of the titles array it is given; that
 * array must not be null, because getCount reads its length.
 */
package net.teldemex.tg.function.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    public MainPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {

        return null;


    }


    @Override
    public int getCount() {

        return titles.length;
    }


}
