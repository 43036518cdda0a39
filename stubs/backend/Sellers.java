/* Routes of the server replacement for merchants, their branches and bills. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import desire.MD5Util;

class Sellers {
    private static final int PAGE_SIZE = 3;
    /** The product id of a bill-payment order, as the order list reads it. */
    private static final String PAY_BILL = "99999";

    private final Backend backend;
    /** Bill orders made through /order/create_paybill, by id. */
    private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
    private int lastOrder = 700000;

    private Sellers(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Sellers s = new Sellers(backend);
        backend.route("/seller/all", s::list);
        backend.route("/seller/info", s::info);
        backend.route("/product/branchlist", s::branches);
        backend.route("/order/create_paybill", s::createBill);
        backend.route("/payment/all", s::payments);
        backend.route("/order/put", s::put);
        backend.route("/payment/gateway", s::gateway);
        backend.route("/payment/wallet", s::wallet);
        backend.route("/order/info", s::orderInfo);
    }

    /**
     * A page of a city's sellers, filtered by region, street ("0" for the whole region), category
     * (a group id takes its children too) or keyword, sorted by distance or price.
     */
    private JsonObject list(Map<String, String> p) {
        double[] from = Deals.location(p.get("location"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : backend.data.getAsJsonArray("sellers")) {
            JsonObject s = item.getAsJsonObject();
            if ((p.get("city") == null || p.get("city").equals(s.get("city").getAsString()))
                    && Deals.matches(p.get("region"), s, "region") && Deals.matches(p.get("street"), s, "street")
                    && (Deals.matches(p.get("catalog"), s, "catalog")
                        || p.get("catalog").equals(parentCategory(s.get("catalog").getAsString())))
                    && (p.get("kw") == null || s.get("name").getAsString().contains(p.get("kw")))) {
                found.add(row(s, from));
            }
        }
        if ("location".equals(p.get("sort")) && from != null) {
            found.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
        } else if ("price".equals(p.get("sort"))) {
            found.sort(Comparator.comparingDouble(s -> s.get("averagePrice").getAsDouble()));
        }
        JsonObject page = page(found, p.get("page"), "items");
        if (page == null) {
            return Backend.fail("page.end");
        }
        JsonObject reply = Backend.ok(Backend.OK, "branches", page);
        reply.add("data", page);
        return reply;
    }

    /** A seller with its rating, deals and comments. */
    private JsonObject info(Map<String, String> p) {
        JsonObject seller = backend.find("sellers", p.get("id"));
        if (seller == null) {
            return Backend.fail("not.found");
        }
        JsonObject info = row(seller, null);
        JsonArray deals = new JsonArray();
        for (JsonElement deal : backend.data.getAsJsonArray("deals")) {
            JsonElement sellerId = deal.getAsJsonObject().get("sellerId");
            if (sellerId != null && sellerId.getAsString().equals(seller.get("id").getAsString())) {
                deals.add(deal);
            }
        }
        info.add("deals", deals);
        return Backend.ok(Backend.OK, "data", info);
    }

    /** A seller and its branches, a page at a time. */
    private JsonObject branches(Map<String, String> p) {
        String id = p.get("sellerid");
        if (backend.find("sellers", id) == null) {
            return Backend.fail("not.found");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : backend.data.getAsJsonArray("sellers")) {
            JsonObject s = item.getAsJsonObject();
            if (id.equals(s.get("id").getAsString()) || (s.has("parent") && id.equals(s.get("parent").getAsString()))) {
                found.add(row(s, null));
            }
        }
        JsonObject page = page(found, p.get("page"), "sellers");
        if (page == null) {
            return Backend.fail("page.end");
        }
        page.add("page", page.get("currentPage"));
        return Backend.ok(Backend.OK, "data", page);
    }

    /** An unpaid order for paying a bill of the given amount at a seller that takes bills. */
    private JsonObject createBill(Map<String, String> p) {
        JsonObject seller = backend.find("sellers", p.get("sid"));
        if (seller == null) {
            return Backend.fail("not.found");
        }
        if (!seller.has("payConfig")) {
            return Backend.fail("paybill.closed");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(p.get("bill_money").trim());
        } catch (RuntimeException e) {
            money = BigDecimal.ZERO;
        }
        if (money.signum() <= 0 || money.scale() > 2) {
            return Backend.fail("paybill.money");
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(++lastOrder));
        order.addProperty("productId", PAY_BILL);
        order.addProperty("productName", seller.get("name").getAsString());
        order.addProperty("amount", money.toPlainString());
        order.addProperty("price", money.toPlainString());
        order.addProperty("totalPrice", money.toPlainString());
        order.addProperty("quantity", "1");
        order.addProperty("paidAmount", "0");
        order.addProperty("paid", "0");
        order.addProperty("status", "WAIT_BUYER_PAY");
        order.addProperty("orderTime", String.valueOf(System.currentTimeMillis() / 1000));
        order.add("attrs", new JsonArray());
        JsonObject shop = new JsonObject();
        for (String key : new String[] {"id", "name", "address", "phone"}) {
            shop.add(key, seller.get(key));
        }
        order.add("seller", shop);
        orders.put(order.get("id").getAsString(), order);
        return Backend.ok(Backend.OK, "data", order.deepCopy());
    }

    /** The payment methods; the pay screens check for an empty message. */
    private JsonObject payments(Map<String, String> p) {
        JsonObject info = new JsonObject();
        info.add("methods", backend.data.get("payments"));
        info.add("payments", backend.data.get("payments"));
        JsonObject reply = blank(Backend.ok(Backend.OK, "orderInfo", info));
        reply.add("data", info);
        return reply;
    }

    /** Sets the payment method of an unpaid order. */
    private JsonObject put(Map<String, String> p) {
        JsonObject order = orders.get(p.get("order"));
        if (order == null) {
            return Backend.fail("not.found");
        }
        if (!"0".equals(order.get("paid").getAsString())) {
            return Backend.fail("order.paid");
        }
        JsonObject payment = backend.find("payments", p.get("payment_id"));
        if (payment == null) {
            return Backend.fail("payment.invalid");
        }
        order.addProperty("payment", payment.get("code").getAsString());
        order.addProperty("mixed", "1".equals(p.get("is_mixed")));
        return blank(Backend.ok(Backend.OK, "data", null));
    }

    /**
     * What the chosen third-party channel needs to pay the order: a pay string under the names the
     * pay screens read, and for WeChat its request fields. The payment itself never completes
     * here: the channels are stand-ins.
     */
    private JsonObject gateway(Map<String, String> p) {
        JsonObject order = orders.get(p.get("order"));
        if (order == null) {
            return Backend.fail("not.found");
        }
        if (!order.has("payment") || "self".equals(order.get("payment").getAsString())) {
            return Backend.fail("payment.invalid");
        }
        String pay = "out_trade_no=" + order.get("id").getAsString() + "&subject=" + order.get("productName").getAsString()
                + "&total_fee=" + order.get("amount").getAsString() + "&channel=" + order.get("payment").getAsString();
        JsonObject reply = blank(Backend.ok(Backend.OK, "payUrl", null));
        for (String name : new String[] {"payUrl", "payData", "payload", "data"}) {
            reply.addProperty(name, pay);
        }
        if ("wxapppay".equals(order.get("payment").getAsString())) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            reply.addProperty("prepayId", "wx" + order.get("id").getAsString());
            reply.addProperty("packageValue", "Sign=WXPay");
            reply.addProperty("nonceStr", nonce);
            reply.addProperty("timeStamp", time);
            reply.addProperty("sign", MD5Util.md5("wx" + order.get("id").getAsString() + nonce + time));
        }
        return reply;
    }

    /** Pays the whole order from the logged-in member's balance. */
    private JsonObject wallet(Map<String, String> p) {
        JsonObject member = backend.account(p);
        if (member == null) {
            return Backend.fail("member.nologin");
        }
        JsonObject order = orders.get(p.get("order"));
        if (order == null) {
            return Backend.fail("not.found");
        }
        if (!"0".equals(order.get("paid").getAsString())) {
            return Backend.fail("order.paid");
        }
        BigDecimal amount = new BigDecimal(order.get("amount").getAsString());
        BigDecimal balance = new BigDecimal(member.get("balance").getAsString());
        if (balance.compareTo(amount) < 0) {
            return Backend.fail("balance.insufficient");
        }
        member.addProperty("balance", balance.subtract(amount).toPlainString());
        order.addProperty("paid", "1");
        order.addProperty("paidAmount", amount.toPlainString());
        order.addProperty("status", "TRADE_FINISHED");
        order.addProperty("payment", "self");
        JsonObject status = new JsonObject();
        status.addProperty("tradeStatus", "TRADE_FINISHED");
        JsonObject reply = blank(Backend.ok(Backend.OK, "orderStatus", status));
        reply.add("statusInfo", status);
        return reply;
    }

    private JsonObject orderInfo(Map<String, String> p) {
        JsonObject order = orders.get(p.get("order"));
        if (order == null) {
            return Backend.fail("not.found");
        }
        JsonObject reply = Backend.ok(Backend.OK, "order", order.deepCopy());
        reply.add("data", order.deepCopy());
        return reply;
    }

    /** A list row: the seller with its rating from its comments, and its distance when known. */
    private static JsonObject row(JsonObject seller, double[] from) {
        JsonObject row = seller.deepCopy();
        JsonArray comments = seller.getAsJsonArray("comments");
        double sum = 0;
        for (JsonElement c : comments) {
            sum += c.getAsJsonObject().get("score").getAsDouble();
        }
        double rating = comments.size() == 0 ? 0 : Math.round(sum * 10 / comments.size()) / 10.0;
        row.addProperty("rating", rating);
        row.addProperty("score", rating);
        row.addProperty("ratingCount", comments.size());
        if (from != null) {
            row.addProperty("distance", String.valueOf(Math.round(Deals.metres(from,
                    row.get("longitude").getAsDouble(), row.get("latitude").getAsDouble()))));
        }
        return row;
    }

    /** The id of the category group a category belongs to, or null. */
    private String parentCategory(String id) {
        for (JsonElement group : backend.data.getAsJsonArray("categories")) {
            for (JsonElement child : group.getAsJsonObject().getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return group.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        return null;
    }

    /** The page asked for (the first by default), under the given list name; null past the last. */
    private static JsonObject page(List<JsonObject> items, String number, String listName) {
        int pageCount = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = number == null ? 1 : Math.max(1, Integer.parseInt(number));
        if (current > pageCount) {
            return null;
        }
        JsonObject page = new JsonObject();
        page.add(listName, Backend.slice(items, current, PAGE_SIZE));
        page.addProperty("currentPage", current);
        page.addProperty("pageCount", pageCount);
        page.addProperty("pageSize", PAGE_SIZE);
        return page;
    }

    /** Sets the message and error a pay screen checks for emptiness. */
    private static JsonObject blank(JsonObject reply) {
        reply.addProperty("message", Backend.BLANK);
        reply.addProperty("error", Backend.BLANK);
        return reply;
    }
}
