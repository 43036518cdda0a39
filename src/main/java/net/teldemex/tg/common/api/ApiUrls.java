/*
 * Builds the request addresses for the HTTP API. Each address is the root followed by r= and a
 * route, the app code and, for all but the token request, the current token. Path getters return a
 * bare route that getUrl turns into a full address. The Url getters build the whole address
 * themselves, some adding extra fields, the city id or caller params through appendParams.
 * getTokenUrl needs no token and signs its request instead; one shared instance reads the token
 * and city id from the application on each call.
 */
package net.teldemex.tg.common.api;

import android.content.Context;

import desire.MD5Util;

import java.util.List;

import org.apache.http.NameValuePair;

import net.teldemex.tg.common.util.ValueHelper;

/***
 * API地址
 * 
 * 
 */
public class ApiUrls {

	/**
	 * Shared instance; getInstance creates it on the first call, and later calls ignore their
	 * context argument.
	 */
	private static ApiUrls instance;

	private Context context;

	/**
	 * Can be overridden through the tg.api.root system property. It ends with a question mark so
	 * that routes can be appended directly as query fields.
	 */
	private static final String ROOT_URL = System.getProperty("tg.api.root", "http://shop.example/api.php/?");

	private static final String APP_CODE = "YOUR_APP_CODE";

	/**
	 * Never placed in an address itself; it is only mixed into the signature in getTokenUrl.
	 */
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";


	public ApiUrls(Context context) {
		super();
		this.context = context;
	}

	public static ApiUrls getInstance(Context context) {
		// Keeps the first caller's Context for as long as the instance lives.
		if (instance == null) {
			instance = new ApiUrls(context);
		}
		return instance;
	}

	private String getToken() {
		// Read fresh on every call, so addresses built after a token change carry the new token.
		return ValueHelper.getApplication(context).getToken();
	}

	/**
	 * 获取Token地址
	 */
	public String getTokenUrl() {
		// Current time in whole seconds; it goes into both the query and the signature.
		long time = System.currentTimeMillis() / 1000;
		// The sign is the MD5 of the time, a colon, the app code, a slash and the secret,
		// lowercased. For example, at time 100 it hashes "100:" + APP_CODE + "/" + SECRET_KEY,
		// which the receiver can recompute from the time and app code sent in the query.
		String url = ROOT_URL + "r=/token/get&appcode=" + APP_CODE + "&time=" + time
				+ "&sign=" + MD5Util.md5(time + ":" + APP_CODE + "/" + SECRET_KEY)
						.toLowerCase();
		return url;
	}

	/**
	 * The full address of a route given by one of the path getters.
	 */
	public String getUrl(String path) {
		// The route is inserted as given; for example, getUrl(getFavoriteListPath()) yields the
		// root followed by r=/member/favoritelist, the app code and the token.
		return ROOT_URL + "r=" + path + "&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 分类地址
	public String getMixedCatalogPath() {
		// Path getters return only a route starting with a slash, meant to be passed to getUrl.
		return "/catalog/mixed";
	}

	public String getHotCatalogPath() {
		return "/catalog/hot";
	}

	public String getSpecialAllPath() {
		return "/special/all";
	}

	public String getSpecialOnePath() {
		return "/special/one";
	}

	// 排序
	public String getSortKeysUrl() {
		return ROOT_URL + "r=/sort/keys&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 取得系统城市地址
	public String getCitiesUrl() {
		return ROOT_URL + "r=/place/citys&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 取得城市地理信息地址
	public String getGeoUrl() {
		// Appends the current city id, read from the application on each call.
		return ROOT_URL + "r=/place/geo&appcode=" + APP_CODE + "&token=" + getToken() + "&city=" + getCityCode();
	}

	/**
	 * 城市代码
	 */
	private String getCityCode() {
		// Read on every call, so a city change applies to the next address built.
		return ValueHelper.getApplication(context).getCityId();
	}

	// 获取所有团购地址
	public String getProductAllUrl(List<NameValuePair> params) {
		// rps-fields lists the product fields requested in the response, and the city id is
		// appended last.
		return ROOT_URL + "r=/product/all&appcode=" + APP_CODE + "&token=" + getToken() + "&rps-fields=cuts,id,category,city,rebate_money,limit_level," +
				"yungou,city_place_region,city_place_street,name,flag,price,nowprice,img,imgs,intro,tags,begintime,overtime,time_remain," +
				"type,discount,sells_count,succ_buyers,surplus,gdistance,favorite,time_remain,is_countdown&city=" + getCityCode();
	}

	public String getHotProductPath() {
		return "/product/hot";
	}

	// 推荐团购
	public String getRecommendProductPath() {
		return "/product/recommend";
	}

	// 获取某个活动评论列表
	public String getCommentListPath() {
		return "/comment/all";
	}

	// 提交评论
	public String getCommentSavePath() {
		return "/comment/save";
	}

	// 获取所有商家信息
	public String getSellerListPath() {
		return "/seller/all";
	}

	// 获取商户信息
	public String getSellerInfoPath() {
		return "/seller/info";
	}

	//获取分店号
	public String getBranchListPath() {
		return "/product/branchlist";
	}

	// 获取商品信息
	public String getProductInfoPath() {
		return "/product/info";
	}


	// 获取收藏列表
	public String getFavoriteListPath() {
		// The favorites routes for listing, adding and deleting all sit under /member.
		return "/member/favoritelist";
	}

	//添加收藏列表
	public String getAddFavoritePath() {
		return "/member/addfavorite";
	}

	// 红包抽奖
	public String getLotteryPath() {
		return "/hongbao/lottery";
	}

	//删除收藏列表
	public String getDelFavoritePath() {
		return "/member/delfavorite";
	}

	// 会员登录
	public String getLoginUrl() {
		// Login, logout and registration come as full addresses, while WeChat login, quick sign-in
		// and phone registration come as paths.
		return ROOT_URL + "r=/account/login&appcode=" + APP_CODE + "&token=" + getToken();
	}


	public String getTencentLoginUrl() {
		return ROOT_URL + "r=/account/tencentlogin&appcode=" + APP_CODE + "&token=" + getToken();
	}


	public String getWechatLoginPath() {
		return "/account/wechatlogin";
	}

	public String getQuickSignInPath() {
		return "/account/quickSignIn";
	}

	// 发送验证码连接
	public String getPhoneUrl() {
		return ROOT_URL + "r=/account/phone&appcode=" + APP_CODE + "&token=" + getToken() ;
	}

	//修改密码
	public String getUpdatePasswordPath() {
		return "/member/updatepassword";
	}

	
	// 会员注册
	public String getRegisterPhonePath() {
		return "/account/register_phone";
	}

	// 会员注册
	public String getRegisterUrl() {
		return ROOT_URL + "r=/account/register&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 会员注销
	public String getLogoutUrl() {
		return ROOT_URL + "r=/account/logout&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 获取会员信息接口
	public String getMemberInfoUrl() {
		return ROOT_URL + "r=/member/info&appcode=" + APP_CODE + "&token=" + getToken();
	}

	//用户签到
	public String getSigninPath() {
		return "/signin/signin";
	}


	// 收货地址
	public String getAddressListPath() {
		return "/address/mine";
	}

	public String getAddressSavePath() {
		return "/address/save";
	}

	public String getAddressDeletePath() {
		return "/address/delete";
	}

	// 优惠券

	// 快递列表
	public String getExpressListPath() {
		return "/express/all";
	}

	// 优惠券列表
	public String getCouponListPath() {
		return "/coupon/mine";
	}

	// 优惠券信息
	public String getCouponInfoPath() {
		return "/coupon/info";
	}
	
	public String getCheckCouponUrl() {
		return ROOT_URL + "r=/coupon/ckcoupon&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 抽奖
	public String getVerifyCodeUrl() {
		return ROOT_URL + "r=/prize/getvcode&appcode=" + APP_CODE + "&token=" + getToken();
	}

	//发送短信
	public String getSendVerifyPath() {
		return "/account/vfsend";
	}
	// 抽奖前检测
	public String getCheckVerifyCodeUrl() {
		return ROOT_URL + "r=/prize/checkvcode&appcode=" + APP_CODE + "&token=" + getToken();
	}

	public String getPrizeInitUrl() {
		return ROOT_URL + "r=/prize/iniz&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 检测是否中奖
	public String getPrizeResultUrl() {
		return ROOT_URL + "r=/prize/presult&appcode=" + APP_CODE + "&token=" + getToken();
	}

	//检查是否中奖
	public String getYungouResultPath() {
		return "/yungou/getResult";
	}

	// 获取中奖列表
	public String getPrizeListUrl() {
		return ROOT_URL + "r=/prize/plist&appcode=" + APP_CODE + "&token=" + getToken();
	}

	/**
	 * 创建订单地址
	 */
	public String getCreateOrderUrl(List<NameValuePair> params) {
		// Caller params go after the token; for example, [a=1, b=2] adds &a=1&b=2.
		return appendParams(params, ROOT_URL + "r=/order/create&appcode=" + APP_CODE + "&token=" + getToken());
	}

	public String getCreatePayBillUrl(List<NameValuePair> params) {
		return appendParams(params, ROOT_URL + "r=/order/create_paybill&appcode=" + APP_CODE + "&token=" + getToken());
	}

	//购物车支付
	public String getCreateCartOrderPath() {
		return "/mycart/createCartOrder";
	}

	public String getRechargeCreatePath() {
		return "/recharge/order_create";
	}

	//支付方式
	public String getPaymentListPath() {
		return "/payment/all";
	}

	// 结算订单
	public String getPutOrderUrl(List<NameValuePair> params) {
		return appendParams(params, ROOT_URL + "r=/order/put&appcode=" + APP_CODE + "&token=" + getToken());
	}

	//购物车结算
	public String getCartPutPath() {
		return "/order/cart_put";
	}

	public String getRechargePutPath() {
		return "/recharge/order_put";
	}

	//通用手机支付接口
	public String getGatewayPath() {
		return "/payment/gateway";
	}

	// 钱包支付
	public String getWalletPayUrl(String order) {
		// The order value is concatenated after the token as given.
		return ROOT_URL + "r=/payment/wallet&appcode=" + APP_CODE + "&token=" + getToken() + "&order=" + order;
	}

	//货到付款
	public String getCodPath() {
		return "/payment/cod";
	}

	//快钱支付
	public String getKuaibillPath() {
		return "/payment/kuaibillmobile";
	}

	//添加购物车
	public String getAddCartPath() {
		return "/mycart/addCart";
	}

	public String getDelCartPath() {
		return "/mycart/delCart";
	}

	//购物车列表
	public String getListCartPath() {
		return "/mycart/listCart";
	}

	// 易宝支付
	public String getYeepayPath() {
		return "/payment/yeepay";
	}

	// 轮播图
	public String getAdPath() {
		return "/ad/d0";
	}

	public String getVerifyPaymentUrl() {
		return ROOT_URL + "r=/payment/verify&appcode=" + APP_CODE + "&token=" + getToken();
	}

	// 我的订单
	public String getMyOrdersUrl(List<NameValuePair> params) {
		// Adds an rps-join field naming the /product/info route and a bracketed field list, then
		// any caller params after it.
		return appendParams(params, ROOT_URL + "r=/order/mine&appcode=" + APP_CODE + "&token=" + getToken() + "&rps-join=(/product/info)" +
				"map(productid%3Eid%7E%3Eproduct)in[flag,name,img," +
				"favorite,price,nowprice,type,intro,weight,weightunit," +
				"time_remain,gdistance,surplus,is_countdown]");
	}

	//取得订单信息
	public String getOrderInfoPath() {
		return "/order/info";
	}

	//云购列表
	public String getYungouListPath() {
		return "/yungou/getYunGouList";
	}

	/**
	 * 取得图片地址(大图）
	 */
	public String getImageUrlLarge(String id) {
		// The large and small image addresses differ only in the requested size: 450x268 here,
		// 265x160 in getImageUrlSmall.
		return ROOT_URL + "r=/image/get&appcode=" + APP_CODE + "&token=" + getToken() + "&width=450&height=268&view=image&id=" + id;
	}

	/**
	 * 取得图片地址（小图）
	 */
	public String getImageUrlSmall(String id) {
		return ROOT_URL + "r=/image/get&appcode=" + APP_CODE + "&token=" + getToken() + "&width=265&height=160&view=image&id=" + id;
	}

	/**
	 * 验证码
	 */
	public String getSeccodeUrl() {
		return ROOT_URL + "r=/seccode/display&appcode=" + APP_CODE + "&token=" + getToken();
	}

	/**
	 * 取得版本信息
	 */
	public String getVersionUrl() {
		// The build value sent with the query is fixed in the address.
		return ROOT_URL + "r=/version/query&appcode=" + APP_CODE + "&token=" + getToken() + "&build=20180504";
	}

	/**
	 * 反馈
	 */
	public String getFeedbackPath() {
		return "/feedback/dofeedback";
	}

	// 取得系统设置联系方式
	public String getContactUrl() {
		return ROOT_URL + "r=/contact/info&appcode=" + APP_CODE + "&token=" + getToken();
	}
	
	// 取得支付帮助
	public String getPaymentHelpUrl() {
		return ROOT_URL + "r=/payment/help&appcode=" + APP_CODE + "&token=" + getToken();
	}

	public String getRebatePercentPath() {
		return "/rebate/getpercent";
	}

	public String getRebateSumPath() {
		return "/rebate/getsumlist";
	}

	//删除订单
	public String getOrderDeletePath() {
		return "/order/order_delete";
	}

	//返利列表
	public String getRebateListPath() {
		return "/rebate/getanybodylist";
	}

	private String appendParams(List<NameValuePair> params, String url) {
		// Null or empty params return the url unchanged. Otherwise each pair is appended in list
		// order, names and values as given; for example, [page=2, size=10] adds &page=2&size=10.
		if (params != null && !params.isEmpty()) {
			String param = "";
			for (int i = 0; i < params.size(); i++) {
				param += "&" + params.get(i).getName() + "=" + params.get(i).getValue();
			}
			return url + param;
		} else {
			return url;
		}
	}

}
