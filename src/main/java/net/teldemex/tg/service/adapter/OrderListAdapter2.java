/*
 * Reuses PrizeAdapter's row layout, image loading and no-picture handling for a YungouPage,
 * passing the page's items to setRows.
 */
package net.teldemex.tg.service.adapter;

import android.content.Context;

import net.teldemex.tg.service.model.YungouPage;

/**
 * The member's cloud-buys, one row each (image and title), as the prize list shows its rows.
 */
public class OrderListAdapter2 extends PrizeAdapter {

	public OrderListAdapter2(Context context, YungouPage page) {
		// With null data the adapter has no rows until setData below runs; a null page keeps the
		// count at 0.
		super(context, null);
		setData(page);
	}

	/** Only swaps the page; BaseListActivity notifies when loading ends. */
	public void setData(YungouPage page) {
		setRows(page == null ? null : page.items);
	}
}
