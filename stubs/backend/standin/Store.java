// Stand-in for the app's unreachable backend: the catalogue (read from a data file) and the users,
// carts, addresses, orders, reviews and service requests kept in memory, answering each `case`.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
    static class Catalogue { String term_condition = ""; List<String> slider = new ArrayList<>(); List<Review> reviews = new ArrayList<>(); List<City> cities = new ArrayList<>(); List<Main> main_categories = new ArrayList<>(); }
    static class City { String city_id, city_name; }
    static class Main { String id, name, icon = "", bg_image = ""; List<String> cities = new ArrayList<>(), points = new ArrayList<>(); List<Category> categories = new ArrayList<>(); }
    static class Category { String id, name, description = ""; List<Sub> sub_categories = new ArrayList<>(); List<Service> services = new ArrayList<>(); }
    static class Sub { String id, name, description = ""; List<Service> services = new ArrayList<>(); }
    static class Service { String service_id, service_name, description = "", price = "", price_description = "", term_condition = ""; }
    static class Review { String id, heading, description, name; }
    static class User { String id, email, username, mobile_no, address, password, type; List<Addr> extra = new ArrayList<>(); }
    static class Addr { String address_id, address, mobile_no; }
    static class Row { String cart_id, customer_id; Service s; int qty; }
    static class Order { String order_id, order_no, address, mobile_no, schedule, total_amount, payment_method, status; List<Map<String, Object>> service_detail = new ArrayList<>(); transient String customer_id; }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Catalogue cat;
    private final Map<String, Main> mains = new HashMap<>();
    private final Map<String, Category> categories = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Row> cart = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Review> reviews;
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private int ids, cartIds; // ids: customers and their extra addresses (a default address id is its customer's id)

    Store(String file) throws IOException {
        cat = GSON.fromJson(Files.readString(Path.of(file)), Catalogue.class);
        for (Main m : cat.main_categories) {
            mains.put(m.id, m);
            for (Category c : m.categories) {
                categories.put(c.id, c);
                for (Service s : c.services) services.put(s.service_id, s);
                for (Sub b : c.sub_categories) for (Service s : b.services) services.put(s.service_id, s);
            }
        }
        reviews = cat.reviews;
        for (int i = 0; i < reviews.size(); i++) reviews.get(i).id = String.valueOf(i + 1);
    }

    /** The answer's text: JSON, or an HTML page for the payment case. */
    synchronized String answer(Backend.Req r) {
        Object a = handle(r);
        return a instanceof String ? (String) a : GSON.toJson(a);
    }

    private Object handle(Backend.Req r) {
        User u = null;
        for (User x : users) if (x.id.equals(r.p("customer_id"))) u = x;
        switch (r.p("case")) {
            case "login": {
                User l = byEmail(r.p("email"));
                if (l == null) return fail(1);
                if (!r.p("type").equals("google") && (l.password.isEmpty() || !l.password.equals(r.p("password")))) return fail(2);
                Map<String, Object> m = ok("email", l.email, "username", l.username, "id", l.id);
                if (!l.address.isEmpty()) m.put("address_id", l.id);
                m.putAll(map("address", l.address, "mobile_no", l.mobile_no, "password", l.password, "quantity", units(l.id)));
                return m;
            }
            case "registration": {
                boolean google = r.p("type").equals("google");
                if (!(google ? r.has("email", "username") : r.has("email", "username", "mobile_no", "address", "password"))) return fail(1);
                if (byEmail(r.p("email")) != null) return fail(2);
                User n = new User();
                n.id = String.valueOf(++ids);
                n.email = r.p("email");
                n.username = r.p("username");
                n.mobile_no = r.p("mobile_no");
                n.address = r.p("address");
                n.password = r.p("password");
                n.type = google ? "google" : "normal";
                users.add(n);
                Map<String, Object> m = ok("id", ids);
                if (google) m.put("password", n.password);
                return m;
            }
            case "city":
                return ok("city", cat.cities);
            case "service_main_category": {
                List<Object> list = new ArrayList<>(), slider = new ArrayList<>();
                for (Main m : inCity(r.p("city_id"))) list.add(map("main_catgtegory_id", m.id, "main_category", m.name, "icon", m.icon));
                for (String s : cat.slider) slider.add(map("slider", s));
                return ok("service_main_category", list, "slider", slider, "testimonial", newest());
            }
            case "service_category": {
                Main m = mains.get(r.p("main_category_id"));
                if (m == null) return fail(1);
                List<Object> list = new ArrayList<>(), points = new ArrayList<>();
                for (Category c : m.categories) {
                    List<Object> subs = new ArrayList<>();
                    for (Sub b : c.sub_categories) subs.add(map("sub_category_id", b.id, "sub_category", b.name));
                    list.add(map("category_id", c.id, "category_name", c.name, "description", c.description,
                            "service_status", String.valueOf(!c.services.isEmpty() || !subs.isEmpty()), "sub_category", subs));
                }
                for (String p : m.points) points.add(map("point", p));
                return ok("service_category", list, "bg_image", m.bg_image, "point", points);
            }
            case "service": {
                Category c = categories.get(r.p("category_id"));
                if (c == null) return fail(1);
                if (r.p("sub_category_id").isEmpty()) return c.services.isEmpty() ? fail(1) : ok("service", c.services, "description", c.description);
                for (Sub b : c.sub_categories)
                    if (b.id.equals(r.p("sub_category_id")) && !b.services.isEmpty()) return ok("service", b.services, "description", b.description);
                return fail(1);
            }
            case "allservices": {
                List<Object> list = new ArrayList<>();
                for (Main m : inCity(r.p("city_id"))) {
                    List<Object> cats = new ArrayList<>();
                    for (Category c : m.categories) {
                        List<Object> subs = new ArrayList<>();
                        for (Sub b : c.sub_categories) {
                            List<Object> sv = new ArrayList<>();
                            for (Service s : b.services) sv.add(map("service_id", s.service_id, "service_name", s.service_name));
                            subs.add(map("sub_id", b.id, "sub_category", b.name, "service", sv));
                        }
                        cats.add(map("category_id", c.id, "category_name", c.name, "sub_category", subs));
                    }
                    list.add(map("main_id", m.id, "main_category", m.name, "category", cats));
                }
                return ok("allservices", list);
            }
            case "add_to_cart": {
                Service s = services.get(r.p("service_id"));
                int q = num(r.p("quantity"));
                if (u == null || s == null || q <= 0) return fail(1);
                Row w = null;
                for (Row x : cart) if (x.customer_id.equals(u.id) && x.s == s) w = x;
                if (w == null) {
                    w = new Row();
                    w.cart_id = String.valueOf(++cartIds);
                    w.customer_id = u.id;
                    w.s = s;
                    cart.add(w);
                }
                w.qty += q;
                return ok("quantity", units(u.id));
            }
            case "all_cart": {
                List<Object> list = new ArrayList<>();
                for (Row w : cart)
                    if (u != null && w.customer_id.equals(u.id))
                        list.add(map("cart_id", w.cart_id, "service_id", w.s.service_id, "service_name", w.s.service_name, "price", w.s.price,
                                "p_string", w.s.price_description, "quantity", String.valueOf(w.qty), "description", w.s.description));
                return list.isEmpty() ? fail(1) : ok("all_cart", list);
            }
            case "updatecart": {
                List<String> rows = r.all("cart_id[]"), qs = r.all("quantity[]");
                String owner = null;
                for (int i = 0; i < Math.min(rows.size(), qs.size()); i++) {
                    Row w = row(rows.get(i));
                    if (w != null && num(qs.get(i)) >= 0) {
                        w.qty = num(qs.get(i));
                        owner = w.customer_id;
                    }
                }
                return owner == null ? fail(1) : ok("quantity", units(owner));
            }
            case "deletecartservice": {
                Row w = row(r.p("cart_id"));
                if (w == null) return fail(1);
                cart.remove(w);
                return ok("quantity", units(w.customer_id));
            }
            case "all_address":
                if (u == null || (u.address.isEmpty() && u.extra.isEmpty())) return fail(1);
                return ok("all_address", List.of(map("d_address_id", u.address.isEmpty() ? "" : u.id, "d_address", u.address,
                        "d_mobile_no", u.mobile_no, "additional_address", u.extra)));
            case "add_address": {
                if (u == null || !r.has("address", "mobile_no")) return fail(1);
                if (u.address.isEmpty()) { // the first address becomes the customer's default one
                    u.address = r.p("address");
                    u.mobile_no = r.p("mobile_no");
                    return ok("id", num(u.id));
                }
                Addr a = new Addr();
                a.address_id = String.valueOf(++ids);
                a.address = r.p("address");
                a.mobile_no = r.p("mobile_no");
                u.extra.add(a);
                return ok("id", ids);
            }
            case "edit_address": {
                if (u == null || !r.has("address_id", "address", "mobile_no")) return fail(1);
                if (r.p("address_id").equals(u.id)) {
                    u.address = r.p("address");
                    u.mobile_no = r.p("mobile_no");
                    return ok();
                }
                Addr a = addr(u, r.p("address_id"));
                if (a == null) return fail(1);
                a.address = r.p("address");
                a.mobile_no = r.p("mobile_no");
                return ok();
            }
            case "delete_address": {
                Addr a = u == null ? null : addr(u, r.p("address_id"));
                if (a == null) return fail(1);
                u.extra.remove(a);
                return ok();
            }
            case "term_condition":
                return ok("term_condition", cat.term_condition);
            case "review":
                return ok("review", newest());
            case "new_service":
                if (!r.has("service_desc")) return fail(1);
                requests.add(map("customer_id", r.p("customer_id"), "main_category_id", r.p("main_category_id"),
                        "category_id", r.p("category_id"), "service_desc", r.p("service_desc")));
                return ok();
            case "view_order": {
                List<Object> list = new ArrayList<>();
                for (Order o : orders) if (u != null && o.customer_id.equals(u.id)) list.add(0, o);
                return list.isEmpty() ? fail(1) : ok("view_order", list);
            }
            case "cancelorder": {
                Order o = order(r.p("order_id"));
                if (o == null) return fail(1);
                o.status = "7";
                return ok();
            }
            case "add_review": {
                if (!r.has("heading", "description")) return fail(1);
                Review v = new Review();
                v.id = String.valueOf(reviews.size() + 1);
                v.heading = r.p("heading");
                v.description = r.p("description");
                v.name = r.p("name");
                reviews.add(v);
                return ok();
            }
            case "editprofile":
                if (u == null || !r.has("customer_name", "mobile_no", "password", "address")) return fail(1);
                u.username = r.p("customer_name");
                u.mobile_no = r.p("mobile_no");
                u.password = r.p("password");
                u.address = r.p("address");
                return ok("address_id", u.id);
            case "place_order": {
                if (u == null || !r.has("address", "mobile_no", "schedule", "payment_method")) return fail(1);
                Order o = new Order();
                float total = 0;
                for (Row w : cart) {
                    if (!w.customer_id.equals(u.id) || w.qty <= 0) continue;
                    boolean priced = w.s.price_description.isEmpty() && !w.s.price.isEmpty();
                    if (priced) total += Float.parseFloat(w.s.price) * w.qty;
                    o.service_detail.add(map("service_name", w.s.service_name, "description", w.s.description,
                            "service_price", priced ? String.valueOf(Float.parseFloat(w.s.price) * w.qty) : w.s.price,
                            "price_description", w.s.price_description));
                }
                if (o.service_detail.isEmpty()) return fail(1);
                String id = u.id;
                cart.removeIf(w -> w.customer_id.equals(id));
                o.customer_id = u.id;
                o.order_id = String.valueOf(orders.size() + 1);
                o.order_no = String.format("EH%05d", orders.size() + 1);
                o.address = r.p("address");
                o.mobile_no = r.p("mobile_no");
                o.schedule = r.p("schedule");
                o.payment_method = r.p("payment_method");
                o.total_amount = String.valueOf(total);
                o.status = o.payment_method.equalsIgnoreCase("online") ? "6" : "1";
                orders.add(o);
                return ok("order_id", o.order_id, "order_no", o.order_no);
            }
            case "payment": { // the billing stand-in: shows the order, and every payment ends unpaid
                Order o = order(r.p("order_id"));
                String body = o == null ? "<h2>Order not found</h2><p>There is no order with this id.</p>"
                        : r.p("action").equals("pay") ? "<h2>Payment not completed</h2><p>Order " + o.order_no + " is unpaid.</p>"
                        : "<h2>Order " + o.order_no + "</h2><p>Amount: \u20B9 " + o.total_amount + "</p>"
                        + "<form method=\"post\" action=\"?case=payment\"><input type=\"hidden\" name=\"order_id\" value=\"" + o.order_id
                        + "\"><input type=\"hidden\" name=\"action\" value=\"pay\"><button type=\"submit\">Pay</button></form>";
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>EasyHouse payment</title></head><body>" + body + "</body></html>";
            }
            default:
                return fail(1);
        }
    }

    private List<Main> inCity(String cityId) {
        List<Main> list = new ArrayList<>();
        for (Main m : cat.main_categories) if (m.cities.contains(cityId)) list.add(m);
        return list;
    }

    private List<Review> newest() {
        List<Review> list = new ArrayList<>(reviews);
        Collections.reverse(list);
        return list;
    }

    private User byEmail(String email) {
        for (User x : users) if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) return x;
        return null;
    }

    private String units(String customerId) {
        int n = 0;
        for (Row w : cart) if (w.customer_id.equals(customerId)) n += w.qty;
        return String.valueOf(n);
    }

    private Row row(String cartId) {
        for (Row w : cart) if (w.cart_id.equals(cartId)) return w;
        return null;
    }

    private Addr addr(User u, String id) {
        for (Addr a : u.extra) if (a.address_id.equals(id)) return a;
        return null;
    }

    private Order order(String id) {
        for (Order o : orders) if (o.order_id.equals(id)) return o;
        return null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("statuscode", 0);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(int code) {
        return map("statuscode", code);
    }
}
