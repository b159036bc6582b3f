/*
 * Stand-in for the app's API server (which can't be had): the methods of the protocol in the
 * README ("Protocol") and the state they work on: accounts, sessions, access tokens, credits,
 * download slots and subscriptions, likeboxes, downloads, purchases, flags and agreements. All
 * state lives in memory and starts from the catalogue's seed accounts.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Api {
    // Error codes of <err code> / "err":{"code"}; the download client treats 120 and 121 as token errors.
    static final int BAD_KEY = 100, UNKNOWN_METHOD = 101, MISSING = 102;
    static final int LOGIN_FAILED = 110, USERNAME_TAKEN = 111, BAD_SESSION = 112, UNKNOWN_USER = 113, BAD_FIELD = 114;
    static final int TOKEN_EXPIRED = 120, TOKEN_INVALID = 121, REFRESH_INVALID = 122;
    static final int NOT_FOUND = 130;
    static final int NO_QUOTA = 140, NOT_FOR_SALE = 141, BAD_SIZE = 142, BAD_PACK = 143;
    static final int BAD_SIGNATURE = 150, DECLINED = 151, UNKNOWN_PLAN = 152, BAD_CARD = 153;

    static final int HISTORY_PAGE = 50, PURCHASE_PAGE = 20, DEFAULT_PAGE = 30;
    /** The download size codes the app sends, and the catalogue size label each one stands for. */
    private static final Map<String, String> SIZE_CODES = new HashMap<>();
    private static final List<String> SIZE_ORDER = List.of("low", "med", "hiweb", "print", "super");

    static {
        SIZE_CODES.put("low", "low");
        SIZE_CODES.put("med", "med");
        SIZE_CODES.put("hiweb", "hiweb");
        SIZE_CODES.put("high", "print");
        SIZE_CODES.put("super", "super");
        SIZE_CODES.put("mega", "super");
        SIZE_CODES.put("mega_jpg", "super");
    }

    static final class Failure extends Exception {
        final int code;
        final String errcode;

        Failure(int code, String errcode, String message) {
            super(message);
            this.code = code;
            this.errcode = errcode;
        }
    }

    /** The form parameters of one call, and the server's own address for URLs it hands out. */
    static final class Params {
        final Map<String, String> map;
        final String base;

        Params(Map<String, String> map, String base) {
            this.map = map;
            this.base = base;
        }

        String req(String key) throws Failure {
            String v = map.get(key);
            if (v == null || v.trim().isEmpty()) throw new Failure(MISSING, "missing_parameter", "Missing parameter: " + key);
            return v.trim();
        }

        String opt(String key, String def) {
            String v = map.get(key);
            return v == null ? def : v.trim();
        }

        int num(String key, int def) throws Failure {
            String v = opt(key, "");
            if (v.isEmpty()) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Failure(BAD_FIELD, "bad_parameter", "Not a number: " + key);
            }
        }
    }

    interface Method {
        Object run(Params p) throws Failure;
    }

    static final class Purchase {
        String transId, planId, kind, subsType, method, price, currency, vat, promocode;
        int amount, remain, usedToday;
        long time, expiry, usedDay = -1;
    }

    static final class Download {
        String id, imageId, size, type;
        long time;
    }

    static final class Likebox {
        String id, name, description, privacy, owner;
        final List<String> imageIds = new ArrayList<>();
    }

    static final class User {
        String username, passwordHash, firstname, lastname, email, country;
        int agreementAge, agreementNewsletter, agreementTracking;
        final List<Purchase> purchases = new ArrayList<>();
        final List<Download> downloads = new ArrayList<>();
        final List<Likebox> likeboxes = new ArrayList<>();
    }

    static final class Token {
        String access, refresh, username;
        long expires;
    }

    final Catalog catalog;
    final Search search;
    final Map<String, Method> xml = new HashMap<>();
    final Map<String, Method> json = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Likebox> likeboxes = new LinkedHashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    private final Map<String, Integer> flags = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private int nextLikebox = 500001, nextDownload = 800001, nextTransaction = 700001;

    Api(Catalog catalog, long now) throws Failure {
        this.catalog = catalog;
        this.search = new Search(catalog);
        seed(now);
        xml.put("auth.signup", this::signup);
        xml.put("auth.login", this::login);
        xml.put("auth.refreshToken", this::refreshToken);
        xml.put("user.profile", this::profile);
        xml.put("user.slots", this::slots);
        for (String kind : new String[]{"age", "tracking", "newsletter"}) {
            xml.put("agreement.logUserAgreement." + kind, p -> agreement(p, kind));
            json.put("agreement.logUserAgreement." + kind, p -> agreement(p, kind));
        }
        xml.put("categories.list", this::categories);
        xml.put("keywords.suggest", p -> keywords(search.suggest(p.req("keyword"), 10)));
        xml.put("keywords.related", p -> keywords(search.related(p.req("keyword"), 10)));
        xml.put("search.images", this::searchImages);
        xml.put("search.similar", this::similar);
        xml.put("images.details", this::details);
        xml.put("images.flag", this::flag);
        xml.put("likebox.list", this::likeboxList);
        xml.put("likebox.browse", this::likeboxBrowse);
        xml.put("likebox.create", this::likeboxCreate);
        xml.put("likebox.edit", this::likeboxEdit);
        xml.put("likebox.image", this::likeboxImage);
        xml.put("history.downloads", this::downloadHistory);
        xml.put("history.purchases", this::purchaseHistory);
        xml.put("plans.list", this::plans);
        json.put("download.image", this::download);
        json.put("vat.check", this::vatCheck);
        json.put("checkout.mobileAppPayment", this::payment);
    }

    /** Finds a method by name; a leading namespace segment it does not know is dropped. */
    static Method resolve(Map<String, Method> methods, String name) {
        if (name == null) return null;
        Method m = methods.get(name);
        if (m == null && name.indexOf('.') > 0) m = methods.get(name.substring(name.indexOf('.') + 1));
        return m;
    }

    synchronized Object call(Map<String, Method> methods, Params p) throws Failure {
        Method m = resolve(methods, p.map.get("method"));
        if (m == null) throw new Failure(UNKNOWN_METHOD, "unknown_method", "Unknown method: " + p.map.get("method"));
        String key = p.opt("apikey", "");
        if (!key.equals(catalog.apiKey) && !key.equals(catalog.apiSecret)) {
            throw new Failure(BAD_KEY, "invalid_api_key", "Invalid API key");
        }
        return m.run(p);
    }

    // ---- seed data ----

    @SuppressWarnings("unchecked")
    private void seed(long now) throws Failure {
        for (Map<String, Object> u : catalog.seedUsers) {
            User user = newUser((String) u.get("username"), (String) u.get("password"), (String) u.get("firstname"),
                    (String) u.get("lastname"), (String) u.get("email"), (String) u.get("country"));
            user.agreementAge = Catalog.num(u.get("agreement_age"));
            user.agreementNewsletter = Catalog.num(u.get("agreement_newsletter"));
            user.agreementTracking = Catalog.num(u.get("agreement_tracking"));
            for (Object o : (List<Object>) u.get("purchases")) {
                Map<String, Object> m = (Map<String, Object>) o;
                addPurchase(user, catalog.plans.get((String) m.get("plan")), "VISA", "",
                        now - Catalog.num(m.get("days_ago")) * Catalog.DAY);
            }
            for (Object o : (List<Object>) u.get("likeboxes")) {
                Map<String, Object> m = (Map<String, Object>) o;
                Likebox lb = newLikebox(user, (String) m.get("name"), (String) m.get("description"), (String) m.get("privacy"));
                for (Object id : (List<Object>) m.get("images")) lb.imageIds.add((String) id);
            }
            for (Object o : (List<Object>) u.get("downloads")) {
                Map<String, Object> m = (Map<String, Object>) o;
                recordDownload(user, (String) m.get("image"), (String) m.get("size"), (String) m.get("type"),
                        now - Catalog.num(m.get("days_ago")) * Catalog.DAY);
            }
        }
    }

    // ---- helpers ----

    private static Xml ok() {
        return new Xml("rsp").attr("stat", "ok");
    }

    private String date(long time) {
        return dateFormat.format(new Date(time));
    }

    private String randomKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String username, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((username.toLowerCase(Locale.ROOT) + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User newUser(String username, String password, String first, String last, String email, String country) {
        User u = new User();
        u.username = username;
        u.passwordHash = hash(username, password);
        u.firstname = first;
        u.lastname = last;
        u.email = email;
        u.country = country.toUpperCase(Locale.ROOT);
        users.put(username.toLowerCase(Locale.ROOT), u);
        return u;
    }

    private User user(Params p, String key) throws Failure {
        User u = users.get(p.req(key).toLowerCase(Locale.ROOT));
        if (u == null) throw new Failure(UNKNOWN_USER, "unknown_user", "No such user");
        return u;
    }

    /** The user named by "username" whose "sesskey" is one of that user's sessions. */
    private User sessionUser(Params p) throws Failure {
        User u = user(p, "username");
        String owner = sessions.get(p.req("sesskey"));
        if (owner == null || !owner.equals(u.username)) throw new Failure(BAD_SESSION, "invalid_session", "Invalid session, please log in again");
        return u;
    }

    private Catalog.Image image(String id) throws Failure {
        Catalog.Image im = catalog.byId.get(id);
        if (im == null) throw new Failure(NOT_FOUND, "image_not_found", "No such image: " + id);
        return im;
    }

    private Likebox likebox(User u, String id) throws Failure {
        Likebox lb = likeboxes.get(id);
        if (lb == null || !lb.owner.equals(u.username)) throw new Failure(NOT_FOUND, "likebox_not_found", "No such likebox: " + id);
        return lb;
    }

    private static boolean active(Purchase pu, long now) {
        return pu.expiry > now;
    }

    private static long dayOf(long time) {
        return time / Catalog.DAY;
    }

    private static int remaining(Purchase pu, long now) {
        if ("subscription".equals(pu.kind) && "daily".equals(pu.subsType)) {
            return pu.usedDay == dayOf(now) ? pu.amount - pu.usedToday : pu.amount;
        }
        return pu.remain;
    }

    /** What is left on the user's active purchases of one kind (credits, slots or subscription). */
    static int balance(User u, String kind, long now) {
        int total = 0;
        for (Purchase pu : u.purchases) if (pu.kind.equals(kind) && active(pu, now)) total += remaining(pu, now);
        return total;
    }

    private static Purchase subscription(User u, long now) {
        Purchase found = null;
        for (Purchase pu : u.purchases) if (pu.kind.equals("subscription") && active(pu, now)) found = pu;
        return found;
    }

    /** Takes n units of a kind from the oldest active purchases first. */
    private static void deduct(User u, String kind, int n, long now) {
        for (Purchase pu : u.purchases) {
            if (n == 0) return;
            if (!pu.kind.equals(kind) || !active(pu, now)) continue;
            int take = Math.min(n, remaining(pu, now));
            if (take == 0) continue;
            if ("subscription".equals(kind) && "daily".equals(pu.subsType)) {
                if (pu.usedDay != dayOf(now)) {
                    pu.usedDay = dayOf(now);
                    pu.usedToday = 0;
                }
                pu.usedToday += take;
            } else {
                pu.remain -= take;
            }
            n -= take;
        }
    }

    private Purchase addPurchase(User u, Catalog.Plan plan, String method, String vat, long time) {
        Purchase pu = new Purchase();
        pu.transId = String.valueOf(nextTransaction++);
        pu.planId = plan.id;
        pu.kind = plan.kind;
        pu.subsType = plan.subsType;
        pu.method = method;
        pu.price = plan.price;
        pu.currency = plan.currency;
        pu.vat = vat;
        pu.promocode = "";
        pu.amount = plan.amount;
        pu.remain = plan.amount;
        pu.time = time;
        pu.expiry = time + plan.days * Catalog.DAY;
        u.purchases.add(pu);
        return pu;
    }

    private Likebox newLikebox(User u, String name, String description, String privacy) {
        Likebox lb = new Likebox();
        lb.id = String.valueOf(nextLikebox++);
        lb.name = name;
        lb.description = description;
        lb.privacy = privacy;
        lb.owner = u.username;
        likeboxes.put(lb.id, lb);
        u.likeboxes.add(lb);
        return lb;
    }

    private Download recordDownload(User u, String imageId, String size, String type, long time) {
        Download d = new Download();
        d.id = String.valueOf(nextDownload++);
        d.imageId = imageId;
        d.size = size;
        d.type = type;
        d.time = time;
        u.downloads.add(0, d);
        downloads.put(d.id, d);
        return d;
    }

    Download downloadById(String id) {
        synchronized (this) {
            return downloads.get(id);
        }
    }

    synchronized Likebox publicLikebox(String id) {
        Likebox lb = likeboxes.get(id);
        return lb != null && "1".equals(lb.privacy) ? lb : null;
    }

    private Xml imageXml(Catalog.Image im) {
        Catalog.Size big = im.largestJpg();
        return new Xml("image").attr("id", im.id).attr("description", im.description).attr("date", date(im.date))
                .attr("contributorid", im.contributor).attr("mediatype", im.mediatype())
                .attr("width", big.width).attr("height", big.height)
                .attr("filename", im.filename).attr("folder", im.folder);
    }

    private static int pages(int total, int perpage) {
        return (total + perpage - 1) / perpage;
    }

    private Xml imagePage(List<Catalog.Image> all, int page, int perpage) {
        Xml images = new Xml("images").attr("page", page).attr("pages", pages(all.size(), perpage))
                .attr("perpage", perpage).attr("total", all.size());
        for (int i = (page - 1) * perpage; i < Math.min(all.size(), page * perpage); i++) images.add(imageXml(all.get(i)));
        return images;
    }

    private static int perpage(Params p) throws Failure {
        return Math.max(1, Math.min(100, p.num("perpage", DEFAULT_PAGE)));
    }

    // ---- accounts ----

    private Object signup(Params p) throws Failure {
        String username = p.req("username");
        String first = p.req("firstname"), last = p.req("lastname"), email = p.req("email");
        String password = p.req("password"), country = p.req("country");
        if (!username.matches("[A-Za-z0-9]{2,25}")) throw new Failure(BAD_FIELD, "invalid_username", "Use 2 to 25 letters or digits");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(BAD_FIELD, "invalid_email", "Invalid email address");
        if (password.length() < 6) throw new Failure(BAD_FIELD, "invalid_password", "Use at least 6 characters");
        if (!country.matches("[A-Za-z]{2}")) throw new Failure(BAD_FIELD, "invalid_country", "Invalid country");
        if (users.containsKey(username.toLowerCase(Locale.ROOT))) {
            throw new Failure(USERNAME_TAKEN, "username_taken", "This username is already taken");
        }
        newUser(username, password, first, last, email, country);
        return ok().child("username", username);
    }

    private Token issueToken(String username, long now) {
        Token t = new Token();
        t.access = randomKey();
        t.refresh = randomKey();
        t.username = username;
        t.expires = now + catalog.tokenLifetimeSeconds * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    private Xml sessionXml(User u, String sesskey, Token t) {
        Xml s = new Xml("session").attr("sesskey", sesskey).attr("username", u.username).attr("period", 86400)
                .attr("lightboxid", u.likeboxes.isEmpty() ? "" : u.likeboxes.get(0).id);
        if (t != null) {
            s.attr("access_token", t.access).attr("token_type", "bearer").attr("token_scope", "download")
                    .attr("token_expires_in", catalog.tokenLifetimeSeconds).attr("refresh_token", t.refresh);
        }
        return s;
    }

    private Object login(Params p) throws Failure {
        User u = users.get(p.req("username").toLowerCase(Locale.ROOT));
        if (u == null || !u.passwordHash.equals(hash(u.username, p.req("password")))) {
            throw new Failure(LOGIN_FAILED, "login_failed", "Wrong username or password");
        }
        String sesskey = randomKey();
        sessions.put(sesskey, u.username);
        Token t = "yes".equals(p.opt("token", "")) ? issueToken(u.username, System.currentTimeMillis()) : null;
        return ok().add(sessionXml(u, sesskey, t));
    }

    private Object refreshToken(Params p) throws Failure {
        Token old = refreshTokens.get(p.req("refresh_token"));
        if (old == null || !old.access.equals(p.req("access_token"))) {
            throw new Failure(REFRESH_INVALID, "invalid_refresh_token", "Invalid refresh token");
        }
        refreshTokens.remove(old.refresh);
        accessTokens.remove(old.access);
        User u = users.get(old.username.toLowerCase(Locale.ROOT));
        String sesskey = randomKey();
        sessions.put(sesskey, u.username);
        return ok().add(sessionXml(u, sesskey, issueToken(u.username, System.currentTimeMillis())));
    }

    private Object profile(Params p) throws Failure {
        User u = sessionUser(p);
        long now = System.currentTimeMillis();
        Purchase sub = subscription(u, now);
        return ok().add(new Xml("profile").attr("username", u.username)
                .attr("credit", balance(u, "credits", now))
                .attr("subscription", balance(u, "subscription", now))
                .attr("subs_type", sub == null ? "" : sub.subsType)
                .attr("country", u.country)
                .attr("agreement_age", u.agreementAge)
                .attr("agreement_newsletter", u.agreementNewsletter)
                .attr("agreement_tracking", u.agreementTracking));
    }

    private Object slots(Params p) throws Failure {
        return ok().child("total", balance(user(p, "username"), "slots", System.currentTimeMillis()));
    }

    private Object agreement(Params p, String kind) throws Failure {
        User u = user(p, "username");
        String action = p.req("action");
        if (!action.equals("0") && !action.equals("1")) throw new Failure(BAD_FIELD, "bad_parameter", "action must be 0 or 1");
        int v = Integer.parseInt(action);
        if (kind.equals("age")) u.agreementAge = v;
        else if (kind.equals("tracking")) u.agreementTracking = v;
        else u.agreementNewsletter = v;
        return null;
    }

    // ---- catalogue ----

    private Object categories(Params p) {
        Xml rsp = ok();
        for (Catalog.Category c : catalog.categories) rsp.add(new Xml("category").attr("name", c.name).attr("keyword", c.keyword));
        return rsp;
    }

    private static Xml keywords(List<String> words) {
        Xml rsp = ok();
        for (String w : words) rsp.child("keyword", w);
        return rsp;
    }

    private Object searchImages(Params p) throws Failure {
        List<Catalog.Image> hits = search.find(p.map, System.currentTimeMillis());
        return ok().add(imagePage(hits, Math.max(1, p.num("page", 1)), perpage(p)));
    }

    private Object similar(Params p) throws Failure {
        List<Catalog.Image> hits = search.similar(image(p.req("imageid")));
        return ok().add(imagePage(hits, Math.max(1, p.num("page", 1)), perpage(p)));
    }

    private Object details(Params p) throws Failure {
        Catalog.Image im = image(p.req("imageid"));
        Catalog.Contributor c = catalog.contributors.get(im.contributor);
        Xml keywords = new Xml("keywords");
        for (String k : im.keywords) keywords.child("keyword", k);
        Xml sizes = new Xml("sizes");
        for (Catalog.Size s : im.sizes) {
            sizes.add(new Xml("size").attr("format", s.format).attr("width", s.width).attr("height", s.height)
                    .attr("rawSize", String.format(Locale.US, "%.1f MB", s.width * (double) s.height * 3 / 1048576))
                    .attr("label", s.label)
                    .attr("outputWidth", String.format(Locale.US, "%.1f in", s.width / 300.0))
                    .attr("outputHeight", String.format(Locale.US, "%.1f in", s.height / 300.0))
                    .attr("price", s.price));
        }
        return ok().add(new Xml("image").attr("id", im.id).attr("folder", im.folder).attr("filename", im.filename)
                .attr("orientation", im.orientation).attr("mediatype", im.mediatype())
                .child("description", im.description)
                .add(new Xml("release").attr("model", im.modelRelease).attr("property", im.propertyRelease))
                .add(new Xml("contributor").attr("datejoined", c.datejoined).attr("id", c.id)
                        .attr("location", c.location).attr("realname", c.realname))
                .add(keywords).add(sizes));
    }

    private Object flag(Params p) throws Failure {
        Catalog.Image im = image(p.req("imageid"));
        if (!im.filename.equals(p.req("filename"))) throw new Failure(NOT_FOUND, "image_not_found", "Image and file do not match");
        flags.merge(im.id, 1, Integer::sum);
        return ok().child("status", "flagged");
    }

    // ---- likeboxes ----

    private Xml likeboxXml(Likebox lb) {
        Xml x = new Xml("lightbox").attr("lb_id", lb.id).attr("lb_name", lb.name).attr("lb_description", lb.description)
                .attr("lb_privacy", lb.privacy).attr("total", lb.imageIds.size());
        if (!lb.imageIds.isEmpty()) {
            Catalog.Image cover = catalog.byId.get(lb.imageIds.get(0));
            x.attr("cover_image_id", cover.id).attr("cover_filename", cover.filename)
                    .attr("cover_description", cover.description).attr("cover_contributorid", cover.contributor)
                    .attr("cover_folder", cover.folder);
        }
        return x;
    }

    private Object likeboxList(Params p) throws Failure {
        User u = sessionUser(p);
        int covers = Math.max(0, p.num("covers", 3));
        Xml rsp = ok().attr("total", u.likeboxes.size());
        for (Likebox lb : u.likeboxes) {
            Xml x = likeboxXml(lb);
            for (int i = 0; i < Math.min(covers, lb.imageIds.size()); i++) x.add(imageXml(catalog.byId.get(lb.imageIds.get(i))));
            rsp.add(x);
        }
        return rsp;
    }

    private Object likeboxBrowse(Params p) throws Failure {
        Likebox lb = likebox(sessionUser(p), p.req("lightboxid"));
        int page = Math.max(1, p.num("page", 1)), perpage = perpage(p);
        Xml x = likeboxXml(lb);
        for (int i = (page - 1) * perpage; i < Math.min(lb.imageIds.size(), page * perpage); i++) {
            x.add(imageXml(catalog.byId.get(lb.imageIds.get(i))));
        }
        return ok().add(x);
    }

    private static String privacy(String v) throws Failure {
        if (!v.equals("0") && !v.equals("1")) throw new Failure(BAD_FIELD, "bad_parameter", "privacy must be 0 or 1");
        return v;
    }

    private Object likeboxCreate(Params p) throws Failure {
        User u = sessionUser(p);
        Likebox lb = newLikebox(u, p.req("name"), p.opt("description", ""), privacy(p.opt("privacy", "0")));
        return ok().add(likeboxXml(lb));
    }

    private Object likeboxEdit(Params p) throws Failure {
        User u = sessionUser(p);
        Likebox lb = likebox(u, p.req("lightboxid"));
        switch (p.req("action")) {
            case "update":
                lb.name = p.req("name");
                lb.description = p.opt("description", lb.description);
                lb.privacy = privacy(p.opt("privacy", lb.privacy));
                return ok().child("status", "updated");
            case "remove":
                likeboxes.remove(lb.id);
                u.likeboxes.remove(lb);
                return ok().child("status", "removed");
            default:
                throw new Failure(BAD_FIELD, "bad_parameter", "action must be update or remove");
        }
    }

    private Object likeboxImage(Params p) throws Failure {
        User u = sessionUser(p);
        Likebox lb = likebox(u, p.req("lightboxid"));
        Catalog.Image im = catalog.byFilename.get(p.req("filename"));
        if (im == null) throw new Failure(NOT_FOUND, "image_not_found", "No such image file");
        switch (p.req("action")) {
            case "add":
                lb.imageIds.remove(im.id);
                lb.imageIds.add(0, im.id);
                return ok().child("status", "added");
            case "remove":
                if (!lb.imageIds.remove(im.id)) throw new Failure(NOT_FOUND, "image_not_in_likebox", "The image is not in this likebox");
                return ok().child("status", "removed");
            default:
                throw new Failure(BAD_FIELD, "bad_parameter", "action must be add or remove");
        }
    }

    // ---- downloads and purchases ----

    private Object download(Params p) throws Failure {
        long now = System.currentTimeMillis();
        Token t = accessTokens.get(p.req("access_token"));
        if (t == null || !t.username.equalsIgnoreCase(p.req("username"))) throw new Failure(TOKEN_INVALID, "invalid_token", "Invalid access token");
        if (t.expires <= now) throw new Failure(TOKEN_EXPIRED, "token_expired", "Access token expired");
        User u = users.get(t.username.toLowerCase(Locale.ROOT));
        Catalog.Image im = catalog.byFilename.get(p.req("filename"));
        if (im == null) throw new Failure(NOT_FOUND, "image_not_found", "No such image file");
        if (im.collection.equals("evo")) throw new Failure(NOT_FOR_SALE, "contact_sales", "This image is licensed through sales only");
        String label = SIZE_CODES.get(p.opt("size", ""));
        if (label == null || im.size(label) == null) throw new Failure(BAD_SIZE, "unknown_size", "This size is not offered for the image");
        int wanted = SIZE_ORDER.indexOf(label);
        for (Download d : u.downloads) {
            if (d.imageId.equals(im.id) && SIZE_ORDER.indexOf(d.size) >= wanted) {
                Download again = recordDownload(u, im.id, label, d.type, now);
                return downloadReply(p, again, im, true);
            }
        }
        String kind, type;
        int cost;
        switch (p.opt("packtype", "0")) {
            case "1": kind = "subscription"; type = "subscription"; cost = 1; break;
            case "2": kind = "slots"; type = "slot"; cost = 1; break;
            case "3": kind = "credits"; type = "credit"; cost = im.size(label).price; break;
            default: throw new Failure(BAD_PACK, "no_pack", "Choose a pack to download with");
        }
        if (balance(u, kind, now) < cost) throw new Failure(NO_QUOTA, "insufficient_quota", "Not enough " + kind + " left");
        deduct(u, kind, cost, now);
        return downloadReply(p, recordDownload(u, im.id, label, type, now), im, false);
    }

    private Map<String, Object> downloadReply(Params p, Download d, Catalog.Image im, boolean again) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("downloadURL", p.base + "images/download/" + d.id + "/" + im.filename + ".jpg");
        r.put("downloadid", d.id);
        r.put("redownload", again ? "1" : "0");
        return r;
    }

    private Object downloadHistory(Params p) throws Failure {
        User u = user(p, "username");
        int offset = Math.max(0, p.num("offset", 0));
        Xml images = new Xml("images").attr("page", offset / HISTORY_PAGE + 1).attr("pages", pages(u.downloads.size(), HISTORY_PAGE))
                .attr("perpage", HISTORY_PAGE).attr("total", u.downloads.size());
        for (int i = offset; i < Math.min(u.downloads.size(), offset + HISTORY_PAGE); i++) {
            Download d = u.downloads.get(i);
            Catalog.Image im = catalog.byId.get(d.imageId);
            Catalog.Size s = im.size(d.size);
            images.add(new Xml("image").attr("id", im.id).attr("image_id", im.id).attr("description", im.description)
                    .attr("date", date(d.time)).attr("contributorid", im.contributor).attr("mediatype", im.mediatype())
                    .attr("width", s.width).attr("height", s.height).attr("download_type", d.type)
                    .attr("filename", im.filename).attr("folder", im.folder).attr("res", d.size));
        }
        return ok().add(images);
    }

    private Object purchaseHistory(Params p) throws Failure {
        User u = user(p, "username");
        long now = System.currentTimeMillis();
        int page = Math.max(1, p.num("page", 1));
        Xml list = new Xml("transactions");
        List<Purchase> newest = new ArrayList<>(u.purchases);
        java.util.Collections.reverse(newest);
        for (int i = (page - 1) * PURCHASE_PAGE; i < Math.min(newest.size(), page * PURCHASE_PAGE); i++) {
            Purchase pu = newest.get(i);
            list.add(new Xml("transactions_ind").attr("type", pu.kind).attr("discount", "0.00")
                    .attr("pps", String.format(Locale.US, "%.2f", Double.parseDouble(pu.price) / pu.amount))
                    .attr("pdate", date(pu.time)).attr("transid", pu.transId).attr("slots", pu.amount)
                    .attr("slots_remain", active(pu, now) ? remaining(pu, now) : 0).attr("expiry_date", date(pu.expiry))
                    .attr("method", pu.method).attr("price", pu.price).attr("currency", pu.currency).attr("vat", pu.vat)
                    .attr("status", "completed").attr("meant_for", u.username).attr("fraud", "0").attr("fraud_score", "0")
                    .attr("jobref", "").attr("promocode", pu.promocode).attr("uid", u.username));
        }
        return ok().add(list);
    }

    /** Plans reply as a flat JSON object (no "rsp" wrapper) on every endpoint. */
    private Object plans(Params p) {
        List<Object> list = new ArrayList<>();
        for (Catalog.Plan plan : catalog.plans.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", plan.id);
            m.put("description", plan.description);
            m.put("price", plan.price);
            m.put("currencyCode", plan.currency);
            list.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("stat", "ok");
        r.put("plans", list);
        return r;
    }

    /** md5 of the channel key followed by every other parameter as name and value, sorted by name. */
    static String sign(Map<String, String> params, String channelKey) {
        StringBuilder b = new StringBuilder(channelKey);
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("apisign")) b.append(e.getKey()).append(e.getValue());
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object payment(Params p) throws Failure {
        if (!p.opt("apikey", "").equals(catalog.apiSecret)) throw new Failure(BAD_KEY, "invalid_api_key", "Payments need the app's secret");
        if (!sign(p.map, catalog.channelKey).equals(p.req("apisign"))) throw new Failure(BAD_SIGNATURE, "bad_signature", "Bad request signature");
        if (!p.req("action").equals("chargePayment")) throw new Failure(BAD_FIELD, "bad_parameter", "Unknown payment action");
        User u = user(p, "uid");
        Catalog.Plan plan = catalog.plans.get(p.req("plan"));
        if (plan == null) throw new Failure(UNKNOWN_PLAN, "unknown_plan", "No such plan");
        String card = p.req("paymethod");
        if (!card.equals("VISA") && !card.equals("AMEX") && !card.equals("MAST")) throw new Failure(BAD_CARD, "unsupported_card", "Unsupported card");
        p.req("token");
        if (!StandInServer.paymentsAccepted()) throw new Failure(DECLINED, "payment_declined", "The payment was not accepted");
        Purchase pu = addPurchase(u, plan, card, p.opt("vat", ""), System.currentTimeMillis());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("transId", pu.transId);
        return r;
    }

    private Object vatCheck(Params p) throws Failure {
        String number = p.req("vatnumber");
        String country = VatNumbers.country(number);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("valid", country != null);
        r.put("vatNumber", VatNumbers.normalize(number));
        r.put("countryCode", country == null ? "" : country);
        if (country == null) r.put("reason", VatNumbers.reason(number));
        return r;
    }
}
