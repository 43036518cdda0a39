/* Routes of the server replacement for sign-in, registration, the member and addresses. */
package backend;

import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members log in by user name, phone or e-mail with their password, by WeChat, or by a code sent
 * to their phone. Captcha and SMS codes are printed to the log, as a tester reads them.
 */
public class Accounts {

    /** The codes sent: captchas under the session's token, SMS codes under the phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    private final Backend backend;
    private final Map<String, LocalDate> signedIn = new HashMap<String, LocalDate>();
    private final Map<String, JsonObject> recharges = new HashMap<String, JsonObject>();

    private Accounts(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Accounts a = new Accounts(backend);
        backend.route("/account/login", a::login);
        backend.route("/account/wechatlogin", a::wechatLogin);
        backend.route("/seccode/display", p -> {
            send(p.get("token"), 4, "captcha for session " + p.get("token"));
            return Backend.ok(Backend.OK, "data", null);
        });
        backend.route("/account/vfsend", a::sendSms);
        backend.route("/account/quickSignIn", a::quickSignIn);
        backend.route("/account/register_phone", a::registerPhone);
        backend.route("/account/register", a::register);
        backend.route("/account/logout", p -> {
            backend.logout(p);
            return Backend.ok(Backend.OK, "data", new JsonPrimitive("logout"));
        });
        backend.route("/member/info", a::info);
        backend.route("/member/updatepassword", a::changePassword);
        backend.route("/signin/signin", a::signIn);
        backend.route("/account/phone", a::bindPhone);
        backend.route("/prize/iniz", a::bindPrizePhone);
        backend.route("/address/mine", a::addresses);
        backend.route("/address/save", a::saveAddress);
        backend.route("/address/delete", a::deleteAddress);
        backend.route("/recharge/order_create", a::createRecharge);
        backend.route("/recharge/order_put", a::putRecharge);
        backend.route("/payment/all", a::rechargePayments);
        backend.route("/payment/gateway", a::rechargeGateway);
        backend.route("/payment/verify", a::rechargeStatus);
    }

    /** The code last sent to a phone (SMS) or a session token (captcha) and not yet used. */
    public static String lastCode(String to) {
        return codes.get(to);
    }

    private static void send(String to, int digits, String what) {
        String code = String.format("%0" + digits + "d", random.nextInt((int) Math.pow(10, digits)));
        codes.put(to, code);
        System.out.println("[backend] " + what + ": " + code);
    }

    private JsonObject login(Map<String, String> p) {
        String name = p.get("username");
        JsonObject account = findBy("userName", name);
        account = account != null ? account : findBy("phone", name);
        account = account != null ? account : findBy("email", name);
        String password = p.get("password");
        if (account == null || password == null || password.isEmpty() || !password.equals(text(account, "password"))) {
            return Backend.fail("account.password");
        }
        return loggedIn(p, account);
    }

    /** No WeChat server here to trade the code for the user's openid: the code stands for it. */
    private JsonObject wechatLogin(Map<String, String> p) {
        String openid = p.get("wxcode");
        if (openid == null || openid.isEmpty()) {
            return Backend.fail("wechat.code");
        }
        JsonObject account = findBy("wechat", openid);
        if (account == null) {
            account = newAccount("微信用户" + (backend.data.getAsJsonArray("accounts").size() + 1), null, null);
            account.addProperty("wechat", openid);
        }
        return loggedIn(p, account);
    }

    private JsonObject sendSms(Map<String, String> p) {
        String captcha = codes.get(String.valueOf(p.get("token")));
        if (captcha == null || !captcha.equalsIgnoreCase(p.get("seccode"))) {
            return Backend.fail("seccode.wrong");
        }
        if (!isPhone(p.get("phone"))) {
            return Backend.fail("phone.invalid");
        }
        send(p.get("phone"), 6, "SMS code to " + p.get("phone"));
        return Backend.ok(Backend.OK, "data", null);
    }

    /** Signs a phone in by its code; a phone new to the site becomes a member. */
    private JsonObject quickSignIn(Map<String, String> p) {
        String phone = p.get("signInPhone");
        if (!useCode(phone, p.get("signInDynamicCode"))) {
            return Backend.fail("sms.wrong");
        }
        JsonObject account = findBy("phone", phone);
        return loggedIn(p, account != null ? account : newAccount(phone, phone, null));
    }

    private JsonObject registerPhone(Map<String, String> p) {
        String phone = p.get("phone");
        if (findBy("phone", phone) != null) {
            return Backend.fail("phone.exists");
        } else if (p.get("password") == null || p.get("password").isEmpty()) {
            return Backend.fail("param.missing");
        } else if (!useCode(phone, p.get("vfcode"))) {
            return Backend.fail("sms.wrong");
        }
        JsonObject account = newAccount(phone, phone, p.get("password"));
        account.addProperty("inviter", p.get("hometel"));
        return Backend.ok(Backend.OK, "data", account.get("id"));
    }

    private JsonObject register(Map<String, String> p) {
        for (String field : new String[] {"username", "password", "email", "phone"}) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                return Backend.fail("param.missing");
            }
        }
        if (findBy("userName", p.get("username")) != null) {
            return Backend.fail("username.exists");
        } else if (findBy("email", p.get("email")) != null) {
            return Backend.fail("email.exists");
        } else if (findBy("phone", p.get("phone")) != null) {
            return Backend.fail("phone.exists");
        }
        JsonObject account = newAccount(p.get("username"), p.get("phone"), p.get("password"));
        account.addProperty("email", p.get("email"));
        account.addProperty("inviter", p.get("invite"));
        return Backend.ok(Backend.OK, "data", account.get("id"));
    }

    /**
     * The member as the app reads it, with the counts the hub shows of what the member's lists
     * hold; a session with none gets the id "-1".
     */
    private JsonObject info(Map<String, String> p) {
        JsonObject account = backend.account(p);
        JsonObject member = account == null ? new JsonObject() : view(account);
        if (account == null) {
            member.addProperty("id", "-1");
        } else {
            Orders.count(member);
            member.addProperty("lotteryCount", backend.answer("/prize/plist", p).getAsJsonObject("data").get("total").getAsInt());
            member.addProperty("favoriteCount", backend.answer("/member/favoritelist", p).getAsJsonObject("data").get("total").getAsInt());
        }
        JsonObject reply = Backend.ok(Backend.OK, "data", member);
        reply.add("account", member);
        return reply;
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject account = backend.account(p);
        String fresh = p.get("fresh_password");
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (!text(account, "password").equals(p.get("scrap_password"))) {
            return Backend.fail("password.wrong");
        } else if (fresh == null || fresh.length() < 6) {
            return Backend.fail("password.short");
        } else if (!fresh.equals(p.get("confi_password"))) {
            return Backend.fail("password.mismatch");
        }
        account.addProperty("password", fresh);
        return Backend.ok(Backend.OK, "data", null);
    }

    /** Once a day: adds the sign-in score and says so. */
    private JsonObject signIn(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null || !text(account, "id").equals(p.get("id"))) {
            return Backend.fail("member.nologin");
        }
        if (LocalDate.now().equals(signedIn.get(text(account, "id")))) {
            return Backend.fail("signin.done");
        }
        signedIn.put(text(account, "id"), LocalDate.now());
        int score = backend.data.get("signinScore").getAsInt();
        account.addProperty("score", String.valueOf(new BigDecimal(text(account, "score")).intValue() + score));
        return Backend.ok(Backend.OK, "data", new JsonPrimitive("签到成功，获得" + score + "积分"));
    }

    /** A phone alone asks for a code; with the code it binds the phone. Success is "". */
    private JsonObject bindPhone(Map<String, String> p) {
        String phone = p.get("phone");
        JsonObject account = backend.account(p);
        JsonObject owner = findBy("phone", phone);
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (!isPhone(phone)) {
            return Backend.fail("phone.invalid");
        } else if (owner != null && owner != account) {
            return Backend.fail("phone.exists");
        } else if (p.get("code") == null) {
            send(phone, 6, "SMS code to " + phone);
        } else if (useCode(phone, p.get("code"))) {
            account.addProperty("phone", phone);
        } else {
            return Backend.fail("sms.wrong");
        }
        return Backend.ok(Backend.BLANK, "data", null);
    }

    private JsonObject bindPrizePhone(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (!isPhone(p.get("phone"))) {
            return Backend.fail("phone.invalid");
        }
        account.addProperty("prizePhone", p.get("phone"));
        return Backend.ok(Backend.BLANK, "data", null);
    }

    private JsonObject addresses(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        JsonArray mine = new JsonArray();
        for (JsonElement item : backend.data.getAsJsonArray("addresses")) {
            if (text(item.getAsJsonObject(), "account").equals(text(account, "id"))) {
                JsonObject consignee = item.getAsJsonObject().deepCopy();
                consignee.remove("account");
                mine.add(consignee);
            }
        }
        JsonObject data = new JsonObject();
        data.add("consignees", mine);
        return Backend.ok(Backend.OK, "data", data);
    }

    /** Adds an address, or changes the member's address of the given id. */
    private JsonObject saveAddress(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        for (String field : new String[] {"name", "phone", "address", "province", "city"}) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                return Backend.fail("param.missing");
            }
        }
        JsonArray all = backend.data.getAsJsonArray("addresses");
        JsonObject address = p.get("id") == null ? null : backend.find("addresses", p.get("id"));
        if (address == null && p.get("id") != null || address != null && !text(address, "account").equals(text(account, "id"))) {
            return Backend.fail("not.found");
        }
        if (address == null) {
            address = new JsonObject();
            address.addProperty("id", nextId(all));
            address.addProperty("account", text(account, "id"));
            address.addProperty("isDefault", false);
            all.add(address);
        }
        String country = p.get("country") == null ? "" : p.get("country");
        address.addProperty("name", p.get("name"));
        address.addProperty("phone", p.get("phone"));
        address.addProperty("address", p.get("address"));
        address.addProperty("zipcode", p.get("zip"));
        address.addProperty("area", p.get("province") + " " + p.get("city") + " " + country);
        address.addProperty("regionCodes", p.get("province") + "," + p.get("city") + "," + country);
        return Backend.ok(Backend.OK, "id", address.get("id"));
    }

    private JsonObject deleteAddress(Map<String, String> p) {
        JsonObject account = backend.account(p);
        JsonObject address = backend.find("addresses", p.get("id"));
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (address == null || !text(address, "account").equals(text(account, "id"))) {
            return Backend.fail("not.found");
        }
        backend.data.getAsJsonArray("addresses").remove(address);
        return Backend.ok(Backend.OK, "id", address.get("id"));
    }

    /** A top-up order of the amount, waiting for its payment. */
    private JsonObject createRecharge(Map<String, String> p) {
        JsonObject account = backend.account(p);
        BigDecimal money;
        try {
            money = new BigDecimal(p.get("money"));
        } catch (RuntimeException e) {
            money = BigDecimal.ZERO;
        }
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (money.signum() <= 0 || money.scale() > 2) {
            return Backend.fail("money.invalid");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", String.valueOf(recharges.size() / 2 + 1));
        order.addProperty("orderNo", "CZ" + LocalDate.now().toString().replace("-", "") + (1000 + recharges.size() / 2));
        order.addProperty("price", money.setScale(2).toPlainString());
        JsonObject record = order.deepCopy();
        record.addProperty("account", text(account, "id"));
        record.addProperty("status", "WAIT_BUYER_PAY");
        recharges.put(text(order, "orderNo"), record);
        recharges.put(text(order, "orderId"), record);
        return Backend.ok(Backend.OK, "data", order);
    }

    /** The member's top-up order of the given number or id. */
    private JsonObject recharge(Map<String, String> p) {
        JsonObject account = backend.account(p);
        JsonObject order = recharges.get(String.valueOf(p.get("order")));
        if (account == null || order == null || !text(order, "account").equals(text(account, "id"))) {
            return null;
        }
        return order;
    }

    /** Payment methods of a top-up order (listall=4); order payments are served with the orders. */
    private JsonObject rechargePayments(Map<String, String> p) {
        if (!"4".equals(p.get("listall")) || recharge(p) == null) {
            return Backend.fail("not.found");
        }
        JsonObject info = new JsonObject();
        info.add("payments", backend.data.get("rechargePayments"));
        return Backend.ok(Backend.OK, "data", info);
    }

    private JsonObject putRecharge(Map<String, String> p) {
        JsonObject order = recharge(p);
        JsonObject payment = backend.find("rechargePayments", p.get("payment_id"));
        if (order == null || payment == null) {
            return Backend.fail("not.found");
        }
        order.addProperty("payment", text(payment, "code"));
        return Backend.ok(Backend.OK, "data", null);
    }

    /** What the chosen channel needs to pay the top-up; the channel itself tells the server. */
    private JsonObject rechargeGateway(Map<String, String> p) {
        JsonObject order = recharge(p);
        if (order == null || !order.has("payment")) {
            return Backend.fail("not.found");
        }
        String pay = "out_trade_no=\"" + text(order, "orderNo") + "\"&subject=\"账户充值\"&total_fee=\""
                + text(order, "price") + "\"&payment=\"" + text(order, "payment") + "\"";
        return Backend.ok(Backend.OK, "data", new JsonPrimitive(pay));
    }

    private JsonObject rechargeStatus(Map<String, String> p) {
        JsonObject order = recharge(p);
        if (order == null) {
            return Backend.fail("not.found");
        }
        return Backend.ok(Backend.OK, "data", order.get("status"));
    }

    private JsonObject loggedIn(Map<String, String> p, JsonObject account) {
        backend.login(p, text(account, "id"));
        JsonObject member = view(account);
        JsonObject reply = Backend.ok(Backend.OK, "data", member);
        reply.add("account", member);
        return reply;
    }

    private JsonObject newAccount(String userName, String phone, String password) {
        JsonArray all = backend.data.getAsJsonArray("accounts");
        JsonObject account = new JsonObject();
        account.addProperty("id", nextId(all));
        account.addProperty("userName", userName);
        account.addProperty("password", password == null ? "" : password);
        account.addProperty("phone", phone);
        account.addProperty("balance", "0.00");
        account.addProperty("score", "0");
        account.addProperty("level", 1);
        account.addProperty("roleId", "5");
        account.addProperty("roleName", "member");
        account.addProperty("instance", account.get("id").getAsString());
        all.add(account);
        return account;
    }

    /** An SMS code is good once, for the phone it was sent to. */
    private static boolean useCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private JsonObject findBy(String field, String value) {
        for (JsonElement item : backend.data.getAsJsonArray("accounts")) {
            if (value != null && !value.isEmpty() && value.equals(text(item.getAsJsonObject(), field))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member without what only the server may see; the id also as uid, the e-mail as contact. */
    private static JsonObject view(JsonObject account) {
        JsonObject member = account.deepCopy();
        member.remove("password");
        member.remove("wechat");
        member.add("uid", account.get("id"));
        member.addProperty("contact", text(account, "email"));
        return member;
    }

    private static String nextId(JsonArray items) {
        int max = 0;
        for (JsonElement item : items) {
            max = Math.max(max, Integer.parseInt(item.getAsJsonObject().get("id").getAsString()));
        }
        return String.valueOf(max + 1);
    }
}
