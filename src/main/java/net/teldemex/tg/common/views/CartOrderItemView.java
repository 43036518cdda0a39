/*
 * Builds one editable cart row with a spinner for each option type of the item, and keeps the
 * subtotal in step with the spinner choices. Each selection is copied into paramsMap under its
 * option type's id, replacing the earlier choice for that type. recalculateTotal then rebuilds
 * totalPrice from the base price and every stored choice before telling the listener. Callers read
 * getTotalPrice and getParamsMap to gather the row's total and chosen options.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.useche.www.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CartItem2;
import net.teldemex.tg.service.model.StuffType;

public class CartOrderItemView extends RelativeLayout {

	private CartItem2 item;
	private Context context;
	private LinearLayout stuffTypeContainer;
	private EntityChangeListener listener;
	private TextView subtotalView;
	private Double totalPrice = 0.0d;

	/**
	 * Keyed by option type id, so each type contributes at most one selected option to the total.
	 */
	private HashMap<String, CartItem> paramsMap = new HashMap<String, CartItem>();

	public Double getTotalPrice() {
		return totalPrice;
	}

	public HashMap<String, CartItem> getParamsMap() {
		return paramsMap;
	}

	public CartOrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CartOrderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CartOrderItemView(Context context, CartItem2 item) {
		super(context);
		this.context = context;
		this.item = item;
		// The hosting context must implement EntityChangeListener or this cast throws
		// ClassCastException; setOnEntityChangeResponse can replace the listener afterwards.
		this.listener = (EntityChangeListener)context;
		bindView();
	}

	public void setOnEntityChangeResponse(EntityChangeListener onEntityChange) {
		this.listener = onEntityChange;
	}

	public void bindView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.cart_settle_item, this, true);
		((TextView) layout.findViewById(R.id.order_label)).setText(item.title);
		((TextView) layout.findViewById(R.id.deal_price)).setText(item.price
				+ "元");
		((TextView) layout.findViewById(R.id.deal_num_prize))
				.setText(String.valueOf(item.amount));
		subtotalView = ((TextView) layout.findViewById(R.id.subtotal));
		stuffTypeContainer = (LinearLayout) layout
				.findViewById(R.id.ll_stuff_type);
		// item.stuffTypes must not be null; with no option types the subtotal is simply price
		// times amount.
		if (item.stuffTypes.size() <= 0) {
			totalPrice = new BigDecimal(String.valueOf(item.price))
					.multiply(new BigDecimal(String.valueOf(item.amount)))
					.doubleValue();
			subtotalView.setText(totalPrice + "元");
		} else {
			stuffTypeContainer.setVisibility(View.VISIBLE);
			// 商品类型
			addStuffTypeSpinners();
		}
	}

	private void addStuffTypeSpinners() {
		for (int i = 0; i < item.stuffTypes.size(); i++) {
			// Optional types get a zero-priced placeholder inserted at position 0 of the item's
			// own option list, so spinner positions still match list indexes.
			if (!item.stuffTypes.get(i).required) {
				CartItem nullItem = new CartItem("-1", "0",
						"不选择", 0d, false);
				item.stuffTypes.get(i).options.add(0, nullItem);
			}
			View view = LayoutInflater.from(context).inflate(
					R.layout.stuff_type_item, null);
			LayoutParams params = new LayoutParams(-1, -2);
			view.setLayoutParams(params);
			((TextView) view.findViewById(R.id.deal_type_sub_lab))
					.setText(item.stuffTypes.get(i).name);
			Spinner combType = (Spinner) view
					.findViewById(R.id.deal_type_sub_spi);
			combType.setAdapter(createSpinnerAdapter(item.stuffTypes.get(i).options));
			// The spinner carries its option type and its money label as tags, which is how the
			// shared selection listener finds them.
			combType.setTag(R.id.type_cart_tag, item.stuffTypes.get(i));
			combType.setTag(R.id.type_lab_tag,
					view.findViewById(R.id.deal_type_sub_money));
			combType.setOnItemSelectedListener(new SpinnerSelectionListener());
			stuffTypeContainer.addView(view);
		}
	}

	/**
	 * Spinner labels are the option names in list order, so a selected position indexes straight
	 * back into options.
	 */
	private ArrayAdapter<String> createSpinnerAdapter(List<CartItem> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, extractNames(items));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private static List<String> extractNames(List<CartItem> stuffItems) {
		List<String> names = new ArrayList<String>();
		for (CartItem stuffItem : stuffItems) {
			names.add(stuffItem.name);
		}
		return names;
	}

	private void recalculateTotal() {
		BigDecimal extraAccount = new BigDecimal("0");
		// Per-unit options are multiplied by the quantity, while the others count once. With price
		// 20 and amount 3, a per-unit option of 2 and a flat option of 5 give 60 + 6 + 5 = 71.
		for (String type : paramsMap.keySet()) {
			if (paramsMap.get(type).perUnit)
				extraAccount = extraAccount.add(new BigDecimal(Double
						.toString(paramsMap.get(type).price))
						.multiply(new BigDecimal(item.amount)));
			else
				extraAccount = extraAccount.add(new BigDecimal(paramsMap.get(
						type).price));
		}
		totalPrice = new BigDecimal(String.valueOf(item.price))
				.multiply(new BigDecimal(String.valueOf(item.amount)))
				.add(extraAccount).doubleValue();
		subtotalView.setText(totalPrice.toString()
				+ "元");
		// listener must be set by now, or this call fails.
		listener.onEntityChanged();
	}

	class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			TextView showPriceLabel = (TextView) parent
					.getTag(R.id.type_lab_tag);
			StuffType stuffType = (StuffType) parent
					.getTag(R.id.type_cart_tag);
			// Zero-priced choices, including the placeholder, clear the money label instead of
			// showing a price.
			if (stuffType.options.get(position).price.doubleValue() != 0) {
				if (stuffType.options.get(position).perUnit) {
					showPriceLabel.setText(CommonUtils
							.formatPrice(new BigDecimal(Double
									.toString(stuffType.options.get(position).price))
									.multiply(new BigDecimal(item.amount))
									.toString())
							+ "元");
				} else {
					showPriceLabel
							.setText(CommonUtils.formatPrice(stuffType.options
									.get(position).price + "")
									+ "元");
				}
			} else {
				showPriceLabel.setText("");
			}
			// A fresh CartItem is stored rather than the option itself, with its name prefixed by
			// the type name as "type/option".
			CartItem paramsItem = new CartItem();
			paramsItem.id = stuffType.options.get(position).id;
			paramsItem.code = stuffType.options.get(position).code;
			paramsItem.name = stuffType.name + "/"
					+ stuffType.options.get(position).name;
			paramsItem.perUnit = stuffType.options.get(position).perUnit;
			paramsItem.price = stuffType.options.get(position).price;
			paramsMap.put(stuffType.id, paramsItem);

			recalculateTotal();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	public interface EntityChangeListener {
		public void onEntityChanged();
	}
}
