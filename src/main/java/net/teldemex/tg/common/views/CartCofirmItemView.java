/*
 * Builds one read-only row of a cart confirmation: the item's title, unit price and quantity, plus
 * one line per option when the item is of type "stuff". The subtotal is kept in totalPrice,
 * computed with BigDecimal from the decimal strings of the doubles, and shown in the subtotal
 * label.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.useche.www.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CartItem2;

public class CartCofirmItemView extends LinearLayout {
	
	private CartItem2 item;
	private Context context;
	private LinearLayout stuffTypeContainer;
	private ArrayList<CartItem> stuffTypes;
	private TextView subtotalView;
	private Double totalPrice = 0.0d;
	
	public Double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * This constructor inflates nothing; only the three-argument constructor fills the row.
	 */
	public CartCofirmItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	public CartCofirmItemView(Context context,CartItem2 item,ArrayList<CartItem> stuffTypes) {
		super(context);
		this.context=context;
		this.item=item;
		this.stuffTypes = stuffTypes;
		bindView();
	}
	
	public void bindView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout=inflater.inflate(R.layout.cart_settle_item, this,true);
		((TextView)layout.findViewById(R.id.order_label)).setText(item.title);
		((TextView)layout.findViewById(R.id.deal_price)).setText(item.price+"元");
		((TextView)layout.findViewById(R.id.deal_num_prize)).setText(String.valueOf(item.amount));
		subtotalView = ((TextView)layout.findViewById(R.id.subtotal));
		stuffTypeContainer = (LinearLayout)layout.findViewById(R.id.ll_stuff_type);
		// item.type must not be null. Without options, the subtotal is price times amount: price
		// 12.5 and amount 3 give 37.5.
		if(!item.type.equals("stuff")||stuffTypes==null||stuffTypes.size()<=0){
			totalPrice = new BigDecimal(String.valueOf(item.price)).multiply(new BigDecimal(String.valueOf(item.amount))).doubleValue();
			subtotalView.setText(totalPrice+"元");
		}else{
			stuffTypeContainer.setVisibility(View.VISIBLE);
			//商品类型
			addStuffTypeViews();
		}
	}
	
	private void addStuffTypeViews(){
			for(CartItem stuffType : stuffTypes){
				View view = LayoutInflater.from(context).inflate(R.layout.stuff_type_show_item,null);
				LayoutParams params = new LayoutParams(-1,-2);
				view.setLayoutParams(params);
				((TextView)view.findViewById(R.id.deal_type_sub_lab)).setText(stuffType.name);
				// A zero-priced option is listed with an empty money label and adds nothing to the
				// total; a priced option is added once, not per unit.
				if(stuffType.price.doubleValue()!=0){
					((TextView)view.findViewById(R.id.deal_type_sub_money)).setText(CommonUtils.formatPrice(stuffType.price+"")+"元");
					totalPrice = new BigDecimal(String.valueOf(totalPrice)).add(new BigDecimal(String.valueOf(stuffType.price))).doubleValue();
				}
				stuffTypeContainer.addView(view);
			}
			// Option prices accumulated above are then added to price times amount: options of 5
			// and 0 with price 10 and amount 2 give 5 + 20 = 25.
			totalPrice = new BigDecimal(String.valueOf(totalPrice)).add(new BigDecimal(String.valueOf(item.price)).multiply(new BigDecimal(String.valueOf(item.amount)))).doubleValue();
			subtotalView.setText(totalPrice+"元");
	}
}
