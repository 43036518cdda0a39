/*
 * Binds a list of Express shipping options to listitem_express rows, each with a radio button, the
 * option's name and two pricing lines. The list is held by reference and can be swapped with
 * setExpresses, after which the caller calls notifyDataSetChanged. Rows are recycled through a
 * ViewHolder in the view tag, and each bind reads the Express's selected flag, so the radio
 * buttons follow that flag rather than keeping state of their own.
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

import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.Express;

/**
 * express adapter
 **/
public class ExpressAdapter extends BaseAdapter{
	private Context context;
	private List<Express> expresses;
	
	public ExpressAdapter(Context context, List<Express> expresses){
		this.context = context;
		this.expresses = expresses;
	}
	
	/**
	 * Only replaces the reference; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setExpresses(List<Express> expresses){
		this.expresses = expresses;
	}

	@Override
	public int getCount() {
		return this.expresses.size();
	}

	@Override
	public Object getItem(int index) {
		return this.getExpress(index);
	}
	
	public Express getExpress(int index){
		return this.expresses.get(index);
	}


	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.listitem_express, null);
			ViewHolder holder = new ViewHolder();
			holder.checkBox = (RadioButton)convertView.findViewById(R.id.checked);
			holder.labelView = (TextView)convertView.findViewById(R.id.label_name);
			holder.firstWeightView = (TextView)convertView.findViewById(R.id.express_first);
			holder.continueWeightView = (TextView)convertView.findViewById(R.id.express_continue);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// Visibility and checked state are set on every bind so a recycled row does not carry over
		// the previous option's state.
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setChecked(this.getExpress(index).selected);
		holder.labelView.setText(this.getExpress(index).name);
		// The stored weight is divided by 1000 and labeled Kg, so a firstWeight of 1500 shows as
		// 1.5Kg; the price is turned into a string and passed to CommonUtils.formatPrice before
		// the currency label.
		holder.firstWeightView.setText("首重：" + this.getExpress(index).firstWeight/(double)1000 
				+ "Kg/" + CommonUtils.formatPrice("" + this.getExpress(index).firstPrice)+"元");
		// The continued-weight line is built the same way from extraWeight and extraPrice.
		holder.continueWeightView.setText("续重：" + this.getExpress(index).extraWeight/(double)1000 
				+ "Kg/" + CommonUtils.formatPrice("" + this.getExpress(index).extraPrice)+"元");
		return convertView;
	}
	class ViewHolder{
		RadioButton checkBox;
		TextView labelView;
		TextView firstWeightView;
		TextView continueWeightView;
	}

}
