/* Routes of the server replacement for lotteries, cloud purchase, red envelopes and rebates. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A member's lottery and cloud-buy entries are deals with the number drawn for them; a deal's draw,
 * once made, names the winning number. Rebates are a rate of what invited friends spent.
 */
class Promotions {

    private static final Random random = new Random();

    private final Backend backend;
    /** The day each member last shook for a red envelope. */
    private final Map<String, LocalDate> shaken = new ConcurrentHashMap<String, LocalDate>();

    private Promotions(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Promotions a = new Promotions(backend);
        backend.route("/prize/plist", a::prizeList);
        backend.route("/prize/presult", a::prizeResult);
        backend.route("/yungou/getYunGouList", a::yungouList);
        backend.route("/yungou/getResult", a::yungouResult);
        backend.route("/hongbao/lottery", a::shake);
        backend.route("/rebate/getpercent", p -> Backend.ok(Backend.OK, "data", backend.data.get("rebateRates")));
        backend.route("/rebate/getsumlist", a::friends);
        backend.route("/rebate/getanybodylist", a::rebates);
    }

    private JsonObject prizeList(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        JsonArray all = deals(entries("prizeEntries", account));
        int page = number(p.get("page"), 1), size = 10;
        JsonObject data = new JsonObject();
        data.add("list", Backend.slice(all.asList(), page, size));
        data.addProperty("page", page);
        data.addProperty("pageCount", (all.size() + size - 1) / size);
        data.addProperty("hasNext", page * size < all.size());
        data.addProperty("pageSize", size);
        data.addProperty("total", all.size());
        return Backend.ok(Backend.OK, "data", data);
    }

    private JsonObject yungouList(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        int page = number(p.get("page"), 1), size = 10;
        JsonObject data = new JsonObject();
        data.add("items", Backend.slice(deals(entries("yungouEntries", account)).asList(), page, size));
        data.addProperty("count", size);
        data.addProperty("page", page);
        return Backend.ok(Backend.OK, "data", data);
    }

    /** The draw as the member sees it: still to come, lost or won. */
    private JsonObject prizeResult(Map<String, String> p) {
        JsonObject draw = draw("prizeEntries", p);
        if (draw == null) {
            return Backend.fail(backend.account(p) == null ? "member.nologin" : "not.found");
        }
        draw.addProperty("state", !draw.has("number") ? "unopen" : draw.get("won").getAsString().equals("yes") ? "prize" : "unprize");
        return Backend.ok(Backend.OK, "data", draw);
    }

    /** A cloud-buy's draw: state "3" once drawn, and whether the member won. */
    private JsonObject yungouResult(Map<String, String> p) {
        JsonObject draw = draw("yungouEntries", p);
        if (draw == null) {
            return Backend.fail(backend.account(p) == null ? "member.nologin" : "not.found");
        }
        draw.addProperty("state", draw.has("number") ? "3" : "1");
        return Backend.ok(Backend.OK, "data", draw);
    }

    /** Once a day a member shakes out one of the envelopes, paid into the balance. */
    private JsonObject shake(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (LocalDate.now().equals(shaken.put(account.get("id").getAsString(), LocalDate.now()))) {
            return Backend.fail("hongbao.done");
        }
        JsonArray envelopes = backend.data.getAsJsonArray("redEnvelopes");
        BigDecimal amount = envelopes.get(random.nextInt(envelopes.size())).getAsBigDecimal();
        account.addProperty("balance", account.get("balance").getAsBigDecimal().add(amount).setScale(2).toPlainString());
        return Backend.ok(Backend.OK, "message", new JsonPrimitive("恭喜您摇到" + amount + "元红包，已存入账户余额"));
    }

    /** The friends the member invited, each with the rebate earned on them so far. */
    private JsonObject friends(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        JsonArray all = new JsonArray();
        for (JsonObject invitation : invited(account).values()) {
            JsonObject member = backend.find("accounts", invitation.get("account").getAsString());
            BigDecimal money = BigDecimal.ZERO.setScale(2);
            for (JsonElement rebate : rebatesOf(member)) {
                money = money.add(rebate.getAsJsonObject().get("rebateMoney").getAsBigDecimal());
            }
            JsonObject friend = new JsonObject();
            friend.add("phone", member.get("phone"));
            friend.add("time", invitation.get("time"));
            friend.addProperty("role", seller(member) ? "商家" : "会员");
            friend.addProperty("money", money.toPlainString());
            all.add(friend);
        }
        int page = number(p.get("page"), 1), size = number(p.get("perpage"), 10);
        JsonObject data = new JsonObject();
        data.add("items", Backend.slice(all.asList(), page, size));
        data.addProperty("count", size);
        data.addProperty("currentPage", page);
        data.addProperty("totalPages", (all.size() + size - 1) / size);
        return Backend.ok(Backend.OK, "data", data);
    }

    /** The rebates earned on one invited friend, known by phone ("who"). */
    private JsonObject rebates(Map<String, String> p) {
        JsonObject account = backend.account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        }
        JsonObject invitation = invited(account).get(p.get("who"));
        if (invitation == null) {
            return Backend.fail("not.found");
        }
        JsonArray all = rebatesOf(backend.find("accounts", invitation.get("account").getAsString()));
        int page = number(p.get("page"), 1), size = number(p.get("perpage"), 10);
        JsonObject data = new JsonObject();
        data.add("items", Backend.slice(all.asList(), page, size));
        data.addProperty("currentPage", page);
        data.addProperty("pageSize", size);
        data.addProperty("totalPages", (all.size() + size - 1) / size);
        return Backend.ok(Backend.OK, "data", data);
    }

    /**
     * The member's invitations by the friend's phone: those the data holds, and members who
     * registered giving the member's phone as their inviter.
     */
    private Map<String, JsonObject> invited(JsonObject account) {
        Map<String, JsonObject> invitations = new LinkedHashMap<String, JsonObject>();
        for (JsonElement invitation : entries("invitations", account)) {
            JsonObject member = backend.find("accounts", invitation.getAsJsonObject().get("account").getAsString());
            invitations.put(member.get("phone").getAsString(), invitation.getAsJsonObject());
        }
        for (JsonElement member : backend.data.getAsJsonArray("accounts")) {
            if (account.has("phone") && account.get("phone").equals(member.getAsJsonObject().get("inviter"))) {
                JsonObject invitation = new JsonObject();
                invitation.add("account", member.getAsJsonObject().get("id"));
                invitations.put(member.getAsJsonObject().get("phone").getAsString(), invitation);
            }
        }
        return invitations;
    }

    /** What a member spent, each with the rebate at the rate of the member's role. */
    private JsonArray rebatesOf(JsonObject member) {
        BigDecimal rate = backend.data.getAsJsonObject("rebateRates").get(seller(member) ? "merchantRate" : "memberRate").getAsBigDecimal();
        JsonElement spent = backend.data.getAsJsonObject("spending").get(member.get("id").getAsString());
        JsonArray rebates = new JsonArray();
        for (JsonElement cost : spent == null ? new JsonArray() : spent.getAsJsonArray()) {
            JsonObject rebate = cost.getAsJsonObject().deepCopy();
            BigDecimal money = rebate.get("costMoney").getAsBigDecimal();
            rebate.addProperty("rebateMoney", money.multiply(rate).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString());
            rebates.add(rebate);
        }
        return rebates;
    }

    private static boolean seller(JsonObject member) {
        return "6".equals(member.get("roleId").getAsString());
    }

    /** The member's list under a key of the data kept by member id (empty when there is none). */
    private JsonArray entries(String key, JsonObject account) {
        JsonElement mine = backend.data.getAsJsonObject(key).get(account.get("id").getAsString());
        return mine == null ? new JsonArray() : mine.getAsJsonArray();
    }

    /** The deals of the entries, as rows: id, title and image. */
    private JsonArray deals(JsonArray entries) {
        JsonArray rows = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject deal = backend.find("deals", entry.getAsJsonObject().get("deal").getAsString());
            JsonObject row = new JsonObject();
            row.add("id", deal.get("id"));
            row.add("title", deal.get("title"));
            row.add("image", deal.get("image"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The draw of the deal "pid" for the logged-in member: the winning number, the winner's name
     * and phone, and whether the member "won"; no number until drawn. Null if the member has no
     * entry for the deal.
     */
    private JsonObject draw(String key, Map<String, String> p) {
        JsonObject account = backend.account(p), mine = null, draw = new JsonObject();
        JsonElement number = backend.data.getAsJsonObject("draws").get(p.get("pid"));
        for (Map.Entry<String, JsonElement> member : backend.data.getAsJsonObject(key).entrySet()) {
            for (JsonElement item : member.getValue().getAsJsonArray()) {
                JsonObject entry = item.getAsJsonObject();
                if (!entry.get("deal").getAsString().equals(p.get("pid"))) {
                    continue;
                } else if (account != null && member.getKey().equals(account.get("id").getAsString())) {
                    mine = entry;
                }
                if (number != null && number.equals(entry.get("number"))) {
                    JsonObject winner = backend.find("accounts", member.getKey());
                    draw.add("name", winner.get("userName"));
                    draw.add("phone", winner.get("phone"));
                    draw.add("number", number);
                }
            }
        }
        draw.addProperty("won", mine != null && mine.get("number").equals(number) ? "yes" : "no");
        return mine == null ? null : draw;
    }

    private static int number(String value, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
