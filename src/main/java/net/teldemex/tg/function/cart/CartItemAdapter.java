/*
 * Feeds a list of cart lines from a CartData, adding one loading-footer row while currentPage is
 * below pageCount. Each item row shows the image, unit price, a BigDecimal subtotal and quantity
 * controls. Row buttons don't change the data themselves; they report the row position to
 * OnCartChangeListener. Tapping a row's quantity opens one shared dialog, and selectedIndex and
 * quantity are the state its buttons, text watcher, isQuantityValid and updateButtons all read.
 * Only the dialog's submit button sends the edited quantity back through onQuantityChanged, and
 * getCount must have run first because it refreshes the itemCount that bounds getItemAt.
 */
package net.teldemex.tg.function.cart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;

import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.CartData;
import net.teldemex.tg.service.model.CartItem2;

public class CartItemAdapter extends BaseAdapter {

    /**
     * Every callback receives the adapter position; onItemAction gets "1" from a row's decrease
     * button and "0" from its delete button.
     */
    public interface OnCartChangeListener {
        void onIncreaseItem(int index);

        void onItemAction(int index, String action);

        void onQuantityChanged(int index, int quantity);
    }

    public class FooterViewHolder {
        PointsLoopView loadingView;
    }

    private Context context;
    private Dialog quantityDialog;
    private EditText quantityInput;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private View decreaseButton, increaseButton;
    private CartData cartData;
    private OnCartChangeListener listener;
    /**
     * Cached size of cartData.items, refreshed only in getCount; getItemAt and getItemViewType
     * compare against it, so it lags behind setCartData until the list asks for the count again.
     */
    private int itemCount = 0;
    private final int TYPE_ITEM = 0;
    private final int TYPE_MORE = 1;
    private final int TYPE_COUNT = 2;
    /**
     * Working value of the quantity dialog and the cart position it edits; set by the
     * quantity-text click handler before the dialog opens, then read by every dialog listener.
     */
    int quantity = 0, selectedIndex = 0;

    class ItemViewHolder {
        ImageView image;
        TextView titleText;
        TextView priceText;
        TextView countText;
        View decreaseButton;
        View deleteButton;
        TextView quantityText;
        View increaseButton;
    }



    public CartItemAdapter(Context context, CartData aCartData, OnCartChangeListener listener) {
        this.context = context;
        cartData = aCartData;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        // RGB_565 and in-sample scaling keep thumbnail bitmaps small; separate drawables cover
        // loading, empty URI and failure, and results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image_square)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // The dialog is built once per adapter and reused for every row, so its listeners always
        // act on whatever selectedIndex holds.
        initDialog();
    }

    private void initDialog() {
        quantityDialog = new Dialog(context, R.style.giftcardDialog);
        quantityDialog.setCanceledOnTouchOutside(false);
        quantityDialog.setContentView(R.layout.cart_modify_num);
        increaseButton = quantityDialog.findViewById(R.id.increase_goods_num);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps only when the new value stays within the item's limits; setText then fires
                // QuantityTextWatcher, which re-parses the value and refreshes both buttons.
                if (isQuantityValid(quantity + 1)) {
                    quantityInput.setText(String.valueOf(++quantity));
                }
            }
        });

        decreaseButton = quantityDialog.findViewById(R.id.decrease_goods_num);
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isQuantityValid(quantity - 1)) {
                    quantityInput.setText(String.valueOf(--quantity));
                }
            }
        });

        quantityDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityDialog.cancel();
            }
        });

        quantityDialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher sets quantity to 0 for blank text, and a typed 0 parses to 0, so
                // either case gets a toast and leaves the dialog open instead of reporting a zero
                // quantity.
                if (quantity != 0) {
                    listener.onQuantityChanged(selectedIndex, quantity);
                    quantityDialog.cancel();
                } else {
                    CommonUtils.showToast(context, "请输入正确的数量");
                }
            }
        });

        quantityInput = (EditText) quantityDialog.findViewById(R.id.goods_num);
        quantityInput.addTextChangedListener(new QuantityTextWatcher());
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the soft keyboard visible whenever the quantity field gains focus.
                if (hasFocus) {
                    quantityDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps quantity in step with the typed text and clamps it at maxAmount; the minimum is not
     * enforced here, only through the button states. Example with maxAmount 5: typing 8 shows a
     * toast, sets quantity to 5 and rewrites the text to "5", which re-enters onTextChanged and
     * takes the plain parse branch.
     */
    class QuantityTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or whitespace-only text counts as quantity 0.
            if (s != null && !s.toString().trim().equals("")) {
                if (getItemAt(selectedIndex).maxAmount > 0 && Integer.parseInt(s.toString()) > getItemAt(selectedIndex).maxAmount) {
                    CommonUtils.showToast(context, "最多只能购买" + getItemAt(selectedIndex).maxAmount + "件", Toast.LENGTH_SHORT);
                    quantity = getItemAt(selectedIndex).maxAmount;
                    quantityInput.setText(quantity + "");
                } else {
                    quantity = Integer.parseInt(quantityInput.getText().toString());
                }
            } else {
                quantity = 0;
            }
            // Moves the cursor to the end after every change, including the programmatic clamp
            // above.
            quantityInput.setSelection(quantityInput.getText().length());
            updateButtons();
        }

    }

    /**
     * Accepts values from minAmount up to maxAmount inclusive; a maxAmount below 1 means no upper
     * limit. Example with min 1 and max 3: 0 and 4 are rejected, 2 is accepted.
     */
    private boolean isQuantityValid(int newQuantity) {
        if (newQuantity < getItemAt(selectedIndex).minAmount || (getItemAt(selectedIndex).maxAmount >= 1 && newQuantity > getItemAt(selectedIndex).maxAmount)) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors isQuantityValid for quantity plus and minus one. Example with min 1 and max 3: at
     * quantity 3, increase is disabled; at quantity 1, decrease is disabled.
     */
    private void updateButtons() {
        if (getItemAt(selectedIndex).maxAmount > 0 && quantity + 1 > getItemAt(selectedIndex).maxAmount) {
            increaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
        }

        if ((quantity) - 1 < getItemAt(selectedIndex).minAmount) {
            decreaseButton.setEnabled(false);
        } else {
            decreaseButton.setEnabled(true);
        }
    }

    /**
     * Swaps the data reference only; the caller still has to notify the list so getCount refreshes
     * itemCount.
     */
    public void setCartData(CartData data) {
        cartData = data;
    }

    @Override
    public int getCount() {
        // Null or empty items yield zero rows, so an empty cart never shows the footer. Example:
        // 10 items on page 1 of 3 gives 11 rows, and on page 3 of 3 gives 10.
        int count = 0;
        if (cartData.items != null) {
            itemCount = cartData.items.size();
            if (itemCount > 0) {
                count = cartData.currentPage < cartData.pageCount ? itemCount + 1 : itemCount;
            }
        }
        return count;
    }

    /**
     * Returns null for the footer position, which equals itemCount.
     */
    public CartItem2 getItemAt(int i) {
        return i < itemCount ? cartData.items.get(i) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Exactly one position, the one just past the last item, is the footer.
        return position == itemCount ? TYPE_MORE : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View holderView = convertView;
        ItemViewHolder holder;
        String imageUrl;
        // Inflates only when nothing is recycled; with two view types declared, the list hands
        // back a convertView of the same type, so the tag cast below matches.
        if (holderView == null) {
            switch (viewType) {
                case TYPE_ITEM: {
                    holderView = LayoutInflater.from(context).inflate(R.layout.listitem_cart, null);
                    holder = new ItemViewHolder();
                    holder.image = (ImageView) holderView.findViewById(R.id.image);
                    holder.titleText = (TextView) holderView.findViewById(R.id.title);
                    holder.priceText = (TextView) holderView.findViewById(R.id.amount);
                    holder.countText = (TextView) holderView.findViewById(R.id.count);
                    holder.decreaseButton = holderView.findViewById(R.id.decrease_goods_num);
                    holder.deleteButton = holderView.findViewById(R.id.del_cart);
                    holder.quantityText = (TextView) holderView.findViewById(R.id.goods_num);
                    holder.increaseButton = holderView.findViewById(R.id.increase_goods_num);
                    holderView.setTag(holder);
                    break;
                }
                case TYPE_MORE:
                    holderView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
                    FooterViewHolder moreHolder = new FooterViewHolder();
                    moreHolder.loadingView = (PointsLoopView) holderView.findViewById(R.id.more);
                    holderView.setTag(moreHolder);
            }
        }
        // Binding runs for new and recycled views alike; positions go into view tags and listeners
        // are replaced on each bind, so a recycled row never reports its old position.
        switch (viewType) {
            case TYPE_ITEM:
                holder = (ItemViewHolder) holderView.getTag();
                imageUrl = ApiUrls.getInstance(context).getImageUrlSmall(getItemAt(position).image);
                imageLoader.displayImage(imageUrl, holder.image, displayOptions);

                holder.titleText.setText(getItemAt(position).title);
                holder.priceText.setText("单价: ￥" + CommonUtils.formatPrice("" + getItemAt(position).price));

                // Building BigDecimals from strings avoids binary double error in the subtotal,
                // e.g. price 19.9 times amount 3 prints 59.7.
                BigDecimal price = new BigDecimal(String.valueOf(getItemAt(position).price));
                BigDecimal itemTotal = price.multiply(new BigDecimal(String.valueOf(getItemAt(position).amount)));
                holder.countText.setText("小计: ￥" + itemTotal);

                holder.decreaseButton.setTag(position);

                // Decrease is allowed only while the amount is above both minAmount and 1.
                if (getItemAt(position).amount > getItemAt(position).minAmount && getItemAt(position).amount > 1) {
                    holder.decreaseButton.setEnabled(true);
                } else {
                    holder.decreaseButton.setEnabled(false);
                }
                holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemAction((Integer) v.getTag(), "1");
                    }
                });

                holder.increaseButton.setTag(position);

                holder.quantityText.setText(String.valueOf(getItemAt(position).amount));
                holder.quantityText.setTag(position);
                holder.quantityText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedIndex is set before setText because the text watcher fired by
                        // setText reads that item's limits.
                        int index = (Integer) v.getTag();
                        selectedIndex = index;
                        quantity = getItemAt(index).amount;
                        quantityInput.setText(String.valueOf(quantity));
                        quantityInput.setSelection(quantityInput.getText().length());
                        quantityDialog.show();
                        quantityInput.requestFocus();
                    }
                });

                // Increase is disabled at maxAmount, where 0 means no cap, or once the amount
                // reaches stock. Example: stock 2 with amount 2 disables it even without a
                // maxAmount.
                if ((getItemAt(position).amount >= getItemAt(position).maxAmount && (getItemAt(position).maxAmount) != 0) || getItemAt(position).amount >= getItemAt(position).stock) {
                    holder.increaseButton.setEnabled(false);
                } else {
                    holder.increaseButton.setEnabled(true);
                }
                holder.increaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIncreaseItem((Integer) v.getTag());
                    }
                });

                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemAction((Integer) v.getTag(), "0");
                    }
                });

                break;
            case TYPE_MORE:
                // The footer restarts its loading animation each time it is bound.
                FooterViewHolder moreholder = (FooterViewHolder) holderView.getTag();
                moreholder.loadingView.setText("加载中");
                moreholder.loadingView.startLoop();
                break;
        }
        return holderView;
    }

}
