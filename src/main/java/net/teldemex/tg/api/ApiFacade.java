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
     * Shared instance, created on the first getInstance call.
     */
    private static ApiFacade instance;
    private Context context;

    /**
     * Go by the type, not the field name. cityService holds a LocationManager, shopService an
     * OrderService, orderService a CityService, productService a ShopService, and categoryService
     * a ProductService.
     */
    private LocationManager cityService;
    private UserService userService;
    private ShopService productService;
    private OrderService shopService;
    private CommentService commentService;
    private CouponService couponService;
    private CityService orderService;
    private ProductService categoryService;
    private AreaService areaService;

    /**
     * Every service receives the same context. When built through getInstance, that is the context
     * from the first call, kept for the life of the process.
     */
    public ApiFacade(Context context) {
        this.context = context;

        cityService = new LocationManager(context);
        userService = new UserService(context);
        productService = new ShopService(context);
        shopService = new OrderService(context);
        commentService = new CommentService(context);
        couponService = new CouponService(context);
        orderService = new CityService(context);
        categoryService = new ProductService(context);
        areaService = new AreaService(context);
    }

    /**
     * The context argument is used only on the first call. Later calls return the existing
     * instance whatever context they pass.
     */
    public static ApiFacade getInstance(Context context) {
        if (instance == null) {
            instance = new ApiFacade(context);
        }
        return instance;
    }

    /**
     * Session, account, login, registration and posting calls all go to the LocationManager held
     * in cityService.
     */
    public ConfigResponse getUserInfo() {
        return cityService.getUserInfo();
    }

    public void setSessionId(String sessionId) {
        cityService.setSessionId(sessionId);
    }

    public String getSessionId() {
        return cityService.getSessionId();
    }

    /**
     * This sets the account on LocationManager and registers no listener.
     */
    public void setLocationListener(Account account) {
        cityService.setAccount(account);
    }

    public SmsResponse bindOrderPhone(String mobile) {
        return cityService.requestSms(mobile);
    }

    public ApiResponse2 addCollection(List<NameValuePair> params) {
        return cityService.postData(params);
    }

    public AccountResponse login(String name, String password) {
        return cityService.login(name, password);
    }

    public AccountResponse qqLogin(List<NameValuePair> params) {
        return cityService.loginWithParams(params);
    }

    public ProductInfo register(String mobile, String email, String password, String name, String code) {
        return cityService.register(mobile, email, password, name, code);
    }

    /**
     * Return types follow the delegate, not the method name: this returns a LogoutResult, and
     * getHomeData returns an AccountResult.
     */
    public LogoutResult getAdList() {
        return cityService.getAdList();
    }

    public void logout() {
        cityService.logout();
    }

    public AccountResult getHomeData() {
        return cityService.getHomeData();
    }

    public ApiResponse getShopCategories(List<NameValuePair> params) {
        return cityService.getShopCategories(params);
    }

    public ApiResponse2 cancelCollection(List<NameValuePair> params) {
        return cityService.postList(params);
    }

    public ApiResponse2 postForm(List<NameValuePair> params) {
        return cityService.postForm(params);
    }
    public ConsigneeListResult getConsignees(List<NameValuePair> params) {
        return cityService.getConsigneeList(params);
    }

    public PointResponse saveConsignee(List<NameValuePair> params) {
        return cityService.getPoints(params);
    }

    public PointResponse deleteConsignee(List<NameValuePair> params) {
        return cityService.getPointsPage(params);
    }

    /**
     * CouponService handles cart summary, results, actions, order status, comments, addresses,
     * payment, coupons and items.
     */
    public CartSummaryResponse getExpressList(List<NameValuePair> params) {
        return couponService.getCartSummary(params);
    }

    public CategoryResponse2 getShopDetail() {
        return userService.getShopDetail();
    }

    /**
     * These four skip the service objects and call the ApiClient singleton.
     */
    public CityListResult getCityList() {
        return ApiClient.getInstance(context).fetchCities();
    }

    public HomeData getCityInfo() {
        return ApiClient.getInstance(context).fetchDistricts();
    }

    public CityInfo getAreaInfo() {
        return ApiClient.getInstance(context).fetchVersion();
    }

    public CityResponse getDistrictInfo() {
        return ApiClient.getInstance(context).fetchContact();
    }

    /**
     * The OrderService held in shopService serves shop lists, favorites, deal details, orders and
     * data lists.
     */
    public ApiResponse getDeals(List<NameValuePair> params) {
        return shopService.getShopList(params);
    }

    public ApiResponse requestRecommendDeals(List<NameValuePair> params) {
        return shopService.getFavorites(params);
    }

    public DealDetailResponse getDealDetail(List<NameValuePair> params) {
        return shopService.getDealDetail(params);
    }

    public OrderResponse getComments(List<NameValuePair> params) {
        return shopService.getOrders(params);
    }

    public ApiResponse2 submitComment(List<NameValuePair> queryString) {
        return shopService.getDataList(queryString);
    }

    /**
     * AreaService handles reset codes, phone verification, products, shipping and order lists.
     */
    public ResetCodeResponse sendVerifyCode(String mobile) {
        return areaService.requestResetCode(mobile);
    }

    public ResultF bindPhone(String mobile, String code) {
        return areaService.verifyPhone(mobile, code);
    }

    /**
     * getOrderInfo and submitOrder both return ApiResult but call different CouponService methods.
     */
    public ApiResult getOrderInfo(List<NameValuePair> params) {
        return couponService.getResult(params);
    }

    public ProductResponse getPrizeDetail(String productId) {
        return areaService.getProduct(productId);
    }

    public ShippingResponse getPrizeList(List<NameValuePair> params) {
        return areaService.getShipping(params);
    }

    public OrderListResponse getPrizeResult(List<NameValuePair> params) {
        return areaService.getOrderListResponse(params);
    }

    public ActionResponse submitPayment(List<NameValuePair> params) {
        return couponService.doAction(params);
    }

    public OrderStatusResponse getOrderStatus(String orderId) {
        return couponService.getOrderStatus(orderId);
    }

    public CommentResponse createBillPayment(List<NameValuePair> params) {
        return couponService.getComment(params);
    }

    public AddressResponse createYeePayment(List<NameValuePair> params) {
        return couponService.getAddresses(params);
    }
    public PaymentResponse2 getPayment(List<NameValuePair> params) {
        return couponService.getPayment(params);
    }

    public CouponInfo getPayResult(List<NameValuePair> params) {
        return couponService.getCoupon(params);
    }

    public ItemResponse fetchStatus(List<NameValuePair> params) {
        return couponService.getItem(params);
    }

    public ApiResult submitOrder(List<NameValuePair> params) {
        return couponService.getApiResult(params);
    }

    public CouponResponse2 getCoupons(List<NameValuePair> params) {
        return productService.getCouponResponse(params);
    }

    public CouponVerifyResponse verifyCoupon(List<NameValuePair> params) {
        return productService.verifyCoupon(params);
    }

    /**
     * city and sort go to the ShopService held in productService.
     */
    public CategoryList getCategories(String city, String sort) {
        return productService.getCategories(city, sort);
    }

    /**
     * Reviews come from the ProductService held in categoryService.
     */
    public ApiResponse2 submitFeedback(List<NameValuePair> params) {
        return categoryService.getReviews(params);
    }

    /**
     * CommentService serves invite data and order detail; comments themselves come from
     * CouponService through getComment.
     */
    public InviteInfoResponse getInviteInfo(List<NameValuePair> params) {
        return commentService.getInviteInfo(params);
    }

    public InviteListResponse getInviteList(List<NameValuePair> params) {
        return commentService.getInviteList(params);
    }

    public OrderDetail getRebateDetail(List<NameValuePair> params) {
        return commentService.getOrderDetail(params);
    }

    /**
     * The other names the screens call, each joined to the service method that does the job. Where
     * several names share a return type, the route the screen's params are meant for decides.
     */
    public ApiResponse2 changePassword(List<NameValuePair> params) {
        return userService.changePassword(params);
    }

    public ApiResponse searchGoods(List<NameValuePair> params) {
        return shopService.getShopList(params);
    }

    public ApiResult fetchOrder(List<NameValuePair> params) {
        return couponService.getResult(params);
    }

    public ApiResult checkPayResult(List<NameValuePair> params) {
        return couponService.getResult(params);
    }

    public ActionResponse updateOrderAddress(List<NameValuePair> params) {
        return couponService.doAction(params);
    }

    public CategoryList verifyCoupon(String number, String password) {
        return productService.getCategories(number, password);
    }

    public CategoryList consumeCoupon(String number, String password) {
        return productService.consumeCoupon(number, password);
    }
}
