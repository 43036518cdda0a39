/*
 * A quantity stepper with decrease and increase buttons around an editable number, bounded by
 * minNum and maxNum. Button taps change currentNum and write it to the field. The text watcher
 * then reparses the field, reports the count through the callback and refreshes the buttons. init
 * must be called once after construction and only after setOnCountViewResponse, because it reports
 * the starting total at once; unitPrice is set only by the price constructor.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;

public class GoodsNumCountView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private ImageView increaseButton;
	private ImageView decreaseButton;
	public EditText numberEdit;

	private int maxNum;
	private int minNum;
	private int currentNum;
	private double unitPrice;
	private CountChangeListener callback;

	public interface CountChangeListener {
		public void onTotalChanged(String total);

		public void onCountChanged(int count);
	}

	public void setOnCountViewResponse(CountChangeListener callback) {
		this.callback = callback;
	}

	public GoodsNumCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public GoodsNumCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GoodsNumCountView(Context context, double price) {
		super(context);
		this.context = context;
		this.unitPrice = price;
	}

	public final void init(int max, int maxByUser, int min) {
		// maxNum is the smaller limit, so a zero limit wins: max 10 and maxByUser 3 give 3, max 5
		// and maxByUser 0 give 0, and both zero give 999. A maxNum below 1 means no upper bound.
		maxNum = max;
		if (maxByUser < max) {
			maxNum = maxByUser;
		}
		if (maxByUser == 0 && max == 0) {
			maxNum = 999;
		}
		minNum = min;
		currentNum = 0;
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.goods_num_count, this, true);
		decreaseButton = (ImageView) layout
				.findViewById(R.id.decrease_goods_num);
		decreaseButton.setOnClickListener(this);
		increaseButton = (ImageView) layout
				.findViewById(R.id.increase_goods_num);
		increaseButton.setOnClickListener(this);
		numberEdit = (EditText) layout.findViewById(R.id.goods_num);
		// The count starts at min when min is positive, otherwise at 1, and is shown only when it
		// is within range.
		if (min > 0) {
			currentNum = min;
		} else {
			currentNum = 1;
		}
		if (isInRange(currentNum)) {
			numberEdit.setText(String.valueOf(currentNum));
		}
		numberEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field cannot take focus until it is touched, so the keyboard does not open
				// on its own; returning false lets the touch be handled normally.
				numberEdit.setFocusableInTouchMode(true);
				return false;
			}
		});
		numberEdit.addTextChangedListener(new NumTextWatcher());
		numberEdit.setFocusableInTouchMode(false);
		updateButtons();
		callback.onTotalChanged(CommonUtils.formatPrice(unitPrice * currentNum
				+ "")
				+ "元");
	}

	private boolean isInRange(int count) {
		return count >= minNum && (maxNum < 1 || count <= maxNum);
	}

	private void updateButtons() {
		// With minNum 1 and currentNum 1 the decrease button is disabled; with maxNum 5 and
		// currentNum 5 the increase button is.
		if (maxNum > 0 && currentNum + 1 > maxNum)
			increaseButton.setEnabled(false);
		else
			increaseButton.setEnabled(true);
		if (currentNum - 1 < minNum)
			decreaseButton.setEnabled(false);
		else
			decreaseButton.setEnabled(true);
	}

	public void onClick(View v) {
		if (v == increaseButton) {
			if (isInRange(currentNum + 1))
				numberEdit.setText(String.valueOf(++currentNum));
		} else if (v == decreaseButton) {
			if (isInRange(currentNum - 1))
				numberEdit.setText(String.valueOf(--currentNum));
		}
		updateButtons();
	}

	public int getNowNum() {
		return currentNum;
	}

	class NumTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s == null || s.toString().trim().equals("")) {
				currentNum = 0;
			} else {
				// Integer.parseInt throws NumberFormatException on text that is not a plain int.
				// Only the upper bound is checked here. A value above maxNum brings a toast and
				// restores the last count, which re-enters this method with valid text.
				if (maxNum > 0 && Integer.parseInt(s.toString()) > maxNum) {
					CommonUtils.showToast(context,
							"最多只能购买"
									+ maxNum + "件",
							Toast.LENGTH_SHORT);
					numberEdit.setText("" + currentNum);
				} else {
					currentNum = Integer.parseInt(numberEdit.getText()
							.toString());
				}
			}
			callback.onCountChanged(currentNum);
			updateButtons();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
