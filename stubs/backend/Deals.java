/* Routes of the server replacement for deal lists, details, reviews, search and favourites. */
package backend;

import static backend.Backend.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Deals {
    private static final int FAVOURITE_PAGE = 10;
    private final Backend backend;
    /** The deal ids each account has favourited, by account id, in the order added. */
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();

    private Deals(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        Deals deals = new Deals(backend);
        backend.route("/product/all", deals::all);
        backend.route("/product/hot", p -> deals.page(p, deal -> text(deal, "city").equals(p.get("city"))));
        backend.route("/special/one", p -> deals.page(p, deal -> deal.getAsJsonArray("topics").contains(new JsonPrimitive(p.get("id")))));
        backend.route("/product/recommend", deals::recommend);
        backend.route("/product/info", deals::info);
        backend.route("/comment/all", deals::comments);
        backend.route("/member/favoritelist", deals::favouriteList);
        backend.route("/member/addfavorite", p -> deals.favourite(p, true));
        backend.route("/member/delfavorite", p -> deals.favourite(p, false));
    }

    /** A city's deals, filtered by category, countdown, district, street, keyword and distance, sorted and paged. */
    private JsonObject all(Map<String, String> p) {
        Set<String> catalog = catalog(p.get("catalog"));
        double[] from = location(p.get("location"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement item : backend.data.getAsJsonArray("deals")) {
            JsonObject deal = item.getAsJsonObject();
            if (!deal.get("city").getAsString().equals(p.get("city"))
                    || catalog != null && !catalog.contains(deal.get("category").getAsString())
                    || "1".equals(p.get("is_countdown")) && deal.get("isCountdown").getAsInt() < 1
                    || !matches(p.get("region"), deal, "region") || !matches(p.get("street"), deal, "street")
                    || p.get("kw") != null && !deal.get("name").getAsString().contains(p.get("kw"))
                            && !deal.get("title").getAsString().contains(p.get("kw"))) {
                continue;
            }
            JsonObject shown = shown(deal, p, from);
            if (p.get("distance") != null && (from == null
                    || shown.get("distance").getAsDouble() > Double.parseDouble(p.get("distance")))) {
                continue;
            }
            found.add(shown);
        }
        String sort = p.get("sort") == null ? "" : p.get("sort");
        if (sort.equals("price")) {
            found.sort(Comparator.comparingDouble(d -> d.get("price").getAsDouble()));
        } else if (sort.equals("recent")) {
            found.sort(Comparator.comparingLong((JsonObject d) -> d.get("beginTime").getAsLong()).reversed());
        } else if (sort.equals("location") && from != null) {
            found.sort(Comparator.comparingDouble(d -> d.get("distance").getAsDouble()));
        }
        int size = backend.data.get("dealPageSize").getAsInt();
        int page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
        JsonArray deals = Backend.slice(found, page, size);
        JsonObject data = new JsonObject();
        // The deal list reads "deals", the search results "items".
        data.add("deals", deals);
        data.add("items", deals);
        data.addProperty("page", page);
        data.addProperty("currentPage", page);
        data.addProperty("pageSize", size);
        data.addProperty("pageCount", (found.size() + size - 1) / size);
        data.addProperty("totalPages", (found.size() + size - 1) / size);
        data.addProperty("count", deals.size());
        data.addProperty("total", found.size());
        return Backend.ok(Backend.OK, "data", data);
    }

    /** One page of all the deals the filter takes, as the member sees them. */
    private JsonObject page(Map<String, String> p, Predicate<JsonObject> filter) {
        JsonArray deals = new JsonArray();
        for (JsonElement deal : backend.data.getAsJsonArray("deals")) {
            if (filter.test(deal.getAsJsonObject())) {
                deals.add(shown(deal.getAsJsonObject(), p, null));
            }
        }
        JsonObject page = new JsonObject();
        page.add("deals", deals);
        page.addProperty("currentPage", 1);
        page.addProperty("pageCount", 1);
        page.addProperty("pageSize", deals.size());
        return Backend.ok(Backend.OK, "data", page);
    }

    /** Other deals of the deal's city; the caller reads an empty errorMessage as success. */
    private JsonObject recommend(Map<String, String> p) {
        JsonObject deal = backend.find("deals", p.get("pid"));
        if (deal == null) {
            return Backend.fail("not.found");
        }
        JsonArray deals = new JsonArray();
        for (JsonElement other : backend.data.getAsJsonArray("deals")) {
            if (other.getAsJsonObject().get("city").equals(deal.get("city")) && !other.equals(deal)) {
                deals.add(shown(other.getAsJsonObject(), p, null));
            }
        }
        JsonObject data = new JsonObject();
        data.add("deals", deals);
        JsonObject reply = Backend.ok(Backend.OK, "data", data);
        reply.addProperty("errorMessage", "");
        return reply;
    }

    /** A deal with its rating and its seller's deal count, review count and score. */
    private JsonObject info(Map<String, String> p) {
        JsonObject found = backend.find("deals", p.get("id"));
        if (found == null) {
            return Backend.fail("not.found");
        }
        JsonObject deal = shown(found, p, location(p.get("location")));
        double[] rating = rating(deal.get("id").getAsString(), null);
        deal.addProperty("rating", rating[0]);
        deal.addProperty("score", rating[0]);
        deal.addProperty("ratingCount", (int) rating[1]);
        String seller = deal.get("sellerId").getAsString();
        int count = 0;
        for (JsonElement other : backend.data.getAsJsonArray("deals")) {
            count += other.getAsJsonObject().get("sellerId").getAsString().equals(seller) ? 1 : 0;
        }
        double[] sellerRating = rating(null, seller);
        deal.addProperty("sellerDealCount", String.valueOf(count));
        deal.addProperty("sellerCommentCount", String.valueOf((int) sellerRating[1]));
        deal.addProperty("sellerScore", String.valueOf(sellerRating[0]));
        return Backend.ok(Backend.OK, "deal", deal);
    }

    /** A page of a deal's reviews, newest first as stored; pictures as loadable addresses. */
    private JsonObject comments(Map<String, String> p) {
        if (backend.find("deals", p.get("product")) == null) {
            return Backend.fail("not.found");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement review : backend.data.getAsJsonArray("reviews")) {
            if (review.getAsJsonObject().get("product").getAsString().equals(p.get("product"))) {
                JsonObject shown = review.getAsJsonObject().deepCopy();
                String image = shown.remove("image").getAsString();
                shown.addProperty("imageUrl", image.isEmpty() ? "" : backend.root() + "r=/image/get&id=" + image);
                found.add(shown);
            }
        }
        int size = backend.data.get("reviewPageSize").getAsInt();
        int page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
        JsonArray items = Backend.slice(found, page, size);
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("page", page);
        data.addProperty("pageSize", size);
        data.addProperty("total", found.size());
        data.addProperty("loaded", Math.min(page * size, found.size()));
        return Backend.ok(Backend.OK, "data", data);
    }

    /** A page of the member's favourite deals; this caller reads the status as "result". */
    private JsonObject favouriteList(Map<String, String> p) {
        JsonObject account = account(p);
        if (account == null) {
            JsonObject reply = Backend.fail("member.nologin");
            reply.addProperty("result", "failed");
            return reply;
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String id : favouritesOf(account)) {
            found.add(shown(backend.find("deals", id), p, null));
        }
        int page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
        JsonObject data = new JsonObject();
        data.add("deals", Backend.slice(found, page, FAVOURITE_PAGE));
        data.addProperty("currentPage", page);
        data.addProperty("pageSize", FAVOURITE_PAGE);
        data.addProperty("pageCount", (found.size() + FAVOURITE_PAGE - 1) / FAVOURITE_PAGE);
        data.addProperty("total", found.size());
        JsonObject reply = Backend.ok(Backend.OK, "data", data);
        reply.addProperty("result", Backend.OK);
        return reply;
    }

    /** Adds a deal to the member's favourites (again is no change) or takes it off. */
    private JsonObject favourite(Map<String, String> p, boolean add) {
        JsonObject account = account(p);
        if (account == null) {
            return Backend.fail("member.nologin");
        } else if (backend.find("deals", p.get("pid")) == null) {
            return Backend.fail("not.found");
        } else if (add) {
            favouritesOf(account).add(p.get("pid"));
        } else if (!favouritesOf(account).remove(p.get("pid"))) {
            return Backend.fail("favorite.missing");
        }
        return Backend.ok(Backend.OK, "data", null);
    }

    /** The member the session is logged in as; with no accounts in the data, nobody. */
    private JsonObject account(Map<String, String> p) {
        return backend.data.has("accounts") ? backend.account(p) : null;
    }

    private Set<String> favouritesOf(JsonObject account) {
        return favourites.computeIfAbsent(account.get("id").getAsString(), id -> new LinkedHashSet<String>());
    }

    /** A deal as sent: whether the member favours it, and its distance in metres from a point. */
    private JsonObject shown(JsonObject deal, Map<String, String> p, double[] from) {
        JsonObject shown = deal.deepCopy();
        JsonObject account = account(p);
        shown.addProperty("favorite", account != null && favouritesOf(account).contains(deal.get("id").getAsString()));
        // The favourites rows read the deal as label, HTML text, picture and end time.
        shown.add("brand", deal.get("name"));
        shown.add("content", deal.get("title"));
        shown.add("imagePath", deal.get("image"));
        shown.addProperty("endTime", System.currentTimeMillis() / 1000 + deal.get("timeRemain").getAsLong());
        if (from != null) {
            shown.addProperty("distance", String.valueOf(Math.round(metres(from,
                    deal.get("longitude").getAsDouble(), deal.get("latitude").getAsDouble()))));
        }
        return shown;
    }

    /** The category and, for a top category, its children; null for none or "0" (all). */
    private Set<String> catalog(String id) {
        if (id == null || id.equals("0")) {
            return null;
        }
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(id);
        for (JsonElement category : backend.data.getAsJsonArray("categories")) {
            JsonObject c = category.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                for (JsonElement child : c.getAsJsonArray("children")) {
                    ids.add(child.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        return ids;
    }

    /** A district or street filter: none or "0" lets every deal through. */
    static boolean matches(String wanted, JsonObject deal, String field) {
        return wanted == null || wanted.equals("0") || wanted.equals(deal.get(field).getAsString());
    }

    /** "longitude,latitude" as sent, or null when the app has no position ("null,null"). */
    static double[] location(String location) {
        try {
            String[] parts = location.split(",");
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The average rating and the number of the reviews of a deal, or of all a seller's deals. */
    private double[] rating(String product, String seller) {
        double sum = 0;
        int count = 0;
        for (JsonElement item : backend.data.getAsJsonArray("reviews")) {
            JsonObject review = item.getAsJsonObject();
            JsonObject deal = backend.find("deals", review.get("product").getAsString());
            if (review.get("product").getAsString().equals(product)
                    || seller != null && deal.get("sellerId").getAsString().equals(seller)) {
                sum += review.get("rating").getAsDouble();
                count++;
            }
        }
        return new double[] {count == 0 ? 0 : Math.round(sum / count * 10) / 10.0, count};
    }

    /** Great-circle distance in metres. */
    static double metres(double[] from, double longitude, double latitude) {
        double dLat = Math.toRadians(latitude - from[1]);
        double dLng = Math.toRadians(longitude - from[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[1]))
                * Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
