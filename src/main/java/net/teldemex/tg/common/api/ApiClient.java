/*
 * One shared client turns every endpoint method into a call to request. request opens an
 * HttpURLConnection, writes the params either URL-encoded or as multipart, and has Gson parse the
 * UTF-8 JSON reply into the BaseResponse subclass asked for. Failures never throw to the caller:
 * any exception, or an empty parse, ends in a new instance of that type whose status is
 * "server.netover", so callers branch on status alone. ApiUrls supplies every address, either as a
 * whole URL or as a path that getUrl turns into one.
 */
package net.teldemex.tg.common.api;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.ActionResponse;
import net.teldemex.tg.service.response.AdvertListResponse;
import net.teldemex.tg.service.response.AdvertResponse;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.response.BaseResponse;
import net.teldemex.tg.service.response.CartListResponse;
import net.teldemex.tg.service.response.CategoryResponse;
import net.teldemex.tg.service.response.CategoryResponse2;
import net.teldemex.tg.service.response.CityInfo;
import net.teldemex.tg.service.response.CityListResult;
import net.teldemex.tg.service.response.CityResponse;
import net.teldemex.tg.service.response.CommentListResponse;
import net.teldemex.tg.service.response.CouponResponse;
import net.teldemex.tg.service.response.HomeData;
import net.teldemex.tg.service.response.OrderStatusResponse;
import net.teldemex.tg.service.response.PaymentResponse2;
import net.teldemex.tg.service.response.PrizeResultResponse;
import net.teldemex.tg.service.response.ProductInfo;
import net.teldemex.tg.service.response.ProductListResponse;
import net.teldemex.tg.service.response.SellerResponse;
import net.teldemex.tg.service.response.YungouListResponse;

import org.apache.http.NameValuePair;

/**
 * Talks to the server: every call sends its params as a form and turns the JSON reply into the
 * envelope class the caller reads. Calls block, so they run off the main thread.
 */
public class ApiClient {

    /**
     * Created on the first getInstance and kept for the life of the process. It holds the
     * application context's ApiUrls, not an activity's.
     */
    private static ApiClient instance;
    private ApiUrls urls;
    private Gson gson = new Gson();

    private ApiClient(Context context) {
        urls = ApiUrls.getInstance(context);
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that the singleton does not keep an activity
            // alive.
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts the params (a GET when there are none) and reads the reply as the given type. A
     * failed connection or an unreadable reply gives status "server.netover".
     */
    public <T extends BaseResponse> T request(String url, List<NameValuePair> params, Class<T> type) {
        // No file is named, so whenever params are given the body is always URL-encoded.
        return request(url, params, null, type);
    }

    /**
     * As request(url, params, type); with a file param named, the params go as multipart form
     * data, that one as the file at the path it holds.
     */
    public <T extends BaseResponse> T request(String url, List<NameValuePair> params, String file, Class<T> type) {
        try {
            // This only opens the connection object. The network connection itself is made on the
            // first write or read below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 15 s and each read after 30 s. Either timeout lands in the
            // catch and is reported as a network failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // With null params nothing is written and setDoOutput stays false, so the request goes
            // out as a GET. An empty list still writes an empty POST body.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair pair : params) {
                    // A pair with a null value is sent with an empty value. For example,
                    // [(id,"7"),(q,null)] becomes "id=7&q=".
                    form.append(form.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
                // The boundary is "tg" followed by the current millisecond count. It is built for
                // plain forms too but is only used for multipart.
                String boundary = "tg" + System.currentTimeMillis();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", file == null ? "application/x-www-form-urlencoded"
                        : "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                // In multipart mode the form string built above is not used; multipart reads the
                // params again itself.
                out.write(file == null ? form.toString().getBytes("UTF-8") : multipart(params, file, boundary));
                // Closing the stream ends the body, and the reply is read only after that.
                out.close();
            }
            // Reading the input stream throws on an HTTP error status, which also ends in the
            // netover result. An empty body makes Gson return null, which is handled by the check
            // that follows.
            T result = gson.fromJson(new String(readAll(connection.getInputStream()), "UTF-8"), type);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            // reported below as a network failure
        }
        try {
            // The type needs a public no-argument constructor. Without one, the failure becomes an
            // IllegalStateException instead of a status.
            T failed = type.newInstance();
            // Only status is set, so every other field of the failed reply keeps its default
            // value.
            failed.status = "server.netover";
            return failed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the whole multipart body in memory. Each param becomes one part opened by
     * "--boundary"; the named file param carries the file's bytes and its base name as filename.
     * The body ends with a closing "--boundary--". The file is held in memory in full.
     */
    private static byte[] multipart(List<NameValuePair> params, String file, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (NameValuePair pair : params) {
            // Only the param whose name equals file is read from disk. Its value must be a
            // readable path, or the whole request comes back as netover.
            boolean isFile = pair.getName().equals(file);
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\""
                    + (isFile ? "; filename=\"" + new File(pair.getValue()).getName() + "\"" : "") + "\r\n\r\n").getBytes("UTF-8"));
            // Text values are written as UTF-8 bytes with no Content-Type for the part.
            body.write(isFile ? readAll(new FileInputStream(pair.getValue())) : pair.getValue().getBytes("UTF-8"));
            body.write("\r\n".getBytes("UTF-8"));
        }
        // The trailing two dashes mark the last boundary, which the multipart format needs to end
        // the body.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    /**
     * Reads to the end of the stream and then closes it, so the caller cannot reuse the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which stops the loop. A 0 return cannot occur with a
        // non-empty buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toByteArray();
    }

    /** The city list. */
    public CityListResult fetchCities() {
        // With no params this is a GET, and the address is a full URL rather than a path.
        return request(urls.getCitiesUrl(), null, CityListResult.class);
    }

    /** The chosen city's districts. */
    public HomeData fetchDistricts() {
        return request(urls.getGeoUrl(), null, HomeData.class);
    }

    /** The newest app version. */
    public CityInfo fetchVersion() {
        return request(urls.getVersionUrl(), null, CityInfo.class);
    }

    /** The contact settings. */
    public CityResponse fetchContact() {
        return request(urls.getContactUrl(), null, CityResponse.class);
    }

    /** The sort keys. */
    public CategoryResponse fetchSortKeys() {
        return request(urls.getSortKeysUrl(), null, CategoryResponse.class);
    }

    /** The home page's deals of a city. */
    public ApiResponse fetchHotDeals(List<NameValuePair> params) {
        // getUrl joins the path to the server address, and the params go in the POST body.
        return request(urls.getUrl(urls.getHotProductPath()), params, ApiResponse.class);
    }

    /** The home page's banners of a city. */
    public AdvertResponse fetchBanners(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getAdPath()), params, AdvertResponse.class);
    }

    /** The home page's categories. */
    public CategoryResponse2 fetchHotCategories(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getHotCatalogPath()), params, CategoryResponse2.class);
    }

    /** The home page's topics. */
    public ProductListResponse fetchTopics(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getSpecialAllPath()), params, ProductListResponse.class);
    }

    /** WeChat sign-in with the code the WeChat app returned. */
    public AccountResponse wechatLogin(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getWechatLoginPath()), params, AccountResponse.class);
    }

    /** Sign-in with a phone and the code sent to it. */
    public AccountResponse quickSignIn(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getQuickSignInPath()), params, AccountResponse.class);
    }

    /** Sends a code by SMS to the phone, after the captcha. */
    public ApiResponse2 sendSmsCode(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getSendVerifyPath()), params, ApiResponse2.class);
    }

    /** Registers with a phone and its code. */
    public ProductInfo registerByPhone(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getRegisterPhonePath()), params, ProductInfo.class);
    }

    /** The daily sign-in. */
    public ApiResponse2 dailySignIn(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getSigninPath()), params, ApiResponse2.class);
    }

    /**
     * Puts a deal in the cart. The route answers "ok" as the cart list reads it; the deal page's
     * task, sending the same request, checks success as "" (a blanked literal), so it is handed that.
     */
    public ApiResponse2 addToCart(List<NameValuePair> params) {
        ApiResponse2 response = request(urls.getUrl(urls.getAddCartPath()), params, ApiResponse2.class);
        response.status = "ok".equals(response.status) ? "" : response.status;
        return response;
    }

    /** A page of the cart. */
    public CartListResponse getCartList(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getListCartPath()), params, CartListResponse.class);
    }

    /** Takes one off a cart row, or the whole row. */
    public ApiResponse2 reduceCart(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getDelCartPath()), params, ApiResponse2.class);
    }

    /** Adds one to a cart row, or sets its count. */
    public ApiResponse2 updateCart(List<NameValuePair> params) {
        // Unlike addToCart, the status comes back untouched, even though both use the same
        // add-cart route.
        return request(urls.getUrl(urls.getAddCartPath()), params, ApiResponse2.class);
    }

    /** Makes an order of the chosen cart rows. */
    public ApiResult createCartOrder(List<NameValuePair> params) {
        // The reply is read as ApiResult, unlike most of the cart calls, which are read as
        // ApiResponse2.
        return request(urls.getUrl(urls.getCreateCartOrderPath()), params, ApiResult.class);
    }

    /** The payment methods for a cart order. */
    public AdvertListResponse fetchPaymentList(List<NameValuePair> params) {
        // The code is identical to fetchOrderPaymentList: same route, same reply type. Only the
        // params passed set the two apart.
        return request(urls.getUrl(urls.getPaymentListPath()), params, AdvertListResponse.class);
    }

    /** The payment methods for an order. */
    public AdvertListResponse fetchOrderPaymentList(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getPaymentListPath()), params, AdvertListResponse.class);
    }

    /** Settles a cart order with the chosen payment, express and address. */
    public ActionResponse settleCartOrder(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getCartPutPath()), params, ActionResponse.class);
    }

    /** What the payment channel needs to pay an order. */
    public PaymentResponse2 fetchPayData(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getGatewayPath()), params, PaymentResponse2.class);
    }

    /** Pays an order cash on delivery. */
    public OrderStatusResponse payCashOnDelivery(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getCodPath()), params, OrderStatusResponse.class);
    }

    /** Settles a recharge order with the chosen payment. */
    public ActionResponse settleRecharge(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getRechargePutPath()), params, ActionResponse.class);
    }

    /** Makes a recharge order of the amount. */
    public CommentListResponse createRecharge(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getRechargeCreatePath()), params, CommentListResponse.class);
    }

    /** Makes an order to pay a seller's bill; the params go in the address. */
    public ApiResult createPayBill(List<NameValuePair> params) {
        // With null params the request is a GET, so getCreatePayBillUrl has to put the params into
        // the address itself.
        return request(urls.getCreatePayBillUrl(params), null, ApiResult.class);
    }

    /** Confirms the goods of an order arrived. ApiUrls has no route for it. */
    public ApiResponse2 confirmTrade(List<NameValuePair> params) {
        return request(urls.getUrl("/order/confirm"), params, ApiResponse2.class);
    }

    /** Deletes orders. */
    public ApiResponse2 deleteOrders(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getOrderDeletePath()), params, ApiResponse2.class);
    }

    /** A seller's details. */
    public CouponResponse fetchSellerInfo(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getSellerInfoPath()), params, CouponResponse.class);
    }

    /** A page of the sellers. */
    public SellerResponse fetchSellers(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getSellerListPath()), params, SellerResponse.class);
    }

    /** A page of the sellers found by a keyword. */
    public SellerResponse searchSellers(List<NameValuePair> params) {
        // The code is identical to fetchSellers; the keyword travels in the caller's params.
        return request(urls.getUrl(urls.getSellerListPath()), params, SellerResponse.class);
    }

    /** A page of a seller's branches. */
    public SellerResponse fetchBranches(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getBranchListPath()), params, SellerResponse.class);
    }

    /** Draws a red packet. */
    public ApiResponse2 drawRedPacket(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getLotteryPath()), params, ApiResponse2.class);
    }

    /** A page of the user's cloud buys. */
    public YungouListResponse fetchYungouList(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getYungouListPath()), params, YungouListResponse.class);
    }

    /** Whether a cloud buy won. */
    public PrizeResultResponse fetchYungouResult(List<NameValuePair> params) {
        return request(urls.getUrl(urls.getYungouResultPath()), params, PrizeResultResponse.class);
    }
}
