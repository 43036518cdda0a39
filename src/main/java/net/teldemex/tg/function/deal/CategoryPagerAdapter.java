/*
 * Serves a caller-built list of GridViews as ViewPager pages. A page is added to the container
 * when the pager asks for it and removed when the pager drops it, and the GridView itself is the
 * key the pager uses to match views to pages.
 */
package net.teldemex.tg.function.deal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/** Pages of category grids. */
public class CategoryPagerAdapter extends PagerAdapter {

    private ArrayList<GridView> pages;

    public CategoryPagerAdapter(Context context, ArrayList<GridView> pages) {
        // The caller's list is kept by reference and context is not stored; a change to the list
        // reaches the pager only after notifyDataSetChanged.
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
