/*
 * Static helpers shared across screens: toast wrappers, and navigation methods that build an
 * Intent with extras named under one prefix and start a screen. Many aliases simply forward to one
 * of these. There are also storage and device queries and text formatters. Navigation goes through
 * start, which adds FLAG_ACTIVITY_NEW_TASK for a non-activity context, or through startForResult,
 * which needs an Activity and always uses request code 0, so callers tell answers apart by result
 * code. The formatters return an empty or fallback string rather than throwing on bad input.
 */
package net.teldemex.tg.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import cn.useche.www.R;

import net.teldemex.tg.GeneralWebView;
import net.teldemex.tg.LoginActivity;
import net.teldemex.tg.MainTabActivityb;
import net.teldemex.tg.MyAccountActivity;
import net.teldemex.tg.PayResultActivity;
import net.teldemex.tg.PrizeListActivity;
import net.teldemex.tg.PrizeResultActivity;
import net.teldemex.tg.RegisterActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.collection.CollectionListActivity;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.function.account.UserModifyPassword;
import net.teldemex.tg.function.adress.AddConsigneeActivity;
import net.teldemex.tg.function.adress.ConsigneeList;
import net.teldemex.tg.function.adress.ExpresesActivirty;
import net.teldemex.tg.function.album.DealAlbumActivity_;
import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.coupon.MyCouponListActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.order.ConfirmOrderActivity;
import net.teldemex.tg.function.order.OrderDetailActivity;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.function.search.DealSearchActivity;
import net.teldemex.tg.function.search.SearchListTabActivity;
import net.teldemex.tg.function.share.RebateDetailActivity;
import net.teldemex.tg.function.share.ShareInvitationActivity;
import net.teldemex.tg.qrcode.CouponQRScanning;
import net.teldemex.tg.service.model.CartItem;
import net.teldemex.tg.service.model.CityDistrict;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.service.model.Express;
import net.teldemex.tg.service.model.InviteFriendInfo;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.telbind.OrderPhoneBindActivity;
import net.teldemex.tg.telbind.TelBingActivity;

/**
 * Shared helpers: toasts, navigation between screens, storage and text.
 */
public class CommonUtils {

    /**
     * Prefix for extra names. Some methods spell the full key out instead, and both forms have to
     * match what the receiving screen reads.
     */
    private static final String EXTRA = "net.teldemex.tg.intent.extra.";

    /**
     * Short by default; every toast overload below ends in Toast.makeText.
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * The int has to be a string resource id.
     */
    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * This alias and the ones down to toast forward without change, so adding behaviour to one
     * affects only that name's callers.
     */
    public static void showToastRes(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void toast(Context context, String text) {
        showToast(context, text);
    }

    /** Opens the main screen, bringing it back to the top if it is already running. */
    public static void launchMain(Context context) {
        Intent intent = new Intent(context, MainTabActivityb.class);
        // CLEAR_TOP closes every screen above an existing main screen, and SINGLE_TOP lets that
        // instance take the intent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting a screen from a service or the application context needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launchMain, as are the four methods after it.
     */
    public static void returnToHome(Context context) {
        launchMain(context);
    }

    public static void openHome(Context context) {
        launchMain(context);
    }

    public static void goHome(Context context) {
        launchMain(context);
    }

    /** Back to the deals, which the main screen shows. */
    public static void goToDeals(Context context) {
        launchMain(context);
    }

    public static void backToDeals(Context context) {
        launchMain(context);
    }

    public static void openCityList(Context context) {
        // No NEW_TASK flag is added here, so the context has to be an activity.
        context.startActivity(new Intent(context, CityListActivity.class));
    }

    public static void openCitySelector(Context context) {
        openCityList(context);
    }

    /** Opens a deal's page; the deal, when given, shows at once while it reloads. */
    public static void openDeal(Context context, Deal deal, String dealId) {
        Intent intent = new Intent(context, DealDetailActivity.class);
        // Both extras are put even when deal or dealId is null, so the deal screen has to cope
        // with either one missing.
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
        intent.putExtra("net.teldemex.tg.intent.extra.DEALID", dealId);
        context.startActivity(intent);
    }

    public static void openDealDetail(Context context, Deal deal, String dealId) {
        openDeal(context, deal, dealId);
    }

    public static void showDeal(Context context, Deal deal, String dealId) {
        openDeal(context, deal, dealId);
    }

    public static void showDealDetail(Context context, Deal deal, String dealId) {
        openDeal(context, deal, dealId);
    }

    /** The deal's full description, as the server renders it for phones. */
    public static void openDetails(Context context, Deal deal, String dealId) {
        Intent intent = new Intent(context, GeneralWebView.class);
        // A null deal gives a null title.
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_TITLE", deal == null ? null : deal.name);
        // The appended text starts with "&", so it relies on the product-info URL already having a
        // query. For example, dealId 42 ends the URL with "&data-render=3g:content&id=42".
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_URL", ApiUrls.getInstance(context)
                .getUrl(ApiUrls.getInstance(context).getProductInfoPath()) + "&data-render=3g:content&id=" + dealId);
        context.startActivity(intent);
    }

    public static void showCheckDetail(Context context, Deal deal, String dealId) {
        openDetails(context, deal, dealId);
    }

    public static void showAlbum(Context context, Deal deal) {
        Intent intent = new Intent(context, DealAlbumActivity_.class);
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_DEAL", deal);
        context.startActivity(intent);
    }

    public static void openFavorites(Context context) {
        openActivity(context, CollectionListActivity.class);
    }

    /** The order form for a deal. */
    public static void startPurchase(Context context, Deal deal) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        // The EXTRA prefix gives the same key that openDeal spells out in full.
        intent.putExtra(EXTRA + "EXTRA_DEAL", deal);
        // Goes through start, so it also works from a non-activity context.
        start(context, intent);
    }

    public static void openSearch(Context context) {
        openActivity(context, DealSearchActivity.class);
    }

    public static void openSearchResults(Context context, String keyword) {
        Intent intent = new Intent(context, SearchListTabActivity.class);
        intent.putExtra(EXTRA + "EXTRA_SEARCH_NAME", keyword);
        start(context, intent);
    }

    /** Starts a screen; from a non-activity context it gets a task of its own. */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts a screen whose answer the calling activity reads by result code. */
    private static void startForResult(Context context, Intent intent) {
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * Every plain screen opener ends up here.
     */
    public static void openActivity(Context context, Class<?> screen) {
        start(context, new Intent(context, screen));
    }

    /** Sign-in; the caller gets RESULT_OK once a member is logged in. */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The caller's class goes along as EXTRA_CLAZZ. startForResult needs the context to be an
        // Activity.
        intent.putExtra(EXTRA + "EXTRA_CLAZZ", context.getClass());
        startForResult(context, intent);
    }

    public static void showLogin(Context context) {
        startLogin(context);
    }

    public static void startSignup(Context context) {
        openActivity(context, RegisterActivity.class);
    }

    /** The account screen answers RESULT_OK or 5 (logged out) to the caller. */
    public static void startMyAccount(Context context) {
        startForResult(context, new Intent(context, MyAccountActivity.class));
    }

    public static void startModifyPassword(Context context) {
        openActivity(context, UserModifyPassword.class);
    }

    /** Phone binding; the caller gets RESULT_OK once the phone is bound. */
    public static void startPhoneBind(Context context) {
        startForResult(context, new Intent(context, TelBingActivity.class));
    }

    public static void startModifyPhone(Context context) {
        // Changing the phone uses the same binding screen.
        startPhoneBind(context);
    }

    public static void startBindPhone(Context context) {
        startPhoneBind(context);
    }

    /** Binds the phone that prize deals are tied to; answers RESULT_OK. */
    public static void startPrizePhoneBind(Context context) {
        // Like every startForResult caller, this needs an Activity context.
        startForResult(context, new Intent(context, OrderPhoneBindActivity.class));
    }

    public static void startCart(Context context) {
        openActivity(context, CartListActivity.class);
    }

    public static void startInviteFriends(Context context) {
        openActivity(context, ShareInvitationActivity.class);
    }

    /** The rebates earned through one invited friend; the friend is known by phone. */
    public static void openInvitedFriend(Context context, InviteFriendInfo friend) {
        Intent intent = new Intent(context, RebateDetailActivity.class);
        intent.putExtra(EXTRA + "EXTRA_UID", friend.phone);
        intent.putExtra(EXTRA + "EXTRA_PHONE", friend.phone);
        intent.putExtra(EXTRA + "EXTRA_ROLE", friend.role);
        start(context, intent);
    }

    public static void goToPrizeList(Context context) {
        openActivity(context, PrizeListActivity.class);
    }

    public static void startLottery(Context context) {
        goToPrizeList(context);
    }

    /** Shows a drawn prize: its title, text and code. */
    public static void showPrizeDialog(Context context, String title, String message, String code, int flag) {
        Intent intent = new Intent(context, PrizeResultActivity.class);
        intent.putExtra(EXTRA + "EXTRA_PRIZE_RESULT", title);
        intent.putExtra(EXTRA + "EXTRA_FLAG", message);
        intent.putExtra(EXTRA + "EXTRA_PRIZE_NUM", code);
        start(context, intent);
    }

    /** The merchant's coupon scanner. */
    public static void startQrScan(Context context) {
        openActivity(context, CouponQRScanning.class);
    }

    public static void goToCoupons(Context context) {
        openActivity(context, MyCouponListActivity.class);
    }

    /** The order's page; with finish set the calling screen closes. */
    public static void goToOrder(Context context, Order order, boolean finish) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // Only the order's id goes in the extra, not the order object itself.
        intent.putExtra(EXTRA + "ORDER", order.id);
        start(context, intent);
        // finish needs the context to be an Activity. The new screen is started before the caller
        // closes.
        if (finish) {
            ((Activity) context).finish();
        }
    }

    /** Pays an unpaid order on the order-confirm screen. */
    public static void openConfirmOrder(Context context, Order order, Deal deal, ArrayList<CartItem> items) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra(EXTRA + "ORDER", order);
        intent.putExtra(EXTRA + "EXTRA_DEAL", deal);
        // An empty list replaces null, so the confirm screen always finds a list under TYPE.
        intent.putExtra(EXTRA + "TYPE", items != null ? items : new ArrayList<CartItem>());
        start(context, intent);
    }

    public static void startPayment(Context context, Order order, Deal deal, String payment) {
        // The cart rows are taken from the order's attrs.
        openConfirmOrder(context, order, deal, order.attrs);
    }

    /** The payment result page; type 8 is an order paid without a payment to check. */
    public static void openPayResult(Context context, Order order, Deal deal, int type, String resultInfo) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra(EXTRA + "ORDER", order);
        intent.putExtra(EXTRA + "EXTRA_DEAL", deal);
        intent.putExtra(EXTRA + "TYPE", type);
        start(context, intent);
    }

    /** The consignee list; a chosen consignee comes back with result code 2. */
    public static void openConsigneeList(Context context, Consignee consignee, int mode) {
        Intent intent = new Intent(context, ConsigneeList.class);
        intent.putExtra(EXTRA + "TYPE", mode);
        intent.putExtra(EXTRA + "EXTRA_CONSIGNEE", consignee);
        // Needs an Activity context. The answer returns to that activity's onActivityResult with
        // request code 0.
        startForResult(context, intent);
    }

    public static void openConsignee(Context context, Consignee consignee, int mode) {
        openConsigneeList(context, consignee, mode);
    }

    public static void startConsigneeList(Context context, Consignee consignee, int mode) {
        openConsigneeList(context, consignee, mode);
    }

    /** The address form: type 2 adds, 3 edits; the saved consignee comes back with that code. */
    public static void openAddressEditor(Context context, Consignee consignee, int type) {
        Intent intent = new Intent(context, AddConsigneeActivity.class);
        intent.putExtra(EXTRA + "TYPE", type);
        intent.putExtra(EXTRA + "EXTRA_CONSIGNEE", consignee);
        startForResult(context, intent);
    }

    /** The order's delivery choices; the chosen one comes back with result code 3. */
    public static void openExpressList(Context context, String orderId, Express express) {
        Intent intent = new Intent(context, ExpresesActivirty.class);
        // Here ORDER carries an id string, while openConfirmOrder puts a whole order under the
        // same key.
        intent.putExtra(EXTRA + "ORDER", orderId);
        intent.putExtra(EXTRA + "EXTRA_EXPRESS", express);
        startForResult(context, intent);
    }

    public static void openExpress(Context context, String orderId, Express express) {
        openExpressList(context, orderId, express);
    }

    /** Closes every screen of the app; a tab page closes the main screen that holds it. */
    public static void exitApp(Activity activity) {
        (activity.getParent() != null ? activity.getParent() : activity).finishAffinity();
    }

    public static void clearActivities(Activity activity) {
        exitApp(activity);
    }

    /** Back on a tab page leaves the app. */
    public static void handleBackKey(Activity activity) {
        exitApp(activity);
    }

    /** Trims the image cache before the app closes. */
    public static void beforeExit(Activity activity) {
        new ImageCacheCleaner();
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static boolean isNetworkAvailable(Context context) {
        // True when either mobile data or Wi-Fi is connected; any other network counts as no
        // network.
        return NetworkHelper.isMobileConnected(context) || NetworkHelper.isWifiConnected(context);
    }

    public static int dipToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 9 dp at density
        // 1.5 is 13.5 + 0.5, which gives 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sizeOf(Collection<?> items) {
        // A null collection counts as empty.
        return items == null ? 0 : items.size();
    }

    public static boolean isSdCardAvailable() {
        // True only when external storage is mounted for reading and writing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's folder on external storage. */
    public static String getStorageDir() {
        // The path is built from the external storage root whether or not it is mounted;
        // isSdCardAvailable tells whether the folder can be used.
        return getSdCardPath() + File.separator + "teldemex";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty name if the lookup fails.
            return "";
        }
    }

    /** Hands a downloaded apk to the system installer. */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file: uri, so the installer has to be able to read the apk at that path.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        start(context, intent);
    }

    /** Opens the dialler on the city's customer-service number. */
    public static void callCustomerService(Context context) {
        CityDistrict city = ((TeldeMexApplication) context.getApplicationContext()).getCityDistricts();
        // With no city or no service phone, the dialler opens with an empty number.
        String phone = city == null || city.servicePhone == null ? "" : city.servicePhone;
        // ACTION_DIAL only fills the number in, so no call permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Parsed JSON; text that is not a JSON object gives an empty one. */
    public static JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    /** The share platform's name, by the ids the share dialogs use. */
    public static String getPlatformLabel(int platformId) {
        // The ids are the share dialogs' own numbers. Any other id, including 60, gives an empty
        // label.
        switch (platformId) {
        case 10:
            return "邮件";
        case 20:
            return "短信";
        case 30:
            return "QQ";
        case 40:
            return "QQ空间";
        case 50:
            return "新浪微博";
        case 70:
            return "微信朋友圈";
        case 80:
            return "微信";
        default:
            return "";
        }
    }

    /** Shows the text with the key in the price colour. */
    public static void setHighlightedText(Context context, TextView view, String text, String key) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first occurrence of key is coloured. A null key, or one not found in the text,
        // leaves the text plain.
        int start = key == null ? -1 : text.indexOf(key);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.price_red)),
                    start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // SpannableStringBuilder keeps the colour span when it is handed to setText.
        view.setText(builder);
    }

    /** A number without trailing zeros: "12.50" shows as "12.5", "8.0" as "8". */
    public static String formatPrice(String price) {
        try {
            // stripTrailingZeros alone turns "100" into 1E+2, so toPlainString is needed to keep
            // "100".
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            // For text that is not a number, null or "null" gives "0", and anything else comes
            // back unchanged, so "abc" stays "abc".
            return price == null || "null".equals(price) ? "0" : price;
        }
    }

    public static String formatMoney(String amount) {
        return formatPrice(amount);
    }

    /** An amount with two decimals, as payment orders carry it. */
    public static String formatAmount(String amount) {
        try {
            // HALF_UP rounds 2.345 to "2.35" and pads "3" to "3.00". Text that cannot be parsed
            // comes back as it was.
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return amount;
        }
    }

    /** The first price covers the first weight; each started extra-weight step adds the extra price. */
    public static double calcFreight(Express express, double grams) {
        // The sum is worked in BigDecimal from the doubles' decimal forms, so prices such as 0.1
        // add without binary drift before the final double.
        BigDecimal freight = BigDecimal.valueOf(express.firstPrice);
        double over = grams - express.firstWeight;
        // Each started step counts in full. For example, firstPrice 10, firstWeight 1000,
        // extraPrice 5, extraWeight 500 and 1600 g give 600 over, ceil(1.2) = 2 steps, and freight
        // 20. A zero extraWeight charges only the first price.
        if (over > 0 && express.extraWeight > 0) {
            freight = freight.add(BigDecimal.valueOf(express.extraPrice)
                    .multiply(BigDecimal.valueOf(Math.ceil(over / express.extraWeight))));
        }
        return freight.doubleValue();
    }

    public static double calculateFreight(Express express, double grams) {
        return calcFreight(express, grams);
    }

    /** Metres as "850m" or "1.2km"; an unknown distance is empty. */
    public static String formatDistance(Object metres) {
        double value;
        try {
            // String.valueOf turns null into "null", which fails to parse and gives an empty
            // result.
            value = Double.parseDouble(String.valueOf(metres));
        } catch (Exception e) {
            return "";
        }
        // Below 1000 the value rounds to whole metres, so 849.6 gives "850m". From 1000 up it
        // shows one decimal, so 1234 gives "1.2km". String.format uses the default locale, which
        // can print a comma instead of a point.
        return value < 1000 ? Math.round(value) + "m" : String.format("%.1fkm", value / 1000);
    }

    /** Seconds as hours and minutes. */
    public static String formatDuration(long seconds) {
        // Rounds up to whole minutes, with at least one: 0 s and 61 s give 1 and 2 minutes. 3720 s
        // is 62 minutes, shown as 1 hour 2 minutes, and an exact hour drops the minutes part.
        long minutes = Math.max(1, (seconds + 59) / 60);
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
    }

    /** A duration in seconds, like formatDuration (the walking time on the seller map). */
    public static String formatTime(long seconds) {
        return formatDuration(seconds);
    }

    /** The time left on a countdown; -1 when it has run out. */
    public static String formatRemainingTime(long seconds) {
        // Any negative value, not only -1, shows the ended text.
        if (seconds < 0) {
            return "已结束";
        }
        // Hours wrap at 24 because whole days are shown separately, so 90061 s gives 1 day and
        // "01:01:01".
        String time = String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return seconds >= 86400 ? seconds / 86400 + "天" + time : time;
    }

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call and uses the device's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return formatDate(millis, "yyyy-MM-dd");
    }

    public static String formatDateTime(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm");
    }

    /** Whole days until an end time in epoch seconds; negative once it has passed. */
    public static int daysLeft(long endTime) {
        // Integer division truncates toward zero, so 1.5 days left gives 1, and half a day past
        // the end gives 0 rather than -1.
        return (int) ((endTime - System.currentTimeMillis() / 1000) / 86400);
    }

    /** An 11-digit phone with its middle four digits hidden: "138****5678". */
    public static String formatPhone(String phone) {
        if (phone == null) {
            // null gives an empty string rather than null.
            return "";
        }
        // Any length other than 11 comes back unchanged.
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** A phone with its last four digits hidden, as the invite lists show it. */
    public static String maskPhone(String phone) {
        // Keeps the first seven characters of a phone longer than 10, so "13812345678" gives
        // "1381234****". Shorter values and null come back as given.
        return phone != null && phone.length() > 10 ? phone.substring(0, 7) + "****" : phone;
    }

    /** A winner's name, hidden like maskName. */
    public static String formatName(String name) {
        return maskName(name);
    }

    /** A coupon code or password in groups of four. */
    public static String formatCouponCode(String code) {
        // For example, "1234567890" gives "1234 5678 90".
        return group(code, 4, " ");
    }

    /** Digits typed for verification, in groups of three set apart by two spaces. */
    public static String formatCode(String digits) {
        // For example, "123456" gives "123  456".
        return group(digits, 3, "  ");
    }

    /**
     * Splits text into chunks of the given size, with the separator only between chunks. null
     * gives "", and a short last chunk stays as it is.
     */
    private static String group(String text, int size, String separator) {
        if (text == null) {
            return "";
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < text.length(); i += size) {
            if (i > 0) {
                grouped.append(separator);
            }
            // min keeps the last chunk within the text's end.
            grouped.append(text, i, Math.min(i + size, text.length()));
        }
        return grouped.toString();
    }

    /** A name with all but its first character hidden. */
    public static String maskName(String name) {
        if (name == null || name.length() < 2) {
            // An empty or single-character name is shown without a mask.
            return name;
        }
        // For example, a three-character name becomes its first character followed by "**".
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    public static String getDisplayName(String name) {
        return maskName(name);
    }

    /** Hanzi become their toneless lower-case pinyin; other characters stay as they are. */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        // Works one char at a time, so a character outside the basic plane passes through as its
        // two surrogate halves.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // The library returns null for a character with no reading, and it throws only on
                // an invalid output format. In both cases the character itself is kept.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // kept as it is below
            }
            // A character with several readings takes the first one, which may not be the reading
            // that fits its context.
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }
}
