/*
 * Runs the order screen for one deal. A background load fetches the deal, then the screen builds
 * the quantity control, a spinner for each option type and a row for each available discount, and
 * sends the order or, for prize deals, asks for the prize. onCountChanged turns the shared state
 * (deal, selectedStuffOptions, discountAmount, discountType) into the subtotal; the count view,
 * the spinners and the discount rows all call it. Without a session the screen offers quick
 * sign-in: captcha text and phone, then an SMS code with a countdown, then sign-in and a
 * member-info fetch, then the submit is resumed. Nothing can be submitted until LoadDealTask has
 * finished, because bindDealInfo creates goodsNumView.
 */
package net.teldemex.tg.function.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.LoginActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ServiceHolder;
import net.teldemex.tg.common.views.GoodsNumCountView;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.response.DealDetailResponse;
import net.teldemex.tg.service.response.ProductResponse;
import net.teldemex.tg.service.model.Account;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Discount;
import net.teldemex.tg.service.model.StuffType;
import net.teldemex.tg.telbind.CountdownHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that collects quantity, options, discount and phone for one deal. It listens to its
 * count view and to CountdownHandler ticks, and it drives network calls through the AsyncTask
 * subclasses below.
 */
@SuppressLint("InlinedApi")
public class SubmitOrderActivity extends BaseActivity implements GoodsNumCountView.CountChangeListener, CountdownHandler.CountdownListener {

	/**
	 * Comes from the launching intent and is replaced by the freshly loaded deal in
	 * onLoadDealResult.
	 */
	private Deal deal;

	private TextView orderLabel;
	
	private View promotionsContainer;

	private TextView dealPriceView;

	private TextView subtotalView;

	/**
	 * Holds the radio button of each discount row, so that a click can clear every other row and
	 * keep one discount selected.
	 */
	private List<RadioButton> discountRadios;

	private LinearLayout promotionsLayout;

	private TextView promotionsText;

	private LinearLayout stuffTypeLayout;

	private GoodsNumCountView goodsNumView;

	private TextView phoneLabel;

	private TextView phoneText;

	private TextView bindPhoneText;

	private Button submitButton;

	/**
	 * Maps each option type to the option chosen in its spinner, placeholder options included. It
	 * feeds the subtotal, the attrs parameter and the item list passed to the confirm screen.
	 */
	private HashMap<StuffType, CartItem> selectedStuffOptions;

	/**
	 * Maps an option type id to the label that shows that option's price, so onCountChanged can
	 * rescale per-unit prices when the quantity changes.
	 */
	private HashMap<String, TextView> stuffPriceViews;

	private Dialog bindPhoneDialog;

	private ImageLoader imageLoader;
	
	private DisplayImageOptions imageOptions;
	
	private ScrollView scrollRoot;
	
	private LinearLayout buyLayout;

	private LinearLayout changePhoneLayout;
	
	private TextView loginText;
	
	private TextView agreementText;
	
	private EditText verifyCodeEdit;
	
	private Button getCodeButton;
	
	private TextView editCodeView;
	
	private ImageView captchaImage;
	
	private AlertDialog messageDialog;
	
	private TextView quickPhoneEdit;
	
	/**
	 * Becomes true only after SendCodeTask succeeds; validateSignIn refuses quick sign-in until
	 * then.
	 */
	private boolean phoneVerified=false;
	
	/**
	 * True while the quick-login phone field holds exactly 11 non-blank characters.
	 */
	private boolean phoneValid =false;
	
	/**
	 * Cleared while the resend countdown runs and set again when the countdown ends.
	 */
	private boolean codeSendable=true;
	
	/**
	 * Seconds left on the resend countdown, driven by onTimerTick.
	 */
	private int countdown=0;
	
	private CountdownHandler countdownHandler=new CountdownHandler();
	
	/**
	 * Per-unit amount of the selected discount, or 0 when none is selected. onCountChanged
	 * multiplies it by the quantity except for type 10.
	 */
	private double discountAmount = 0;
	
	/**
	 * Type of the selected discount, sent as the cuts parameter; empty means no discount.
	 */
	private String discountType = "";
	
	/**
	 * Last quantity seen by onCountChanged, kept so that discount clicks can label the saving
	 * before the subtotal is recomputed.
	 */
	BigDecimal quantityMultiplier = new BigDecimal("1") ;
	
	/**
	 * Together with codeFilled, decides whether the quick-order submit button is enabled.
	 */
	private boolean phoneFilled=false;
	
	private boolean codeFilled=false;
	
	/**
	 * True while the captcha field is non-empty; the get-code button needs it as well as a valid
	 * phone and no running countdown.
	 */
	private boolean validated=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout(R.layout.buy);
		this.showTitleRes(R.string.submit_order);
		// When the extra is absent, deal stays null and the deal.id lookup just below would fail.
		if (getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL") != null) {
			this.deal = (Deal) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL");
		}
		// Views must exist before the task runs, because its result handler writes into them.
		initViews();
		new LoadDealTask(this).execute(deal.id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			showNormalUi();
			new LoadDealTask(this).execute(deal.id);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void handleAction(int action) {
		switch (action) {
		case 4:
			finish();
			break;
		}
	}

	private void initViews() {
		// The handler must know its listener before SendCodeTask posts MSG_START.
		countdownHandler.setListener(this);
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are off, so each displayImage call on the captcha URL fetches a
		// new image instead of reusing the previous one.
		imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.defalut_image_square)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .showImageForEmptyUri(R.drawable.list_thumbnail_none_m).
        showImageOnFail(R.drawable.list_thumbnail_none_m).
        cacheInMemory(false).
        cacheOnDisk(false).
        considerExifParams(true).build();
		selectedStuffOptions = new HashMap<StuffType, CartItem>();
		stuffPriceViews = new HashMap<String, TextView>();
		scrollRoot = (ScrollView) findViewById(R.id.buy_root);
		buyLayout = (LinearLayout)findViewById(R.id. rl_buy);
		changePhoneLayout = (LinearLayout) findViewById(R.id.change_phone);
		changePhoneLayout.setOnClickListener(new ChangePhoneClickListener());
		changePhoneLayout.setEnabled(false);
		orderLabel = (TextView)findViewById(R.id.order_label);
		verifyCodeEdit=(EditText)findViewById(R.id.verify_code);
		captchaImage = (ImageView) findViewById(R.id.image);
		quickPhoneEdit = (TextView) findViewById(R.id.quick_phone);
		// This watcher and the ones below read getCodeButton and submitButton, which are assigned
		// later in this method. They rely on no text change happening before initViews returns.
		quickPhoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// A trimmed length of 11 is the only check on the phone. For example,
				// "13800000000" passes, while "1380000000" disables the get-code button.
				if(text != null && text.toString().trim().length()==11){
					phoneFilled=true;
					phoneValid=true;
					getCodeButton.setEnabled(phoneValid&& codeSendable && validated);
				}else{
					phoneFilled=false;
					phoneValid=false;
					getCodeButton.setEnabled(false);
				}
				// Quick-order submit needs both a valid phone and a typed SMS code.
				submitButton.setEnabled(phoneFilled && codeFilled);
			}
		});
		getCodeButton = (Button)findViewById(R.id.get_code);
		// Sends the phone and the typed captcha text to request an SMS code; the result is handled
		// in SendCodeTask.onSendCodeResult.
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendCodeTask task = new SendCodeTask(SubmitOrderActivity.this);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", quickPhoneEdit.getText().toString()));
				params.add(new BasicNameValuePair("seccode", verifyCodeEdit.getText().toString()));
				task.execute(params);
			}
		});
		// Shared, non-cancelable message dialog that SendCodeTask reuses to show a failed code
		// request; its only button closes it.
		messageDialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton){
            	messageDialog.cancel();
            }
        }).create();
		editCodeView = (TextView) findViewById(R.id.edit_code);
		editCodeView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				if(text != null && text.toString().trim().length()>0){
					codeFilled=true;
				}else{
					codeFilled=false;
				}
				submitButton.setEnabled(phoneFilled && codeFilled);
			}
		});
		
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// Any non-blank captcha text counts as filled; whether it is correct is decided by
				// the server.
				if(text != null && text.toString().trim().length()>0){
					validated=true;
					getCodeButton.setEnabled(phoneValid&& codeSendable && validated);
				}else{
					validated=false;
					getCodeButton.setEnabled(false);
				}
			}
		});
		promotionsContainer = findViewById(R.id.promotions_container);
		promotionsText = (TextView)findViewById(R.id.promotionsed);
		agreementText=(TextView)findViewById(R.id.user_agreement_text_link);
		loginText = (TextView) findViewById(R.id.login);
		// Opens the full login screen for a result; onActivityResult reloads the deal when it
		// returns RESULT_OK.
		loginText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubmitOrderActivity.this, LoginActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CLAZZ", SubmitOrderActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// Loads the first captcha; tapping the image loads a new one from the same URL.
		imageLoader.displayImage(ApiUrls.getInstance(this).getSeccodeUrl(), captchaImage, imageOptions);
		captchaImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageLoader.displayImage(ApiUrls.getInstance(SubmitOrderActivity.this).getSeccodeUrl(),captchaImage, imageOptions);
			}
		});
		
		
		
		dealPriceView = (TextView)findViewById(R.id.deal_price);
		subtotalView = (TextView)findViewById(R.id.subtotal);
		stuffTypeLayout = (LinearLayout)findViewById(R.id.ll_stuff_type);
		promotionsLayout = (LinearLayout) findViewById(R.id.promotions_sub_container);
		phoneLabel = (TextView) findViewById(R.id.phone_lab);
		phoneText = (TextView) findViewById(R.id.phone);
		bindPhoneText = (TextView) findViewById(R.id.bind_phone);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new SubmitClickListener());
		// Shown when a logged-in user has no bound phone; its OK button leads to the matching
		// phone-binding screen.
		bindPhoneDialog = new AlertDialog.Builder(this)
				.setMessage("请您先绑定手机号")
				.setPositiveButton("确定",
						new BindDialogOkListener()).create();
	}
	
	/**
	 * Prize deals use a fixed quantity of 1 and no count view. For other deals the count view is
	 * rebuilt on every load, and the old one is removed first so reloads do not stack copies. It
	 * must run before bindDealHeader, whose discount setup reads goodsNumView.
	 */
	private void bindDealInfo() {
		if (deal.type.equals("prize")) {
			findViewById(R.id.deal_num_prize).setVisibility(View.VISIBLE);
			phoneLabel.setText(getString(R.string.prize_bind_phone_lab));
			onCountChanged(1);
		} else {
			buyLayout.removeView(goodsNumView);
			goodsNumView = new GoodsNumCountView(this, deal.price);
			goodsNumView.setOnCountViewResponse(SubmitOrderActivity.this);
			// The count view is given the deal's minimum, maximum and starting quantities and
			// reports changes through onCountChanged.
			goodsNumView.init(deal.minNum, deal.maxNum, deal.initNum);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.deal_price_sep);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.deal_num_lab);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			goodsNumView.setLayoutParams(layoutParams);
			buyLayout.addView(goodsNumView);
			if ((deal.stuffTypes != null) && (deal.stuffTypes.size() > 0)){
				stuffTypeLayout.setVisibility(View.VISIBLE);				
				buildStuffTypeViews();
			}
		}
	}
	
	/**
	 * Returns false and shows a toast when the phone is blank, when no SMS code was sent
	 * successfully, or when the code field is empty. Only the first failing check is reported.
	 */
	private Boolean validateSignIn(){
		Boolean flag=true;
		if(quickPhoneEdit.getText()==null||"".equals(quickPhoneEdit.getText().toString().trim())){
			CommonUtils.showToast(SubmitOrderActivity.this, "手机号不能为空！" ,Toast.LENGTH_SHORT);
			flag=false;
		}else if(!phoneVerified||editCodeView.getText().toString().length()<1){
			CommonUtils.showToast(SubmitOrderActivity.this, R.string.signup_send_first,Toast.LENGTH_LONG);
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Builds one labelled spinner for each option type. Spinner position i maps directly to
	 * options index i, which StuffItemSelectedListener relies on.
	 */
	private void buildStuffTypeViews() {
		stuffTypeLayout.removeAllViews();
		for (int i = 0; i < deal.stuffTypes.size(); i++) {
			if (!deal.stuffTypes.get(i).required) {
				// Optional types get a zero-priced placeholder with id "-1" at the front, so the
				// default selection means none. Price 0 leaves its label blank, and
				// SubmitOrderTask drops id "-1" from the confirmed items.
				CartItem item = new CartItem("-1", "0", "不选择", 0.0, false);

				// The placeholder goes into the deal's own list, so the list positions and the
				// spinner positions stay equal.
				deal.stuffTypes.get(i).options.add(0, item);
			}
			View view = LayoutInflater.from(this).inflate(
					R.layout.stuff_type_item, null);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);

			((TextView) view.findViewById(R.id.deal_type_sub_lab)).setText(deal.stuffTypes
									.get(i).name);
			Spinner spinner = (Spinner) view.findViewById(R.id.deal_type_sub_spi);
			spinner.setAdapter(createStuffAdapter(deal.stuffTypes.get(i).options));
			// The plain tag is the index into deal.stuffTypes, and the keyed tag is the price
			// label of the same row; the listener reads both back.
			spinner.setTag(i);
			spinner.setTag(R.id.type_lab_tag, view.findViewById(R.id.deal_type_sub_money));
			spinner.setOnItemSelectedListener(new StuffItemSelectedListener());
			stuffTypeLayout.addView(view);
		}
	}
	
	/**
	 * Wraps the option names in a stock spinner adapter; entry order matches the options list.
	 */
	private ArrayAdapter<String> createStuffAdapter(List<CartItem> options) {
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item,
					extractStuffNames(options));
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			return adapter;
	}
	
/**
 * Copies option names in list order so that adapter positions match option indexes.
 */
private static List<String> extractStuffNames(List<CartItem> options) {
		ArrayList<String> names = new ArrayList<String>();
		Iterator<CartItem> iterator = options.iterator();
		while (iterator.hasNext()) {
			CartItem stuffOption = iterator.next();
			names.add(stuffOption.name);
		}
		return names;
	}
	
/**
 * Refuses an empty or "0" quantity with a toast. Otherwise it posts product id, discount type and
 * the quantity text as typed, and SubmitOrderTask takes over the progress dialog.
 */
private void submitOrderData() {
	if(goodsNumView.numberEdit==null||goodsNumView.numberEdit.getText().toString().trim().equals("")||goodsNumView.numberEdit.getText().toString().trim().equals("0")){
		CommonUtils.showToast(SubmitOrderActivity.this, "请输入正确的购买数量", Toast.LENGTH_SHORT);
	}else{
		showProgressDialog();
		SubmitOrderTask task=new SubmitOrderTask();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product", deal.id));
		params.add(new BasicNameValuePair("cuts", discountType));
		params.add(new BasicNameValuePair("amount", goodsNumView.numberEdit.getText().toString()));
		if(selectedStuffOptions.size()>0){
			// Builds "typeId:optionId" pairs joined by %7C, the URL-encoded '|'. For selections
			// {A→1, B→2} the loop gives "A:1%7CB:2%7C" and the substring removes the last three
			// characters, giving "A:1%7CB:2". HashMap iteration decides the order of the pairs.
			StringBuilder sb= new StringBuilder();
			for (StuffType key : selectedStuffOptions.keySet()) {
				sb.append(key.id+":"+selectedStuffOptions.get(key).id+"%7C");
			}
			String attrs=sb.toString().substring(0,sb.length()-3);
			params.add(new BasicNameValuePair("attrs", attrs));
		}
		task.execute(params);
	}
	
}

/**
 * Fills title and unit price. Discount rows are built only for non-prize deals that have
 * discounts, with a fresh radio list each time.
 */
private void bindDealHeader() {
	if(deal!=null){
		orderLabel.setText(deal.title);
		dealPriceView.setText(CommonUtils.formatPrice(deal.price+"")+"元");
		if(!deal.type.equals("prize") && deal.discountList.size()>0){
			promotionsContainer.setVisibility(View.VISIBLE);
			discountRadios = new ArrayList<RadioButton>();
			buildDiscountViews();
		}
	}
}
	
	/**
	 * Layout for a visitor with no session: quick-login fields appear and the submit button stays
	 * disabled until the watchers in initViews see a phone and a code.
	 */
	private void showQuickLoginUi() {
		phoneLabel.setVisibility(View.GONE);
		changePhoneLayout.setVisibility(View.GONE);
		this.findViewById(R.id.quick_login_submit).setVisibility(View.VISIBLE);
		this.findViewById(R.id.quick_login_container).setVisibility(View.VISIBLE);
		submitButton.setText("快捷下单");
		submitButton.setEnabled(false);		
		String tip=getString(R.string.quick_login_tip);
		SpannableStringBuilder style=new SpannableStringBuilder(tip); 
		// The clickable span runs from the first 《用户协议》 to the end of the tip and opens the
		// agreement page in GeneralWebView. The tip text must contain that marker, because indexOf
		// would return -1 and setSpan would reject it.
		style.setSpan(new ClickableSpan() {
			
			@Override
	        public void onClick(View widget) {
	            Intent intent = new Intent(SubmitOrderActivity.this,GeneralWebView.class);
	            intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE",SubmitOrderActivity.this.getResources().getString( R.string.mt_user_agreement));
	            intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL","http://www.shop.example/index.php?mod=wap&code=register&op=agreement");
	            startActivity(intent);
	        }
	
	        @Override
	        public void updateDrawState(TextPaint ds) {
	            super.updateDrawState(ds);
	            ds.setColor(SubmitOrderActivity.this.getResources().getColor(R.color.green));
	            ds.setUnderlineText(false);
	            ds.clearShadowLayer();
	        }
	    },  tip.indexOf("《用户协议》"), tip.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		agreementText.setText(style);
		// A transparent highlight hides the tap flash on the link.
		agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent)); 
		// Without LinkMovementMethod the ClickableSpan never receives taps.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		String toLogin=getString(R.string.quick_to_login);
		SpannableStringBuilder loginStyle=new SpannableStringBuilder(toLogin); 
		// Colours the login prompt from "登陆" to the end; the click itself is handled by the
		// listener set in initViews.
		loginStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), toLogin.indexOf("登陆"), toLogin.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		loginText.setText(loginStyle);
	}
	
	
	/**
	 * Layout for a logged-in user; submit is enabled at once, because onSubmitClicked then checks
	 * phone binding instead of the quick-login fields.
	 */
	private void showNormalUi() {
		phoneLabel.setVisibility(View.VISIBLE);
		changePhoneLayout.setVisibility(View.VISIBLE);
		this.findViewById(R.id.quick_login_submit).setVisibility(View.GONE);
		this.findViewById(R.id.quick_login_container).setVisibility(View.GONE);
		submitButton.setText("提交订单");
		submitButton.setEnabled(true);		
	}
	
	/**
	 * Adds one row for each available discount and preselects the first available one. At least
	 * one row is preselected whenever any discount is available.
	 */
	private void buildDiscountViews() {
		promotionsLayout.removeAllViews();

		boolean selectDefault=true;
		for (Discount discount : deal.discountList) {
			// Unavailable discounts get no row and can never be selected.
			if (discount.available) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.choice_discount, null);
				((TextView) view.findViewById(R.id.discount)).setText(discount.title);

				// The row carries its Discount so that the click handler can read amount and type
				// back.
				view.setTag(discount);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking a checked row turns the discount off. Clicking an unchecked row
						// clears all rows and selects this one, so at most one discount is active.
						RadioButton checked = (RadioButton)v.findViewById(R.id.checked);
						
						// 判断当前radio是否被选中
						if(checked.isChecked()){
							promotionsText.setVisibility(View.GONE);
							checked.setChecked(false);
							discountAmount = 0;
							discountType = "";
						}else{
							for (RadioButton r : discountRadios) {
								r.setChecked(false);
							}
							checked.setChecked(true);
							promotionsText.setVisibility(View.VISIBLE);
							Discount selectedDiscount = (Discount) v.getTag();
							// For type 10 the saving is shown once; other types are multiplied by
							// the last quantity, for example amount 5 at quantity 3 shows 15. The
							// onCountChanged call after this branch rewrites the same label.
							discountAmount = selectedDiscount.amount;
							if (selectedDiscount.type.equals("10")) {// 类型为10的优惠金额不乘以数量
								promotionsText.setText("(已优惠"
									+ CommonUtils.formatPrice(new BigDecimal(String.valueOf(discountAmount)).toString())
									+ "元)");						
							} else {
								promotionsText.setText("(已优惠"
										+ CommonUtils.formatPrice(new BigDecimal(String.valueOf(discountAmount)).multiply(quantityMultiplier).toString())
										+ "元)");						
							}
							discountType = selectedDiscount.type;							
						}

						// 已优惠标签的值
						onCountChanged(goodsNumView.getNowNum());
					}
				});
				//是否选择默认项
				if(selectDefault){
					// The default choice sets the same state as a click and then recomputes the
					// subtotal. That needs goodsNumView, so bindDealInfo must have run first.
					selectDefault = false;
					discountAmount = discount.amount;
					discountType=discount.type;
					promotionsText.setVisibility(View.VISIBLE);
					promotionsText.setText("(已优惠"
							+ CommonUtils.formatPrice(new BigDecimal(String.valueOf(discountAmount)).multiply(quantityMultiplier).toString())
							+ "元)");
					
					((RadioButton)view.findViewById(R.id.checked)).setChecked(true);
					this.onCountChanged(goodsNumView.getNowNum());
				}
				// Every row is registered, the preselected one included, so later clicks can clear
				// it.
				discountRadios.add((RadioButton)view.findViewById(R.id.checked));
				promotionsLayout.addView(view);				
			}		
		}
	}
	
	/**
	 * Does nothing without a session. For prize deals a bound prize phone is shown and cannot be
	 * changed, while a missing one enables binding. For other deals the change-phone row is always
	 * enabled; an existing phone is shown together with a bind-new-phone hint.
	 */
	private void refreshPhoneBinding() {
		final Account account = ServiceHolder.getService(this);
		if (account != null) {
			scrollRoot.setVisibility(View.VISIBLE);
			if (deal != null) {
				if (deal.type.equals("prize")) {
					if (account.prizePhone != null) {
						bindPhoneText.setVisibility(View.GONE);
						changePhoneLayout.setEnabled(false);
						phoneText.setText(CommonUtils.formatPhone(account.prizePhone));
					} else {
						changePhoneLayout.setEnabled(true);
						bindPhoneText.setVisibility(View.VISIBLE);
					}
				} else {
					if(account.phone != null) {
						changePhoneLayout.setEnabled(true);
						bindPhoneText.setText(getString(R.string.buy_bind_new_phone_lab));
						bindPhoneText.setVisibility(View.VISIBLE);
						phoneText.setText(CommonUtils.formatPhone(account.phone));
					}else{
						changePhoneLayout.setEnabled(true);
						bindPhoneText.setVisibility(View.VISIBLE);					
					}

				}
			}
			// The progress dialog is dismissed here only for a logged-in user; onLoadDealResult
			// dismisses it as well.
			dismissProgressDialog();
		}
	}
	/**
	 * Prize deals and ordinary deals go to different binding screens; with no deal loaded nothing
	 * happens.
	 */
	private void openPhoneBinding() {
		if (deal != null) {
			if (deal.type.equals("prize")) {
				CommonUtils.startPrizePhoneBind(this);
			} else {
				CommonUtils
						.startPhoneBind(this);
			}
		}
	}
	
	@Override
	public void onCountChanged(int count) {
		// BigDecimal built from Double.toString keeps decimal values exact, so 0.1 stays 0.1
		// rather than its binary approximation.
		BigDecimal price =new BigDecimal(Double.toString(deal.price));
	    quantityMultiplier =new  BigDecimal(Integer.toString(count));
	    // 类型为10的优惠金额不乘以数量
	    BigDecimal discountMultiplier = "10".equals(discountType) ? BigDecimal.ONE : quantityMultiplier;
	    BigDecimal discountAmountBigDecimal=new BigDecimal(Double.toString(discountAmount));

	    // Only "stuff" deals add option prices; all other types pay price × count minus the
	    // discount.
	    if (deal.type.equals("stuff")) {
	    	if (deal.stuffTypes.size() > 0) {
				BigDecimal stuffTotalPrice=new BigDecimal("0");
				for (int i = 0; i < deal.stuffTypes.size(); i++) {
					if (selectedStuffOptions.containsKey(deal.stuffTypes.get(i))) {
						// Per-unit options scale with the quantity and have their row label
						// refreshed; other options add a flat price. The label lookup works
						// because StuffItemSelectedListener stores the label before calling this
						// method.
						if (selectedStuffOptions.get(deal.stuffTypes.get(i)).perUnit) {
							BigDecimal perPrice=new BigDecimal(Double.toString(selectedStuffOptions.get(deal.stuffTypes.get(i)).price));
							if(selectedStuffOptions.get(deal.stuffTypes.get(i)).price!=0) {
								stuffPriceViews.get(
										deal.stuffTypes.get(i).id).setText(CommonUtils.formatPrice(perPrice.multiply(quantityMultiplier).doubleValue() + "")+ "元");
							}
							stuffTotalPrice=stuffTotalPrice.add(perPrice.multiply(quantityMultiplier));
						}else{
							stuffTotalPrice=stuffTotalPrice.add(new BigDecimal(Double.toString(selectedStuffOptions.get(deal.stuffTypes.get(i)).price)));
							
						}
					}
				}
				// Example: price 10, count 3, a per-unit option at 2, a flat option at 4, and a
				// type 5 discount of 5 give 30 + (6 + 4) − 15 = 25. With a type 10 discount of 5
				// the total is 30 + 10 − 5 = 35.
				subtotalView.setText(CommonUtils.formatPrice((price.multiply(quantityMultiplier)
						.add(stuffTotalPrice)
						.subtract((discountAmountBigDecimal.multiply(discountMultiplier)))
						 ).doubleValue()+"")+"元");
			}else{
				subtotalView.setText(CommonUtils
						.formatPrice((price.multiply(quantityMultiplier).subtract(
								(discountAmountBigDecimal)
										.multiply(discountMultiplier))).doubleValue()+"" ) + "元");
			}
		}else{
			subtotalView.setText(CommonUtils
					.formatPrice((price.multiply(quantityMultiplier).subtract(
							(discountAmountBigDecimal)
									.multiply(discountMultiplier))).doubleValue()+"" ) + "元");
		}
	    // The discount label is always recomputed as amount × count, or the amount alone for type 10.
	    promotionsText.setText("(已优惠"
					+ CommonUtils.formatPrice(new BigDecimal(String.valueOf(discountAmount))
							.multiply(discountMultiplier).toString()) + "元)");
	}
	
	/**
	 * Without a session, a valid quick-login form starts sign-in, and LoginTask calls this method
	 * again once the account is stored. With a session, prize deals need a prize phone and then
	 * request the prize; other deals need a phone and then submit. A missing phone opens the bind
	 * dialog.
	 */
	private void onSubmitClicked() {
		final Account account = ServiceHolder.getService(this);
		if(account==null){
			if(validateSignIn()){
				showProgressDialog();
				SignInTask task = new SignInTask();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("signInPhone", quickPhoneEdit.getText().toString()));
				params.add(new BasicNameValuePair("signInDynamicCode", editCodeView.getText().toString()));
				params.add(new BasicNameValuePair("signInType","dynamicCode"));
				task.execute(params);		
			}
			
		}else if (deal.type.equals("prize")) {
			if (account.prizePhone == null) {
				bindPhoneDialog.show();
			} else {
				new PrizeTask(this).execute(deal.id);
			}
		} else if (account.phone == null) {
			bindPhoneDialog.show();
		} else {
			submitOrderData();
		}
	}
	
	@Override
	public void onTotalChanged(String total) {
		subtotalView.setText(total);
	}
	
	/**
	 * Fetches the deal in the background and rebuilds the screen from it; each execution creates a
	 * new task with an empty result.
	 */
	class LoadDealTask extends AsyncTask<String, Object, String> {

		private DealDetailResponse dealResult;

		private Context appContext;

		@Override
		protected String doInBackground(String... params) {
			return loadDeal(params);
		}
		
		public LoadDealTask(Context appContext) {
			super();
			this.appContext = appContext;
		}
		@Override
		protected void onPostExecute(String result) {
			onLoadDealResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取购买信息");
		}
		protected String loadDeal(String... params) {
				// A result already held by this instance is reused instead of fetched again.
				if(dealResult==null||dealResult.deal==null){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Asks the server only for the listed fields; any field a new screen feature
					// needs must be added here.
					nameValuePairs.add(new BasicNameValuePair("rps-fields", "id,category,city,city_place_region,cuts,yungou,city_place_street,oncemin,oncemax,name,flag,price,nowprice," +
							"img,imgs,intro,cue,tags,begintime,overtime,time_remain,type,discount,sells_count,postcomment,succ_buyers,surplus,gdistance," +
							"favorite,time_remain,is_countdown,sellername,sellerphone,selleraddress,postcomment,weight,weightunit,entity"));
					if (params.length > 0) {
						nameValuePairs.add(new BasicNameValuePair("id", params[0]));
					}
					dealResult = ApiFacade.getInstance(appContext).getDealDetail(nameValuePairs);
				}
				// The status string decides the branch in onLoadDealResult; "ok" means deal is
				// present.
				return dealResult.status;
		}
		protected void onLoadDealResult(String result) {
			if (result.equals("ok")) {
				// Replacing the field means every later calculation and submission uses the
				// server's copy, not the intent's.
				deal = dealResult.deal;
				if (!ServiceHolder.hasService(SubmitOrderActivity.this)) {
					showQuickLoginUi();
				} else {
					refreshPhoneBinding();
				}
				// bindDealInfo has to come first because bindDealHeader's discount setup reads
				// goodsNumView.
				bindDealInfo();
				bindDealHeader();
			} else {
				ErrorMessages ermsg = new ErrorMessages();
				CommonUtils.showToast(appContext, ermsg.getMessage(dealResult.message), Toast.LENGTH_SHORT);
			}
			dismissProgressDialog();
		}
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Posts the order; the progress dialog is opened in submitOrderData and closed in
	 * onSubmitOrderResult.
	 */
	class SubmitOrderTask extends AsyncTask<List<NameValuePair>, Object, String> {
		private ApiResult orderResult;
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return doSubmitOrder(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onSubmitOrderResult(result);
		}
		protected String doSubmitOrder(List<NameValuePair>... params) {
			List<NameValuePair> nameValuePairs=null;
			if (params.length > 0) {
				nameValuePairs=params[0];
			}
			orderResult = ApiFacade.getInstance(SubmitOrderActivity.this).submitOrder(nameValuePairs);
			return orderResult.status;
		}
		protected void onSubmitOrderResult(String result) {
			// On success the chosen options are turned into display items for the confirm screen.
			// Placeholders are dropped, and per-unit prices are multiplied by the current
			// quantity, for example 2 × 3 = 6.
			if (result.equals("ok")&&orderResult.order!=null) {
				ArrayList<CartItem> orderItems=new ArrayList<CartItem>();
				for (StuffType key : selectedStuffOptions.keySet()) {
					if(!selectedStuffOptions.get(key).id.equals("-1")){
						CartItem cartItem=new CartItem();
						cartItem.name=key.name+"/"+selectedStuffOptions.get(key).name;
						cartItem.id=selectedStuffOptions.get(key).id;
						if (selectedStuffOptions.get(key).perUnit) {
							cartItem.price=(selectedStuffOptions.get(key).price* goodsNumView.getNowNum());
						}else{
							cartItem.price=selectedStuffOptions.get(key).price;
						}
						orderItems.add(cartItem);
					}
				}				
				Intent intent = new Intent(SubmitOrderActivity.this, ConfirmOrderActivity.class);
				intent.putExtra("net.teldemex.tg.intent.extra.ORDER", orderResult.order);
				intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
				intent.putExtra("net.teldemex.tg.intent.extra.TYPE", orderItems);
				// This is the per-unit discount amount as stored, not the total saving shown on
				// this screen.
				intent.putExtra("net.teldemex.tg.intent.extra.ARG1", discountAmount);
				startActivity(intent);
				
			} else {
				// "server.netover" gets a fixed network message; other statuses map the server
				// message through ErrorMessages.
				if(result.equals("server.netover")){
					CommonUtils.showToast(SubmitOrderActivity.this, R.string.error_netover,Toast.LENGTH_SHORT);		
				}else{
					ErrorMessages ermsg = new ErrorMessages();
					CommonUtils.showToast(SubmitOrderActivity.this, ermsg.getMessage(orderResult.message), Toast.LENGTH_SHORT);		
				}
			}
			dismissProgressDialog();
		}
	}
	
	/**
	 * Records one spinner choice, updates that row's price label and recomputes the subtotal.
	 */
	class StuffItemSelectedListener implements
	android.widget.AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// The tags set in buildStuffTypeViews give the option type index and the row's price
			// label.
			int dealStuffIndex=(Integer)parent.getTag();
			StuffType selectedStuff = deal.stuffTypes.get(dealStuffIndex);
			// A zero price blanks the label, which covers the placeholder; per-unit prices show
			// price × quantity, for example 2 × 3 shows 6.
			if(selectedStuff.options.get(position).price!=0) {
				if (selectedStuff.options.get(position).perUnit) {
					((TextView) parent.getTag(R.id.type_lab_tag))
							.setText(CommonUtils
									.formatPrice((new BigDecimal(Double.toString( selectedStuff.options.get(position).price)).multiply(new BigDecimal(Integer.toString(goodsNumView.getNowNum()))))
											.doubleValue()+ "") + "元");
				}else{
					((TextView) parent.getTag(R.id.type_lab_tag))
					.setText(CommonUtils
							.formatPrice(selectedStuff.options.get(position).price+ "") + "元");
				}
			}else{
				((TextView) parent.getTag(R.id.type_lab_tag)).setText("");
			}
			// Selecting replaces any earlier choice for the same type, so there is at most one
			// option per type.
			selectedStuffOptions.put(selectedStuff, selectedStuff.options.get(position));
			stuffPriceViews.put(selectedStuff.id, (TextView) parent.getTag(R.id.type_lab_tag));
			// Both maps are filled before this call, so onCountChanged can find the label for the
			// new choice.
			onCountChanged(goodsNumView.getNowNum());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class SubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onSubmitClicked();
		}
	}
	
	class ChangePhoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			openPhoneBinding();
		}
	}
	
	class BindDialogOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			openPhoneBinding();
		}
	}
	
	/**
	 * Runs after a successful quick sign-in to fetch the member account and make it the current
	 * session.
	 */
	class LoginTask extends AsyncTask<Void,Object, String> {

		private AccountResult loginResult;

		@Override
		protected String doInBackground(Void... params) {
			return doLogin(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onLoginResult(result);
		}
		protected String doLogin(Void... params) {
			loginResult = ApiFacade.getInstance(SubmitOrderActivity.this).getMemberInfo();
			return loginResult.status;
		}
		protected void onLoginResult(String result) {
			if (result.equals("ok")&&loginResult.account!=null) {
				// The account is stored in both ApiFacade and ServiceHolder, and the login
				// broadcast tells listening components about it.
				ApiFacade.getInstance(SubmitOrderActivity.this).setAccount(loginResult.account);
				ServiceHolder.setService(loginResult.account);
				Intent intent = new Intent("net.teldemex.tg.action.ACTION_LOGIN_OK");
				SubmitOrderActivity.this.sendBroadcast(intent);
				// With the account now set, the submit flow continues past sign-in to binding,
				// prize or order submission; after that the screen switches layout and reloads the
				// deal.
				onSubmitClicked();
				showNormalUi();
				new LoadDealTask(SubmitOrderActivity.this).execute(deal.id);
			} else {
				ErrorMessages ermsg = new ErrorMessages();
				CommonUtils.showToast(SubmitOrderActivity.this, ermsg.getMessage(loginResult.message), Toast.LENGTH_SHORT);
			}
			SubmitOrderActivity.this.dismissProgressDialog();
		}
		
	}
	
	/**
	 * Sends phone, SMS code and sign-in type for quick sign-in; success hands off to LoginTask,
	 * which closes the progress dialog.
	 */
	class SignInTask  extends AsyncTask<List<NameValuePair>, Object, String> { 
        private AccountResponse signInResult;
		@Override
        protected String doInBackground(List<NameValuePair>... params) {
            return doSignIn(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onSignInResult(result);
        }
		protected String doSignIn(List<NameValuePair>... params) {
            List<NameValuePair> nameValuePairs=null;
            if (params != null) {
                nameValuePairs=params[0];
            }
            signInResult = ApiClient.getInstance(SubmitOrderActivity.this).quickSignIn(nameValuePairs);
            return signInResult.status;
        }
        protected void onSignInResult(String result) {
            if (result.equals("ok")&&signInResult.account!=null) {
            	new LoginTask().execute();
			} else {
				// On failure this task closes the dialog itself, because no LoginTask will run.
				SubmitOrderActivity.this.dismissProgressDialog();
				ErrorMessages ermsg = new ErrorMessages();
				CommonUtils.showToast(SubmitOrderActivity.this, ermsg.getMessage(signInResult.message), Toast.LENGTH_SHORT);
			}
        }
    }
	
	/**
	 * Requests an SMS code with phone and captcha text. Success unlocks quick sign-in and starts
	 * the resend countdown.
	 */
	class SendCodeTask extends AsyncTask<List<NameValuePair>, Object, String> {

		private Context appContext;
		private ApiResponse2 sendCodeResult;
		
		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			return doSendCode(params);
		}
		@Override
		protected void onPostExecute(String result) {
			onSendCodeResult(result);
		}
		public SendCodeTask(Context appContext) {
			super();
			this.appContext = appContext;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.phonebinder_verify));
			super.onPreExecute();
		}
		protected String doSendCode(List<NameValuePair>... params) {
			List<NameValuePair> nameValuePairs = null;
			if (params != null) {
				nameValuePairs = params[0];
			}
			sendCodeResult = ApiClient.getInstance(appContext).sendSmsCode(nameValuePairs);
			return sendCodeResult.status;
		}
		protected void onSendCodeResult(String result) {
			dismissProgressDialog();
			if (result.equals("ok")) {
				// Marks that a code was sent so that validateSignIn accepts the form, and blocks
				// resending until the countdown clears codeSendable's block.
				phoneVerified=true;
				codeSendable = false;
				CommonUtils.showToast(appContext,R.string.pay_check_msg, Toast.LENGTH_LONG);
				// Start the countdown.
				countdownHandler.sendEmptyMessage(CountdownHandler.MSG_START);
				
			} else if(result.equals("server.netover")){
				CommonUtils.showToast(appContext, R.string.error_netover,  Toast.LENGTH_SHORT);
			}else{
				ErrorMessages ermsg = new ErrorMessages();
				// Failures other than network errors show the mapped message in the shared modal
				// dialog.
				messageDialog.setTitle("获取验证码失败");
				messageDialog.setMessage(ermsg.getMessage(sendCodeResult.message));
				messageDialog.show();
			}
			
		}	
		@Override
		protected void onCancelled() {
			dismissProgressDialog();
			super.onCancelled();
		}
	}

	/**
	 * Requests the prize for a prize deal and shows its title, message and code in a dialog.
	 */
	class PrizeTask extends AsyncTask<String, Object, String> {


		private Context appContext;

		private ProductResponse prizeResult;

		@Override
		protected String doInBackground(String... params) {
			return doFetchPrize(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onPrizeResult(result);
		}

		public PrizeTask(Context appContext) {
			super();
			this.appContext = appContext;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		protected String doFetchPrize(String... params) {
			String id = null;
			if (params.length > 0) {
				id = params[0];
			}
			prizeResult = ApiFacade.getInstance(appContext).getPrizeDetail(id);
			return prizeResult.status;
		}

		protected void onPrizeResult(String result) {
			if (result.equals("ok")) {
				// Shows the prize dialog only on "ok"; other statuses only show a toast.
				CommonUtils.showPrizeDialog(appContext, prizeResult.prize.title,
						prizeResult.prize.message, prizeResult.prize.code,
						2);

			} else if(result.equals("server.netover")){
				CommonUtils.showToast(appContext, R.string.error_netover,  Toast.LENGTH_SHORT);
			}else {
				ErrorMessages ermsg = new ErrorMessages();
				CommonUtils.showToast(SubmitOrderActivity.this,
						ermsg.getMessage(prizeResult.message), Toast.LENGTH_SHORT);
			}
			dismissProgressDialog();
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
		}
	}
	
	/**
	 * Written only by onTimerTick when a countdown starts.
	 */
	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}
	
	/**
	 * Returns the value before decrementing, so the label shows the current second and the next
	 * tick sees one less.
	 */
	public int decrementCountdown(){
		return (this.countdown --);
	}
	
	/**
	 * One less than the stored value; the countdown stops when this reaches 0, that is when
	 * countdown is 1.
	 */
	public int remainingCountdown() {
		return this.countdown-1;
	}

	/**
	 * MSG_START, MSG_TICK and MSG_DELAYED form a loop: each tick updates the label and posts
	 * MSG_DELAYED, which posts the next tick one second later.
	 */
	@Override
	public void onTimerTick(int message) {
		switch(message) {
		case CountdownHandler.MSG_START: //Countdown start.
			// Starting from 60, the button shows 60 down to 2 over 59 ticks, and then the finished
			// branch runs.
			this.setCountdown(60);				
			countdownHandler.sendEmptyMessage(CountdownHandler.MSG_TICK);
			getCodeButton.setEnabled(false);
			break;
		// Schedules the next tick one second later.
		case CountdownHandler.MSG_DELAYED: //Run a countdown.			
			// MSG_TICK comes back after one second, so MSG_DELAYED and MSG_TICK alternate until the
			// countdown ends.
			countdownHandler.sendEmptyMessageDelayed(CountdownHandler.MSG_TICK, 1000);
			break;
		case CountdownHandler.MSG_TICK: //Count down and update label.
			// Example: at countdown 2, remaining is 1 and the label shows "(2)重新获取", leaving
			// countdown at 1; the next tick finds remaining 0 and ends.
			if (this.remainingCountdown()>0) {
				String label = "(" + String.valueOf(this.decrementCountdown()) + ")重新获取";
				getCodeButton.setText(label);
				countdownHandler.sendEmptyMessage(CountdownHandler.MSG_DELAYED);
			} else { //Countdown finished. Ready to send a new code.
				codeSendable = true;
				getCodeButton.setText("重新获取");
				// After the countdown only a valid phone is needed to re-enable the button; the
				// captcha flag is not checked here.
				getCodeButton.setEnabled(codeSendable&&phoneValid);
			}
			break;
		}	
	}


	
}
