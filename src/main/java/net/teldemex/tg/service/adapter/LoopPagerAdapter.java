/*
 * Reports Integer.MAX_VALUE pages and passes each position unchanged to the wrapped
 * BannerPagerAdapter, which folds it onto its banners with a modulo.
 */
package net.teldemex.tg.service.adapter;

import android.view.View;
import android.view.ViewGroup;

public class LoopPagerAdapter extends BannerBaseAdapter {
	private BannerPagerAdapter adapter;
	
	public LoopPagerAdapter(BannerPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}
}
