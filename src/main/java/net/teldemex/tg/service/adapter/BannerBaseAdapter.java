/*
 * Keeps a pool of pages the pager has removed and hands the oldest back to getView as convertView
 * on the next instantiateItem. Subclasses implement only getView and getCount, and getView must
 * rebind every part of a pooled page, because it still shows its previous content.
 */
package net.teldemex.tg.service.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds its pages with getView, as list adapters do, and hands a removed
 * page back to getView as convertView.
 */
public abstract class BannerBaseAdapter extends PagerAdapter {

    /**
     * Grows by one on each destroyItem and shrinks by one on each instantiateItem that finds it
     * non-empty; views leave it only by being reused.
     */
    private final List<View> recycled = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With an empty pool getView gets null and must inflate a new page.
        View view = getView(position, recycled.isEmpty() ? null : recycled.remove(0), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.add((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
