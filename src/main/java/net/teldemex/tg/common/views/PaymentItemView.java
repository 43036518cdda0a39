/*
 * Builds one payment_list_item row per payment method of the order, with an icon from iconOf, the
 * method's name and its tips. rows keeps the views in the order of payments, and each row's tag is
 * its index. A click unchecks the row at selectedIndex, checks the tapped row and reports its
 * method. The constructor reports the first method right after building, matching the first row's
 * initial check; with no methods, nothing is reported.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.service.model.OrderInfo;
import net.teldemex.tg.service.model.PaymentMethod;

/**
 * The payment methods of an order as a list of radio rows (payment_list_item), the first one
 * checked. The listener hears the first method at once and every method the user taps.
 */
public class PaymentItemView extends LinearLayout {

	public interface PaymentSelectListener {
		void onPaymentSelected(PaymentMethod payment);
	}

	private ArrayList<PaymentMethod> payments;
	private PaymentSelectListener listener;
	private ArrayList<View> rows = new ArrayList<View>();
	/**
	 * Starts at 0 to match the row that addRows checks first.
	 */
	private int selectedIndex = 0;

	public PaymentItemView(Context context, OrderInfo orderInfo, PaymentSelectListener listener) {
		super(context);
		this.payments = orderInfo.payments;
		this.listener = listener;
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(-1, -2));
		addRows();
		// Guards the empty list, where there is no first method to report.
		if (payments.size() > 0) {
			listener.onPaymentSelected(payments.get(0));
		}
	}

	private void addRows() {
		for (int i = 0; i < payments.size(); i++) {
			PaymentMethod payment = payments.get(i);
			// Passing this with attach false gives the row this layout's params, while addView
			// below adds it.
			View row = LayoutInflater.from(getContext()).inflate(R.layout.payment_list_item, this, false);
			int icon = iconOf(payment.code);
			// 0 means the code has no mapped icon, so the layout's own icon stays.
			if (icon != 0) {
				((ImageView) row.findViewById(R.id.pay_icon)).setBackgroundResource(icon);
			}
			((TextView) row.findViewById(R.id.name)).setText(payment.name);
			((TextView) row.findViewById(R.id.pay_tips)).setText(payment.tips);
			// The index tag lets one click handler find the same position in rows and payments.
			row.setTag(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((RadioButton) rows.get(selectedIndex).findViewById(R.id.checked)).setChecked(false);
					selectedIndex = (Integer) v.getTag();
					((RadioButton) rows.get(selectedIndex).findViewById(R.id.checked)).setChecked(true);
					listener.onPaymentSelected(payments.get(selectedIndex));
				}
			});
			if (i == 0) {
				((RadioButton) row.findViewById(R.id.checked)).setChecked(true);
			}
			addView(row);
			rows.add(row);
		}
	}

	/** The icon of a payment code; 0 keeps the row's default icon. */
	private static int iconOf(String code) {
		// Constants come first in each equals, so a null code falls through to 0 instead of
		// throwing.
		if ("self".equals(code)) {
			return R.drawable.ic_balance_plugin;
		} else if ("alipaymobile".equals(code) || "alipaymobile2".equals(code)) {
			return R.drawable.ic_alipay_plugin;
		} else if ("kuaibillmobile".equals(code)) {
			return R.drawable.ic_99bill_plugin;
		} else if ("yeepay".equals(code)) {
			return R.drawable.ic_yeepay_plugin;
		} else if ("unionpaymobile".equals(code)) {
			return R.drawable.ic_unionpay_plugin;
		} else if ("lianlianpay".equals(code)) {
			return R.drawable.ic_lianlianpay_plugin;
		} else if ("icbc".equals(code)) {
			return R.drawable.ic_icbc_plugin;
		} else if ("allinpay".equals(code)) {
			return R.drawable.ic_allin_plugin;
		} else if ("cod".equals(code)) {
			return R.drawable.ic_daofu_plugin;
		} else if ("tenpaywap".equals(code)) {
			return R.drawable.ic_tenpay_plugin;
		} else if ("wxapppay".equals(code)) {
			return R.drawable.ic_wechat_plugin;
		}
		return 0;
	}
}
