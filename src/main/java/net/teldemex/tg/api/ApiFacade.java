/*
 * Single entry point the screens use for server calls. Each public method forwards its arguments
 * to one of nine service objects, or to the ApiClient singleton, and returns that result
 * unchanged, adding no checks or caching. getInstance keeps one shared instance whose services
 * were all built with the context from the first call. Several names are aliases for the same
 * service method, so what a call does depends on the target method and the params passed, not on
 * the facade name.
 */
package net.teldemex.tg.api;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.service.response.AccountResponse;
import net.teldemex.tg.service.response.AccountResult;
import net.teldemex.tg.service.response.ActionResponse;
import net.teldemex.tg.service.response.AddressResponse;
import net.teldemex.tg.service.response.ApiResponse;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.response.ApiResult;
import net.teldemex.tg.service.response.CartSummaryResponse;
import net.teldemex.tg.service.response.CategoryList;
import net.teldemex.tg.service.response.CategoryResponse2;
import net.teldemex.tg.service.response.CityListResult;
import net.teldemex.tg.service.response.CityInfo;
import net.teldemex.tg.service.response.CityResponse;
import net.teldemex.tg.service.response.CommentResponse;
import net.teldemex.tg.service.response.ConfigResponse;
import net.teldemex.tg.service.response.ConsigneeListResult;
import net.teldemex.tg.service.response.CouponInfo;
import net.teldemex.tg.service.response.CouponResponse2;
import net.teldemex.tg.service.response.CouponVerifyResponse;
import net.teldemex.tg.service.response.DealDetailResponse;
import net.teldemex.tg.service.response.HomeData;
import net.teldemex.tg.service.response.InviteInfoResponse;
import net.teldemex.tg.service.response.InviteListResponse;
import net.teldemex.tg.service.response.ItemResponse;
import net.teldemex.tg.service.response.LogoutResult;
import net.teldemex.tg.service.response.OrderDetail;
import net.teldemex.tg.service.response.OrderListResponse;
import net.teldemex.tg.service.response.OrderResponse;
import net.teldemex.tg.service.response.OrderStatusResponse;
import net.teldemex.tg.service.response.PaymentResponse2;
import net.teldemex.tg.service.response.PointResponse;
import net.teldemex.tg.service.response.ProductInfo;
import net.teldemex.tg.service.response.ProductResponse;
import net.teldemex.tg.service.response.ResetCodeResponse;
import net.teldemex.tg.service.response.ResultF;
import net.teldemex.tg.service.response.ShippingResponse;
import net.teldemex.tg.service.response.SmsResponse;
import net.teldemex.tg.service.remote.AreaService;
import net.teldemex.tg.service.remote.CityService;
import net.teldemex.tg.service.remote.CommentService;
import net.teldemex.tg.service.remote.CouponService;
import net.teldemex.tg.service.remote.LocationManager;
import net.teldemex.tg.service.remote.OrderService;
import net.teldemex.tg.service.remote.ProductService;
import net.teldemex.tg.service.remote.ShopService;
import net.teldemex.tg.service.remote.UserService;
import net.teldemex.tg.service.model.Account;

import org.apache.http.NameValuePair;

/**
 * Facade for all the services.
 */
public class ApiFacade {

    /**
     * Set on the first getInstance call and never replaced, so its context and services stay those
     * of that call.
     */
    private static ApiFacade instance;
    /**
     * Besides building the services, it is used only by the four ApiClient calls.
     */
    private Context context;

    private LocationManager locationManager;
    private UserService userService;
    private ShopService shopService;
    private OrderService orderService;
    private CommentService commentService;
    private CouponService couponService;
    private CityService cityService;
    private ProductService productService;
    private AreaService areaService;

    /**
     * Calling the constructor directly builds a separate set of services that the shared instance
     * does not see.
     */
    public ApiFacade(Context context) {
        this.context = context;

        locationManager = new LocationManager(context);
        userService = new UserService(context);
        shopService = new ShopService(context);
        orderService = new OrderService(context);
        commentService = new CommentService(context);
        couponService = new CouponService(context);
        cityService = new CityService(context);
        productService = new ProductService(context);
        areaService = new AreaService(context);
    }

    /**
     * The argument is used only when no instance exists yet; later calls return the same object
     * whatever context they pass.
     */
    public static ApiFacade getInstance(Context context) {
        if (instance == null) {
            instance = new ApiFacade(context);
        }
        return instance;
    }

    /**
     * Session, account, login, registration, favourites and addresses go to the LocationManager.
     */
    public ConfigResponse requestToken() {
        return locationManager.requestToken();
    }

    public void setSessionId(String sessionId) {
        locationManager.setSessionId(sessionId);
    }

    public String getSessionId() {
        return locationManager.getSessionId();
    }

    public void setAccount(Account account) {
        locationManager.setAccount(account);
    }

    /**
     * Forwards the number to LocationManager.requestSms; the facade itself does no binding step.
     */
    public SmsResponse bindOrderPhone(String mobile) {
        return locationManager.requestSms(mobile);
    }

    /**
     * Adding and removing favourites map to LocationManager.addFavorite and deleteFavorite, both
     * returning ApiResponse2.
     */
    public ApiResponse2 addCollection(List<NameValuePair> params) {
        return locationManager.addFavorite(params);
    }

    /**
     * Name and password go to LocationManager exactly as given.
     */
    public AccountResponse login(String name, String password) {
        return locationManager.login(name, password);
    }

    public AccountResponse qqLogin(List<NameValuePair> params) {
        return locationManager.qqLogin(params);
    }

    public ProductInfo register(String mobile, String email, String password, String name, String code) {
        return locationManager.register(mobile, email, password, name, code);
    }

    /**
     * requestLogout returns LocationManager's result, while logout returns nothing; callers that
     * need the result use requestLogout.
     */
    public LogoutResult requestLogout() {
        return locationManager.requestLogout();
    }

    public void logout() {
        locationManager.logout();
    }

    public AccountResult getMemberInfo() {
        return locationManager.getMemberInfo();
    }

    public ApiResponse getFavorites(List<NameValuePair> params) {
        return locationManager.getFavorites(params);
    }

    public ApiResponse2 cancelCollection(List<NameValuePair> params) {
        return locationManager.deleteFavorite(params);
    }

    /**
     * Goes to LocationManager.putOrder, not the CouponService.putOrder that submitPayment and
     * updateOrderAddress use.
     */
    public ApiResponse2 postForm(List<NameValuePair> params) {
        return locationManager.putOrder(params);
    }
    /**
     * Consignee list, save and delete all reach LocationManager's address methods; save and delete
     * both return PointResponse.
     */
    public ConsigneeListResult getConsignees(List<NameValuePair> params) {
        return locationManager.getConsigneeList(params);
    }

    public PointResponse saveConsignee(List<NameValuePair> params) {
        return locationManager.saveAddress(params);
    }

    public PointResponse deleteConsignee(List<NameValuePair> params) {
        return locationManager.deleteAddress(params);
    }

    /**
     * CouponService handles express lists, orders and their payment.
     */
    public CartSummaryResponse getExpressList(List<NameValuePair> params) {
        return couponService.getExpressList(params);
    }

    /**
     * Goes to UserService, not CouponService, and takes no params.
     */
    public CategoryResponse2 getMixedCategories() {
        return userService.getMixedCategories();
    }

    /**
     * These four skip the service objects and call the ApiClient singleton.
     */
    public CityListResult getCityList() {
        // These calls take no params and fetch through ApiClient.getInstance(context) on every
        // call.
        return ApiClient.getInstance(context).fetchCities();
    }

    public HomeData getDistricts() {
        return ApiClient.getInstance(context).fetchDistricts();
    }

    /**
     * Returns whatever CityInfo fetchVersion gives, despite the method name.
     */
    public CityInfo getVersionInfo() {
        return ApiClient.getInstance(context).fetchVersion();
    }

    public CityResponse getContactInfo() {
        return ApiClient.getInstance(context).fetchContact();
    }

    /**
     * OrderService serves deal lists, recommended deals, deal details and comments.
     */
    public ApiResponse getDeals(List<NameValuePair> params) {
        // Same call as searchGoods; both reach OrderService.getProducts.
        return orderService.getProducts(params);
    }

    public ApiResponse requestRecommendDeals(List<NameValuePair> params) {
        return orderService.getRecommendDeals(params);
    }

    public DealDetailResponse getDealDetail(List<NameValuePair> params) {
        return orderService.getDealDetail(params);
    }

    /**
     * Comments come back as OrderResponse from OrderService.getComments.
     */
    public OrderResponse getComments(List<NameValuePair> params) {
        return orderService.getComments(params);
    }

    public ApiResponse2 submitComment(List<NameValuePair> queryString) {
        return orderService.submitComment(queryString);
    }

    /**
     * AreaService handles reset codes, phone verification and prizes.
     */
    public ResetCodeResponse sendVerifyCode(String mobile) {
        // Forwards the number to AreaService.requestResetCode.
        return areaService.requestResetCode(mobile);
    }

    /**
     * Both number and code go to AreaService.verifyPhone; the result type is ResultF.
     */
    public ResultF bindPhone(String mobile, String code) {
        return areaService.verifyPhone(mobile, code);
    }

    /**
     * getOrderInfo and submitOrder both return ApiResult but call different CouponService methods.
     */
    public ApiResult getOrderInfo(List<NameValuePair> params) {
        return couponService.getOrderInfo(params);
    }

    /**
     * The product id goes to AreaService.getPrizeCode.
     */
    public ProductResponse getPrizeDetail(String productId) {
        return areaService.getPrizeCode(productId);
    }

    public ShippingResponse getPrizeList(List<NameValuePair> params) {
        return areaService.getPrizeList(params);
    }

    public OrderListResponse getPrizeResult(List<NameValuePair> params) {
        return areaService.getPrizeResult(params);
    }

    /**
     * Same target as updateOrderAddress: both reach CouponService.putOrder.
     */
    public ActionResponse submitPayment(List<NameValuePair> params) {
        return couponService.putOrder(params);
    }

    /**
     * Only the order id is passed; no other params reach payWithWallet.
     */
    public OrderStatusResponse payWithWallet(String orderId) {
        return couponService.payWithWallet(orderId);
    }

    /**
     * Bill and Yee payments reach separate CouponService methods with different result types.
     */
    public CommentResponse createBillPayment(List<NameValuePair> params) {
        return couponService.createBillPayment(params);
    }

    public AddressResponse createYeePayment(List<NameValuePair> params) {
        return couponService.createYeePayment(params);
    }
    public PaymentResponse2 getPayment(List<NameValuePair> params) {
        return couponService.getPayment(params);
    }

    /**
     * Goes to CouponService.verifyPayment, returning CouponInfo.
     */
    public CouponInfo getPayResult(List<NameValuePair> params) {
        return couponService.verifyPayment(params);
    }

    public ItemResponse getMyOrders(List<NameValuePair> params) {
        return couponService.getMyOrders(params);
    }

    /**
     * Goes to CouponService.createOrder; getOrderInfo, fetchOrder and checkPayResult reach
     * getOrderInfo instead, though all return ApiResult.
     */
    public ApiResult submitOrder(List<NameValuePair> params) {
        return couponService.createOrder(params);
    }

    public CouponResponse2 getCoupons(List<NameValuePair> params) {
        return shopService.getCoupons(params);
    }

    /**
     * This List overload reaches ShopService.verifyCoupon; the two-string verifyCoupon below
     * reaches getCouponInfo instead.
     */
    public CouponVerifyResponse verifyCoupon(List<NameValuePair> params) {
        return shopService.verifyCoupon(params);
    }

    /**
     * A coupon's details, from the ShopService.
     */
    public CategoryList getCouponInfo(String number, String password) {
        return shopService.getCouponInfo(number, password);
    }

    /**
     * Feedback goes to the ProductService.
     */
    public ApiResponse2 submitFeedback(List<NameValuePair> params) {
        return productService.submitFeedback(params);
    }

    /**
     * CommentService serves invitation and rebate data.
     */
    public InviteInfoResponse getInviteInfo(List<NameValuePair> params) {
        // Invitation info and list reach CommentService with the caller's params unchanged.
        return commentService.getInviteInfo(params);
    }

    public InviteListResponse getInviteList(List<NameValuePair> params) {
        return commentService.getInviteList(params);
    }

    /**
     * Rebate detail comes back as OrderDetail from CommentService.
     */
    public OrderDetail getRebateDetail(List<NameValuePair> params) {
        return commentService.getRebateDetail(params);
    }

    /**
     * The other names the screens call, each joined to the service method that does the job. Where
     * several names share a return type, the route the screen's params are meant for decides.
     */
    public ApiResponse2 changePassword(List<NameValuePair> params) {
        // Goes to UserService.changePassword.
        return userService.changePassword(params);
    }

    public ApiResponse searchGoods(List<NameValuePair> params) {
        return orderService.getProducts(params);
    }

    /**
     * Same call as getOrderInfo and checkPayResult.
     */
    public ApiResult fetchOrder(List<NameValuePair> params) {
        return couponService.getOrderInfo(params);
    }

    /**
     * Reaches CouponService.getOrderInfo, identical to fetchOrder.
     */
    public ApiResult checkPayResult(List<NameValuePair> params) {
        return couponService.getOrderInfo(params);
    }

    /**
     * Reaches CouponService.putOrder, identical to submitPayment.
     */
    public ActionResponse updateOrderAddress(List<NameValuePair> params) {
        return couponService.putOrder(params);
    }

    /**
     * Identical to getCouponInfo: both call ShopService.getCouponInfo.
     */
    public CategoryList verifyCoupon(String number, String password) {
        return shopService.getCouponInfo(number, password);
    }

    /**
     * The only method that reaches ShopService.consumeCoupon.
     */
    public CategoryList consumeCoupon(String number, String password) {
        return shopService.consumeCoupon(number, password);
    }
}
