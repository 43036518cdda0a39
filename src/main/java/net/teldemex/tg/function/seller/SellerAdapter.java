/*
 * Adapts one BranchList page to a ListView with three row types: a header at position 0 that shows
 * the seller count, one row per seller, and, while more pages remain, a loading footer at position
 * count. getCount refreshes the cached count that getSeller and getItemViewType compare against,
 * so it has to run before them, as the ListView does when binding. Each seller row has a call
 * button that opens the dialer, first offering a choice dialog when the phone field holds several
 * comma-separated numbers.
 */
package net.teldemex.tg.function.seller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.BranchList;
import net.teldemex.tg.service.model.Seller;

public class SellerAdapter extends BaseAdapter {
	private final int typeHeader = 0;
	private final int typeItem = 1;
	private final int typeFooter = 2;

	private Context context;
	private BranchList page;
	/**
	 * Number of sellers plus one for the header row, cached by getCount; it is also the footer's
	 * position.
	 */
	private int count = 0;

	public SellerAdapter(Context context, BranchList page) {
		this.context = context;
		this.page = page;
	}

	public void setPage(BranchList page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		// With 10 items on page 1 of 3, count is 11 and 12 rows are returned (header, 10 sellers,
		// footer). On the last page 11 rows are returned. Null sellers give no rows.
		int result = 0;
		if (page.sellers != null) {
			this.count = page.sellers.size() + 1;
			if (count > 0) {
				if (page.page < page.pageCount) {
					result = count + 1;
				} else {
					result = count;
				}
			}
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return getSeller(position);
	}

	public Seller getSeller(int position) {
		// Skips the header: position 1 maps to sellers.get(0). The header (0), the footer (count)
		// and any position beyond give null.
		if (position > 0 && position < count) {
			return page.sellers.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three values getItemViewType returns, so a recycled view is only reused
		// for a row of the same type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer is tested first. With 10 sellers, count is 11: position 0 is the header, 1 to
		// 10 are sellers and 11 is the footer. With no sellers and more pages, position 1 is the
		// footer.
		if (position == count) {
			return typeFooter;
		} else if (position == 0) {
			return typeHeader;
		} else {
			return typeItem;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only new views are inflated and given a holder; a recycled view already carries the
		// holder of its type in its tag.
		if (view == null) {
			switch (type) {
			case typeHeader:
				view = LayoutInflater.from(context).inflate(
						R.layout.branch_list_header, null);
				HeaderHolder headerHolder = new HeaderHolder();
				headerHolder.titleView = (TextView) view
						.findViewById(R.id.branch_list_header_text);
				view.setTag(headerHolder);
				break;
			case typeItem:
				view = LayoutInflater.from(context).inflate(
						R.layout.listitem_poi_branch, null);
				ItemHolder itemHolder = new ItemHolder();
				itemHolder.name = (TextView) view.findViewById(R.id.branch_name);
				itemHolder.address = (TextView) view
						.findViewById(R.id.branch_address);
				itemHolder.callButton = (ImageView) view
						.findViewById(R.id.branch_call_button);
				itemHolder.distanceView = (TextView) view
						.findViewById(R.id.branch_distance);
				view.setTag(itemHolder);
				break;
			case typeFooter:
				view = LayoutInflater.from(context).inflate(
						R.layout.list_footer_more, null);
				FooterHolder footerHolder = new FooterHolder();
				footerHolder.loopView = (PointsLoopView) view.findViewById(R.id.more);
				view.setTag(footerHolder);
				break;
			}
		}

		switch (type) {
		case typeHeader:
			HeaderHolder headerHolder = (HeaderHolder) view.getTag();
			// The header text starts with count - 1, the number of sellers on the page.
			headerHolder.titleView.setText(count - 1 + "店通用");
			break;
		case typeItem:
			ItemHolder itemHolder = (ItemHolder) view.getTag();
			itemHolder.name.setText(getSeller(position).name);
			itemHolder.address.setText(getSeller(position).address);

			// The position is kept in the button's tag and read back at click time, so the seller
			// is looked up for the row as it is when tapped.
			itemHolder.callButton.setTag(position);
			itemHolder.callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int index = (Integer) v.getTag();
					// With several numbers, the dialog lists each comma-separated part and dials
					// the one tapped; "111,222" offers two choices. Otherwise the whole phone
					// string is dialled.
					if (getSeller(index).phone != null
							&& getSeller(index).phone.split(",").length > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setItems(getSeller(index).phone.split(","),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent callIntent = new Intent(
												Intent.ACTION_DIAL, Uri
														.parse("tel:"
																+ getSeller(index).phone
																		.split(",")[which]));
										// ACTION_DIAL opens the dialer with the number filled in;
										// it does not place the call.
										context.startActivity(callIntent);
									}
								});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						Intent callIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + getSeller(index).phone));
						context.startActivity(callIntent);
					}
				}
			});
			view.setTag(itemHolder);
			break;
		case typeFooter:
			FooterHolder footerHolder = (FooterHolder) view.getTag();
			// The loading text and animation restart each time the footer row is bound.
			footerHolder.loopView.setText("加载中");
			footerHolder.loopView.start();
			break;
		}
		return view;
	}

	class HeaderHolder {
		TextView titleView;
	}

	class ItemHolder {
		TextView name;
		TextView address;
		ImageView callButton;
		View distanceView;
	}

	public class FooterHolder {
		PointsLoopView loopView;
	}
}
