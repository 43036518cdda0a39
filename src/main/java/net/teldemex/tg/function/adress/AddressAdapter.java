/*
 * Supplies the rows of a consignee address list from a ConsigneeData object, inflating a
 * listitem_address row per entry and reusing rows through a ViewHolder kept in each view's tag.
 * getCount, getItem and getView all read data.consignees directly, so after setData the next
 * layout pass shows the new object's addresses. In mode 0 each row shows a radio button that is
 * checked for the default address; any other mode hides it.
 */
package net.teldemex.tg.function.adress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.ConsigneeData;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private ConsigneeData data;
	private int mode = 0;// 0: show the selection button, otherwise hide it

	@Override
	public Object getItem(int position) {
		return this.getAddress(position);
	}

	public AddressAdapter(Context context, ConsigneeData data, int mode) {
		this.context = context;
		this.data = data;
		this.mode = mode;
	}

	/**
	 * Only swaps the reference; the list redraws with the new addresses once the caller calls
	 * notifyDataSetChanged, which makes BaseAdapter ask for fresh rows.
	 */
	public void setData(ConsigneeData data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.consignees.size();
	}

	public Consignee getAddress(int index) {

		return this.data.consignees.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder, so the findViewById lookups below run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.listitem_address, null);
			ViewHolder holder = new ViewHolder();
			holder.checkBox = (RadioButton) convertView
					.findViewById(R.id.checked);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.phone_number);
			holder.regionView = (TextView) convertView
					.findViewById(R.id.region);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.address);
			holder.zipcodeView = (TextView) convertView
					.findViewById(R.id.zipcode);			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The checked state is rewritten on every bind, so a recycled row never keeps the previous
		// address's default mark.
		if (mode == 0){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(this.getAddress(position).isDefault);
			}
		else
			holder.checkBox.setVisibility(View.GONE);
		// All five text fields are rebound for each position, overwriting whatever the recycled
		// row showed before.
		holder.nameView.setText(this.getAddress(position).name);
		holder.phoneView.setText(this.getAddress(position).phone);
		holder.regionView.setText(this.getAddress(position).area);
		holder.addressView.setText(this.getAddress(position).address);
		holder.zipcodeView.setText(this.getAddress(position).zipcode);
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		RadioButton checkBox;
		TextView nameView;
		TextView phoneView;
		TextView regionView;
		TextView addressView;
		TextView zipcodeView;
	}

}
