/* Routes of the server replacement for the cart, buying and paying. */
package backend;

import static backend.Backend.check;
import static backend.Backend.now;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import desire.MD5Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Orders of one deal or of the cart, paid from the balance, cash on delivery or through a payment
 * channel (which tells the server itself, so here they stay unpaid); the coupons a paid order
 * issues; the cart; prize codes. Orders and coupons are kept with the field names of the app's
 * Order and Coupon, plus "account" (the member's id), for the order and coupon routes to read.
 * <p>
 * A deal's "maxNum" is the most units one order may hold and "surplus" the units left. The order
 * form hands minNum, maxNum and initNum to GoodsNumCountView.init(max, maxByUser, min), which
 * sets no limit while minNum is 0: the limit is this server's to keep.
 * <p>
 * Routes that serve other orders too (payment list, gateway, order info...) hand a request for
 * an order not kept here on to the handler registered before.
 */
class Shop {

    /** The orders; besides Order's fields: account, items (a line a deal), freight, mixed. */
    static final List<JsonObject> orders = new ArrayList<JsonObject>();
    /** The coupons of paid orders: Coupon's fields, account and productId. */
    static final List<JsonObject> coupons = new ArrayList<JsonObject>();
    /** Each member's cart: units by product id, in the order added. */
    private static final Map<String, Map<String, Integer>> carts = new HashMap<>();
    private static final Random random = new Random();
    /** The order of a time-limited deal must be paid within 14 minutes. */
    static final long PAY_WITHIN = 14 * 60;
    private static final int CART_PAGE = 10;

    private final Backend backend;

    private Shop(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Shop s = new Shop(backend);
        backend.serve("/order/create", s::create);
        backend.serve("/order/put", s::put);
        backend.serve("/order/cart_put", s::put);
        backend.serve("/order/info", s::orderInfo);
        backend.serve("/express/all", s::expresses);
        backend.serve("/payment/all", s::payments);
        backend.serve("/payment/gateway", s::gateway);
        backend.serve("/payment/wallet", s::wallet);
        backend.serve("/payment/cod", s::cashOnDelivery);
        backend.serve("/payment/kuaibillmobile", s::kuaibill);
        backend.serve("/payment/yeepay", s::yeepay);
        backend.serve("/prize/getvcode", s::prizeCode);
        backend.serve("/mycart/addCart", s::addToCart);
        backend.serve("/mycart/delCart", s::reduceCart);
        backend.serve("/mycart/listCart", s::cart);
        backend.serve("/mycart/createCartOrder", s::cartOrder);
    }

    private JsonObject create(Map<String, String> p) {
        JsonObject account = member(p);
        Map<String, String> choices = new LinkedHashMap<String, String>();
        for (String choice : p.getOrDefault("attrs", "").split("\\|")) {
            if (!choice.isEmpty()) {
                choices.put(choice.split(":")[0], choice.substring(choice.indexOf(':') + 1));
            }
        }
        JsonObject line = line(p.get("product"), p.get("amount"), choices);
        BigDecimal total = number(line, "total");
        String cuts = p.getOrDefault("cuts", "");
        if (!cuts.isEmpty()) {
            JsonObject discount = null;
            JsonObject deal = deal(p.get("product"));
            for (JsonElement item : deal.has("discountList") ? deal.getAsJsonArray("discountList") : new JsonArray()) {
                if (text(item.getAsJsonObject(), "type").equals(cuts) && item.getAsJsonObject().get("available").getAsBoolean()) {
                    discount = item.getAsJsonObject();
                }
            }
            check(discount != null, "not.found");
            BigDecimal off = number(discount, "amount");
            total = total.subtract("10".equals(cuts) ? off : off.multiply(number(line, "quantity")));
        }
        JsonArray items = new JsonArray();
        items.add(line);
        return Backend.ok(Backend.OK, "order", view(newOrder(account, items, total)));
    }

    /** The cart rows chosen, each with its units and options, become one order. */
    private JsonObject cartOrder(Map<String, String> p) {
        JsonObject account = member(p);
        JsonArray items = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; p.containsKey("params[" + i + "][product]"); i++) {
            String attrs = "params[" + i + "][attrs][";
            Map<String, String> choices = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> param : p.entrySet()) {
                if (param.getKey().startsWith(attrs)) {
                    choices.put(param.getKey().substring(attrs.length(), param.getKey().length() - 1), param.getValue());
                }
            }
            JsonObject line = line(p.get("params[" + i + "][product]"), p.get("params[" + i + "][amount]"), choices);
            items.add(line);
            total = total.add(number(line, "total"));
        }
        check(items.size() > 0, "param.missing");
        JsonObject order = newOrder(account, items, total);
        for (JsonElement item : items) {
            cartOf(p).remove(text(item.getAsJsonObject(), "productId"));
        }
        return Backend.ok(Backend.OK, "order", view(order));
    }

    /** One deal bought: its units within the limits, the options chosen and what it costs. */
    private JsonObject line(String productId, String units, Map<String, String> choices) {
        JsonObject deal = deal(productId);
        check(deal != null && !"prize".equals(text(deal, "type")), "not.found");
        int amount = count(units);
        int most = number(deal, "maxNum").intValue();
        check(amount >= 1, "amount.invalid");
        check((most < 1 || amount <= most) && amount <= number(deal, "surplus").intValue(), "amount.limit");
        BigDecimal total = number(deal, "price").multiply(BigDecimal.valueOf(amount));
        JsonArray attrs = new JsonArray();
        for (Map.Entry<String, String> choice : choices.entrySet()) {
            if ("-1".equals(choice.getValue())) {
                continue;
            }
            JsonObject option = option(deal, choice.getKey(), choice.getValue());
            check(option != null, "not.found");
            BigDecimal price = number(option, "price");
            total = total.add(option.get("perUnit").getAsBoolean() ? price.multiply(BigDecimal.valueOf(amount)) : price);
            attrs.add(option);
        }
        JsonObject line = new JsonObject();
        line.addProperty("productId", productId);
        line.add("productName", deal.get("title"));
        line.add("type", deal.get("type"));
        line.addProperty("price", money(number(deal, "price")));
        line.addProperty("quantity", amount);
        line.add("attrs", attrs);
        line.addProperty("total", money(total));
        return line;
    }

    /** An option of one of the deal's stuff types, named "type/option" as the order shows it. */
    private JsonObject option(JsonObject deal, String typeId, String optionId) {
        for (JsonElement type : deal.has("stuffTypes") ? deal.getAsJsonArray("stuffTypes") : new JsonArray()) {
            if (text(type.getAsJsonObject(), "id").equals(typeId)) {
                for (JsonElement option : type.getAsJsonObject().getAsJsonArray("options")) {
                    if (text(option.getAsJsonObject(), "id").equals(optionId)) {
                        JsonObject chosen = option.getAsJsonObject().deepCopy();
                        chosen.addProperty("name", text(type.getAsJsonObject(), "name") + "/" + text(chosen, "name"));
                        return chosen;
                    }
                }
            }
        }
        return null;
    }

    /** An unpaid order of the lines; goods go to the member's default address until changed. */
    private JsonObject newOrder(JsonObject account, JsonArray items, BigDecimal total) {
        JsonObject first = items.get(0).getAsJsonObject();
        JsonObject order = new JsonObject();
        String id = String.valueOf(1001 + orders.size());
        order.addProperty("id", id);
        order.addProperty("orderId", id);
        order.addProperty("account", text(account, "id"));
        order.addProperty("status", "WAIT_BUYER_PAY");
        order.add("productId", first.get("productId"));
        order.add("productName", first.get("productName"));
        order.add("image", deal(text(first, "productId")).get("image"));
        order.add("price", first.get("price"));
        int units = 0;
        JsonArray attrs = new JsonArray();
        for (JsonElement item : items) {
            units += item.getAsJsonObject().get("quantity").getAsInt();
            attrs.addAll(item.getAsJsonObject().getAsJsonArray("attrs"));
            if ("1".equals(text(deal(text(item.getAsJsonObject(), "productId")), "timeLimited"))) {
                order.addProperty("timeLimited", "1");
            }
        }
        order.addProperty("quantity", String.valueOf(units));
        order.addProperty("totalPrice", money(total));
        order.addProperty("amount", money(total));
        order.addProperty("paidAmount", "0");
        order.addProperty("createTime", String.valueOf(now()));
        order.add("attrs", attrs);
        order.add("items", items);
        if (goods(order)) {
            for (JsonElement address : backend.data.getAsJsonArray("addresses")) {
                if (text(address.getAsJsonObject(), "account").equals(text(account, "id"))
                        && (!order.has("consignee") || address.getAsJsonObject().get("isDefault").getAsBoolean())) {
                    order.add("consignee", consignee(address.getAsJsonObject()));
                }
            }
        }
        orders.add(order);
        return order;
    }

    /** Sets the consignee alone, or settles the order: payment, express and consignee. */
    private JsonObject put(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        if (p.containsKey("address_id")) {
            JsonObject address = backend.find("addresses", p.get("address_id"));
            check(address != null && text(address, "account").equals(text(order, "account")), "not.found");
            order.add("consignee", consignee(address));
        }
        if (!p.containsKey("payment_id")) {
            return done();
        }
        JsonObject payment = backend.find("orderPayments", p.get("payment_id"));
        check(payment != null && offered(order, payment), "payment.invalid");
        if (goods(order)) {
            JsonObject express = backend.find("expresses", p.get("express_id"));
            check(express != null, "express.none");
            check(order.has("consignee"), "address.none");
            order.add("express", express);
            order.addProperty("freight", money(freight(order, express)));
        }
        order.add("payment", payment.get("code"));
        order.addProperty("mixed", "1".equals(p.get("is_mixed")) && !"self".equals(text(payment, "code")));
        if (p.containsKey("")) {
            order.addProperty("deliveryRemark", p.get(""));
        }
        return done();
    }

    private JsonObject orderInfo(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        JsonObject reply = Backend.ok(Backend.OK, "data", view(order));
        reply.add("order", view(order));
        return reply;
    }

    private JsonObject expresses(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        check(goods(order), "not.found");
        JsonObject list = new JsonObject();
        list.add("expresses", backend.data.get("expresses"));
        return Backend.ok(Backend.OK, "expressData", list);
    }

    /** The payments an order may use; cash on delivery only when it holds goods. */
    private JsonObject payments(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        JsonArray offered = new JsonArray();
        for (JsonElement payment : backend.data.getAsJsonArray("orderPayments")) {
            if (offered(order, payment.getAsJsonObject())) {
                offered.add(payment);
            }
        }
        JsonObject info = new JsonObject();
        info.add("payments", offered);
        JsonObject reply = done();
        reply.add("orderInfo", info);
        reply.add("data", info);
        return reply;
    }

    /** What the chosen channel needs to take the payment; the channel itself tells the server. */
    private JsonObject gateway(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        String code = text(order, "payment");
        check(!code.isEmpty() && !"self".equals(code), "payment.invalid");
        String pay = "out_trade_no=\"" + text(order, "id") + "\"&subject=\"" + text(order, "productName")
                + "\"&total_fee=\"" + money(channelPart(p, order)) + "\"&payment=\"" + code + "\"";
        JsonObject reply = done();
        for (String name : new String[] {"payData", "payload", "payUrl"}) {
            reply.addProperty(name, pay);
        }
        return reply;
    }

    /** The 99bill channel's order fields. */
    private JsonObject kuaibill(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        check("kuaibillmobile".equals(text(order, "payment")), "payment.invalid");
        String merchant = backend.data.getAsJsonObject("payGateways").get("kuaibillMerchant").getAsString();
        String amount = money(channelPart(p, order));
        JsonObject reply = Backend.ok(Backend.OK, "amount", new JsonPrimitive(amount));
        reply.add("orderName", order.get("productName"));
        reply.add("orderDesc", order.get("productName"));
        reply.addProperty("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now() * 1000)));
        reply.add("merchantNo", order.get("id"));
        reply.addProperty("merchantId", merchant);
        reply.addProperty("mobile", text(member(p), "phone"));
        reply.addProperty("email", text(member(p), "email"));
        reply.addProperty("extra", "");
        reply.addProperty("signType", "4");
        reply.addProperty("signMsg", MD5Util.md5(merchant + text(order, "id") + amount));
        return reply;
    }

    /** The YeePay page that takes the payment; site is the debit or credit card kind. */
    private JsonObject yeepay(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        check("yeepay".equals(text(order, "payment")), "payment.invalid");
        String url = backend.data.getAsJsonObject("payGateways").get("yeepay").getAsString() + "?order="
                + text(order, "id") + "&amount=" + money(channelPart(p, order)) + "&site=" + p.get("site");
        return Backend.ok(Backend.OK, "url", new JsonPrimitive(url));
    }

    /** Pays the order from the member's balance; more than the balance is refused. */
    private JsonObject wallet(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        check("self".equals(text(order, "payment")), "payment.invalid");
        JsonObject account = member(p);
        BigDecimal due = due(order);
        check(number(account, "balance").compareTo(due) >= 0, "balance.insufficient");
        account.addProperty("balance", money(number(account, "balance").subtract(due)));
        settle(order, due);
        return tradeStatus(order);
    }

    /** Goods paid on delivery: the order goes to be shipped, nothing is paid yet. */
    private JsonObject cashOnDelivery(Map<String, String> p) {
        JsonObject order = order(p);
        if (order == null) {
            return null;
        }
        unpaid(order);
        check(order.has("payment") && text(order, "payment").isEmpty(), "payment.invalid");
        settle(order, BigDecimal.ZERO);
        return tradeStatus(order);
    }

    /**
     * The order is bought: the deals' stock goes down, a cloud-buy deal gives the order the member's
     * number in its draw and, once paid, each unit of a deal that is not goods gets a coupon.
     */
    private void settle(JsonObject order, BigDecimal paid) {
        order.addProperty("status", goods(order) ? "WAIT_SELLER_SEND_GOODS" : "TRADE_FINISHED");
        order.addProperty("paidAmount", money(paid));
        order.addProperty("buyTime", String.valueOf(now()));
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject line = item.getAsJsonObject();
            JsonObject deal = deal(text(line, "productId"));
            int units = line.get("quantity").getAsInt();
            deal.addProperty("surplus", number(deal, "surplus").intValue() - units);
            deal.addProperty("soldCount", number(deal, "soldCount").intValue() + units);
            if ("1".equals(text(deal, "yungou"))) {
                order.addProperty("yungouNumber", digits(8));
                entries("yungouEntries", text(order, "account")).add(entry(deal, text(order, "yungouNumber")));
            }
            for (int i = 0; paid.signum() > 0 && !"stuff".equals(text(line, "type")) && i < units; i++) {
                JsonObject coupon = new JsonObject();
                coupon.addProperty("number", digits(12));
                coupon.add("code", coupon.get("number"));
                coupon.addProperty("password", digits(6));
                coupon.add("orderId", order.get("id"));
                coupon.add("productId", line.get("productId"));
                coupon.add("account", order.get("account"));
                coupon.addProperty("count", "1");
                coupon.addProperty("status", "0");
                coupon.addProperty("expireTime", String.valueOf(now() + 90 * 86400));
                coupons.add(coupon);
            }
        }
    }

    /** A prize deal's lottery code for the member's prize phone: one a member, texted to it. */
    private JsonObject prizeCode(Map<String, String> p) {
        JsonObject account = member(p);
        JsonObject deal = deal(p.get("id"));
        check(deal != null && "prize".equals(text(deal, "type")), "not.found");
        check(!text(account, "prizePhone").isEmpty(), "prize.phone");
        JsonArray mine = entries("prizeEntries", text(account, "id"));
        JsonObject entry = null;
        for (JsonElement code : mine) {
            if (text(code.getAsJsonObject(), "deal").equals(text(deal, "id"))) {
                entry = code.getAsJsonObject();
            }
        }
        if (entry == null) {
            entry = entry(deal, digits(8));
            mine.add(entry);
            System.out.println("[backend] prize code to " + text(account, "prizePhone") + ": " + text(entry, "number"));
        }
        JsonObject prize = new JsonObject();
        prize.add("title", deal.get("title"));
        prize.addProperty("message", "抽奖码已发送至" + text(account, "prizePhone"));
        prize.add("code", entry.get("number"));
        return Backend.ok(Backend.OK, "prize", prize);
    }

    /** The member's lottery or cloud-buy entries (key), as the member's lists show them. */
    private JsonArray entries(String key, String member) {
        JsonObject all = backend.data.getAsJsonObject(key);
        if (!all.has(member)) {
            all.add(member, new JsonArray());
        }
        return all.getAsJsonArray(member);
    }

    /** An entry of a lottery or cloud buy: the deal and the member's number. */
    private static JsonObject entry(JsonObject deal, String number) {
        JsonObject entry = new JsonObject();
        entry.add("deal", deal.get("id"));
        entry.addProperty("number", number);
        return entry;
    }

    /** One more unit of a deal in the cart, or cart_num units. */
    private JsonObject addToCart(Map<String, String> p) {
        Map<String, Integer> cart = cartOf(p);
        String id = p.get("product_id");
        int units = p.containsKey("cart_num") ? count(p.get("cart_num")) : cart.getOrDefault(id, 0) + 1;
        line(id, String.valueOf(units), Collections.<String, String>emptyMap());
        cart.put(id, units);
        return Backend.ok(Backend.OK, "data", null);
    }

    /** One unit less (reduce=1), never below one, or the whole row (reduce=0). */
    private JsonObject reduceCart(Map<String, String> p) {
        Map<String, Integer> cart = cartOf(p);
        String id = p.get("product_id");
        check(cart.containsKey(id), "not.found");
        if ("1".equals(p.get("reduce"))) {
            check(cart.get(id) > 1, "amount.invalid");
            cart.put(id, cart.get(id) - 1);
        } else {
            cart.remove(id);
        }
        return Backend.ok(Backend.OK, "data", null);
    }

    private JsonObject cart(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, Integer> row : cartOf(p).entrySet()) {
            JsonObject deal = deal(row.getKey());
            JsonObject item = new JsonObject();
            item.add("id", deal.get("id"));
            item.add("productId", deal.get("id"));
            for (String field : new String[] {"title", "name", "image", "price", "type", "weight"}) {
                item.add(field, deal.get(field));
            }
            item.addProperty("amount", row.getValue());
            item.addProperty("count", row.getValue());
            item.addProperty("minAmount", 1);
            item.add("maxAmount", deal.get("maxNum"));
            item.add("stock", deal.get("surplus"));
            item.addProperty("unit", text(deal, "weightUnit"));
            item.add("stuffTypes", deal.has("stuffTypes") ? deal.get("stuffTypes") : new JsonArray());
            rows.add(item);
        }
        int page = Math.max(1, count(p.get("page")));
        JsonArray items = Backend.slice(rows, page, CART_PAGE);
        JsonObject cart = new JsonObject();
        cart.add("items", items);
        cart.addProperty("totalCount", rows.size());
        cart.addProperty("pageSize", CART_PAGE);
        cart.addProperty("currentPage", page);
        cart.addProperty("pageCount", Math.max(1, (rows.size() + CART_PAGE - 1) / CART_PAGE));
        return Backend.ok(Backend.OK, "cart", cart);
    }

    private Map<String, Integer> cartOf(Map<String, String> p) {
        return carts.computeIfAbsent(text(member(p), "id"), id -> new LinkedHashMap<String, Integer>());
    }

    /** The deal of the id, or null. */
    private JsonObject deal(String id) {
        return backend.find("deals", id);
    }

    /** The member's order of the "order" param, or null when it is not an order kept here. */
    private JsonObject order(Map<String, String> p) {
        for (JsonObject order : orders) {
            if (text(order, "id").equals(p.get("order"))) {
                check(text(order, "account").equals(text(member(p), "id")), "not.found");
                return order;
            }
        }
        return null;
    }

    private JsonObject member(Map<String, String> p) {
        JsonObject account = backend.account(p);
        check(account != null, "member.nologin");
        return account;
    }

    /** Refuses an order that is paid, or a time-limited one left unpaid too long. */
    private static void unpaid(JsonObject order) {
        check("WAIT_BUYER_PAY".equals(text(order, "status")), "order.paid");
        check(!"1".equals(text(order, "timeLimited")) || now() - Long.parseLong(text(order, "createTime")) <= PAY_WITHIN,
                "order.expired");
    }

    private boolean offered(JsonObject order, JsonObject payment) {
        return !text(payment, "code").isEmpty() || goods(order);
    }

    private static boolean goods(JsonObject order) {
        for (JsonElement item : order.getAsJsonArray("items")) {
            if ("stuff".equals(text(item.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return false;
    }

    /** The first weight's price, and the extra price for each extra weight begun; in grams. */
    private BigDecimal freight(JsonObject order, JsonObject express) {
        BigDecimal grams = BigDecimal.ZERO;
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject deal = deal(text(item.getAsJsonObject(), "productId"));
            if ("stuff".equals(text(deal, "type"))) {
                BigDecimal weight = number(deal, "weight").multiply(BigDecimal.valueOf(text(deal, "weightUnit").isEmpty() ? 1000 : 1));
                grams = grams.add(weight.multiply(number(item.getAsJsonObject(), "quantity")));
            }
        }
        BigDecimal over = grams.subtract(number(express, "firstWeight"));
        BigDecimal steps = over.signum() > 0 ? over.divide(number(express, "extraWeight"), 0, RoundingMode.CEILING) : BigDecimal.ZERO;
        return number(express, "firstPrice").add(number(express, "extraPrice").multiply(steps));
    }

    private static BigDecimal due(JsonObject order) {
        return number(order, "totalPrice").add(number(order, "freight"));
    }

    /** What a channel takes: all that is due, or what the balance leaves when mixed with it. */
    private BigDecimal channelPart(Map<String, String> p, JsonObject order) {
        boolean mixed = order.has("mixed") && order.get("mixed").getAsBoolean();
        return mixed ? due(order).subtract(number(member(p), "balance")).max(BigDecimal.ZERO) : due(order);
    }

    /** An order's trade status under both names the pay screens read it by. */
    private static JsonObject tradeStatus(JsonObject order) {
        JsonObject status = new JsonObject();
        status.add("tradeStatus", order.get("status"));
        JsonObject reply = done();
        reply.add("orderStatus", status);
        reply.add("statusInfo", status);
        return reply;
    }

    /** Success as the pay screens read it: an empty status and an empty error. */
    private static JsonObject done() {
        return Backend.ok(Backend.BLANK, "error", new JsonPrimitive(""));
    }

    /** The order as the app reads it. */
    private static JsonObject view(JsonObject order) {
        JsonObject view = order.deepCopy();
        view.remove("account");
        return view;
    }

    private static JsonObject consignee(JsonObject address) {
        JsonObject consignee = address.deepCopy();
        consignee.remove("account");
        consignee.add("region", consignee.get("area"));
        return consignee;
    }

    private static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static BigDecimal number(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value == null || value.isJsonNull() ? BigDecimal.ZERO : value.getAsBigDecimal();
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String digits(int length) {
        StringBuilder digits = new StringBuilder();
        while (digits.length() < length) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
