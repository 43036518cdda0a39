/* Routes of the server replacement for orders, coupons and their checks. */
package backend;

import static backend.Backend.now;
import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A member's orders and coupons: the ones Shop keeps (what the member bought) and the ones this
 * file's data adds to them. An order is listed with its deal joined in, as the app asks for it;
 * unpaid orders may be deleted, goods that came may be confirmed, a finished order reviewed once.
 * A merchant checks and uses up the coupons of its own seller's deals, by number and password or
 * by the QR code of both; a coupon is used once, and not after its expiry.
 */
class Orders {

    private static final List<String> UNPAID = Arrays.asList("WAIT_BUYER_PAY", "__CREATE__", "_TimeLimit_");
    /** An order whose money went back: its coupons are void. */
    private static final String REFUNDED = "TRADE_CLOSED";

    private final Backend backend;

    private Orders(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Orders o = new Orders(backend);
        o.seed("memberOrders", Shop.orders, "id");
        o.seed("memberCoupons", Shop.coupons, "number");
        backend.serve("/order/mine", o::mine);
        backend.serve("/order/info", o::info);
        backend.serve("/order/order_delete", o::delete);
        backend.serve("/order/confirm", o::confirm);
        backend.serve("/comment/save", o::comment);
        backend.serve("/coupon/mine", o::coupons);
        backend.serve("/coupon/ckcoupon", o::check);
        backend.serve("/coupon/consume", o::consume);
        backend.serve("/coupon/info", o::scan);
    }

    /** Adds the data's orders or coupons to Shop's, once. */
    private void seed(String key, List<JsonObject> into, String idField) {
        for (JsonElement item : backend.data.getAsJsonArray(key)) {
            boolean known = false;
            for (JsonObject kept : into) {
                known |= text(kept, idField).equals(text(item.getAsJsonObject(), idField));
            }
            if (!known) {
                into.add(item.getAsJsonObject().deepCopy());
            }
        }
    }

    /** A page of the member's orders of a tab (paid = all, no, yes or refund), newest first. */
    private JsonObject mine(Map<String, String> p) {
        String id = text(member(p), "id");
        String tab = p.getOrDefault("paid", "all");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject order : Shop.orders) {
            if (text(order, "account").equals(id) && inTab(tab, status(order))) {
                found.add(order);
            }
        }
        found.sort(Comparator.<JsonObject>comparingLong(o -> number(o, "createTime")).thenComparingLong(o -> number(o, "id")).reversed());
        int size = backend.data.get("orderPageSize").getAsInt();
        int page = Math.max(1, (int) number(p.get("page")));
        int pages = Math.max(1, (found.size() + size - 1) / size);
        JsonArray orders = new JsonArray();
        for (JsonElement order : Backend.slice(found, page, size)) {
            orders.add(view(order.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("orders", orders);
        data.addProperty("page", page);
        data.addProperty("pageCount", pages);
        data.addProperty("pageSize", size);
        data.addProperty("totalCount", found.size());
        data.addProperty("pageInfo", page + "/" + pages);
        return Backend.ok(Backend.OK, "data", data);
    }

    /** Whether an order of the status shows in the tab (paid = all, no, yes or refund). */
    private static boolean inTab(String tab, String status) {
        return "no".equals(tab) ? UNPAID.contains(status)
                : "yes".equals(tab) ? !UNPAID.contains(status) && !REFUNDED.equals(status)
                : !"refund".equals(tab) || REFUNDED.equals(status);
    }

    /** The hub's counts of the member's orders paid (the "yes" tab) and coupons still usable. */
    static void count(JsonObject member) {
        int paid = 0, usable = 0;
        for (JsonObject order : Shop.orders) {
            paid += text(order, "account").equals(text(member, "id")) && inTab("yes", status(order)) ? 1 : 0;
        }
        for (JsonObject coupon : Shop.coupons) {
            usable += text(coupon, "account").equals(text(member, "id")) && "0".equals(state(coupon)) ? 1 : 0;
        }
        member.addProperty("paidOrderCount", paid);
        member.addProperty("couponCount", usable);
    }

    /** An order with its product joined in; the pay screens' plain requests go on to Shop. */
    private JsonObject info(Map<String, String> p) {
        boolean joined = p.getOrDefault("rps-join", "").startsWith("(/product/info)");
        JsonObject order = joined && backend.account(p) != null ? order(p.get("order"), p) : null;
        if (order == null) {
            return Backend.fail("not.found");
        }
        JsonObject reply = Backend.ok(Backend.OK, "data", view(order));
        reply.add("order", reply.get("data"));
        return reply;
    }

    /** Deletes unpaid orders, all of the given ids or none: a deleted order is no member's. */
    private JsonObject delete(Map<String, String> p) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        for (String id : p.getOrDefault("orderid", "").split("\\|")) {
            JsonObject order = order(id, p);
            Backend.check(order != null, "not.found");
            Backend.check(UNPAID.contains(status(order)), "order.paid");
            orders.add(order);
        }
        for (JsonObject order : orders) {
            order.remove("account");
        }
        return Backend.ok(Backend.OK, "data", null);
    }

    /** The goods of a shipped order came: the trade is finished. */
    private JsonObject confirm(Map<String, String> p) {
        JsonObject order = order(p.get("order"), p);
        Backend.check(order != null, "not.found");
        Backend.check("WAIT_BUYER_CONFIRM_GOODS".equals(status(order)), "order.confirm");
        order.addProperty("status", "TRADE_FINISHED");
        return Backend.ok(Backend.OK, "data", null);
    }

    /**
     * A review of a finished order, once, for each deal it holds; it joins the deal's reviews. The
     * photo comes as a picture uploaded with it: the review shows it as its image.
     */
    private JsonObject comment(Map<String, String> p) {
        JsonObject account = member(p);
        JsonObject order = order(p.get("order"), p);
        Backend.check(order != null, "not.found");
        Backend.check("1".equals(commentable(order)), "comment.closed");
        int score = (int) number(p.get("score"));
        String content = p.getOrDefault("content", "").trim();
        Backend.check(score >= 1 && score <= 5 && !content.isEmpty(), "param.missing");
        long now = now();
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject review = new JsonObject();
            review.add("product", item.getAsJsonObject().get("productId"));
            review.add("userName", account.get("userName"));
            review.addProperty("anonymousFlag", "1".equals(p.get("anonymous")) ? "1" : "0");
            review.addProperty("rating", score);
            review.addProperty("time", now);
            review.addProperty("content", content);
            review.addProperty("bizReply", "");
            review.addProperty("image", p.getOrDefault("commentimg", ""));
            backend.data.getAsJsonArray("reviews").asList().add(0, review);
        }
        order.addProperty("commented", true);
        return Backend.ok(Backend.OK, "data", null);
    }

    /** A page of the member's coupons that can still be used, newest first. */
    private JsonObject coupons(Map<String, String> p) {
        String id = text(member(p), "id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject coupon : Shop.coupons) {
            if (text(coupon, "account").equals(id) && "0".equals(state(coupon))) {
                found.add(0, coupon);
            }
        }
        int size = backend.data.get("couponPageSize").getAsInt();
        int page = Math.max(1, (int) number(p.get("page")));
        JsonArray coupons = new JsonArray();
        for (JsonElement coupon : Backend.slice(found, page, size)) {
            coupons.add(couponView(coupon.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("coupons", coupons);
        data.addProperty("currentPage", page);
        data.addProperty("pageSize", size);
        data.addProperty("totalPages", Math.max(1, (found.size() + size - 1) / size));
        return Backend.ok(Backend.OK, "data", data);
    }

    /** A merchant's check of a coupon: its state, 0 usable, 1 used, 2 expired, 3 void. */
    private JsonObject check(Map<String, String> p) {
        JsonObject coupon = merchantCoupon(p.get("number"), p.get("password"), p);
        JsonObject reply = Backend.ok(Backend.OK, "coupon", couponView(coupon));
        reply.addProperty("message", "ok");
        return reply;
    }

    /** Uses up a usable coupon of the merchant's. */
    private JsonObject consume(Map<String, String> p) {
        JsonObject coupon = use(p.get("number"), p.get("password"), p);
        JsonObject reply = Backend.ok(Backend.OK, "data", coupon.get("number"));
        reply.addProperty("message", "ok");
        return reply;
    }

    /** The QR code holds number#password: the scan uses the coupon up and tells what it was for. */
    private JsonObject scan(Map<String, String> p) {
        JsonObject coupon = use(p.get("number"), p.get("password"), p);
        JsonObject view = couponView(coupon);
        JsonObject deal = new JsonObject();
        deal.add("name", view.getAsJsonObject("deal").get("name"));
        deal.add("quantity", coupon.get("count"));
        deal.add("items", view.get("items"));
        JsonObject reply = Backend.ok(Backend.OK, "data", coupon.get("number"));
        reply.addProperty("message", "ok");
        reply.add("deal", deal);
        return reply;
    }

    private JsonObject use(String number, String password, Map<String, String> p) {
        JsonObject coupon = merchantCoupon(number, password, p);
        String state = state(coupon);
        Backend.check(!"1".equals(state), "coupon.used");
        Backend.check(!"2".equals(state), "coupon.expired");
        Backend.check(!"3".equals(state), "coupon.invalid");
        coupon.addProperty("status", "1");
        coupon.addProperty("usedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return coupon;
    }

    /** The coupon of the number and password, of a deal of the seller the member runs. */
    private JsonObject merchantCoupon(String number, String password, Map<String, String> p) {
        JsonObject account = member(p);
        for (JsonObject coupon : Shop.coupons) {
            if (text(coupon, "number").equals(number) && text(coupon, "password").equals(password)) {
                JsonObject sellers = backend.data.getAsJsonObject("sellerAccounts");
                String seller = sellers.has(text(account, "id")) ? sellers.get(text(account, "id")).getAsString() : "";
                Backend.check(seller.equals(text(deal(text(coupon, "productId")), "sellerId")), "coupon.seller");
                return coupon;
            }
        }
        throw new Backend.Refusal("coupon.notfound");
    }

    /** A coupon's state as the app reads it: a usable one past its expiry is expired. */
    private static String state(JsonObject coupon) {
        JsonObject order = null;
        for (JsonObject o : Shop.orders) {
            order = text(o, "id").equals(text(coupon, "orderId")) ? o : order;
        }
        if (order != null && REFUNDED.equals(text(order, "status"))) {
            return "3";
        }
        return "0".equals(text(coupon, "status")) && number(coupon, "expireTime") < now() ? "2" : text(coupon, "status");
    }

    private JsonObject couponView(JsonObject coupon) {
        JsonObject view = coupon.deepCopy();
        view.remove("account");
        view.addProperty("status", state(coupon));
        JsonObject deal = deal(text(coupon, "productId"));
        JsonObject shown = new JsonObject();
        for (String field : new String[] {"id", "name", "title", "price", "image", "sellerName"}) {
            shown.add(field, deal.get(field));
        }
        JsonObject seller = backend.find("sellers", text(deal, "sellerId"));
        if (seller != null) {
            shown.add("sellerName", seller.get("name"));
            shown.add("sellerAddress", seller.get("address"));
            shown.add("sellerPhone", seller.get("phone"));
        }
        view.add("deal", shown);
        JsonArray items = new JsonArray();
        JsonObject order = null;
        for (JsonObject o : Shop.orders) {
            order = text(o, "id").equals(text(coupon, "orderId")) ? o : order;
        }
        for (JsonElement line : order == null ? new JsonArray() : order.getAsJsonArray("items")) {
            if (text(line.getAsJsonObject(), "productId").equals(text(coupon, "productId"))) {
                items.addAll(line.getAsJsonObject().getAsJsonArray("attrs"));
            }
        }
        view.add("items", items);
        return view;
    }

    /** The order as the app reads it, with its deal joined in under both names the app reads. */
    private JsonObject view(JsonObject order) {
        JsonObject view = order.deepCopy();
        view.remove("account");
        view.remove("items");
        String status = status(order);
        view.addProperty("status", status);
        view.addProperty("statusText", statusText(status));
        view.addProperty("commentable", commentable(order));
        boolean usable = false;
        for (JsonObject coupon : Shop.coupons) {
            usable |= text(coupon, "orderId").equals(text(order, "id")) && "0".equals(state(coupon));
        }
        view.addProperty("refundable", usable ? "1" : "0");
        view.add("count", order.get("quantity"));
        if (!view.has("buyTime")) {
            view.add("buyTime", order.get("createTime"));
        }
        JsonObject product = product(text(order, "productId"));
        view.add("product", product);
        view.add("deal", product);
        return view;
    }

    /**
     * The deal in the words of the product join: price is what it was worth, nowPrice what it
     * sells at; tags carry their text; the intro is the deal's title where it has none.
     */
    private JsonObject product(String id) {
        JsonObject deal = deal(id);
        JsonObject product = new JsonObject();
        for (String field : new String[] {"id", "name", "title", "image", "type", "timeLimited", "weight", "weightUnit",
                "surplus", "timeRemain", "isCountdown", "needKnow", "yungou", "sellerId", "sellerName"}) {
            if (deal.has(field)) {
                product.add(field, deal.get(field));
            }
        }
        product.add("nowPrice", deal.get("price"));
        product.add("price", deal.has("marketPrice") ? deal.get("marketPrice") : deal.get("price"));
        product.add("intro", deal.has("intro") ? deal.get("intro") : deal.get("title"));
        product.add("subTitle", deal.get("title"));
        product.add("imageUrl", deal.get("image"));
        JsonArray tags = new JsonArray();
        for (JsonElement tag : deal.has("tags") ? deal.getAsJsonArray("tags") : new JsonArray()) {
            JsonObject shown = tag.getAsJsonObject().deepCopy();
            shown.add("text", shown.get("label"));
            tags.add(shown);
        }
        product.add("tags", tags);
        return product;
    }

    /** An unpaid order of a time-limited deal lapses after the time to pay. */
    private static String status(JsonObject order) {
        String status = text(order, "status");
        boolean lapsed = "1".equals(text(order, "timeLimited")) && now() - number(order, "createTime") > Shop.PAY_WITHIN;
        return "WAIT_BUYER_PAY".equals(status) && lapsed ? "_TimeLimit_" : status;
    }

    private static String statusText(String status) {
        switch (status) {
            case "WAIT_BUYER_PAY": return "等待付款";
            case "_TimeLimit_": return "订单已失效";
            case "WAIT_SELLER_SEND_GOODS": return "等待发货";
            case "WAIT_BUYER_CONFIRM_GOODS": return "等待收货";
            case "TRADE_FINISHED": return "交易完成";
            case REFUNDED: return "已退款";
            default: return "";
        }
    }

    private static String commentable(JsonObject order) {
        boolean commented = order.has("commented") && order.get("commented").getAsBoolean();
        return "TRADE_FINISHED".equals(status(order)) && !commented ? "1" : "0";
    }

    /** The member's order of the id, or null. */
    private JsonObject order(String id, Map<String, String> p) {
        String member = text(member(p), "id");
        for (JsonObject order : Shop.orders) {
            if (text(order, "id").equals(id) && text(order, "account").equals(member)) {
                return order;
            }
        }
        return null;
    }

    /** The deal of the id, or null. */
    private JsonObject deal(String id) {
        return backend.find("deals", id);
    }

    private JsonObject member(Map<String, String> p) {
        JsonObject account = backend.account(p);
        Backend.check(account != null, "member.nologin");
        return account;
    }

    private static long number(JsonObject item, String field) {
        return number(text(item, field));
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
