/*
 * Builds a vertical list with one row per package item, each row showing name, price and number.
 * The price or number columns are hidden when their text is empty. Only the constructor taking a
 * list fills the view.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.List;

import net.teldemex.tg.service.model.PackageItem;

/**
 * 套餐项 自定义 view
 */
public class DealPackItemView extends LinearLayout {

	private Context context;
	private List<PackageItem> packItems;

	public DealPackItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DealPackItemView(Context context, List<PackageItem> packItems) {
		super(context);
		this.context = context;
		this.packItems = packItems;
		populate();
	}

	private void populate() {
		LayoutParams params = new LayoutParams(-1, -2);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(params);
		
		for (PackageItem packItem : packItems) {
			// The row is inflated with this as parent only to resolve its layout parameters, and
			// addView attaches it below.
			View view = LayoutInflater.from(context).inflate(R.layout.dealinfo_pakage_item, this, false);
			TextView name = (TextView)view.findViewById(R.id.name);
			TextView price = (TextView)view.findViewById(R.id.price);
			TextView number = (TextView)view.findViewById(R.id.number);
			
			name.setText(packItem.name);
			// number and price must not be null. When both are empty, only the name remains, and
			// it is centred.
			if(packItem.number.equals("")&&packItem.price.equals("")){
				number.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
				name.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}else{
				if(packItem.price.equals("")){
					price.setVisibility(View.GONE);
					// With no price, the number column takes weight 0.66 so it fills the space the
					// hidden price leaves.
					LayoutParams priceParams = (LayoutParams)number.getLayoutParams();
					priceParams.weight = 0.66f;
					number.setLayoutParams(priceParams);
				}else{
					price.setText(packItem.price);
				}
				number.setText(packItem.number);
			}
			
			addView(view);
		}

	}

}
