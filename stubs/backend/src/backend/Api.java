/*
 * Stand-in for the app's own server, which can't be had: the routes and their answers. Every
 * answer is built from the live data (stubs/backend/data.json plus the writes made since), in the
 * JSON shapes the app's parsers read. Routing is by path; parameters come from the query string,
 * the form body and path segments such as /page/2/ or /id/5/.
 *
 * Paths served for the URL builders of vn.solvotia.mobivip.util.Const and the loaders (all on
 * http://api.shop.example unless said otherwise; "+/page/N" and "&page=N" are what the callers
 * append):
 *   getUserInfoURL(u)                    /user/index/get-user-info/user_id/{u}            user keys at top level
 *   getImageGroupListByUserId(u)         /user/image/get-image-group/user_id/{u}          {"gallery":[...]}
 *   getCommentUrl(id, t)                 /user/comment/get-comment/resource_id/{id}/resource_type/{t}   {"comments":[...]}
 *   getCommentByUserUrl(u)               /user/comment/get-comment-by-user/user_id/{u}
 *   getMerchantEstimate(id, t)           /user/comment/get-estimate/resource_id/{id}/resource_type/{t}  {"ratting":[{...}]}
 *   getCommentImageListUrl(c, id)        /user/comment/get-comment-images/comment_id/{c}/resource_id/{id}  {"album":[urls]}
 *   getMerchantDetailsByIdURL(id)        /product/service/get-merchant-detail/id/{id}     {"merchants":{...}}
 *   getFavoriteListByUserURL(u)          /user/favourite/get-list-by-user/user_id/{u}     {"merchants":[...]}
 *   getLikeListByUserURL(u)              /user/like/get-list-by-user/user_id/{u}
 *   getCheckInListByUserURL(u)           /user/checkin/get-list-by-user/user_id/{u}       merchants of used codes
 *   getStandByVoucherCodeListByUserURL(u) /user/voucher-code/get-standby-list/user_id/{u} merchants/events of unused codes
 *   getMerchantAlbum(id, type)           /product/service/get-album/resource_id/{id}/type/{type}   {"images":[urls]}
 *   getEventAlbum(id, type)              /product/service/get-event-album/event_id/{id}/type/{type}
 *   getMerchantAlbumFromMember(id, t)    /product/service/get-member-album/?resource_id={id}&resource_type={t}
 *   getUserImagesByMerchantIdURL(u, id)  /user/image/get-user-images/user_id/{u}/resource_id/{id}
 *   getFavoriteList(id, t) / getLikeList(id, t) / getBuyList(id, t)
 *                                        /user/{favourite|like|checkin}/get-user-list/resource_id/{id}/resource_type/{t}  {"users":[...]}
 *   getPrebookList() / getPrebookList(cards)  http://register.example/prebook/index/get-list-result[?cards=a,b]  {"data":[...]}
 *   getDiscountProducts(id, t, code)     /product/service/get-discount-products/resource_id/{id}/resource_type/{t}/code/{code}  {"list-product":[{id,name,amount}]}
 *   getUrlPurchaseViewLeaflet()          POST /product/service/purchase-view-leaflet/
 *   getMerchantReportURL(r, id, t, text) /product/service/post-report/?report_id={r}&resource_id={id}&resource_type={t}&comment={text}
 *   EventLoader                          /product/service/get-event-list/page/{N}         {"event_list":[...]}
 *   EventDetailLoader                    /product/service/get-event-detail/id/{id} or /slug/{slug}  {"event_detail":{...}}
 *   HotNewsLoader                        http://api.example/notification/service/get-list/page/{N}  {"data":[...],"total_unread":n}
 *   GetVoucherCode                       POST /product/service/get-voucher-code/ resource_id, resource_type  {"code":{...}}
 *   EventRegisterAsynctask               POST /product/service/register-event/ (the form's fields)
 *   HelpAsyncTask                        /product/service/get-help                         {"help":[strings]}
 *   ImageCommentUploadAsyntask           POST multipart /user/comment/upload-image/ (Request.postFiles)
 */
package backend;

import backend.Backend.Req;
import backend.Backend.Resp;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
final class Api {
    /** Resource types: 1 a merchant or an event's product, 2 a comment (likes) or an event (codes). */
    static final int MERCHANT = 1;
    static final int EVENT = 2;

    final Map<String, Object> root;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    Api(Map<String, Object> root) {
        this.root = root;
        for (String k : new String[] {"categories", "merchants", "events", "users", "comments", "images",
                "likes", "favourites", "codes", "hotnews", "prebook_models", "prebook_registrations",
                "wallet_history", "report_types", "reports", "help", "surveys", "event_registrations",
                "purchases", "top_lists", "provinces"}) {
            if (!(root.get(k) instanceof List)) {
                root.put(k, new ArrayList<>());
            }
        }
        Map<String, Object> s = map(root.get("sessions"));
        for (Map.Entry<String, Object> e : s.entrySet()) {
            sessions.put(e.getKey(), str(e.getValue()));
        }
    }

    // ------------------------------------------------------------------ routing

    Resp handle(Req r) {
        String p = r.path;
        String host = r.host;
        if (p.matches("(?i).*\\.(png|jpe?g|gif)$")) {
            byte[] up = uploads.get(p);
            return Resp.of(200, up != null ? "image/jpeg" : "image/png", up != null ? up : Backend.png(p, 32, 32));
        }
        if (p.endsWith(".apk")) {
            return Resp.of(200, "application/vnd.android.package-archive", "stand-in package".getBytes());
        }
        // the app's own hosts
        if (p.startsWith("/default/meta/checkversion")) {
            return json(ok(map(root.get("version"))));
        }
        if (p.startsWith("/default/meta/contact-info")) {
            return html(str(root.get("contact_html")));
        }
        if (p.startsWith("/default/meta")) {
            return json(ok(map(root.get("meta"))));
        }
        if (p.startsWith("/service/referrer/post-referrer") || p.startsWith("/service/location/save-location")) {
            return json(ok(null));
        }
        // accounts
        if (p.startsWith("/user/oauth/mobile-signin")) {
            return signIn(r);
        }
        if (p.startsWith("/user/oauth/mobile-signup")) {
            return signUp(r);
        }
        if (p.startsWith("/user/oauth/social-login")) {
            return socialLogin(r);
        }
        if (p.startsWith("/user/index/logout")) {
            String sid = r.get("sid") != null ? r.get("sid") : r.sid();
            if (sid != null) {
                sessions.remove(sid);
            }
            return json(ok(null));
        }
        if (p.startsWith("/user/index/userinfo")) {
            return userInfo(r);
        }
        if (p.startsWith("/user/index/update-user-info")) {
            return updateUser(r);
        }
        if (p.startsWith("/user/index/get-top-user")) {
            List<Map<String, Object>> users = new ArrayList<>(list("users"));
            users.sort(Comparator.comparingInt((Map<String, Object> u) -> -count("comments", "user_id", uid(u))));
            return json(usersReply(page(users, r)));
        }
        if (p.startsWith("/user/index/get-user-info")) {
            Map<String, Object> u = userById(r.get("user_id") != null ? r.get("user_id") : r.get("id"));
            if (u == null) {
                return json(err(1, "Không tìm thấy thành viên"));
            }
            Map<String, Object> out = userOut(u, u == currentUser(r));
            out.putAll(ok(null));
            return json(out);
        }
        // merchants
        if (p.startsWith("/product/service/get-category")) {
            Map<String, Object> m = ok(null);
            m.put("group_list", list("categories"));
            return json(m);
        }
        if (p.startsWith("/product/service/get-merchant-list/task/list-image-slide")) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> m : list("merchants")) {
                if (truthy(m.get("slide"))) {
                    l.add(m);
                }
            }
            return json(merchantsReply(l, r));
        }
        if (p.startsWith("/product/service/get-merchant-list/task/list-top-item")) {
            List<Map<String, Object>> l = new ArrayList<>(list("merchants"));
            l.removeIf(m -> truthy(m.get("prebook")));
            l.sort(Comparator.comparingInt(m -> -count("likes", MERCHANT, num(m.get("id")))));
            Map<String, Object> out = merchantsReply(page(l, r), r);
            List<Map<String, Object>> feat = new ArrayList<>();
            for (Map<String, Object> m : list("merchants")) {
                if (truthy(m.get("featured"))) {
                    feat.add(m);
                }
            }
            out.put("feature", merchantsReply(feat, r));
            return json(out);
        }
        if (p.startsWith("/product/service/list-top")) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> t : list("top_lists")) {
                Map<String, Object> i = new LinkedHashMap<>();
                i.put("id", str(t.get("id")));
                i.put("icon", t.get("icon"));
                i.put("title", t.get("title"));
                items.add(i);
            }
            Map<String, Object> m = ok(null);
            m.put("list", items);
            return json(m);
        }
        if (p.startsWith("/product/service/search")) {
            return search(r);
        }
        if (p.startsWith("/product/service/get-merchant-detail")) {
            Map<String, Object> m = find("merchants", "id", num(r.get("id")));
            if (m == null) {
                return json(err(1, "Không tìm thấy địa điểm"));
            }
            Map<String, Object> out = ok(null);
            out.put("merchants", merchantOut(m, r));
            return json(out);
        }
        if (p.startsWith("/product/service/get-report-type")) {
            return json(list("report_types"));
        }
        if (p.startsWith("/product/service/post-report")) {
            return report(r);
        }
        if (p.startsWith("/product/service/get-help")) {
            Map<String, Object> m = ok(null);
            m.put("help", list("help"));
            return json(m);
        }
        // likes, favourites, comments, photos
        if (p.startsWith("/user/like/post-like") || p.startsWith("/user/favourite/post-favourite")) {
            return mark(r, p.startsWith("/user/like") ? "likes" : "favourites", true);
        }
        if (p.startsWith("/user/like/check-like") || p.startsWith("/user/favourite/check-favourite")) {
            return mark(r, p.startsWith("/user/like") ? "likes" : "favourites", false);
        }
        if (p.startsWith("/user/like/get-user-list") || p.startsWith("/user/favourite/get-user-list")
                || p.startsWith("/user/checkin/get-user-list")) {
            return whoList(r, p.startsWith("/user/like") ? "likes" : p.startsWith("/user/favourite") ? "favourites" : "codes");
        }
        if (p.startsWith("/user/like/get-list-by-user") || p.startsWith("/user/favourite/get-list-by-user")
                || p.startsWith("/user/checkin/get-list-by-user") || p.startsWith("/user/voucher-code/get-standby-list")) {
            return userMerchants(r);
        }
        if (p.startsWith("/user/comment/post-comment")) {
            return postComment(r);
        }
        if (p.startsWith("/user/comment/upload-image")) {
            return uploadImages(r);
        }
        if (p.startsWith("/user/comment/get-comment-images")) {
            Map<String, Object> c = find("comments", "id", num(r.get("comment_id")));
            Map<String, Object> m = ok(null);
            m.put("album", c == null ? new ArrayList<>() : commentAlbum(num(c.get("id"))));
            return json(m);
        }
        if (p.startsWith("/user/comment/get-estimate")) {
            return estimate(r);
        }
        if (p.startsWith("/user/comment/get-comment-by-user")) {
            return comments(r, null, 0, r.get("user_id"));
        }
        if (p.startsWith("/user/comment/get-comment")) {
            return comments(r, num(r.get("resource_id")), (int) num(r.get("resource_type")), null);
        }
        if (p.startsWith("/product/service/get-album") || p.startsWith("/product/service/get-member-album")
                || p.startsWith("/user/image/get-user-images")) {
            return album(r);
        }
        if (p.startsWith("/product/service/get-event-album")) {
            return album(r);
        }
        if (p.startsWith("/user/image/get-image-group")) {
            return imageGroups(r);
        }
        // events
        if (p.startsWith("/product/service/get-event-list")) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> e : page(list("events"), r)) {
                l.add(eventOut(e, r));
            }
            Map<String, Object> m = ok(null);
            m.put("event_list", l);
            return json(m);
        }
        if (p.startsWith("/product/service/get-event-detail")) {
            Map<String, Object> e = r.get("slug") != null ? find("events", "slug", r.get("slug"))
                    : find("events", "id", num(r.get("id") != null ? r.get("id") : r.get("event_id")));
            if (e == null) {
                return json(err(1, "Không tìm thấy sự kiện"));
            }
            Map<String, Object> m = ok(null);
            m.put("event_detail", eventOut(e, r));
            return json(m);
        }
        if (p.startsWith("/product/service/check-event-register")) {
            return checkEventRegister(r);
        }
        if (p.startsWith("/product/service/register-event")) {
            return registerEvent(r);
        }
        // voucher codes and redemption
        if (p.startsWith("/product/service/get-voucher-code")) {
            return getCode(r);
        }
        if (p.startsWith("/product/service/get-discount-products")) {
            Map<String, Object> res = resource(num(r.get("resource_id")), (int) num(r.get("resource_type")));
            Map<String, Object> m = ok(null);
            m.put("list-product", res == null || res.get("products") == null ? new ArrayList<>() : res.get("products"));
            return json(m);
        }
        if (p.startsWith("/product/service/pre-purcharse")) {
            return purchase(r, false);
        }
        if (p.startsWith("/product/service/purcharse")) {
            return purchase(r, true);
        }
        if (p.startsWith("/payment/voucher-code/confirm-code-used") || p.startsWith("/product/service/purchase-view-leaflet")) {
            return confirmCodeUsed(r);
        }
        if (p.startsWith("/user/survey/post-survey")) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("pro_id", num(r.get("pro_id")));
            s.put("user_id", uid(currentUser(r)));
            s.put("answer", r.param("answer"));
            list("surveys").add(s);
            Map<String, Object> m = ok(null);
            m.put("error_description", "Cảm ơn bạn đã tham gia khảo sát!");
            return json(m);
        }
        // wallet
        if (p.startsWith("/product/service/get-wallet-history")) {
            Map<String, Object> u = currentUser(r);
            if (u == null) {
                return json(err(401, "Bạn cần đăng nhập"));
            }
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> h : list("wallet_history")) {
                if (uid(u).equals(str(h.get("user_id")))) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    for (Map.Entry<String, Object> e : h.entrySet()) {
                        o.put(e.getKey(), e.getValue() == null ? null : str(e.getValue()));
                    }
                    l.add(0, o);
                }
            }
            Map<String, Object> m = ok(null);
            m.put("data", page(l, r));
            return json(m);
        }
        if (p.startsWith("/product/service/get-wallet")) {
            Map<String, Object> u = currentUser(r);
            if (u == null) {
                return json(err(401, "Bạn cần đăng nhập"));
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("r_mark", str(num(u.get("r_mark"))));
            d.put("y_mark", str(num(u.get("y_mark"))));
            Map<String, Object> m = ok(null);
            m.put("data", d);
            return json(m);
        }
        // hot news
        if (p.startsWith("/notification/service/make-notification-readed")) {
            Map<String, Object> n = find("hotnews", "id", num(r.get("notification_id")));
            if (n == null) {
                return json(err(1, "Không tìm thấy thông báo"));
            }
            Map<String, Object> u = currentUser(r);
            if (u == null) {
                n.put("is_read", 1);
            } else {
                List<Object> by = n.get("read_by") instanceof List ? (List<Object>) n.get("read_by") : new ArrayList<>();
                if (!by.contains(uid(u))) {
                    by.add(uid(u));
                }
                n.put("read_by", by);
            }
            return json(ok(null));
        }
        if (p.startsWith("/notification/service/get-list")) {
            Map<String, Object> u = currentUser(r);
            List<Map<String, Object>> all = new ArrayList<>();
            int unread = 0;
            for (Map<String, Object> n : list("hotnews")) {
                Map<String, Object> o = (Map<String, Object>) Json.copy(n);
                Object by = o.remove("read_by");
                boolean read = truthy(n.get("is_read")) || u != null && by instanceof List && ((List<Object>) by).contains(uid(u));
                o.put("is_read", read ? 1 : 0);
                unread += read ? 0 : 1;
                all.add(o);
            }
            Map<String, Object> m = ok(null);
            m.put("data", page(all, r));
            m.put("total_unread", unread);
            return json(m);
        }
        // prebook
        if (p.startsWith("/product/service/reget-prebook")) {
            Map<String, Object> m = ok(null);
            // an ended campaign with none after it: no prebook, and the app keeps its own
            if (num(map(root.get("prebook")).get("ends_in")) > 0) {
                m.put("prebook", prebookOut());
            }
            return json(m);
        }
        if (p.startsWith("/prebook/index/get-prebook-info")) {
            Map<String, Object> m = ok(null);
            m.put("content", map(root.get("prebook")).get("terms"));
            return json(m);
        }
        if (p.startsWith("/prebook/index/get-list-provinces")) {
            return json(list("provinces"));
        }
        if (p.startsWith("/prebook/index/registerprocess")) {
            return prebookRegister(r);
        }
        if (p.startsWith("/prebook/index/get-list-result")) {
            return prebookResults(r);
        }
        if (p.equals("/") || p.isEmpty()) {
            Map<String, Object> pages = map(root.get("pages"));
            Object page = pages.get(host);
            return html(page != null ? str(page) : "<html><body><h1>" + host + "</h1></body></html>");
        }
        Resp nf = json(err(404, "Không tìm thấy: " + p));
        nf.status = 404;
        return nf;
    }

    // ------------------------------------------------------------------ accounts

    private Resp signIn(Req r) {
        String name = first(r, "username", "email", "user_name", "account", "login");
        String pass = first(r, "password", "pass", "passwd");
        Map<String, Object> u = userByLogin(name);
        if (u == null || pass == null || !pass.equals(str(u.get("password")))) {
            return json(err(1, "Tên đăng nhập hoặc mật khẩu không đúng"));
        }
        return json(session(u));
    }

    private Resp signUp(Req r) {
        String email = first(r, "email", "username", "user_name", "account");
        String pass = first(r, "password", "pass", "passwd");
        String name = first(r, "full_name", "fullname", "name");
        if (email == null || email.trim().isEmpty() || !email.contains("@")) {
            return json(err(2, "Email không hợp lệ"));
        }
        if (pass == null || pass.length() < 6) {
            return json(err(3, "Mật khẩu phải có ít nhất 6 ký tự"));
        }
        String confirm = first(r, "confirm_password", "repassword", "password_confirm", "re_password");
        if (confirm != null && !confirm.equals(pass)) {
            return json(err(5, "Mật khẩu nhập lại không khớp"));
        }
        if (userByLogin(email) != null) {
            return json(err(4, "Email đã được đăng ký"));
        }
        Map<String, Object> u = newUser(email.trim(), name == null || name.isEmpty() ? email.split("@")[0] : name);
        u.put("password", pass);
        String phone = first(r, "phone", "mobile");
        if (phone != null) {
            u.put("phone", phone);
        }
        return json(session(u));
    }

    private Resp socialLogin(Req r) {
        String type = r.get("type");
        String token = first(r, "access_token", "token");
        if (token == null || token.isEmpty() || type == null) {
            if ("GET".equals(r.method)) {
                return html("<html><body><h1>Đăng nhập bằng " + type + "</h1></body></html>");
            }
            return json(err(1, "Thiếu mã đăng nhập"));
        }
        Map<String, Object> social = map(root.get("social_tokens"));
        Object known = social.get(type + ":" + token);
        Map<String, Object> u = known != null ? userById(str(known)) : null;
        if (u == null) {
            String email = type + "." + Integer.toHexString(token.hashCode()) + "@social.example";
            u = userByLogin(email);
            if (u == null) {
                u = newUser(email, type + " user");
            }
            social.put(type + ":" + token, uid(u));
            root.put("social_tokens", social);
        }
        return json(session(u));
    }

    private Map<String, Object> session(Map<String, Object> u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid(u));
        Map<String, Object> m = ok(null);
        m.put("code", sid);
        m.put("sid", sid);
        m.put("token", sid);
        m.put("user_id", uid(u));
        m.put("email", u.get("email"));
        m.put("full_name", u.get("full_name"));
        return m;
    }

    private Map<String, Object> newUser(String email, String name) {
        long id = 1;
        for (Map<String, Object> o : list("users")) {
            id = Math.max(id, num(o.get("user_id")) + 1);
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("user_id", str(id));
        u.put("full_name", name);
        u.put("email", email);
        u.put("group_id", 1);
        u.put("group_name", "Thành viên");
        u.put("avatar", "http://media.example/avatar/" + id + ".png");
        u.put("cover", "http://media.example/cover/" + id + ".png");
        u.put("register_date", today());
        u.put("active_date", today());
        u.put("r_mark", 0);
        u.put("y_mark", 0);
        list("users").add(u);
        return u;
    }

    private Resp userInfo(Req r) {
        String code = r.get("code") != null ? r.get("code") : r.sid();
        String id = code == null ? null : sessions.get(code);
        Map<String, Object> u = userById(id);
        if (u == null) {
            Resp resp = json(err(401, "Phiên đăng nhập không hợp lệ"));
            resp.status = 401;
            return resp;
        }
        Map<String, Object> out = userOut(u, true);
        out.put("sid", code);
        Map<String, Object> m = ok(null);
        m.put("user", out);
        return json(m);
    }

    private Resp updateUser(Req r) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        String fullName = r.param("full_name");
        if (fullName != null && fullName.trim().isEmpty()) {
            return json(err(2, "Họ tên không được để trống"));
        }
        String phone = r.param("phone");
        if (phone != null && !phone.isEmpty() && !phone.matches("\\+?[0-9 .]{8,15}")) {
            return json(err(3, "Số điện thoại không hợp lệ"));
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (k.equals("province") || k.equals("district") || k.equals("sex")) {
                u.put(k, num(e.getValue()));
            } else if (!k.equals("password") && !k.equals("user_id") && !k.equals("email")) {
                u.put(k, e.getValue());
            }
        }
        // a district belongs to its province: a new province without one drops the old
        if (r.param("province") != null && r.param("district") == null) {
            u.put("district", 0L);
        }
        Map<String, Object> m = ok(null);
        m.put("error_description", "Cập nhật thông tin thành công");
        return json(m);
    }

    // ------------------------------------------------------------------ merchants

    private Resp search(Req r) {
        String task = r.get("task") != null ? r.get("task") : "";
        List<Map<String, Object>> all = list("merchants");
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> extra = new LinkedHashMap<>();
        if (task.equals("list-by-category-id")) {
            long cat = num(r.get("cat_id"));
            boolean prebook = "prebook".equals(r.get("special"));
            for (Map<String, Object> m : all) {
                if ((cat == 0 || num(m.get("cat_id")) == cat) && truthy(m.get("prebook")) == prebook) {
                    out.add(m);
                }
            }
            if (prebook) {
                extra.put("prebook", prebookOut());
            }
        } else if (task.equals("list-top")) {
            Map<String, Object> t = find("top_lists", "id", num(r.get("id")));
            if (t != null) {
                for (Object id : (List<Object>) t.get("merchant_ids")) {
                    Map<String, Object> m = find("merchants", "id", num(id));
                    if (m != null) {
                        out.add(m);
                    }
                }
            }
        } else {
            String[] cats = split(r.get("category_ids"));
            String[] districts = split(r.get("district_ids"));
            String[] purposes = split(r.get("purposes"));
            String[] shifts = split(r.get("shifts"));
            long province = num(r.get("province_id"));
            long minPrice = num(r.get("min_price"));
            long maxPrice = num(r.get("max_price"));
            long minDiscount = num(r.get("min_discount"));
            long maxDiscount = num(r.get("max_discount"));
            String keyword = fold(r.get("keyword"));
            for (Map<String, Object> m : all) {
                if (truthy(m.get("prebook"))
                        || cats.length > 0 && !in(cats, m.get("cat_id"))
                        || districts.length > 0 && !in(districts, m.get("districtId"))
                        || purposes.length > 0 && !anyIn(purposes, m.get("purposes"))
                        || shifts.length > 0 && !anyIn(shifts, m.get("shifts"))
                        || province > 0 && num(m.get("province_id")) != province
                        || minPrice > 0 && num(m.get("max_price")) < minPrice
                        || maxPrice > 0 && num(m.get("min_price")) > maxPrice
                        || minDiscount > 0 && num(m.get("discount")) < minDiscount
                        || maxDiscount > 0 && num(m.get("discount")) > maxDiscount
                        || !keyword.isEmpty() && !fold(m.get("name") + " " + m.get("summary") + " "
                                + m.get("address") + " " + m.get("keywords")).contains(keyword)) {
                    continue;
                }
                out.add(m);
            }
            if (r.get("lat") != null && r.get("long") != null) {
                double radius = root.get("nearby_radius_km") == null ? 30 : dbl(root.get("nearby_radius_km"));
                out.removeIf(m -> distanceKm(r, m) > radius);
                if (num(r.get("sort_id")) == 0) {
                    out.sort(Comparator.comparingDouble(m -> distanceKm(r, m)));
                }
            }
        }
        sort(out, (int) num(r.get("sort_id")), r);
        Map<String, Object> reply = merchantsReply(page(out, r), r);
        reply.putAll(extra);
        return json(reply);
    }

    private void sort(List<Map<String, Object>> l, int sortId, Req r) {
        switch (sortId) {
            case 1:
                if (r.get("lat") != null) {
                    l.sort(Comparator.comparingDouble(m -> distanceKm(r, m)));
                }
                break;
            case 2:
                l.sort(Comparator.comparingLong(m -> -num(m.get("discount"))));
                break;
            case 3:
                l.sort(Comparator.comparingInt(m -> -count("likes", MERCHANT, num(m.get("id")))));
                break;
            case 4:
                l.sort(Comparator.comparingLong(m -> -num(m.get("id"))));
                break;
            default:
        }
    }

    private static double distanceKm(Req r, Map<String, Object> m) {
        double lat1 = Math.toRadians(dbl(r.get("lat")));
        double lon1 = Math.toRadians(dbl(r.get("long")));
        double lat2 = Math.toRadians(dbl(m.get("latitude")));
        double lon2 = Math.toRadians(dbl(m.get("longitude")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private Map<String, Object> merchantsReply(List<Map<String, Object>> l, Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : l) {
            out.add(merchantOut(m, r));
        }
        Map<String, Object> reply = ok(null);
        reply.put("merchants", out);
        return reply;
    }

    /** A merchant as Restaurant.valueOf reads it. */
    private Map<String, Object> merchantOut(Map<String, Object> m, Req r) {
        Map<String, Object> o = (Map<String, Object>) Json.copy(m);
        for (String k : new String[] {"branches", "purposes", "shifts", "keywords", "slide", "featured",
                "province_id", "hours", "products", "survey", "prebook", "album"}) {
            o.remove(k);
        }
        long id = num(m.get("id"));
        o.put("resource_type", MERCHANT);
        putTotals(o, id);
        o.put("totalView", num(m.get("totalView")));
        long now = System.currentTimeMillis() / 1000;
        o.put("current_time", now);
        long[] window = window(m);
        o.put("start_time", window[0]);
        o.put("end_time", window[1]);
        o.put("addresslist", addresses(m));
        if (r.get("lat") != null && r.get("long") != null) {
            o.put("distance", String.format("%.1f", distanceKm(r, m)));
        }
        Map<String, Object> code = userCode(currentUser(r), id, MERCHANT);
        if (code != null) {
            o.put("code", codeOut(code));
        }
        return o;
    }

    private void putTotals(Map<String, Object> o, long id) {
        int comments = 0;
        long rate = 0;
        for (Map<String, Object> c : list("comments")) {
            if (num(c.get("resource_id")) == id && num(c.get("resource_type")) == MERCHANT && num(c.get("parent_id")) == 0) {
                comments++;
                rate += num(c.get("rate"));
            }
        }
        o.put("totalLike", count("likes", MERCHANT, id));
        o.put("totalFavorite", count("favourites", MERCHANT, id));
        o.put("total_comment", comments);
        o.put("total_rate", rate);
        // the merchant's own photos: the app adds the members' (type 4) from their album
        o.put("totalImage", imagesOf(id, MERCHANT, 0).size() - imagesOf(id, MERCHANT, 4).size());
        int checkins = 0;
        for (Map<String, Object> c : list("codes")) {
            if (num(c.get("resource_id")) == id && truthy(c.get("is_used"))) {
                checkins++;
            }
        }
        o.put("totalCheckin", checkins);
    }

    /** Today's promotion window in epoch seconds, from "hours": [fromHour, toHour] (local time). */
    private static long[] window(Map<String, Object> m) {
        List<Object> h = m.get("hours") instanceof List ? (List<Object>) m.get("hours") : null;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long day = c.getTimeInMillis() / 1000;
        long from = h == null ? 0 : num(h.get(0));
        long to = h == null ? 24 : num(h.get(1));
        return new long[] {day + from * 3600, day + to * 3600 - 1};
    }

    private static List<Object> addresses(Map<String, Object> m) {
        List<Object> out = new ArrayList<>();
        if (m.get("branches") instanceof List) {
            for (Object o : (List<Object>) m.get("branches")) {
                Map<String, Object> b = (Map<String, Object>) o;
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", num(b.get("id")));
                a.put("address", str(b.get("address")));
                a.put("phones", b.get("phones") == null ? "" : str(b.get("phones")));
                a.put("latitude", dbl(b.get("latitude")));
                a.put("longitude", dbl(b.get("longitude")));
                if (b.get("province_name") != null) {
                    a.put("province_name", b.get("province_name"));
                }
                if (b.get("users") != null) {
                    a.put("users", b.get("users"));
                }
                out.add(a);
            }
        }
        return out;
    }

    private Resp report(Req r) {
        long type = num(r.get("report_id") != null ? r.get("report_id") : r.get("type_id"));
        if (find("report_types", "id", type) == null) {
            return json(err(2, "Loại báo cáo không hợp lệ"));
        }
        if (resource(num(r.get("resource_id")), (int) num(r.get("resource_type"))) == null) {
            return json(err(3, "Không tìm thấy địa điểm"));
        }
        Map<String, Object> rep = new LinkedHashMap<>();
        rep.put("report_id", type);
        rep.put("resource_id", num(r.get("resource_id")));
        rep.put("resource_type", num(r.get("resource_type")));
        rep.put("comment", r.get("comment"));
        rep.put("user_id", uid(currentUser(r)));
        list("reports").add(rep);
        Map<String, Object> m = ok(null);
        m.put("error_description", "Cảm ơn bạn đã báo sai thông tin");
        return json(m);
    }

    // ------------------------------------------------------------------ likes, favourites

    private Resp mark(Req r, String kind, boolean write) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        long id = num(r.get("resource_id"));
        long type = num(r.get("resource_type"));
        boolean likes = kind.equals("likes");
        for (Map<String, Object> l : list(kind)) {
            if (uid(u).equals(str(l.get("user_id"))) && num(l.get("resource_id")) == id && num(l.get("resource_type")) == type) {
                return json(err(4, likes ? "Bạn đã thích rồi" : "Bạn đã yêu thích rồi"));
            }
        }
        if (!write) {
            return json(ok(null));
        }
        if (type == 2 ? find("comments", "id", id) == null : resource(id, MERCHANT) == null) {
            return json(err(2, "Không tìm thấy đối tượng"));
        }
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("user_id", uid(u));
        l.put("resource_id", id);
        l.put("resource_type", type);
        list(kind).add(l);
        Map<String, Object> m = ok(null);
        m.put("error_description", likes ? "Đã thích" : "Đã thêm vào yêu thích");
        return json(m);
    }

    /** Users who liked, favourited or used a code of a resource. */
    private Resp whoList(Req r, String kind) {
        long id = num(r.get("resource_id"));
        long type = num(r.get("resource_type"));
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> l : list(kind)) {
            if (num(l.get("resource_id")) == id && (kind.equals("codes") ? truthy(l.get("is_used"))
                    : num(l.get("resource_type")) == (type == 0 ? 1 : type))) {
                Map<String, Object> u = userById(str(l.get("user_id")));
                if (u != null && !users.contains(u)) {
                    users.add(u);
                }
            }
        }
        return json(usersReply(page(users, r)));
    }

    private Map<String, Object> usersReply(List<Map<String, Object>> users) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : users) {
            out.add(userOut(u, false));
        }
        Map<String, Object> m = ok(null);
        m.put("users", out);
        return m;
    }

    /** A user's liked, favourite, used-code (check-in) or waiting-code merchants and events. */
    private Resp userMerchants(Req r) {
        String p = r.path;
        Map<String, Object> u = userById(r.get("user_id"));
        if (u == null) {
            u = currentUser(r);
        }
        if (u == null) {
            return json(err(1, "Không tìm thấy thành viên"));
        }
        List<Object> out = new ArrayList<>();
        String kind = p.startsWith("/user/like") ? "likes" : p.startsWith("/user/favourite") ? "favourites" : "codes";
        boolean standby = p.startsWith("/user/voucher-code");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : list(kind)) {
            if (!uid(u).equals(str(l.get("user_id")))) {
                continue;
            }
            if (kind.equals("codes") && truthy(l.get("is_used")) == standby) {
                continue;
            }
            if (!kind.equals("codes") && num(l.get("resource_type")) != MERCHANT) {
                continue;
            }
            rows.add(l);
        }
        for (Map<String, Object> l : page(rows, r)) {
            long id = num(l.get("resource_id"));
            long type = kind.equals("codes") ? num(l.get("resource_type")) : MERCHANT;
            if (type == EVENT) {
                Map<String, Object> e = find("events", "id", id);
                if (e != null) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("id", id);
                    o.put("name", e.get("title"));
                    o.put("address", e.get("address"));
                    o.put("thumb", e.get("image"));
                    o.put("resource_type", EVENT);
                    o.put("code", codeOut(l));
                    out.add(o);
                }
                continue;
            }
            Map<String, Object> m = find("merchants", "id", id);
            if (m == null) {
                Map<String, Object> e = find("events", "product_id", id);
                if (e != null) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("id", num(e.get("id")));
                    o.put("name", e.get("title"));
                    o.put("thumb", e.get("image"));
                    o.put("resource_type", EVENT);
                    out.add(o);
                }
                continue;
            }
            Map<String, Object> o = merchantOut(m, r);
            if (kind.equals("codes")) {
                o.put("code", codeOut(l));
            }
            out.add(o);
        }
        Map<String, Object> m = ok(null);
        m.put("merchants", out);
        return json(m);
    }

    // ------------------------------------------------------------------ comments and photos

    private Resp postComment(Req r) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        String text = r.param("comment");
        if (text == null || text.trim().length() < 1) {
            return json(err(2, "Nội dung bình luận không được để trống"));
        }
        long resId = num(r.param("resource_id"));
        long resType = num(r.param("resource_type"));
        if (resource(resId, MERCHANT) == null) {
            return json(err(3, "Không tìm thấy địa điểm"));
        }
        long id = 1;
        for (Map<String, Object> c : list("comments")) {
            id = Math.max(id, num(c.get("id")) + 1);
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("resource_id", resId);
        c.put("resource_type", resType == 0 ? MERCHANT : resType);
        c.put("parent_id", num(r.param("parent_id")));
        c.put("user_id", uid(u));
        c.put("rate", dbl(r.param("rate")));
        c.put("title", r.param("title") == null ? "" : r.param("title"));
        c.put("comment", text);
        c.put("create_date", now());
        list("comments").add(c);
        Map<String, Object> m = ok(null);
        m.put("id", id);
        m.put("error_description", "Đăng bình luận thành công");
        return json(m);
    }

    /** Multipart photo upload for a comment (Request.postFiles): key, comment_id, resource_id, image0.. */
    private Resp uploadImages(Req r) {
        Map<String, Object> u = currentUser(r);
        String userId = u != null ? uid(u) : r.param("user_id");
        long commentId = num(r.param("comment_id"));
        long resId = num(r.param("resource_id"));
        long resType = num(r.param("resource_type"));
        if (userById(userId) == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        if (r.files.isEmpty()) {
            return json(err(2, "Không có ảnh"));
        }
        List<Object> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            long id = list("images").size() + 1;
            String path = "/uploads/" + id + ".jpg";
            uploads.put(path, f.getValue());
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("id", id);
            img.put("resource_id", resId);
            img.put("resource_type", resType == 0 ? MERCHANT : resType);
            img.put("type", 4);
            img.put("comment_id", commentId);
            img.put("user_id", userId);
            img.put("url", "http://media.example" + path);
            list("images").add(img);
            urls.add(img.get("url"));
        }
        Map<String, Object> m = ok(null);
        m.put("error_description", "Tải ảnh lên thành công");
        m.put("images", urls);
        return json(m);
    }

    private Resp comments(Req r, Long resId, int resType, String userId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : list("comments")) {
            if (num(c.get("parent_id")) != 0) {
                continue;
            }
            if (userId != null ? userId.equals(str(c.get("user_id")))
                    : num(c.get("resource_id")) == resId && num(c.get("resource_type")) == (resType == 0 ? 1 : resType)) {
                l.add(0, c);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : page(l, r)) {
            out.add(commentOut(c));
        }
        Map<String, Object> m = ok(null);
        m.put("comments", out);
        return json(m);
    }

    /** A comment as MerchantCommentItem.getCommentList reads it. */
    private Map<String, Object> commentOut(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        long id = num(c.get("id"));
        o.put("id", id);
        o.put("resource_id", num(c.get("resource_id")));
        Map<String, Object> m = resource(num(c.get("resource_id")), MERCHANT);
        if (m != null) {
            o.put("name", m.containsKey("name") ? m.get("name") : m.get("title"));
            o.put("address", str(m.get("address")));
            o.put("thumb", m.containsKey("thumb") ? m.get("thumb") : m.get("image"));
        }
        Map<String, Object> u = userById(str(c.get("user_id")));
        o.put("user_id", str(c.get("user_id")));
        if (u != null) {
            o.put("avatar", u.get("avatar"));
            o.put("full_name", u.get("full_name"));
            o.put("total_comment", count("comments", "user_id", uid(u)));
            o.put("total_image", imagesOfUser(uid(u)).size());
        }
        o.put("rate", dbl(c.get("rate")));
        o.put("title", str(c.get("title")));
        o.put("comment", str(c.get("comment")));
        o.put("create_date", str(c.get("create_date")));
        StringBuilder likers = new StringBuilder();
        int n = 0;
        for (Map<String, Object> l : list("likes")) {
            if (num(l.get("resource_id")) == id && num(l.get("resource_type")) == 2) {
                likers.append(n++ == 0 ? "" : ",").append(str(l.get("user_id")));
            }
        }
        o.put("like_amount", n);
        o.put("like_user", likers.toString());
        List<Object> album = commentAlbum(id);
        if (!album.isEmpty()) {
            o.put("album", album);
        }
        return o;
    }

    private List<Object> commentAlbum(long commentId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list("comments")) {
            if (num(c.get("id")) == commentId && c.get("album") instanceof List) {
                out.addAll((List<Object>) c.get("album"));
            }
        }
        for (Map<String, Object> i : list("images")) {
            if (num(i.get("comment_id")) == commentId && commentId != 0) {
                out.add(i.get("url"));
            }
        }
        return out;
    }

    private Resp estimate(Req r) {
        long id = num(r.get("resource_id"));
        int[] n = new int[4];
        for (Map<String, Object> c : list("comments")) {
            if (num(c.get("resource_id")) == id && num(c.get("parent_id")) == 0) {
                double rate = dbl(c.get("rate"));
                n[rate >= 4.5 ? 0 : rate >= 3.5 ? 1 : rate >= 2.5 ? 2 : 3]++;
            }
        }
        Map<String, Object> keys = map(root.get("estimate_keys"));
        String[] names = {"excellent", "good", "medium", "bad"};
        Map<String, Object> e = new LinkedHashMap<>();
        for (int k = 0; k < 4; k++) {
            e.put(keys.containsKey(names[k]) ? str(keys.get(names[k])) : names[k], n[k]);
        }
        List<Object> l = new ArrayList<>();
        l.add(e);
        Map<String, Object> m = ok(null);
        m.put("ratting", l);
        return json(m);
    }

    /** Images of a merchant or an event's product: type 1 food, 2 space, 3 summary, 4 members, 0 all. */
    private List<Object> imagesOf(long resId, int resType, int type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : list("images")) {
            if (num(i.get("resource_id")) == resId && (type == 0 || num(i.get("type")) == type)) {
                out.add(i.get("url"));
            }
        }
        return out;
    }

    private List<Map<String, Object>> imagesOfUser(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : list("images")) {
            if (userId.equals(str(i.get("user_id")))) {
                out.add(i);
            }
        }
        return out;
    }

    private Resp album(Req r) {
        String p = r.path;
        long resId;
        int type;
        List<Object> urls = new ArrayList<>();
        if (p.startsWith("/user/image/get-user-images")) {
            String userId = r.get("user_id");
            resId = num(r.get("resource_id"));
            for (Map<String, Object> i : list("images")) {
                if (str(i.get("user_id")).equals(userId) && num(i.get("resource_id")) == resId) {
                    urls.add(i.get("url"));
                }
            }
        } else {
            if (p.startsWith("/product/service/get-event-album")) {
                Map<String, Object> e = find("events", "id", num(r.get("event_id") != null ? r.get("event_id") : r.get("id")));
                resId = e == null ? -1 : num(e.get("product_id"));
            } else {
                resId = num(r.get("resource_id") != null ? r.get("resource_id") : r.get("id"));
            }
            type = p.startsWith("/product/service/get-member-album") ? 4 : (int) num(r.get("type"));
            urls = imagesOf(resId, MERCHANT, type);
        }
        Map<String, Object> m = ok(null);
        m.put("images", page(urls, r));
        return json(m);
    }

    /** A user's photos grouped by merchant (the profile's photo tab). */
    private Resp imageGroups(Req r) {
        String userId = r.get("user_id");
        Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> i : imagesOfUser(userId == null ? "" : userId)) {
            long resId = num(i.get("resource_id"));
            Map<String, Object> g = groups.get(resId);
            if (g == null) {
                Map<String, Object> m = resource(resId, MERCHANT);
                g = new LinkedHashMap<>();
                g.put("resource_id", str(resId));
                g.put("thumb", str(i.get("url")));
                g.put("name", m == null ? "" : str(m.containsKey("name") ? m.get("name") : m.get("title")));
                g.put("total_image", 0L);
                groups.put(resId, g);
            }
            g.put("total_image", num(g.get("total_image")) + 1);
        }
        Map<String, Object> m = ok(null);
        m.put("gallery", page(new ArrayList<>(groups.values()), r));
        return json(m);
    }

    // ------------------------------------------------------------------ events

    /** An event as EventItem.getEvent reads it. */
    private Map<String, Object> eventOut(Map<String, Object> e, Req r) {
        Map<String, Object> o = (Map<String, Object>) Json.copy(e);
        for (String k : new String[] {"branches", "hours", "survey", "products"}) {
            o.remove(k);
        }
        long id = num(e.get("id"));
        long product = num(e.get("product_id"));
        putTotals(o, product);
        o.put("totalReview", o.get("total_comment"));
        int registered = 0;
        for (Map<String, Object> g : list("event_registrations")) {
            if (num(g.get("event_id")) == id) {
                registered++;
            }
        }
        o.put("total_register", registered);
        o.put("registed_quanlity", registered);
        long max = num(e.get("max_register"));
        boolean can = truthy(e.get("is_can_register"));
        o.put("is_can_register", can && (max == 0 || registered < max));
        if (can && max > 0 && registered >= max) {
            o.put("is_can_register_cause", "Sự kiện đã đủ số người đăng ký");
        }
        o.put("current_time", System.currentTimeMillis() / 1000);
        long[] w = window(e);
        o.put("event_start_time", w[0]);
        o.put("start_time", w[0]);
        o.put("end_time", w[1]);
        if (e.get("branches") != null) {
            o.put("addresslist", addresses(e));
        }
        Map<String, Object> u = currentUser(r);
        Map<String, Object> code = userCode(u, id, EVENT);
        if (code != null) {
            o.put("code", codeOut(code));
            List<Object> codes = new ArrayList<>();
            for (Map<String, Object> c : list("codes")) {
                if (num(c.get("resource_id")) == id && num(c.get("resource_type")) == EVENT && uid(u).equals(str(c.get("user_id")))) {
                    codes.add(codeOut(c));
                }
            }
            o.put("voucher_code_list", codes);
        }
        return o;
    }

    private Resp checkEventRegister(Req r) {
        long id = num(r.get("pro_id") != null ? r.get("pro_id") : r.get("event_id"));
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        for (Map<String, Object> g : list("event_registrations")) {
            if (num(g.get("event_id")) == id && uid(u).equals(str(g.get("user_id")))) {
                Map<String, Object> m = err(4, "Bạn đã đăng ký sự kiện này");
                m.put("registed_branch_id", num(g.get("branch_id")));
                return json(m);
            }
        }
        return json(ok(null));
    }

    private Resp registerEvent(Req r) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        long id = num(r.get("event_id"));
        Map<String, Object> e = find("events", "id", id);
        if (e == null) {
            return json(err(2, "Không tìm thấy sự kiện"));
        }
        Map<String, Object> view = eventOut(e, r);
        if (!truthy(view.get("is_can_register"))) {
            Object cause = view.get("is_can_register_cause");
            return json(err(3, cause == null || str(cause).isEmpty() ? "Sự kiện không nhận đăng ký" : str(cause)));
        }
        for (Map<String, Object> g : list("event_registrations")) {
            if (num(g.get("event_id")) == id && uid(u).equals(str(g.get("user_id")))) {
                return json(err(4, "Bạn đã đăng ký sự kiện này"));
            }
        }
        if (num(e.get("is_form_required")) == 1 && "1".equals(r.param("is_form_required")) == false
                && r.param("phone") != null && r.param("phone").isEmpty() && r.param("email") != null
                && r.param("email").isEmpty()) {
            return json(err(5, "Vui lòng điền thông tin đăng ký"));
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("event_id", id);
        g.put("user_id", uid(u));
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            g.putIfAbsent(p.getKey(), p.getValue());
        }
        g.put("branch_id", num(r.param("more_field_2")));
        list("event_registrations").add(g);
        Map<String, Object> m = ok(null);
        m.put("error_description", "Đăng ký thành công");
        m.put("registed_branch_id", num(r.param("more_field_2")));
        return json(m);
    }

    // ------------------------------------------------------------------ voucher codes

    private Resp getCode(Req r) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        long id = num(r.get("resource_id"));
        int type = (int) num(r.get("resource_type"));
        if (type == 0) {
            type = MERCHANT;
        }
        Map<String, Object> res = type == EVENT ? find("events", "id", id) : find("merchants", "id", id);
        if (res == null) {
            return json(err(2, "Không tìm thấy ưu đãi"));
        }
        long now = System.currentTimeMillis() / 1000;
        long[] w = window(res);
        if (now < w[0] || now > w[1]) {
            return json(err(3, "Chưa đến giờ nhận mã ưu đãi"));
        }
        if (type == EVENT) {
            boolean registered = false;
            for (Map<String, Object> g : list("event_registrations")) {
                registered |= num(g.get("event_id")) == id && uid(u).equals(str(g.get("user_id")));
            }
            if (!registered && truthy(res.get("is_can_register"))) {
                return json(err(5, "Bạn cần đăng ký sự kiện trước"));
            }
        }
        Map<String, Object> code = userCode(u, id, type);
        if (code == null) {
            code = new LinkedHashMap<>();
            code.put("user_id", uid(u));
            code.put("resource_id", id);
            code.put("resource_type", type);
            code.put("code", (type == EVENT ? "EV" : "MV") + id + "-" + uid(u) + "-" + (list("codes").size() + 1001));
            code.put("expires_time", now + 7 * 24 * 3600);
            code.put("is_used", 0);
            for (String k : new String[] {"more_field_1", "more_field_3", "selected_model"}) {
                if (r.param(k) != null) {
                    code.put(k, num(r.param(k)));
                }
            }
            list("codes").add(code);
        }
        Map<String, Object> m = ok(null);
        m.put("code", codeOut(code));
        return json(m);
    }

    private Map<String, Object> codeOut(Map<String, Object> c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", str(c.get("code")));
        o.put("expires_time", num(c.get("expires_time")));
        o.put("is_used", truthy(c.get("is_used")) ? 1 : 0);
        if (c.get("used_date") != null) {
            o.put("used_date", c.get("used_date"));
        }
        Map<String, Object> res = resource(num(c.get("resource_id")), (int) num(c.get("resource_type")));
        if (res != null && res.get("promo_config") != null) {
            o.put("promo_config", res.get("promo_config"));
        }
        for (String k : new String[] {"more_field_1", "more_field_3", "selected_model"}) {
            if (c.get(k) != null) {
                o.put(k, num(c.get(k)));
            }
        }
        return o;
    }

    private Map<String, Object> userCode(Map<String, Object> u, long id, int type) {
        if (u == null) {
            return null;
        }
        Map<String, Object> found = null;
        for (Map<String, Object> c : list("codes")) {
            if (num(c.get("resource_id")) == id && num(c.get("resource_type")) == type && uid(u).equals(str(c.get("user_id")))) {
                if (found == null || !truthy(c.get("is_used"))) {
                    found = c;
                }
            }
        }
        return found;
    }

    /** Pre-purchase (price check) and purchase at the merchant: the branch key is checked. */
    private Resp purchase(Req r, boolean commit) {
        Map<String, Object> u = currentUser(r);
        if (u == null) {
            return json(err(401, "Bạn cần đăng nhập"));
        }
        long id = num(r.param("resource_id"));
        int type = (int) num(r.param("resource_type"));
        Map<String, Object> res = type == EVENT ? find("events", "id", id) : find("merchants", "id", id);
        if (res == null) {
            return json(err(2, "Không tìm thấy ưu đãi"));
        }
        String key = r.param("branch_key");
        Map<String, Object> branch = null;
        if (res.get("branches") instanceof List) {
            for (Object o : (List<Object>) res.get("branches")) {
                Map<String, Object> b = (Map<String, Object>) o;
                if (key != null && key.equalsIgnoreCase(str(b.get("branch_key")))) {
                    branch = b;
                }
            }
        }
        if (branch == null) {
            return json(err(3, "Mã chi nhánh không đúng"));
        }
        Map<String, Object> code = null;
        for (Map<String, Object> c : list("codes")) {
            if (str(c.get("code")).equals(r.param("code")) && num(c.get("resource_id")) == id) {
                code = c;
            }
        }
        if (code == null) {
            return json(err(5, "Mã ưu đãi không hợp lệ"));
        }
        if (truthy(code.get("is_used"))) {
            return json(err(6, "Mã ưu đãi đã được sử dụng"));
        }
        long quan = Math.max(1, num(r.param("quan")));
        double price = dbl(r.param("price"));
        if (price <= 0) {
            return json(err(7, "Vui lòng nhập giá trị hóa đơn"));
        }
        long discount = num(res.get("discount"));
        if (res.get("promo_config") instanceof Map && map(res.get("promo_config")).get("discount") != null) {
            discount = num(map(res.get("promo_config")).get("discount"));
        }
        double finalPrice = Math.round(price * (100 - discount) / 100.0);
        Map<String, Object> m = ok(null);
        m.put("final_price", finalPrice);
        m.put("discount", discount);
        if (!commit) {
            m.put("error_description", "Giá sau ưu đãi: " + (long) finalPrice);
            return json(m);
        }
        code.put("is_used", 1);
        code.put("used_date", now());
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user_id", uid(u));
        p.put("resource_id", id);
        p.put("resource_type", type);
        p.put("branch_id", num(branch.get("id")));
        p.put("code", code.get("code"));
        p.put("quan", quan);
        p.put("price", price);
        p.put("final_price", finalPrice);
        List<String> more = new ArrayList<>();
        for (String[] kv : r.paramList) {
            if (kv[0].equals("more_field")) {
                more.add(kv[1]);
            }
        }
        p.put("more_field", more);
        p.put("note_field", r.param("note_field"));
        list("purchases").add(p);
        long marks = Math.max(1, (long) (finalPrice / 10000));
        u.put("r_mark", num(u.get("r_mark")) + marks);
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("id", list("wallet_history").size() + 1);
        h.put("object_id", id);
        h.put("type", 1);
        h.put("user_id", uid(u));
        h.put("r_mark", marks);
        h.put("y_mark", 0);
        h.put("object_type", type == EVENT ? "event" : "merchant");
        h.put("action", "purchase");
        h.put("created", now());
        h.put("message", "Dùng mã ưu đãi tại " + (res.containsKey("name") ? res.get("name") : res.get("title")));
        h.put("icon", "http://media.example/icons/purchase.png");
        list("wallet_history").add(h);
        m.put("error_description", "Xác nhận sử dụng mã ưu đãi thành công");
        m.put("is_survey", truthy(res.get("survey")) ? 1 : 0);
        return json(m);
    }

    private Resp confirmCodeUsed(Req r) {
        String code = r.param("code");
        for (Map<String, Object> c : list("codes")) {
            if (code != null && str(c.get("code")).equals(code)) {
                if (truthy(c.get("is_used"))) {
                    return json(err(6, "Mã ưu đãi đã được sử dụng"));
                }
                if (dbl(r.param("price")) <= 0) {
                    return json(err(7, "Vui lòng nhập giá trị hóa đơn"));
                }
                c.put("is_used", 1);
                c.put("used_date", now());
                c.put("price", dbl(r.param("price")));
                Map<String, Object> m = ok(null);
                m.put("error_description", "Xác nhận thành công");
                return json(m);
            }
        }
        return json(err(5, "Mã ưu đãi không hợp lệ"));
    }

    // ------------------------------------------------------------------ prebook

    private Map<String, Object> prebookOut() {
        Map<String, Object> p = (Map<String, Object>) Json.copy(map(root.get("prebook")));
        p.remove("terms");
        p.remove("results");
        // The counters are seconds left, as the app's countdown reads them (negative: passed).
        if (p.get("starts_in") != null) {
            p.put("timecounter_start", num(p.remove("starts_in")));
        }
        if (p.get("ends_in") != null) {
            p.put("timecounter_end", num(p.remove("ends_in")));
        }
        return p;
    }

    private Resp prebookRegister(Req r) {
        String card = r.param("idcard");
        String phone = r.param("phone");
        if (card == null || card.length() < 9 || card.length() > 12) {
            Map<String, Object> m = err(2, "Số CMND không hợp lệ");
            m.put("info", m.get("error_description"));
            return json(m);
        }
        if (phone == null || phone.isEmpty()) {
            Map<String, Object> m = err(3, "Thiếu số điện thoại");
            m.put("info", m.get("error_description"));
            return json(m);
        }
        for (Map<String, Object> g : list("prebook_registrations")) {
            if (card.equals(str(g.get("idcard"))) && str(g.get("model_id")).equals(r.param("model_id"))) {
                Map<String, Object> m = err(4, "Số CMND " + card + " đã đăng ký sản phẩm này");
                m.put("info", m.get("error_description"));
                return json(m);
            }
        }
        Map<String, Object> g = new LinkedHashMap<>(r.params);
        g.put("id", list("prebook_registrations").size() + 1);
        g.put("created", now());
        list("prebook_registrations").add(g);
        Map<String, Object> m = ok(null);
        String info = "Đăng ký thành công! Mã đăng ký của bạn: <b>PB" + g.get("id") + "</b>";
        m.put("error_description", info);
        m.put("info", info);
        return json(m);
    }

    private Resp prebookResults(Req r) {
        String[] cards = split(r.get("cards") != null ? r.get("cards") : r.get("card"));
        List<Object> out = new ArrayList<>();
        if (cards.length == 0) {
            out.addAll((List<Object>) (map(root.get("prebook")).get("results") == null ? new ArrayList<>()
                    : map(root.get("prebook")).get("results")));
        } else {
            for (Map<String, Object> g : list("prebook_registrations")) {
                if (in(cards, g.get("idcard")) || Arrays.asList(cards).contains(str(g.get("idcard")))) {
                    out.add(prebookResult(g));
                }
            }
        }
        Map<String, Object> m = ok(null);
        m.put("data", out);
        return json(m);
    }

    /** A prebook registration as the prize list and the ID-card search show it. */
    private Map<String, Object> prebookResult(Map<String, Object> g) {
        Map<String, Object> model = null;
        for (Map<String, Object> m : list("merchants")) {
            if (truthy(m.get("prebook")) && str(m.get("extra_id")).contains("\"model_id\":" + str(g.get("model_id")) + "}")) {
                model = m;
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", str(g.get("id")));
        o.put("fullname", str(g.get("fullname")));
        o.put("idcard", str(g.get("idcard")));
        o.put("phone", str(g.get("phone")));
        o.put("email", str(g.get("email")));
        o.put("birthday", str(g.get("birthday")));
        o.put("sex", str(g.get("gender")));
        o.put("job", str(g.get("job")));
        // The app sends the province as its index in the provinces list.
        List<Object> provinces = (List<Object>) root.get("provinces");
        int province = (int) num(g.get("province"));
        o.put("province", province > 0 && province < provinces.size() ? str(provinces.get(province)) : str(g.get("province")));
        o.put("model", model == null ? str(g.get("model_id")) : str(model.get("name")));
        o.put("discount", model == null ? "0" : str(model.get("discount")));
        o.put("buy_date", str(g.get("created")));
        return o;
    }

    // ------------------------------------------------------------------ users

    /** A user as User.valueOf reads it; the password never leaves. */
    private Map<String, Object> userOut(Map<String, Object> u, boolean own) {
        Map<String, Object> o = (Map<String, Object>) Json.copy(u);
        o.remove("password");
        if (!own) {
            o.remove("r_mark");
            o.remove("y_mark");
        }
        String id = uid(u);
        o.put("user_id", id);
        o.put("total_comment", count("comments", "user_id", id));
        o.put("total_image", imagesOfUser(id).size());
        int used = 0;
        for (Map<String, Object> c : list("codes")) {
            if (id.equals(str(c.get("user_id"))) && truthy(c.get("is_used"))) {
                used++;
            }
        }
        o.put("total_checkin", str(used));
        o.put("total_like", count("likes", "user_id", id));
        o.put("total_favorite", count("favourites", "user_id", id));
        return o;
    }

    private Map<String, Object> currentUser(Req r) {
        String sid = r.sid();
        return sid == null ? null : userById(sessions.get(sid));
    }

    private Map<String, Object> userById(String id) {
        if (id == null) {
            return null;
        }
        for (Map<String, Object> u : list("users")) {
            if (id.equals(uid(u))) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        for (Map<String, Object> u : list("users")) {
            if (login.trim().equalsIgnoreCase(str(u.get("email"))) || login.trim().equals(str(u.get("phone")))
                    || login.trim().equalsIgnoreCase(str(u.get("username")))) {
                return u;
            }
        }
        return null;
    }

    private static String uid(Map<String, Object> u) {
        return u == null ? "" : str(u.get("user_id"));
    }

    // ------------------------------------------------------------------ helpers

    /** A merchant, or the event whose product id this is. */
    private Map<String, Object> resource(long id, int type) {
        if (type == EVENT) {
            return find("events", "id", id);
        }
        Map<String, Object> m = find("merchants", "id", id);
        return m != null ? m : find("events", "product_id", id);
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) root.get(key);
    }

    private Map<String, Object> find(String key, String field, Object value) {
        for (Map<String, Object> m : list(key)) {
            Object v = m.get(field);
            if (value instanceof Long ? v != null && num(v) == (Long) value : str(v).equals(str(value))) {
                return m;
            }
        }
        return null;
    }

    private int count(String key, long type, long id) {
        int n = 0;
        for (Map<String, Object> m : list(key)) {
            if (num(m.get("resource_id")) == id && num(m.get("resource_type")) == type) {
                n++;
            }
        }
        return n;
    }

    private int count(String key, String field, String value) {
        int n = 0;
        for (Map<String, Object> m : list(key)) {
            if (value.equals(str(m.get(field))) && num(m.get("parent_id")) == 0) {
                n++;
            }
        }
        return n;
    }

    /** One page of a list: "page" (query or /page/N/), 0 and 1 both the first; "page_size" of the data. */
    private <T> List<T> page(List<T> all, Req r) {
        long size = root.get("page_size") == null ? 10 : num(root.get("page_size"));
        long page = Math.max(1, num(r.get("page")));
        int from = (int) Math.min(all.size(), (page - 1) * size);
        int to = (int) Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    private static Map<String, Object> ok(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error_code", 0);
        out.put("error_description", "");
        if (m != null) {
            out.putAll((Map<String, Object>) Json.copy(m));
        }
        return out;
    }

    private static Map<String, Object> err(int code, String description) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error_code", code);
        out.put("error_description", description);
        return out;
    }

    private static Resp json(Object v) {
        return Resp.json(v);
    }

    private static Resp html(String s) {
        return Resp.of(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static String str(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o.toString();
    }

    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? 1 : 0;
        }
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean truthy(Object o) {
        return o instanceof Boolean ? (Boolean) o : num(o) != 0;
    }

    private static String first(Req r, String... names) {
        for (String n : names) {
            if (r.param(n) != null) {
                return r.param(n);
            }
        }
        return null;
    }

    private static String[] split(String s) {
        if (s == null || s.trim().isEmpty()) {
            return new String[0];
        }
        return s.trim().split("\\s*,\\s*");
    }

    private static boolean in(String[] values, Object v) {
        for (String s : values) {
            if (!s.isEmpty() && num(s) == num(v) && (num(s) != 0 || s.equals(str(v)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyIn(String[] values, Object list) {
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (in(values, o)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lower case without Vietnamese accents, for keyword search. */
    static String fold(Object o) {
        String s = o == null ? "" : o.toString();
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.replace('đ', 'd').replace('Đ', 'D').toLowerCase().trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
